/*
 * Entry that SortEntryComparator sorts, by priority, then pinned, then label.
 */
package unnamed;

public class SortEntry {
    public static SortEntryComparator comparator = new SortEntryComparator();
    public boolean pinned;
    public byte priority;
    public String label;
}
