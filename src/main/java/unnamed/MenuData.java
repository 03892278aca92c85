/*
 * Stores a menu's id, its option labels, optional option icons, the selected index and a pending
 * index that starts at -1.
 */
package unnamed;

public class MenuData {
    public int menuId;
    public String[] options;   // option labels
    public int selectedIndex;
    public short[] optionIcons;
    public int pendingIndex = -1;

    public MenuData(int id) {
        this.menuId = id;
    }

    public MenuData(int id, String[] opts) {
        this.menuId = id;
        this.options = opts;
    }

    public MenuData(int id, short[] icons, String[] opts) {
        this.menuId = id;
        this.optionIcons = icons;
        this.options = opts;
    }
}
