/*
 * Plain record holding a title, size, count, item payload and timestamp.
 */
package unnamed;

public class RecordEntry {
   public int size;
   public String title;
   public int count;
   public ItemInstance payload;
   public long timestamp;
}
