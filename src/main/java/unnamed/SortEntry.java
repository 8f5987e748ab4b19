/*
 * Holds one row of sortable report data (a name, rank, index, bandwidth, label and optional value)
 * and orders rows by the mode chosen at construction. compareTo reads only this entry's sortMode,
 * so every entry in one sort should share the same mode. Rank and bandwidth sort highest first.
 * Any other mode sorts by index, highest first. In every mode, ties are broken by name in
 * ascending order.
 */
package unnamed;

public class SortEntry implements Comparable {

    public static final String sortDataBundle = "rbSortableData";

    public static final int SORT_BY_RANK = 1;
    public static final int SORT_BY_BANDWIDTH = 2;
    public static final int SORT_BY_INDEX = 3;
    public static final int SORT_BY_TYPE = 4;

    /**
     * Read only by compareTo. SORT_BY_RANK and SORT_BY_BANDWIDTH select those fields; any other
     * value, including SORT_BY_INDEX, SORT_BY_TYPE and 0, compares by index.
     */
    public int sortMode = 0;
    public String name = "";
    public int rank = 0;
    public int index = 0;
    public double bandwidth = 0;
    public String label = "";
    public Object value = null;

    public SortEntry(String name, int rank, int index, double bandwidth, String label, int sortMode) {
        this.sortMode = sortMode;
        this.name = name;
        if (this.name == null) {
            this.name = "";
        }
        this.rank = rank;
        this.index = index;
        this.bandwidth = bandwidth;
        this.label = label;
        this.value = null;
    }

    /**
     * The rank-only and bandwidth-only constructors set the unused numeric fields to -1 and turn a
     * null name or label into an empty string.
     */
    public SortEntry(int rank, String name, String label, int sortMode) {
        this.sortMode = sortMode;
        this.name = name;
        if (this.name == null) {
            this.name = "";
        }
        this.rank = rank;
        this.index = -1;
        this.bandwidth = -1;
        this.label = label;
        if (this.label == null) {
            this.label = "";
        }
        this.value = null;
    }

    public SortEntry(double bandwidth, String name, String label, int sortMode) {
        this.sortMode = sortMode;
        this.name = name;
        if (this.name == null) {
            this.name = "";
        }
        this.rank = -1;
        this.index = -1;
        this.bandwidth = bandwidth;
        this.label = label;
        if (this.label == null) {
            this.label = "";
        }
        this.value = null;
    }

    /**
     * The value-carrying constructors keep an arbitrary payload in value, which compareTo never
     * reads.
     */
    public SortEntry(int rank, Object value, int sortMode) {
        this.sortMode = sortMode;
        this.name = "";
        this.rank = rank;
        this.index = -1;
        this.bandwidth = -1;
        this.label = "";
        this.value = value;
    }

    public SortEntry(int rank, String name, Object value, int sortMode) {
        this.sortMode = sortMode;
        this.name = name;
        this.rank = rank;
        this.index = -1;
        this.bandwidth = -1;
        this.label = "";
        this.value = value;
    }

    public SortEntry(double bandwidth, Object value, int sortMode) {
        this.sortMode = sortMode;
        this.name = "";
        this.rank = -1;
        this.index = -1;
        this.bandwidth = bandwidth;
        this.label = "";
        this.value = value;
    }

    public SortEntry(double bandwidth, String name, Object value, int sortMode) {
        this.sortMode = sortMode;
        this.name = name;
        this.rank = -1;
        this.index = -1;
        this.bandwidth = bandwidth;
        this.label = "";
        this.value = value;
    }

    @Override
    public int compareTo(Object o) {
        // An argument that is not a SortEntry leaves c at 0, so it compares as equal.
        int c = 0;
        if (o instanceof SortEntry) {
            SortEntry e = (SortEntry)o;
            // A larger rank returns -1 and so sorts first: for ranks 5 and 3, the entry with 5
            // gets -1 and Collections.sort places it ahead.
            if (sortMode == SORT_BY_RANK) {
                if (this.rank < e.rank) {
                    c = 1;
                } else if (this.rank > e.rank) {
                    c = -1;
                } else {
                    c = this.name.compareTo(e.name);
                }
            } else if (sortMode == SORT_BY_BANDWIDTH) {
                // Both bandwidths pass through DateFormatter2.doubleToLong with -1 as its first
                // argument, and the resulting longs are compared with the larger first; equal
                // results fall back to the name.
                if (DateFormatter2.doubleToLong((long) -1, this.bandwidth) < DateFormatter2.doubleToLong((long) -1, e.bandwidth)) {
                    c = 1;
                } else if (DateFormatter2.doubleToLong((long) -1, this.bandwidth) > DateFormatter2.doubleToLong((long) -1, e.bandwidth)) {
                    c = -1;
                } else {
                    c = this.name.compareTo(e.name);
                }
            } else {
                if (this.index < e.index) {
                    c = 1;
                } else if (this.index > e.index) {
                    c = -1;
                } else {
                    c = this.name.compareTo(e.name);
                }
            }
        }
        return c;
    }

}
