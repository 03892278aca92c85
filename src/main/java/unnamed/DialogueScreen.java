/*
 * Plays a list of DialogLine entries as a typewriter cutscene. update4 slides a top and a bottom
 * panel in with PropertyTweeners and then reveals the text ten characters per update, line by
 * line. draw shows the revealed text centred or beside a left or right portrait. A full-screen tap
 * first completes the current entry and then advances to the next one; past the last entry the
 * panels slide out and the screen closes once both have stopped. The choice value decides which
 * end buttons appear, whether the last entry waits for a button, and which packet onClose sends.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class DialogueScreen extends DialogScreen {

	private Vector			dialogs;
	/**
	 * scrollers[i] animates panels[i]; index 0 is the top strip and index 1 the bottom text box.
	 */
	private PropertyTweener[]			scrollers	= new PropertyTweener[2];
	private BaseWindow[]		panels		= new BaseWindow[2];

	/**
	 * -1 while the panels slide in; equal to dialogs.size() once finished and sliding out, when
	 * nothing is drawn.
	 */
	private int				currentIndex= -1;
	/**
	 * Count of revealed characters of line lineIndex; lineIndex equal to the line count means the
	 * whole entry is shown.
	 */
	private int				charIndex;
	private int				lineIndex;
	/**
	 * -1 and -2 select the end buttons, -10 triggers a packet on close, and a value of 0 or more
	 * is read as a quest step index in onClose.
	 */
	private int				choice;
	private Button 		btnA;
	private Button			btnB;
	private Button			btnC;

	/**
	 * True once the current entry is fully revealed; the ExcludedScreen tracker in update4 depends
	 * on it.
	 */
	private boolean 		line;
	public DialogueScreen(AbstractMenuScreen script, Vector dialogs, int choice) {
		this.screen = script;
		this.dialogs = dialogs;
		this.dialogActive = false;

		this.choice = choice;

		this.setSize(DataCenter.gI().widthScreen, DataCenter.gI().heightScreen);

		this.panels[0] = new BaseWindow();
		this.panels[0].setSize(this.width, 50);
		// The 50-high top panel starts at y -30 with 20 px showing and its tweener is given 0; the
		// bottom panel starts just below the screen and is given height - 100.
		this.panels[0].setXY(0, -this.panels[0].height + 20);
		this.scrollers[0] = new PropertyTweener(this.panels[0], (byte) 1, 0);

		this.panels[1] = new BaseWindow();
		this.panels[1].setSize(this.width, 100);
		this.panels[1].setXY(0, this.height);
		this.scrollers[1] = new PropertyTweener(this.panels[1], (byte) 1, this.height - this.panels[1].height);

		// Hit types 202, 201 and 200 are handled in onPointerPressed. A (66 wide at width/2-33) is
		// centred, B sits left of centre and C right of centre.
		this.btnA = addLabel(this.width / 2 - 33, this.height - 28, Caption.iA, (WidgetContainer) this, 202, 15);
		this.btnB = addLabel(this.width / 2 - 30 - 25, this.height - 28, Caption.iB, (WidgetContainer) this, 201, 15);
		this.btnC = addLabel(this.width / 2 + 30 - 25, this.height - 28, Caption.iC, (WidgetContainer) this, 200, 15);

		this.btnA.setSize(66, this.btnA.height);
		this.btnB.setSize(50, this.btnB.height);
		this.btnC.setSize(50, this.btnB.height);
	}

	@Override
	public final void draw(CanvasRenderer g) {
		// Panels are drawn first so the text lands on top of them.
		for (int i = 0; i < this.panels.length; i++) {
			GraphicsUtil.drawScaledRegion(g, -6, 0, this.panels[i].cx, this.panels[i].cy, this.panels[i].width,
					this.panels[i].height);
		}

		if (this.currentIndex >= 0 && this.dialogs != null && this.dialogs.size() > 0
				&& this.currentIndex < this.dialogs.size()) {
			final DialogLine dialogLine = (DialogLine) this.dialogs.elementAt(this.currentIndex);
			final int y = this.height - 60;
			if (dialogLine.position == 2) {
				final int x = this.width / 2;
				for (int i = 0; i < dialogLine.lines.size(); i++) {
					final String line = dialogLine.lines.elementAt(i).toString();
					// Only the line being typed is cut to charIndex; earlier lines are drawn whole
					// and later lines are not drawn yet.
					if (i == this.lineIndex) {
						mFont.drawTextWithMetrics(mFont.fontLarge, g, line.substring(0, this.charIndex), x,
								y + i * 12, 2, 0xffffffff, 0);
					} else {
						if (i < this.lineIndex) {
							mFont.drawTextWithMetrics(mFont.fontLarge, g, line, x, y + i * 12, 2,
									0xffffffff, 0);
						}
					}
				}
			} else {
				// Side 0 puts the portrait at cx+30 with left-aligned text at cx+60; side 1
				// mirrors it at width-30 with right-aligned text ending at width-60.
				if (dialogLine.position == 0) {
					if (dialogLine.items != null) {
						Char.gI().renderCharacter(g, this.cx + 30, this.height - 20, dialogLine.items, 0, 0, false);
					} else if (dialogLine.sprite != null) {
						for (int i = 0; i < dialogLine.sprite.parts.length; ++i) {
							SpriteDrawer.drawSprite(g,
									dialogLine.sprite.parts[i].spriteId,
									Utlis.getRotationAngleAlt(dialogLine.sprite.parts[i].transform),
									this.cx + 30 - dialogLine.sprite.parts[i].offsetX,
									this.height
											- 20
											+ dialogLine.sprite.parts[i].offsetY,
									33);
						}
					}
					final int x = this.cx + 60;
					for (int i = 0; i < dialogLine.lines.size(); i++) {
						final String line = dialogLine.lines.elementAt(i).toString();
						if (i == this.lineIndex) {
							mFont.drawTextWithMetrics(mFont.fontLarge, g, line.substring(0, this.charIndex), x,
									y + i * 12, 0, 0xffffffff, 0);
						} else {
							if (i < this.lineIndex) {
								mFont.drawTextWithMetrics(mFont.fontLarge, g, line, x, y + i * 12, 0,
										0xffffffff, 0);
							}
						}
					}
				} else if (dialogLine.position == 1) {
					if (dialogLine.items != null) {
						Char.gI().renderCharacter(g, this.width - 30, this.height - 20, dialogLine.items,
								0,
								0, true);
					} else if (dialogLine.sprite != null) {
						for (int i = 0; i < dialogLine.sprite.parts.length; ++i) {
							SpriteDrawer.drawSprite(g,
									dialogLine.sprite.parts[i].spriteId,
									Utlis.getRotationAngle(dialogLine.sprite.parts[i].transform),
									this.width - 30
											+ dialogLine.sprite.parts[i].offsetX, this.height - 20
											+ dialogLine.sprite.parts[i].offsetY,
									33);
						}
					}
					final int x = this.width - 60;
					for (int i = 0; i < dialogLine.lines.size(); i++) {
						final String line = dialogLine.lines.elementAt(i).toString();
						if (i == this.lineIndex) {
							mFont.drawTextWithMetrics(mFont.fontLarge, g, line.substring(0, this.charIndex), x,
									y + i * 12, 1, 0xffffffff, 0);
						} else {
							if (i < this.lineIndex) {
								mFont.drawTextWithMetrics(mFont.fontLarge, g, line, x, y + i * 12, 1,
										0xffffffff, 0);
							}
						}
					}
				}
			}

		}
	}

	@Override
	public final Vector buildHitRegions() {
		super.buildHitRegions();
		final Vector region = new Vector();
		// The whole screen is one tap target of type 1000.
		region.addElement(new GuiEvent(1000, 0, 0, width, height, null, this));
		return region;
	}

	@Override
	public final void update4() {
		// Counts panels still tweening; other steps wait on this.
		int moving = 0;
		for (int i = 0; i < this.panels.length; i++) {
			this.scrollers[i].advance();
			if (this.scrollers[i].isMoving()) {
				moving++;
			}
		}

		if (this.currentIndex >= this.dialogs.size() && moving == 0) {
			closeScreen();
		}

		else if (moving <= 1 && this.currentIndex < 0) {
			this.currentIndex = 0;
		}

		if (this.currentIndex >= 0 && this.currentIndex < this.dialogs.size()) {
			final DialogLine di = (DialogLine) this.dialogs.elementAt(this.currentIndex);
			if (this.lineIndex < di.lines.size()) {
				// Ten characters per update: a 25-character line shows 10, then 20, then 30 ≥ 25
				// moves to the next line with charIndex reset.
				this.charIndex += 10;
				final String line = di.lines.elementAt(this.lineIndex).toString();
				if (this.charIndex >= line.length()) {
					this.charIndex = 0;
					this.lineIndex++;
					this.line = this.lineIndex == di.lines.size();
				} else {
					this.line = false;
					// Look-ahead text of up to ten characters beyond the reveal point, searched
					// for keywords.
					final String t = line.substring(0,
							this.charIndex + 10 > line.length() ? line.length() : this.charIndex + 10);
					int[] spos = null;

					// move the reveal point past keywords so they are never shown partly typed
					while (true) {
						int tpos;
						String t2;
						String pad;
						int j;
						if (spos == null) {
							tpos = 0;
						} else {
							tpos = spos[0] + spos[1];
						}

						t2 = t.toLowerCase();
						pad = "";
						// Each pass blanks everything up to the end of the previous match with
						// spaces, so positions keep their meaning and indexOf can only find later
						// text.
						for (int k = 0; k < tpos; ++k) {
							pad += " ";
						}
						t2 = pad + t2.substring(tpos, t2.length());
						int[] found = null;
						// The first table entry found anywhere in the remaining text is taken, not
						// the leftmost match.
						for (j = 0; j < KeywordTable.entries.length; j++) {
							if (t2.indexOf(KeywordTable.entries[j].text) != -1) {
								found = new int[] { t2.indexOf(KeywordTable.entries[j].text),
										KeywordTable.entries[j].text.length() };
								break;
							}
						}

						if (found == null) {
							// Only the last match found counts: with charIndex 20 and a keyword at
							// 18 of length 6, charIndex jumps to 24.
							if (spos != null && spos[0] + spos[1] > this.charIndex) {
								this.charIndex = spos[0] + spos[1];
							}

							break;
						}
						spos = found;
					}
				}
			}
		}

		boolean movingFlag;
		if (moving > 0) {
			movingFlag = true;
		} else {
			movingFlag = false;
		}

		final BaseWidget first = this.btnA;
		BaseWidget second = this.btnB;
		// All three buttons start with hidden set. On the fully typed last line, choice -1 clears
		// it on B and C, and choice -2 clears it on A.
		this.btnC.hidden = true;
		second.hidden = true;
		first.hidden = true;
		DialogLine dialog = null;
		// Buttons are considered only when the panels are still and the last entry is being shown.
		if (!movingFlag && this.currentIndex == this.dialogs.size() - 1) {
			dialog = (DialogLine) this.dialogs.elementAt(this.currentIndex);
			if (this.lineIndex == dialog.lines.size()) {
				if (this.choice == -1) {
					second = this.btnB;
					this.btnC.hidden = false;
					second.hidden = false;
				} else if (this.choice == -2) {
					this.btnA.hidden = false;
				}
			}
		}

		// Hidden every update unless one of the branches below shows it again.
		DataCenter.gI().taskProgressTracker.visible = false;

		if (this.screen instanceof ExcludedScreen) {
			// In mode 0 and for the first five entries, the tracker sits at the bottom right once
			// an entry is fully revealed.
			if (((ExcludedScreen) this.screen).mode == 0 && this.currentIndex < 5 && this.line) {
				final int x = this.width - 100;
				final int y = this.height - 30;
				DataCenter.gI().taskProgressTracker.setPosition(x, y);
				DataCenter.gI().taskProgressTracker.visible = true;
			}
		} else if (this.screen instanceof WorldScreen &&
				((AbstractMenuScreen) this.screen).screenStack.lastElement().equals(this) &&
				(WorldScreen.getInstance().currentTaskIndex <= 12 || WorldScreen.getInstance().currentTaskIndex == 14)) {
			// The tracker points at A or B when that button's hidden is cleared; B is positioned
			// last, so it wins if both are cleared.
			if (!this.btnA.hidden) {
				// Centre of A: width/2-33 + 66/2 = width/2.
				final int x = this.width / 2;
				final int y = this.height - 15;
				DataCenter.gI().taskProgressTracker.setPosition(x, y);
				DataCenter.gI().taskProgressTracker.visible = true;
			}

			if (!this.btnB.hidden) {
				// Centre of B: width/2-55 + 50/2 = width/2-30.
				final int x = this.width / 2 - 30;
				final int y = this.height - 15;
				DataCenter.gI().taskProgressTracker.setPosition(x, y);
				DataCenter.gI().taskProgressTracker.visible = true;
			}
		}

	}

	@Override
	public final void onCommand(int command, Object arg, BaseScreen eventSource) {
	}

	@Override
	public final void onAction(int type) {
	}

	@Override
	public final void onClose() {
		super.onClose();
		final QuestState quest = WorldScreen.getInstance().getCurrentTask();
		// Sends packet 12 only when choice indexes a step of the current quest and that step has
		// type 5.
		if (quest != null && this.choice >= 0 && this.choice < quest.steps.size()) {
			final ItemInfo3 task = (ItemInfo3) quest.steps.elementAt(this.choice);
			if (task.type == 5) {
				new Packet((byte) 12).send();
			}
		}
		// Errors from building or sending the -51 packet are discarded.
		try {
			if (this.choice == -10) {
				final Packet packet = Packet.createPacket123((byte) -51);
				packet.send();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public final void onPointerPressed(GuiEvent hit, int px, int py) {
		switch (hit.type) {
			case 200: {
				// Button C skips all remaining entries and starts the slide-out; the top panel
				// goes to -height and the bottom to the screen height, and update4 closes the
				// screen once both stop.
				this.currentIndex = this.dialogs.size();
				this.lineIndex = this.charIndex = 0;

				if (this.currentIndex >= this.dialogs.size()) {
					this.scrollers[0] = new PropertyTweener(this.panels[0], (byte) 1, -this.panels[0].height);
					this.scrollers[1] = new PropertyTweener(this.panels[1], (byte) 1, this.height);
				}
				break;
			}
			case 201: {
				// Button B closes and sends packet 11, and button A below sends packet 10.
				closeScreen();
				new Packet((byte) 11).send();

				break;
			}
			case 202:
				closeScreen();
				new Packet((byte) 10).send();

				break;
			case 1000: {
				// Taps during the slide-in or slide-out are ignored.
				if (this.currentIndex < 0 || this.currentIndex >= this.dialogs.size()) {
					break;
				}
				boolean next = true;
				final DialogLine dialog = (DialogLine) this.dialogs.elementAt(this.currentIndex);
				// An entry is unfinished on an earlier line, or on its last line with charIndex
				// below length-1, and the tap then reveals it whole instead of advancing.
				if (lineIndex < dialog.lines.size() - 1) {
					next = false;
					line = true;
				} else if (lineIndex == dialog.lines.size() - 1) {
					final String line = dialog.lines.elementAt(this.lineIndex).toString();
					if (this.charIndex < line.length() - 1) {
						next = false;
						this.line = true;
					}
				}

				if (!next) {
					this.lineIndex = dialog.lines.size();
					this.charIndex = 0;
				} else {
					if (currentIndex >= this.dialogs.size() - 1) {
						// On the last entry with choice -1 or -2 the tap does not advance; only a
						// button press ends the dialogue.
						if (choice == -1 || choice == -2) {
							return;
						}
					}
					this.currentIndex++;
					this.lineIndex = this.charIndex = 0;

					// Past the last entry, the same slide-out as button C begins.
					if (this.currentIndex >= this.dialogs.size()) {
						this.scrollers[0] = new PropertyTweener(this.panels[0], (byte) 1, -this.panels[0].height);
						this.scrollers[1] = new PropertyTweener(this.panels[1], (byte) 1, this.height);
					}
				}
				break;
			}
		}

	}
}
