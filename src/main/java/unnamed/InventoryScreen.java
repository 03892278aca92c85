/*
 * Shows the player's mailbox as a checkable list inside the mail dialog and turns clicks on it
 * into server packets. The static read fills WorldScreen's shared mail list from a packet and
 * rebuilds every open instance, whose rows and checkboxes index that list one to one. Clicks
 * arrive as GuiEvent types: 8000 plus a row toggles that row's checkbox, 1005 opens a mail, and
 * 1001 to 1004 are the buttons. 2001 to 2003 are the ids handed to showMessage, and they run the
 * delete, the archive or packet 0xce. Reply mode switches tab and hands the frame drawing to the
 * parent dialog.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class InventoryScreen extends MailSendDialog {
	private ScrollBar listBox;
	private ScrollBar[] itemBoxes;
	/**
	 * One checkbox per mail; index c matches index c of WorldScreen's buttonList.
	 */
	private ChannelCheckBox[] rows;
	private ChannelCheckBox selectAllBox;
	/**
	 * Set only by openReply; while true the parent draws the dialog and keeps its first hit
	 * region.
	 */
	private boolean inReplyMode;

	/**
	 * Lays out the select-all box (command 1000) and four 55-pixel buttons spaced 60 pixels apart
	 * with ids 1001 to 1004.
	 */
	public InventoryScreen(AbstractMenuScreen screen) {
		super(screen, new String[] { Caption.A });
		this.screen = screen;
		setDialogSize(320, 222);
		dialogActive = false;

		selectAllBox = createLabel(5, getTitleHeight() + 5, Caption.gw, 1000);
		addItem(selectAllBox, 0);

		Button b = addLabel(68, getTitleHeight() + 2, Caption.gx, this, 1001, 7);
		b.setSize(55, 20);
		addItem(b, 0);
		b = addLabel(128, getTitleHeight() + 2, Caption.gy, this, 1002, 7);
		b.setSize(55, 20);
		addItem(b, 0);
		b = addLabel(188, getTitleHeight() + 2, Caption.gz, this, 1003, 7);
		b.setSize(55, 20);
		addItem(b, 0);
		b = addLabel(248, getTitleHeight() + 2, Caption.oM, this, 1004, 7);
		b.setSize(55, 20);
		addItem(b, 0);

		// Rows are built before tab 0 is selected, because draw, update4 and buildHitRegions index
		// rows on that tab.
		rebuildList();
		selectTab(0);
	}

	/**
	 * Recreates the list, checkboxes and hit bars at the current mail count, so every checkbox
	 * restarts unchecked; row i sits at y 7 + i * itemSize, e.g. 7, 37, 67 when itemSize is 30.
	 */
	public final void rebuildList() {
		listBox = new ScrollBar((byte) 1, 4, getTitleHeight() + 25, width - 8 - 5, 150, 30,
				WorldScreen.getInstance().buttonList.size());

		rows = new ChannelCheckBox[WorldScreen.getInstance().buttonList.size()];
		itemBoxes = new ScrollBar[WorldScreen.getInstance().buttonList.size()];

		for (int i = 0; i < WorldScreen.getInstance().buttonList.size(); i++) {
			rows[i] = new ChannelCheckBox(1, 7 + i * listBox.itemSize, "", this, 0);
			itemBoxes[i] = new ForwardingBar((byte) 1, 0, 0, rows[i].width, rows[i].height, rows[i].height, 1,
					listBox);
		}
	}

	/**
	 * The mailbox, as the server sends it after each mail request and when mail comes: short n,
	 * then n mails as PlayerData.read reads them. That of 87 starts with string the recipient of
	 * the player's mail that went out, empty when it brings mail. An unread mail marks the world's
	 * menu.
	 */
	public static void read(Packet msg) {
		String sentTo = msg.type == 87 ? msg.readString() : "";
		// The list is emptied before refilling, and the unread flag is rebuilt as an OR over the
		// new mails, so it ends true if any mail is inactive.
		WorldScreen.buttonList.clear();
		WorldScreen.hasPendingRequest = false;
		for (int i = msg.readShort(); i > 0; i--) {
			PlayerData mail = new PlayerData();
			mail.read(msg);
			WorldScreen.buttonList.addElement(mail);
			WorldScreen.hasPendingRequest |= !mail.active;
		}
		// Every open mailbox on the screen stack is rebuilt so its rows again match the list by
		// index; sent runs only when sentTo is not empty.
		for (Object open : DataCenter.gI().currentScreen.screenStack) {
			if (open instanceof InventoryScreen) {
				((InventoryScreen) open).rebuildList();
				if (!sentTo.isEmpty()) {
					((InventoryScreen) open).sent(sentTo);
				}
			}
		}
	}

	/**
	 * The player's mail went out with what was attached, and its recipient is saved for the
	 * picker; the list shows again.
	 */
	private void sent(String recipient) {
		attachedItem = null;
		// A recipient already saved is not added or written again.
		if (!recipients.contains(recipient)) {
			recipients.addElement(recipient);
			saveRecipients();
			recipientsButton.setSelected(false);
		}
		selectTab(0);
	}

	@Override
	public final void onCommand(final int cmd, final Object param, final BaseScreen screen) {

		if (options.selectedIndex == 0) {
			switch (cmd) {
			case 1000:
				// Select-all toggles: if any row is unchecked all become checked, otherwise all
				// clear; with 3 rows and 2 checked, sl is 2 and z is true. With no rows nothing
				// changes.
				int sl = 0;
				for (int c = 0; c < rows.length; c++) {
					if (rows[c].checked) {
						sl++;
					}
				}
				boolean z = sl != rows.length;
				for (int x = 0; x < rows.length; x++) {
					rows[x].checked = z;
				}
				break;
			}
		}
	}

	@Override
	public final void onAction(final int action) {
	}

	@Override
	public final void draw(final CanvasRenderer g) {
		try {
			int totalX = g.offsetX;
			int totalY = g.offsetY;
			// Otherwise a bare frame is drawn with the caption centered at width / 2, moving the
			// transform to the dialog and back to the saved offsets.
			if (inReplyMode) {
				super.draw(g);
			} else {
				drawDialogWithOptions(g, cx, cy, width, height, "", (byte) 2, dialogActive);
				saveRestoreTransform(g, cx, cy);
				mFont.drawText(mFont.fontSmall, g, Caption.A, width / 2, 15, 2, -2560, 0);
				saveRestoreTransform(g, totalX, totalY);
			}

			if (options.selectedIndex == 0) {
				drawChild(g, listBox);

				// Each row has its own try, so a row whose mail fails to draw is skipped and the
				// rest still draw.
				for (int c = 0; c < rows.length; c++) {
					try {
						final PlayerData data = WorldScreen.getInstance().buttonList.elementAt(c);
						if (listBox.isVisibleIndex(c)) {
							drawDialogFrame(g, 20, c * listBox.itemSize, listBox.width - 20, listBox.itemSize - 1, -13,
									84, 5, 1, 1);
							// The hovered row gets a tinted background and the pressed row's title
							// shifts one pixel; read mail uses sprite 418, unread sprite 83.
							if (c == listBox.hoverIndex) {
								g.setOpaqueTint(-3640790);
								g.drawSolidRect(22, 2 + c * listBox.itemSize, listBox.width - 24, listBox.itemSize - 5);
								mFont.drawText(mFont.fontLarge, g, data.title, 60, 7 + c * listBox.itemSize,
										0, -1, -10275328);
							} else if (c == listBox.pressIndex) {
								mFont.drawText(mFont.fontLarge, g, data.title, 60 + 1, 7 + 1 + c * listBox.itemSize,
										0, -1, -10275328);
							} else {
								mFont.drawText(mFont.fontLarge, g, data.title, 60, 7 + c * listBox.itemSize, 0,
										-1, -10275328);
							}

							if (data.active) {
								SpriteDrawer.drawSprite(g, 418, 0, 40,
										c * listBox.itemSize + (listBox.itemSize / 2) - 1,
										3);
							} else {
								SpriteDrawer.drawSprite(g, 83, 0, 40,
										c * listBox.itemSize + (listBox.itemSize / 2) - 1,
										3);
							}

							mFont.drawText(mFont.fontLarge, g, data.name, 60, 20 + c * listBox.itemSize, 0,
									-22360, -10275328);
							// data.rank is compared with the clock in seconds, so a rank 3600
							// above now shows 3600 seconds, formatted.
							mFont.drawText(mFont.fontDefault, g,
									Caption.gA + Utlis.getTextTimeFormSeconds(
											(int) (data.rank - Utlis.time() / 1000L)),
									listBox.width - 6, 20 + c * listBox.itemSize, 1, -6488, -10275328);

							if (data.hasReward()) {
								mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.gB, listBox.width - 8,
										8 + c * listBox.itemSize, 1, -2560, -10275328);
							}

							// The checkbox draws in its own coordinates, so the offset moves to it
							// and is put back after.
							final int ox = g.offsetX;
							final int oy = g.offsetY;
							saveRestoreTransform(g, ox + rows[c].cx, oy + rows[c].cy);
							rows[c].draw(g);
							saveRestoreTransform(g, ox, oy);
						}

					} catch (Exception e) {
					}

				}

				clearBackground(g);
				mFont.drawTextSimple(mFont.fontLarge, g,
						Caption.ob + WorldScreen.getInstance().buttonList.size() + " " + Caption.oe, 12, height - 11,
						0, -1);
				listBox.renderScrollTrackAt(g, -8, -10);
			}
		} catch (Exception e) {
			Utlis.println(e);
		}

	}

	@Override
	public final void update4() {
		try {
			super.update4();
			if (options.selectedIndex == 0) {
				// A row's checkbox stays locked while its hit bar holds a press.
				listBox.animate();
				for (int c = 0; c < rows.length; c++) {
					rows[c].update4();
					itemBoxes[c].animate();
					if (itemBoxes[c].pressIndex != -1) {
						rows[c].locked = true;
					} else {
						rows[c].locked = false;
					}
				}
			}

		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	@Override
	public final Vector buildHitRegions() {
		final Vector v = super.buildHitRegions();
		try {
			// Outside reply mode the first region from the parent is dropped.
			if (!inReplyMode) {
				v.removeElementAt(0);
			}
			if (options.selectedIndex == 0) {
				for (int i = 0; i < itemBoxes.length; i++) {
					// Subtracting the list's scroll offset makes the regions follow scrolling.
					final int ofx = listBox.cx + rows[i].cx;
					final int ofy = listBox.cy + rows[i].cy - listBox.offset;

					// only rows fully inside the visible list area get a hit region (ids from 8000)
					if (Utlis.inRange(listBox.cx, listBox.cy, listBox.cx + listBox.width,
							listBox.cy + listBox.height, ofx, ofy)
							&& Utlis.inRange(listBox.cx, listBox.cy, listBox.cx + listBox.width,
									listBox.cy + listBox.height, ofx + rows[i].width, ofy + rows[i].height)) {
						// The hit bar is moved to the row's screen position before its event is
						// made.
						itemBoxes[i].cx = (short) (ofx);
						itemBoxes[i].cy = (short) (ofy);
						v.addElement(itemBoxes[i].createEvent(8000 + i, this));
					}
				}
				v.addElement(listBox.createEvent(1005, this));
			}
		} catch (Exception e) {
			Utlis.println(e);
		}
		return v;
	}

	@Override
	public final void onPointerPressed(GuiEvent e, int x, int y) {
		super.onPointerPressed(e, x, y);
		if (options.selectedIndex == 0) {

			// Row ids 8000 to 8999 toggle that row, then select-all is set only when every row is
			// checked.
			if (e.type >= 8000 && e.type < 9000) {
				int i = e.type - 8000;
				rows[i].checked = !rows[i].checked;
				int sl = 0;
				for (int c = 0; c < rows.length; c++) {
					if (rows[c].checked) {
						sl++;
					}
				}
				if (sl == rows.length) {
					selectAllBox.checked = true;
				} else {
					selectAllBox.checked = false;
				}
			}

			switch (e.type) {
			case 1001:
				deleteSelected(true);
				break;
			case 1002:
				archiveSelected(true);
				break;
			case 1003:
				openReply(null);
				break;
			case 1004:
				screen.showMessage(Caption.pK, 2003, this);
				break;
			case 1005:
				// A press on a mail opens its RewardDialog2 30 pixels right of this dialog.
				if (e.target.hoverIndex >= 0) {
					int index = e.target.hoverIndex;
					final InventoryScreen parent = this;
					try {
						final PlayerData boardItem = WorldScreen.getInstance().buttonList.elementAt(index);

						final RewardDialog2 rd = new RewardDialog2(parent.cx + 30, parent.cy, 0, parent, boardItem);

						// The dialog is clamped to the right, left and bottom screen edges in
						// parent coordinates: with widthScreen 400, rd.width 200 and parent.cx
						// 150, any rd.cx over 50 becomes 50.
						if (rd.cx > DataCenter.gI().widthScreen - rd.width - parent.cx) {
							rd.cx = (short) (DataCenter.gI().widthScreen - rd.width - parent.cx);
						}
						if (rd.cx < -parent.cx) {
							rd.cx = (short) (-parent.cx);
						}
						if (rd.cy > DataCenter.gI().heightScreen - rd.height - parent.cy) {
							rd.cy = (short) (DataCenter.gI().heightScreen - rd.height - parent.cy);
						}

						// Earlier RewardDialog2 children are removed, walking backwards so a
						// removal does not shift indices still to visit.
						for (int i = parent.children.size() - 1; i >= 0; i--) {
							final BaseWidget w = (BaseWidget) parent.children.get(i);

							if (w instanceof RewardDialog2) {
								parent.removeChild(w);
							}
						}

						parent.addChild(rd);
						parent.tooltip = rd;
						// Opening an unread mail marks it read locally and sends packet 96 with
						// its level.
						if (!boardItem.active) {
							boardItem.active = true;
							final Packet out = new Packet((byte) 96);
							out.writeShort(boardItem.level);
							out.send();
						}
					} catch (Exception ex) {
						Utlis.println(ex);
					}
				}
				break;

			// 2001 and 2002 act without asking again.
			case 2001:
				deleteSelected(false);
				break;
			case 2002:
				archiveSelected(false);
				break;
			case 2003:
				try {
					Packet.createPacket123((byte) 0xce).send();
				} catch (Exception ex) {
				}
				break;
			}
		}
	}

	/**
	 * Selects the second-to-last tab; for a given mail it fills the recipient and prefixes the
	 * subject with Re: unless the title already contains it anywhere, while null leaves the fields
	 * as they were.
	 */
	public final void openReply(final PlayerData md) {
		inReplyMode = true;
		selectTab(getLastIndex() - 1);
		if (md != null) {
			super.recipientField.setText(md.name);
			if (!md.title.contains("Re: ")) {
				subjectField.setText("Re: " + md.title);
			}
		}
	}

	/**
	 * If any checked mail still has a reward, nothing is deleted and toast gC shows, so one
	 * rewarded mail blocks the whole batch. With confirm, id 2001 goes to showMessage; without it
	 * the packet is sent.
	 */
	private void deleteSelected(final boolean confirm) {
		final Vector selectedItems = new Vector();

		int invalidCount = 0;

		for (int c = 0; c < WorldScreen.getInstance().buttonList.size(); c++) {
			final PlayerData boardItem = WorldScreen.getInstance().buttonList.elementAt(c);
			if (rows[c].checked) {
				if (!boardItem.hasReward()) {
					selectedItems.add(boardItem);
				} else {
					invalidCount++;
				}
			}
		}

		if (invalidCount > 0) {
			DataCenter.gI().currentScreen.showLargeToast(Caption.gC, -65536);
			return;
		}

		if (selectedItems.size() <= 0) {
			DataCenter.gI().currentScreen.showLargeToast(Caption.gD, -65536);
			return;
		}

		if (confirm) {
			DataCenter.gI().currentScreen.showMessage(Caption.gk, 2001, this);
		} else {
			sendMailSelection(selectedItems);
		}
	}

	/**
	 * Unlike delete, this picks every read mail without a reward whether or not its row is
	 * checked.
	 */
	private void archiveSelected(final boolean confirm) {
		final Vector selectedItems = new Vector();

		for (int c = 0; c < WorldScreen.getInstance().buttonList.size(); c++) {
			final PlayerData boardItem = WorldScreen.getInstance().buttonList.elementAt(c);
			if (boardItem.active && !boardItem.hasReward()) {
				selectedItems.add(boardItem);
			}
		}

		if (selectedItems.size() <= 0) {
			DataCenter.gI().currentScreen.showLargeToast(Caption.gD, -65536);
			return;
		}

		if (confirm) {
			DataCenter.gI().currentScreen.showMessage(Caption.gk, 2002, this);
		} else {
			sendMailSelection(selectedItems);
		}
	}

	@Override
	public final void onClose() {
		super.onClose();
	}

	/**
	 * Packet 88 holds a short count then each mail's level as a short: mails with levels 5 and 9
	 * give 2, 5, 9. Errors are printed, not thrown.
	 */
	public static void sendMailSelection(final Vector selectedItems) {
		try {

			final Packet out = new Packet((byte) 88);
			out.writeShort(selectedItems.size());

			for (int i = 0; i < selectedItems.size(); i++) {
				out.writeShort(((PlayerData) selectedItems.elementAt(i)).level);
			}
			out.send();
		} catch (Exception ex) {
			Utlis.println(ex);
		}
	}

	/**
	 * Opens the reply tab without a mail, then sets the recipient to text.
	 */
	public final void openCompose(final String text) {
		openReply(null);
		super.recipientField.setText(text);
	}
}
