package unnamed;

import java.util.Comparator;

/**
 * Wrapper object that provides sorting by label with priority for flagged items.
 */
public class SortableFlag {
    /**
     * Shared instance: flagged entries first, then labels in descending order.
     */
    public static Comparator comparator = new FlagLabelComparator();
    public String label;
    public boolean flagged;

    public SortableFlag(String label, boolean flagged) {
        this.label = label;
        this.flagged = flagged;
    }
}
