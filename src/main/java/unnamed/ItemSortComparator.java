/*
 * Orders item instances by ascending templateId by returning the difference of the two ids, so 5
 * against 12 gives -7.
 */
package unnamed;

import java.util.Comparator;

class ItemSortComparator implements Comparator
{

    private EnhanceDialog container;

    ItemSortComparator(EnhanceDialog dialog)
    {
        container = dialog;
    }

    @Override
    public int compare(Object obj1, Object obj2)
    {
        return ((ItemInstance)obj1).templateId - ((ItemInstance)obj2).templateId;
    }
}
