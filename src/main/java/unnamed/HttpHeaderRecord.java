package unnamed;

/**
 * One header field. Fields are public and mutated directly by HttpHeader, and neither is checked
 * for null.
 */
public class HttpHeaderRecord {
        private static final String RECORD_TAG = "httpHeaderRecord";
        
        public static final String NAME_VALUE_SEPARATOR = ": ";
        /**
         * This constant contains what string will be used to separate each Header lines
         */
        public static final String LINE_BREAK = "\r\n";
        
        public String name = null;
        public String value = null;

        public HttpHeaderRecord() {
                this.name = "";
                this.value = "";
        }

        public HttpHeaderRecord(String nameIn, String valueIn) {
                this.name = nameIn;
                this.value = valueIn;
        }

        /**
         * Folds a continuation line into the value with CRLF and keeps the line's leading
         * whitespace, so toLine reproduces the folded form.
         */
        public void appendValueLine(String text) {
                this.value = this.value + LINE_BREAK + text;
        }


        /**
         * This method returns a name: value string for use in constructing a message
         *
         * @return
         */
        public String toLine() {
                StringBuffer sb = new StringBuffer();
                sb.append(this.name);
                sb.append(NAME_VALUE_SEPARATOR);
                sb.append(this.value);
                return sb.toString();
        }

	public String toDebugString() {
		StringBuffer sb = new StringBuffer();
		sb.append("http Header Object: (");
		sb.append(this.name);
		sb.append(") -> (");
		sb.append(this.value);
		sb.append(")");
		return sb.toString();
	}
}
