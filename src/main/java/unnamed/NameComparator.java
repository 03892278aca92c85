/*
 * Orders NamedItem objects by label with String.compareTo, so ordering is case-sensitive and a
 * null label throws.
 */
package unnamed;

import java.util.Comparator;

class NameComparator implements Comparator {
   @Override
   public int compare(Object first, Object second) {
      NamedItem left = (NamedItem) first;
      NamedItem right = (NamedItem) second;
      return left.label.compareTo(right.label);
   }
}
