/*
 * Maps value to tier 2 above 25, tier 1 for 21 to 25, else 0; for example, 25 gives tier 1.
 */
package unnamed;

public class TierCounter
{
    public int value;

    public TierCounter(int value)
    {
        this.value = value;
    }

    public final int getTier()
    {
        if (this.value > 25)
        {
            return 2;
        }
        if (this.value > 20)
        {
            return 1;
        }
        return 0;
    }
}
