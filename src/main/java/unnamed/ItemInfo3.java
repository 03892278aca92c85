/*
 * Item record whose quantity getCount reads from valueText for types 12 and 10 and from value for
 * any other type.
 */
package unnamed;

import dnd.Utlis;

public class ItemInfo3 {
    public int type;
    public String name;
    public int value;
    public int cost;
    public int rank;
    public int level;
    public int power;
    public int bonus;
    public int slot;
    public String description;
    public String valueText;

    public final boolean isCountable() {
        return this.type == 1 || this.type == 29 || this.type == 2 || this.type == 12 || this.type == 10;
    }

    public final int getCount() {
        try {
            if (this.type == 12 || this.type == 10) {
                // A null or non-numeric valueText is logged, and value is returned instead.
                return Integer.parseInt(this.valueText);
            }
            return this.value;
        } catch (Exception ex) {
            Utlis.println(ex);
            return value;
        }
    }
}
