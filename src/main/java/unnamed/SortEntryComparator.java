/*
 * Sorts SortEntry objects by higher priority first, then pinned entries ahead of unpinned ones,
 * then labels in descending order.
 */
package unnamed;

import java.util.Comparator;

class SortEntryComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        SortEntry s1 = (SortEntry) o1;
        SortEntry s2 = (SortEntry) o2;
        if (s2.priority == s1.priority) {
            // Equal priorities fall through to the pinned check; a pinned s2 returns 1 and is
            // placed first. Labels are compared reversed, and both must be non-null.
            return s2.pinned == s1.pinned ? s2.label.compareTo(s1.label) : (s2.pinned ? 1 : -1);
        }
        // A higher s2 priority gives a positive result, so higher priorities sort first; for
        // example, 5 against 2 returns 3.
        return s2.priority - s1.priority;
    }
}
