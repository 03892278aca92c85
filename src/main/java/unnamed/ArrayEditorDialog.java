/*
 * Shows a scrollable list of saved account name and password pairs, one delete button per row, and
 * Add, Save and Open buttons along the bottom. Add and Save take their values from the login
 * screen's fields. Open copies the chosen row into those fields and starts a login. Tapping a row
 * waits 4 ticks, then closes the dialog and passes that entry to the owning screen as event 1014.
 * Every change rewrites the whole list to "arr_acc". The rows, the delete buttons and the
 * itemBoxes are index-aligned with entries, so rebuildItems must run after any add or remove.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class ArrayEditorDialog extends DialogWindow {

  /**
   * Recreated by rebuildItems, so its item count always matches entries.size() after a change.
   */
  private ScrollBar list;
  /**
   * Delete button for row i; its hit-region id is 3000 + i, which onPointerPressed turns back into
   * the index.
   */
  private Button[] itemButtons;
  /**
   * Each element is a String[] {name, password}. This is the same Vector passed to the
   * constructor, so additions and removals here change the caller's vector too.
   */
  private Vector entries;
  /**
   * Per-row hit targets that copy each delete button's size; buildHitRegions moves them to the
   * button's on-screen position every time regions are built.
   */
  private ScrollBar[] itemBoxes;
  /**
   * Ticks left before the dialog closes and reports; while above zero, pointer presses are
   * ignored.
   */
  private int cooldown;
  /**
   * Index into entries reported when the cooldown ends, or -1 to report null.
   */
  private int messageId;
  private Button addButton, saveButton, openButton;

  public ArrayEditorDialog(Vector vc, AbstractMenuScreen scr, int id) {
    super.screen = scr;
    this.messageId = 1014;
    super.dialogActive = false;
    // The size must be set before rebuildItems, which places the delete buttons relative to width.
    setDialogSize(220, 220);
    this.entries = vc;
    rebuildItems();
    // Bottom buttons sit 30 px above the dialog's bottom edge; ids 2000, 2001 and 2002 are the
    // ones buildHitRegions registers and onPointerPressed switches on.
    int btnY = height - 30;
    addButton = new Button(10, btnY, 0, 0, "Thêm", this, 2000, 15);
    addButton.setSize(45, 18);
    saveButton = new Button(60, btnY, 0, 0, "Lưu", this, 2001, 15);
    saveButton.setSize(45, 18);
    openButton = new Button(width - 65, btnY, 0, 0, "Open", this, 2002, 15);
    openButton.setSize(55, 18);
  }

  /**
   * Replaces the list and both arrays instead of patching them, so the old ScrollBar's scroll
   * state is not carried over. Button positions are local to the list: if itemSize is 26, row 2's
   * button is at y = 2*26 + 4 = 56.
   */
  private void rebuildItems() {
    this.list = new ScrollBar((byte) 1, 10, getTitleHeight() + 5,
        this.width - 18, 156, 26, this.entries.size());
    this.itemButtons = new Button[this.entries.size()];
    this.itemBoxes = new ScrollBar[this.entries.size()];
    for (int i = 0; i < this.itemButtons.length; i++) {
      this.itemButtons[i] = new Button(this.width - 52,
          i * this.list.itemSize + 4, 0, 0, Caption.deleteLabel, this, i + 3000, 15);
      this.itemButtons[i].setSize(30, 18);
      this.itemBoxes[i] = new ForwardingBar((byte) 1, this.itemButtons[i].cx,
          this.itemButtons[i].cy, this.itemButtons[i].width,
          this.itemButtons[i].height, this.itemButtons[i].height, 1, this.list);
    }
  }

  @Override
  public final void onClose() {
    super.onClose();
  }

  @Override
  public final Vector buildHitRegions() {
    // Converts each delete button from list-local to dialog coordinates by adding the list origin
    // and subtracting the scroll offset.
    Vector evts = super.buildHitRegions();
    for (int i = 0; i < this.itemButtons.length; i++) {
      int x = this.list.cx + this.itemButtons[i].cx;
      int y = this.list.cy + this.itemButtons[i].cy
          - this.list.offset;
      // A row gets a region only if both its top-left and bottom-right corners fall inside the
      // list's rectangle, so a button partly scrolled out of view cannot be clicked.
      if (!Utlis.inRange(this.list.cx, this.list.cy, this.list.cx
          + this.list.width, this.list.cy + this.list.height, x, y))
        continue;
      if (!Utlis.inRange(this.list.cx, this.list.cy, this.list.cx
          + this.list.width, this.list.cy + this.list.height, x
          + this.itemButtons[i].width, y + this.itemButtons[i].height))
        continue;
      // The box is moved to the visible position, so the region and the ForwardingBar it carries
      // line up with what is drawn.
      this.itemBoxes[i].cx = (short) x;
      this.itemBoxes[i].cy = (short) y;
      evts.addElement(new GuiEvent(i + 3000, this.itemBoxes[i].cx,
          this.itemBoxes[i].cy, this.itemBoxes[i].cx
              + this.itemBoxes[i].width, this.itemBoxes[i].cy
              + this.itemBoxes[i].height, this.itemBoxes[i], this));
    }
    // The list region, id 1002, handles row taps; see case 1002 in onPointerPressed.
    evts.addElement(this.list.createEvent(1002, this));
    if (addButton != null) {
      evts.addElement(new GuiEvent(2000, addButton.cx, addButton.cy,
          addButton.cx + addButton.width, addButton.cy
              + addButton.height, null, this));
    }
    if (saveButton != null) {
      evts.addElement(new GuiEvent(2001, saveButton.cx, saveButton.cy,
          saveButton.cx + saveButton.width, saveButton.cy
              + saveButton.height, null, this));
    }
    if (openButton != null) {
      evts.addElement(new GuiEvent(2002, openButton.cx, openButton.cy,
          openButton.cx + openButton.width, openButton.cy
              + openButton.height, null, this));
    }
    return evts;
  }

  @Override
  public final void onCommand(int event, Object data, BaseScreen  source) {
  }

  @Override
  public final void onAction(int commandId) {
  }

  @Override
  public final void draw(CanvasRenderer g) {
    // xOff and yOff record the translation in effect after the list is drawn; each button is drawn
    // by moving to that offset plus the button's position, then moving back.
    drawDialogWithOptions(g, this.cx, this.cy, this.width, this.height,
        Caption.accountListTitle, (byte) 2, this.dialogActive);
    drawChild(g, list);
    final int xOff = g.offsetX;
    final int yOff = g.offsetY;

    // Only rows the list reports as visible are drawn.
    for (int i = 0; i < this.list.itemCount; i++) {
      if (!this.list.isVisibleIndex(i)) {
        continue;
      }

      try {
        String[] entry = (String[]) this.entries.elementAt(i);
        // Row frame is 24 px tall, starting 1 px below each itemSize slot.
        drawDialogFrame(g, 0, i * this.list.itemSize + 1,
            this.list.width, 24, -13, 84, 5, 1, 1);
        int textX = 8;
        int textY = i * this.list.itemSize + 12;
        // The pressed row's text moves 1 px right and down to show the press.
        if (i == this.list.pressIndex) {
          textX += 1;
          textY += 1;
        }
        String[] wrapped = mFont.wrapTextToArray(
            mFont.fontLarge, entry[0], this.list.width - 60);
        // Names wider than width-60 are cut to their first wrapped line with "..." added; a name
        // that fits wraps to itself and is drawn unchanged.
        if (!wrapped[0].equals(entry[0])) {
          mFont.drawTextSimple(mFont.fontLarge, g, wrapped[0] + "...",
              textX, textY, 0, -1);
        } else {
          mFont.drawTextSimple(mFont.fontLarge, g, wrapped[0], textX,
              textY, 0, -1);
        }
        saveRestoreTransform(g, xOff + this.itemButtons[i].cx,
            yOff + this.itemButtons[i].cy);
        this.itemButtons[i].draw(g);
        saveRestoreTransform(g, xOff, yOff);
      } catch (Exception e) {
      }
    }

    if (addButton != null) {
      saveRestoreTransform(g, xOff + addButton.cx,
          yOff + addButton.cy);
      addButton.draw(g);
      saveRestoreTransform(g, xOff, yOff);
    }
    if (saveButton != null) {
      saveRestoreTransform(g, xOff + saveButton.cx,
          yOff + saveButton.cy);
      saveButton.draw(g);
      saveRestoreTransform(g, xOff, yOff);
    }
    if (openButton != null) {
      saveRestoreTransform(g, xOff + openButton.cx,
          yOff + openButton.cy);
      openButton.draw(g);
      saveRestoreTransform(g, xOff, yOff);
    }

    clearBackground(g);
  }

  @Override
  public final void update4() {
    this.list.animate();
    if (this.cooldown > 0) {
      this.cooldown--;
      // Once the countdown ends, close and hand the chosen entry (or null) to the screen
      if (this.cooldown == 0) {
        closeScreen();
        if (messageId == -1) {
          super.screen.onEvent(1014, null, this);
        } else {
          super.screen.onEvent(1014, this.entries
              .get(messageId), this);
        }
      }
    }
    // Each delete button shows as pressed while its matching itemBox holds a press index.
    for (int i = 0; i < this.itemButtons.length; i++) {
      this.itemButtons[i].update4();
      this.itemButtons[i].update4();
      if (this.itemBoxes[i].pressIndex != -1) {
        this.itemButtons[i].pressed = true;
      } else {
        this.itemButtons[i].pressed = false;
      }
    }
    if (addButton != null) {
      addButton.update4();
    }
    if (saveButton != null) {
      saveButton.update4();
    }
    if (openButton != null) {
      openButton.update4();
    }
  }

  @Override
  public final void onPointerPressed(GuiEvent event, int x, int y) {
    // Presses during the closing countdown are dropped, so no edits happen after a row has been
    // chosen.
    if (this.cooldown > 0)
      return;
    super.onPointerPressed(event, x, y);
    // Ids 3000 to 3999 are delete buttons; removing index type-3000 shifts later rows down, so the
    // arrays are rebuilt before anything else uses them.
    if (event.type >= 3000 & event.type < 4000) {
      this.entries.remove(event.type - 3000);
      rebuildItems();
      DataWriter writer = null;
      try {
        writer = new DataWriter();
        // File layout: a short entry count, then for each entry its encoded name followed by its
        // encoded password.
        writer.writeShort(this.entries.size());
        for (int i = 0; i < this.entries.size(); i++) {
          String[] entry = (String[]) this.entries.elementAt(i);
          writer.writeString(Utlis.encodeString(entry[0]));
          writer.writeString(Utlis.encodeString(entry[1]));
        }
        writer.saveToFile("arr_acc");
      } catch (Exception e) {
        Utlis.println(e);
      } finally {
        if (writer != null) {
          writer.close();
        }
      }
      // Deleting the last entry schedules a close that reports null (messageId -1) to the screen.
      if (this.entries.size() == 0) {
        this.cooldown = 4;
        this.messageId = -1;
      }
      return;
    }
    switch (event.type) {
    // Add: the name is trimmed and lowercased, the password only trimmed, and both must be
    // non-empty. A matching name, e.g. typed "Bob " against stored "bob", just gets the new
    // password and the row count stays the same. Otherwise a new row is added and the arrays are
    // rebuilt.
    case 2000:
      try {
        LoginPCScreen scr = LoginPCScreen.getInstance();
        if (scr == null) {
          return;
        }
        if (scr.accountField != null && scr.passwordField != null) {
          String name = scr.accountField.getText().trim()
              .toLowerCase();
          String pass = scr.passwordField.getText().trim();

          if (name.length() > 0 && pass.length() > 0) {
            boolean found = false;
            for (int i = 0; i < this.entries.size(); i++) {
              String[] entry = (String[]) this.entries
                  .elementAt(i);
              if (entry[0].equals(name)) {
                entry[1] = pass;
                found = true;
                break;
              }
            }
            if (!found) {
              this.entries.addElement(new String[] {
                  name, pass });
              rebuildItems();
            }

            DataWriter writer = null;
            try {
              writer = new DataWriter();
              writer.writeShort(this.entries.size());
              for (int i = 0; i < this.entries.size(); i++) {
                String[] entry = (String[]) this.entries
                    .elementAt(i);
                writer.writeString(Utlis
                    .encodeString(entry[0]));
                writer.writeString(Utlis
                    .encodeString(entry[1]));
              }
              writer.saveToFile("arr_acc");
            } catch (Exception e) {
              Utlis.println(e);
            } finally {
              if (writer != null) {
                writer.close();
              }
            }

          }
        }
      } catch (Exception e) {
        Utlis.println(e);
      }
      break;

    case 2001:
      try {
        // Save overwrites the hovered row in place with the field values, normalized as in Add;
        // nothing happens if no row is hovered.
        if (this.list.hoverIndex >= 0
            && this.list.hoverIndex < this.entries
                .size()) {
          LoginPCScreen scr = LoginPCScreen
              .getInstance();
          if (scr == null) {
            return;
          }
          if (scr.accountField != null && scr.passwordField != null) {
            String name = scr.accountField.getText().trim()
                .toLowerCase();
            String pass = scr.passwordField.getText().trim();

            if (name.length() > 0 && pass.length() > 0) {

              String[] entry = (String[]) this.entries
                  .elementAt(this.list.hoverIndex);
              entry[0] = name;
              entry[1] = pass;

              DataWriter writer = null;
              try {
                writer = new DataWriter();
                writer.writeShort(this.entries.size());
                for (int i = 0; i < this.entries.size(); i++) {
                  String[] tmp = (String[]) this.entries
                      .elementAt(i);
                  writer.writeString(Utlis
                      .encodeString(tmp[0]));
                  writer.writeString(Utlis
                      .encodeString(tmp[1]));
                }
                writer.saveToFile("arr_acc");
              } catch (Exception e) {
                Utlis.println(e);
              } finally {
                if (writer != null) {
                  writer.close();
                }
              }

            }
          }
        }
      } catch (Exception e) {
        Utlis.println(e);
      }
      break;

    case 2002:
      try {
        // The hovered row takes precedence over the pressed row; with neither, nothing happens.
        int selectedIndex = -1;
        if (this.list.hoverIndex >= 0) {
          selectedIndex = this.list.hoverIndex;
        } else if (this.list.pressIndex >= 0) {
          selectedIndex = this.list.pressIndex;
        }
        if (selectedIndex >= 0 && selectedIndex < this.entries.size()) {
          String[] entry = (String[]) this.entries
              .elementAt(selectedIndex);
          LoginPCScreen scr = LoginPCScreen.getInstance();
          if (scr == null) {
            return;
          }
          if (scr.accountField != null && scr.passwordField != null) {
            scr.accountField.setText(entry[0]);
            scr.passwordField.setText(entry[1]);
            // Login starts only after both fields hold the entry, and the dialog closes right
            // after.
            scr.startLogin();
            closeScreen();
          }
        }
      } catch (Exception e) {
        Utlis.println(e);
      }
      break;
    // Tapping a row starts a 4-tick countdown; update4 then closes the dialog and reports that
    // row. A tap with no hovered row does nothing.
    case 1002:
      if (event.target.hoverIndex >= 0) {
        this.cooldown = 4;
        this.messageId = event.target.hoverIndex;
        break;
      } 
    }
  }

}
