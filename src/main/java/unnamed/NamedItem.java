/*
 * Label with a rank, an optional child vector and a shared comparator for sorting by label. The
 * three-argument constructor sets rank to 1 and stores the children.
 */
package unnamed;

import java.util.Vector;

public class NamedItem {
   public int rank;
   public String label;
   public Vector children;
   public static NameComparator nameComparator = new NameComparator();

   public NamedItem(int rank, String label) {
      this.rank = rank;
      this.label = label;
   }

   public NamedItem(int point, String name, Vector child) {
      this.rank = 1;
      this.label = name;
      this.children = child;
   }
}
