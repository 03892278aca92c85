/*
 * Sorts SkillInstance objects in ascending order of their template's sortOrder; subtracting two
 * shorts cannot overflow an int.
 */
package unnamed;

import java.util.Comparator;

public class SkillIdComparator implements Comparator {
   @Override
   public int compare(Object first, Object second) {
      SkillInstance left = (SkillInstance)first;
      second = (SkillInstance)second;
      return left.getTemplate().sortOrder - ((SkillInstance)second).getTemplate().sortOrder;
   }
}
