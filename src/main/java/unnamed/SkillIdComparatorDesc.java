/*
 * Orders like SkillIdComparator but descending, by swapping the operands.
 */
package unnamed;

import java.util.Comparator;

public class SkillIdComparatorDesc implements Comparator {
   @Override
   public int compare(Object first, Object second) {
      return ((SkillInstance)second).getTemplate().sortOrder - ((SkillInstance)first).getTemplate().sortOrder;
   }
}
