/*
 * Plain holder for a rank, title, description and count, with no behaviour.
 */
package unnamed;

public class RankEntry {
   public int rank;
   public String title;
   public String description;
   public int count;
}
