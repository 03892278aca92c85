/*
 * Shows 14 check boxes that switch chat channels and several GameConfig flags on and off, and
 * saves the channel choices. Slots 0–7 mirror ChatLog.channelStates: a checked slot holds its id
 * from channelIds and an unchecked one holds -1. Slots 8–13 mirror config flags. loadSettings and
 * resetDefaults rebuild the static state, refreshItems copies it into the boxes, and onCommand
 * writes one box back, refreshes and saves. channelItems and channelIds are static, so the window
 * built most recently is the one kept in step.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Binary;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class ChannelOptionsWindow extends BaseDialog
{
	private static ChannelCheckBox[] channelItems;

	private static byte[] channelIds;

	public ChannelOptionsWindow(int i, AbstractMenuScreen abstractmenuscreen)
	{
		mode = 2;
		dialogActive = false;
		setDialogSize(250, 200);
		screen = abstractmenuscreen;
		TilePoint tilepoint = createCenterButton(Caption.n, 2001);
		tilepoint.setXY(tilepoint.cx, tilepoint.cy - 5);
		channelItems = new ChannelCheckBox[14];
		// Each pass fills the two slots of row j. Rows 0–2 put slot j at x 20 and slot j+4 at x
		// 135; row 1, for example, gives slots 1 and 5 at y 43.
		for (int j = 0; j < channelItems.length / 2; j++)
		{
			switch (j)
			{
				// Row 3 puts slot 7 at x 20 and slot 3 at x 135, both at y 79.
				case 3:
					channelItems[j + 4] = createLabel(20, 25 + j * 18, Caption.rP[j], j + 4);
					channelItems[j] = createLabel(135, 25 + j * 18, Caption.rP[j + 4], j);
					break;

				// From row 4 on, the slots are j*2 and j*2+1. The x-20 slot sits one row below its
				// x-135 partner, so row 4 places slot 8 at y 118 and slot 9 at y 100.
				case 4:
				case 5:
					channelItems[j << 1] = createLabel(20, 28 + (j + 1) * 18, Caption.rP[j << 1], j << 1);
					channelItems[j << 1 | 1] = createLabel(135, 28 + j * 18, Caption.rP[j << 1 | 1], j << 1 | 1);
					break;

				case 6:
					// Slot 12 (flag 22) is built but hidden, and so is slot 9 (flag 16) below.
					channelItems[j << 1] = createLabel(20, 28 + (j + 1) * 18, Caption.rP[j << 1], j << 1);
					((BaseWidget) (channelItems[j << 1])).hidden = true;
					channelItems[j << 1 | 1] = createLabel(135, 28 + j * 18, Caption.rP[j << 1 | 1], j << 1 | 1);
					break;

				default:
					channelItems[j] = createLabel(20, 25 + j * 18, Caption.rP[j], j);
					channelItems[j + 4] = createLabel(135, 25 + j * 18, Caption.rP[j + 4], j + 4);
					break;
			}
		}

		((BaseWidget) (channelItems[9])).hidden = true;
		// The boxes exist by this point, so loading the settings also sets their checked state.
		loadSettings();
	}

	@Override
	public final void onAction(int i)
	{
	}

	@Override
	public final void draw(CanvasRenderer g)
	{
		drawDialogFrameSimple(g, 0, 0, width, height, 80, 55, 56);
		// These headings at y 15 and y 105 sit above the upper and lower groups of boxes.
		mFont.drawTextSimple(mFont.fontLarge, g, Caption.m, 15, 15, 0, -1);
		mFont.drawTextSimple(mFont.fontLarge, g, Caption.ly, 15, 105, 0, -1);
	}

	@Override
	public final void onPointerPressed(GuiEvent guievent, int i, int j)
	{
		switch (guievent.type)
		{
			case 2001:
				// The hidden flags 16 and 22 are switched off before resetDefaults, whose syncFromState
				// then shows these flag values.
				GameConfig.getInstance().setFlag(16, false);
				GameConfig.getInstance().setFlag(20, true);
				GameConfig.getInstance().setFlag(21, false);
				GameConfig.getInstance().setFlag(22, false);
				// resetDefaults also restores the channel states and refreshes every box from the
				// flags just set, so the default channel bytes are what gets saved.
				resetDefaults();
				saveSettings();
				break;
		}
	}

	@Override
	public final void onCommand(int i, Object obj, BaseScreen basescreen)
	{
		// i is the slot index. Slots 8–13 set a config flag from their box; any other slot writes
		// channelIds[i], or -1 when unchecked, into channelStates.
		switch (i)
		{
			case 8:
				GameConfig.getInstance().setFlag(20, channelItems[i].checked);
				break;

			case 9:
				GameConfig.getInstance().setFlag(16, channelItems[i].checked);
				break;

			case 10:
				GameConfig.getInstance().setFlag(21, channelItems[i].checked);
				break;

			case 11:
				// Slots 11 and 13 also resync the settings tab and pass the new value to the music
				// or sound loader.
				GameConfig.getInstance().setFlag(1, channelItems[i].checked);
				SettingsTab.getInstance().syncFromState();
				AudioManager.getInstance().loadMusic(channelItems[i].checked);
				break;

			case 12:
				GameConfig.getInstance().setFlag(22, channelItems[i].checked);
				break;

			case 13:
				GameConfig.getInstance().setFlag(0, channelItems[i].checked);
				SettingsTab.getInstance().syncFromState();
				AudioManager.getInstance().loadSounds(channelItems[i].checked);
				break;

			default:
				ChatLog.channelStates[i] = channelItems[i].checked ? channelIds[i] : (byte) -1;
				break;
		}
		// Refreshing keeps every box equal to the value it mirrors. Only the channel states are
		// written to storage here.
		refreshItems();
		saveSettings();
	}

	public static void loadSettings()
	{
		byte abyte0[];
		try
		{
			// Defaults are applied first, so a missing file, or one whose length differs from the
			// 9 states, leaves the defaults in place.
			resetDefaults();
			if ((abyte0 = Binary.read("chanels")) != null
					&& abyte0.length == ChatLog.channelStates.length)
			{
				for (int j = 0; j < abyte0.length; j++)
				{
					ChatLog.channelStates[j] = abyte0[j];
				}

			}
		}

		catch (Exception exception)
		{
			// A failed read is only logged, and the boxes are still refreshed below.
			Utlis.println(exception);
		}
		refreshItems();
	}

	private static void resetDefaults()
	{
		// Channel i has id i. By default channels 0, 1, 2, 7 and 8 are on, and channels 3–6 are
		// off (-1).
		channelIds = (new byte[] {
				0, 1, 2, 3, 4, 5, 6, 7, 8
		});
		ChatLog.channelStates = ((new byte[] {
				0, 1, 2, -1, -1, -1, -1, 7, 8
		}));
		refreshItems();
	}

	private static void refreshItems()
	{
		try
		{
			// channelItems stays null until a window is built, so loading can run before that
			// without touching any boxes.
			if (channelItems != null)
			{
				int i = 0;
				while (i < channelItems.length)
				{
					if (channelItems[i] != null)
					{
						switch (i)
						{
							case 8:
								channelItems[i].checked = GameConfig
										.getInstance().getFlag(20);
								break;

							case 9:
								channelItems[i].checked = GameConfig
										.getInstance().getFlag(16);
								break;

							case 10:
								channelItems[i].checked = GameConfig
										.getInstance().getFlag(21);
								break;

							case 11:
								channelItems[i].checked = GameConfig
										.getInstance().getFlag(1);
								break;

							case 12:
								channelItems[i].checked = GameConfig
										.getInstance().getFlag(22);
								break;

							case 13:
								channelItems[i].checked = GameConfig
										.getInstance().getFlag(0);
								break;

							default:
								// Any non-negative state counts as checked, which matches the -1
								// written for off.
								channelItems[i].checked = ChatLog.channelStates[i]
										>= 0;
								break;
						}
					}
					i++;
				}
			}
		} catch (Exception exception)
		{
			Utlis.println(exception);
		}
	}

	private static void saveSettings()
	{
		// The key must match the "chanels" name that loadSettings reads.
		Binary.write("chanels", ChatLog.channelStates);
	}

	@Override
	public final void update4()
	{
	}

	@Override
	public final Vector buildHitRegions()
	{
		// The base list is discarded. The whole dialog becomes a single region of type 0 that
		// targets this dialog.
		super.buildHitRegions();
		Vector vector;
		(vector = new Vector())
				.addElement(new GuiEvent(0, 0, 0, width, height, background,
						this));
		return vector;
	}
}
