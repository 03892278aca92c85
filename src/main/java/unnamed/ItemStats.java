/*
 * Plain record of an item's code with its quality, slot, count and level.
 */
package unnamed;

public class ItemStats {
   public short code;
   public byte quality;
   public byte slot;
   public byte count;
   public byte level;

   public ItemStats(short code) {
      this.code = code;
   }
}
