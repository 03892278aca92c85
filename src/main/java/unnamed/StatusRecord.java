/*
 * Item status entry with a label, an amount and a category byte; two helpers test the category for
 * 2 and 3.
 */
package unnamed;

public class StatusRecord
{
    public short itemId;
    public String label;
    public short amount;
    public byte category;

    public StatusRecord(int id)
    {
        this.itemId = (short) id;
    }

    public final boolean isTypeTwo()
    {
        if (this.category == 2)
        {
            return true;
        }
        return false;
    }

    public final boolean isTypeThree()
    {
        if (this.category == 3)
        {
            return true;
        }
        return false;
    }
}
