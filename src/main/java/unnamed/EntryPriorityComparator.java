/*
 * Orders ResourceEntry objects in tiers. Game archives come before everything else, then names
 * containing mapmini, mapsmall or mapscale, and names containing Client come after the rest.
 * Entries that tie on the first rule that tells them apart compare as 0, and a null file name
 * counts as matching no name rule.
 */
package unnamed;

import java.util.Comparator;

class EntryPriorityComparator implements Comparator
{
	@Override
	public int compare(Object obj, Object obj1)
	{
		ResourceEntry resourceentry = (ResourceEntry) obj;
		ResourceEntry resourceentry1 = (ResourceEntry) obj1;
		boolean flag = resourceentry.isGameArchive();
		boolean flag1 = resourceentry1.isGameArchive();
		if (flag && !flag1)
		{
			return -1;
		}
		if (!flag && flag1)
		{
			return 1;
		}
		// Two archives compare as equal, so file names are checked only when neither entry is an
		// archive.
		if (flag && flag1)
		{
			return 0;
		}
		// Map images come first.
		boolean flag2 = resourceentry.fileName != null
				&& (resourceentry.fileName.contains("mapmini")
						|| resourceentry.fileName.contains("mapsmall")
						|| resourceentry.fileName.contains("mapscale"));
		boolean flag3 = resourceentry1.fileName != null
				&& (resourceentry1.fileName.contains("mapmini")
						|| resourceentry1.fileName.contains("mapsmall")
						|| resourceentry1.fileName.contains("mapscale"));
		// For example, mapmini.png against iconClient.png returns -1 here, before the Client rule
		// is reached.
		if (flag2 && !flag3)
		{
			return -1;
		}
		if (!flag2 && flag3)
		{
			return 1;
		}
		if (flag2 && flag3)
		{
			return 0;
		}
		// Client resources go last.
		flag2 = resourceentry.fileName != null
				&& (resourceentry.fileName.contains("Client")
						|| resourceentry.fileName.contains("iconClient")
						|| resourceentry.fileName.contains("bitmapClient"));
		flag3 = resourceentry1.fileName != null
				&& (resourceentry1.fileName.contains("Client")
						|| resourceentry1.fileName.contains("iconClient")
						|| resourceentry1.fileName.contains("bitmapClient"));
		if (flag2 && !flag3)
		{
			return 1;
		}
		if (!flag2 && flag3)
		{
			return -1;
		} else
		{
			return 0;
		}
	}

	EntryPriorityComparator()
	{
	}
}
