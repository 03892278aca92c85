/*
 * Orders SortableFlag items with flagged ones first; items with the same flag are ordered by label
 * in descending order.
 */
package unnamed;

import java.util.Comparator;

class FlagLabelComparator implements Comparator {
   public int compare(Object first, Object second) {
      SortableFlag left = (SortableFlag)first;
      SortableFlag right;
      if ((right = (SortableFlag)second).flagged == left.flagged) {
         return right.label.compareTo(left.label);
      } else {
         return right.flagged ? 1 : -1;
      }
   }
}
