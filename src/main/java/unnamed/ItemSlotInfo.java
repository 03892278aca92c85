/*
 * Plain data holder for one slot: label, item, level, count and selection flag.
 */
package unnamed;

public class ItemSlotInfo
{
	public String label;
	public ItemInstance item;
	public int level;
	public int count;
	public boolean selected;
}
