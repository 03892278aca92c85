/*
 * Holds a byte count and an array of item records.
 */
package unnamed;

public class ItemTable
{
    public byte count;
    public ItemRecord[] entries;
}
