/*
 * Orders ItemInfo2 objects by ascending level, using the difference of their levels.
 */
package unnamed;

import java.util.Comparator;

class ValueComparator implements Comparator
{
	@Override
	public int compare(Object first, Object second)
	{
		return ((ItemInfo2) first).level - ((ItemInfo2) second).level;
	}
}
