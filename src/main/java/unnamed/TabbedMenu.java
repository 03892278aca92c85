/*
 * A near full-screen dialog with a strip of tabs drawn from MenuData options. setOptions must run
 * before drawing, updating or hit testing, because it creates the tab scroll bar, one widget list
 * per option, and the marked and hidden flags. addItem files widgets under a tab, and selectTab
 * swaps the dialog's children to the chosen tab's widgets. The tab strip emits -9997 events that
 * select the hovered tab; every other event goes to the base dialog.
 */
package unnamed;

import dnd.DataCenter;
import dnd.mFont;

import java.util.Vector;

public abstract class TabbedMenu extends BaseDialog
{
	public MenuData options;
	private ScrollBar scrollBar2;
	/**
	 * itemLists[i] holds the widgets shown only while tab i is selected.
	 */
	private Vector[] itemLists;
	public int padding = 10;
	/**
	 * A marked tab shows a badge sprite; a hidden tab is not drawn but keeps its slot.
	 */
	public boolean marked[];
	private boolean[] hidden;

	public TabbedMenu(AbstractMenuScreen screen)
	{
		this.screen = screen;
		this.setDialogSize(DataCenter.gI().widthScreen - 20, DataCenter.gI().heightScreen - 20);
	}

	public final void setOptions(MenuData menu, int itemSize, int maxVisible)
	{
		int visible;
		// For example, 8 options, maxVisible 5 and itemSize 60 give a bar 300 px wide that still
		// counts all 8 tabs.
		if ((visible = menu.options.length) > maxVisible)
		{
			visible = maxVisible;
		}

		this.options = menu;
		this.scrollBar2 = new ScrollBar((byte) 0, 20, 3, itemSize * visible, 25, itemSize, menu.options.length);
		this.itemLists = new Vector[menu.options.length];
		this.marked = new boolean[menu.options.length];
		this.hidden = new boolean[menu.options.length];

		for (int i = 0; i < this.itemLists.length; ++i)
		{
			this.itemLists[i] = new Vector();
		}

	}

	public final int getLastIndex()
	{
		return this.options.options.length - 1;
	}

	public final void addItem(BaseWidget widget, int tab)
	{
		// tab must be below the option count, and the widget stays off screen until selectTab
		// picks its tab.
		this.itemLists[tab].addElement(widget);
	}

	@Override
	public void update4()
	{
		this.scrollBar2.animate();
	}

	private void drawRow(CanvasRenderer renderer, int x, int width, int frameId, String label, boolean pressed)
	{
		GraphicsUtil.drawScaledRegion(renderer, frameId, 0, x, 3, width - this.padding, 19);
		if (pressed)
		{
			mFont.drawBitmapFontText(CanvasRenderer.sizedFontLarge(23.0F), renderer, label, x + (width - this.padding) / 2 + 1, 12, 2, -2560, 0);
		}
		else
		{
			mFont.drawBitmapFontText(CanvasRenderer.sizedFontLarge(23.0F), renderer, label, x + (width - this.padding) / 2, 11, 2, -2560, 0);
		}
	}

	@Override
	public void draw(CanvasRenderer renderer)
	{
		this.drawDialogWithOptions(renderer, this.cx, this.cy, this.width, this.height, "", (byte) 20, this.dialogActive);
		this.drawChild(renderer, this.scrollBar2);

		for (int i = 0; i < this.options.options.length; ++i)
		{
			if (!this.hidden[i])
			{
				// Tab i is drawn at x = i * itemSize with frame 78 when selected and 76 otherwise;
				// a pressed tab's label is shifted 1 px right and 1 px down.
				if (i == this.options.selectedIndex)
				{
					this.drawRow(renderer, i * this.scrollBar2.itemSize, this.scrollBar2.itemSize, 78, this.options.options[i], i == this.scrollBar2.pressIndex);
				}
				else
				{
					this.drawRow(renderer, i * this.scrollBar2.itemSize, this.scrollBar2.itemSize, 76, this.options.options[i], i == this.scrollBar2.pressIndex);
				}

				if (this.marked[i])
				{
					// The badge sits at (i + 1) * itemSize - padding - 4, just left of the gap at
					// the tab's right end.
					SpriteDrawer.drawSprite(renderer, 713, 0, (i + 1) * this.scrollBar2.itemSize - this.padding - 4, 2, 0);
				}
			}
		}

		this.clearBackground(renderer);
	}

	@Override
	public Vector buildHitRegions()
	{
		Vector regions;
		(regions = new Vector()).addElement(this.scrollBar2.createEvent(-9997, this));
		Vector list = regions;
		TabbedMenu menu;
		// The drag background is created lazily, 28 px tall and as wide as the dialog, points back
		// to this menu, and is registered as a -9999 region.
		if ((menu = this).background == null)
		{
			menu.background = new DraggableScroller((byte) 0, 0, 0, menu.width, 28, 1, 1);
			menu.background.target = menu;
		}

		list.addElement(new GuiEvent(-9999, 0, 0, menu.background.width, menu.background.height, menu.background, menu));
		boolean active = ((DialogScreen) menu).dialogActive;
		return regions;
	}

	@Override
	public void onPointerPressed(GuiEvent event, int x, int y)
	{
		try
		{
			switch (event.type)
			{
				case -9997:
					// Only a hovered tab other than the current one switches; a ClanDialog also
					// stores the index in WorldScreen's mpPercent.
					if (event.target.hoverIndex >= 0 && this.options.selectedIndex != event.target.hoverIndex)
					{
						if (this instanceof ClanDialog)
						{
							WorldScreen.getInstance().mpPercent = (byte) event.target.hoverIndex;
						}

						this.selectTab(event.target.hoverIndex);
					}
					break;
				default:
					super.onPointerPressed(event, x, y);
			}

		}
		catch (Exception e)
		{
		}
	}

	public final int getSelected()
	{
		return this.options.selectedIndex;
	}

	public void selectTab(int index)
	{
		// Every tab's widgets are removed before the selected tab's are added, so no widget is
		// left on screen from another tab; index must be below the option count.
		this.options.selectedIndex = index;

		for (int tab = 0; tab < this.itemLists.length; ++tab)
		{
			for (int i = 0; i < this.itemLists[tab].size(); ++i)
			{
				this.children.removeElement(this.itemLists[tab].elementAt(i));
			}
		}

		for (int i = 0; i < this.itemLists[this.options.selectedIndex].size(); ++i)
		{
			this.children.addElement(this.itemLists[this.options.selectedIndex].elementAt(i));
		}

	}

	public final Vector getDefaultItems()
	{
		// Returns the widget list of tab 0.
		return this.itemLists[0];
	}
}
