/*
 * Item record; expireTime, itemLevel and slot start at -1 until set.
 */
package unnamed;

public class ItemData {
    
    public String name;
    public long expireTime = -1L;
    public int itemLevel = -1;

    public int slot = -1;
    public FrameSequence icon;
}
