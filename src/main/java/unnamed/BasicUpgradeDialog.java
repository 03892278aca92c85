/*
 * An UpgradeDialog that passes its screen and view type through, with null as the third argument.
 */
package unnamed;

public class BasicUpgradeDialog extends UpgradeDialog
{
	public BasicUpgradeDialog(AbstractMenuScreen abstractmenuscreen, int viewType)
	{
		super(abstractmenuscreen, viewType, null);
	}
}
