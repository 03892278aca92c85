/*
 * Plain data holder for one item: id, category, quantity and value, with no behavior.
 */
package unnamed;

public class ItemRecord {
    public short itemId;
    public byte category;
    public short quantity;
    public short value;
}
