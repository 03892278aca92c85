/*
 * Shared state for radio-style SelectableTextButtons. items holds them in the order they were
 * added, groupId is their hit-region type, and selectedIndex is the preset or last-pressed index.
 */
package unnamed;

import java.util.Vector;

public class OptionGroup
{
    public int groupId;
    public Vector items;
    public int selectedIndex;

    public OptionGroup(int groupId)
    {
        this.items = new Vector();
        this.groupId = groupId;
    }

    public OptionGroup(int groupId, int selectedIndex)
    {
        this.items = new Vector();
        this.groupId = groupId;
        this.selectedIndex = selectedIndex;
    }

    /**
     * Returns the index of the first item with selected2 set. Returns -1 when none is checked or
     * items is empty.
     */
    public final int getSelectedIndex()
    {
        for (int i = 0; i < this.items.size(); i++)
        {
            if (((SelectableTextButton) this.items.elementAt(i)).selected2)
            {
                return i;
            }
        }
        return -1;
    }
}
