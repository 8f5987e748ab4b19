/*
 * Decides whether a moment falls in an allowed timeframe by using two hour masks, one for the
 * first half of each hour and one for the second. Hour h maps to bit h+1, so bits 1 to 24 cover
 * hours 0 to 23; isActiveNow reads the current hour and minute and passes them to isAllowed.
 */
package unnamed;

import java.util.Date;

import org.json.JSONArray;

public class TimeframeFilterData {

        private static final String LOG_NAME = "TimeframeFilterData";

        public static final long ALL_HOURS_MASK      = 33554430L;   //0b00000001111111111111111111111110
        /**
         * Sets the bits for hours 8 to 11 and 13 to 16, leaving hour 12 out.
         */
        public static final long WORK_HOURS_MASK     = 253440L;     // 0b00000000000000111101111000000000
        private long lowMask;
        private long highMask;

        public TimeframeFilterData(long lowMask, long highMask) {
                this.lowMask = lowMask;
                this.highMask = highMask;
        }

        @Override
        public boolean equals(Object obj) {
                if (obj == null ) {
                        return false;
                }
                // Because the classes must match exactly, an instance never equals an instance of
                // a subclass, even when the masks are the same.
                if (getClass() != obj.getClass() ) {
                        return false;
                }

                final TimeframeFilterData other = (TimeframeFilterData)obj;
                if ( lowMask != other.lowMask ) {
                        return false;
                }
                if ( highMask != other.highMask ) {
                        return false;
                }

                return true;
        }

        @Override
        public int hashCode() {
                int hash = 5;
                // Each long is folded to an int by XORing its high and low halves, which keeps
                // hashCode consistent with equals, since both use only the two masks.
                hash = 29 * hash + (int)(lowMask ^ (lowMask >>> 32));
                hash = 29 * hash + (int)(highMask ^ (highMask >>> 32));

                return hash;
        }

        public boolean isActiveNow() {
                long now = new Date().getTime();
                int hour = DateUtil.hourOfDay(now);
                int minutes = DateUtil.minuteOfHour(now);

                return isAllowed(hour, minutes);
        }

        public boolean isAllowed(int hour, int minute) {
                long mask;
                // Minutes 30 to 59 use highMask and minutes 0 to 29 use lowMask; for 9:45 the mask
                // is highMask and the tested bit is 1L << 10, which is 1024.
                if (minute > 29) {
                        mask = highMask;
                } else {
                        mask = lowMask;
                }
                long bit = hourBit(hour);
                if ( (mask & bit) == bit) {
                        return true;
                } else {
                        return false;
                }
        }

        private long hourBit(int hour) {
                return 1L << (hour +1);
        }

        public long getHighMask() {
                return highMask;
        }

        public long getLowMask() {
                return lowMask;
        }

        // converts low and high masks to a json array
        public JSONArray toJson() {
                JSONArray arr = new JSONArray();
                arr.put(lowMask);
                arr.put(highMask);
                return arr;
        }

        // clears the given hour's bit in both halves
        public void clearHour( int hour ) {
                // Clears the same bit that hourBit tests, in both halves, so the hour is
                // disallowed for its whole 60 minutes.
                long hourMask = 1L << (hour+1);
                lowMask &= ~hourMask;
                highMask &= ~hourMask;
        }
}
