/*
 * Plain data holder: a name plus level, count and maxCount integer fields.
 */
package unnamed;

public class SlotInfo {
    public String name;
    public int level;
    public int count;
    public int maxCount;
}
