/*
 * Item stats and display data. getIconValue uses iconId as an index into DataCenter's DataIconChar
 * table and returns that entry's iconId.
 */
package unnamed;

import dnd.DataCenter;

public class ItemInfo {
   public short attack;
   public short defense;
   public short speed;
   public short range;
   public short cost;
   public byte rarity;
   public byte type;
   public byte iconId;
   public String name;
   public int price;
   public int cooldown;
   public boolean unlocked;
   public boolean visible;

   public final int getIconValue() {
      return DataCenter.gI().DataIconChar[this.iconId].iconId;
   }
}
