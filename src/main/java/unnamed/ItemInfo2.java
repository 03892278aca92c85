/*
 * Holds an item's template, slot, name, price, level and stack limit.
 */
package unnamed;

public class ItemInfo2 {

	public int templateId;
	public int slotIndex;
	public String name;
	public int price;
	public int level;
	public int maxStack;

	public static ValueComparator sharedBuffer = new ValueComparator();
}
