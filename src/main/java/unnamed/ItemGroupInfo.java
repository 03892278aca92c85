/*
 * Named group of item instances with a hidden flag; the constructor stores the given array itself,
 * without copying.
 */
package unnamed;

public class ItemGroupInfo
{
    public String name;
    public ItemInstance[] items;
    public boolean hidden;

    public ItemGroupInfo(String name, ItemInstance[] items, boolean hidden)
    {
        this.name = name;
        this.items = items;
        this.hidden = hidden;
    }
}
