/*
 * Holds the static data for one item option, and turns its semicolon-separated template into an
 * array of integers.
 */
package unnamed;

public class ItemOptionTemplate {
    public short id;

    public String name;

    public byte type;

    public byte group;

    public String template;

    public ItemOptionTemplate(int id) {
        this.id = (short) id;
    }

    public final int[] getLevelValues() {
        if (this.template.length() == 0)
            return new int[0];
        String[] s = this.template.split(";");
        int length = s.length;
        // Cap on the number of entries: 17 by default, 18 for ids 207 and 208, and no cap for type
        // 8, which overrides both. An empty template gives an empty array.
        int maxLen = 17;
        if(id == 207 || id == 208){
            maxLen = 18;
        }
        if(type == 8){
            maxLen = length;
        }
        if (length > maxLen)
            length = maxLen;
        int[] n = new int[length];
        for (int i = 0; i < n.length; i++)
            n[i] = Integer.parseInt(s[i]);
        return n;
    }
}
