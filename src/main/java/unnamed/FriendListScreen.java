/*
 * Builds a three-tab list dialog. Tab 0 shows friendList (SortEntry rows from
 * WorldScreen.friendEntries), tab 1 shows enemyList (SortableFlag rows from cacheList), and tab 2
 * shows partyList (the Char.gI() object followed by WorldScreen.charList). The constructor lays
 * out the widgets and fills each list, then selectTab points currentList at the remembered tab's
 * list. draw, buildHitRegions and getItemName all index currentList, listViews and the row widgets
 * by the tab bar's selected index. Pressing a row opens a menu of command ids 2000–2008 whose
 * MenuData carries the row index, and onCommand turns the chosen id into a Packet or WorldScreen
 * call for that row's name.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Binary;
import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Collections;
import java.util.Vector;

public class FriendListScreen extends UpgradeDialog {
   private String[] tabTitles = Caption.friendListTabs;
   private ItemListPanel3 tabBar;
   /**
    * One ScrollBar per tab, indexed by the tab bar's selected index 0, 1 or 2; each holds the row
    * count, row height and scroll state used by both drawing and hit testing.
    */
   private ScrollBar[] listViews;
   /**
    * Per-row hit buttons for tabs 0 and 1 only, so the outer array has two slots; it is read only
    * when the selected tab is below 2.
    */
   private ScrollBar[][] itemButtons;
   /**
    * Refers to friendList, enemyList or partyList itself; because the rebuild methods clear and
    * refill those same Vectors, it still shows current data after a rebuild without being
    * reassigned.
    */
   private Vector currentList;
   /**
    * Set by command 2003; while true, draw uses the parent's draw and buildHitRegions keeps the
    * parent's first region.
    */
   private boolean actionPending;
   /**
    * The three tab lists are rebuilt in place by refreshSlot, saveSlotStats and rebuildPartyList.
    */
   private Vector friendList = new Vector();
   private Vector enemyList = new Vector();
   private Vector partyList = new Vector();
   /**
    * When checked, tab 0 lists only pinned entries; the state is stored per character under
    * "friend" plus idEntity and the box fires command 100.
    */
   private ChannelCheckBox friendCheckbox;
   /**
    * When checked, tab 1 lists only flagged entries; stored under "enermy" plus idEntity, also
    * firing command 100.
    */
   private ChannelCheckBox enemyCheckbox;
   /**
    * Switches tab 2 between a one-line compact row and a taller three-line row; mirrored in
    * GameConfig flag 24 and fires command 106.
    */
   private ChannelCheckBox partyOnlyCheckbox;
   /**
    * Static, so the last tab picked in the tab bar is restored when a new FriendListScreen is
    * opened.
    */
   private static int lastSelectedIndex;
   /**
    * Row checkboxes for tabs 0 and 1; checkbox i belongs to row i of that tab's list and is
    * toggled by hit id 8000 + i.
    */
   private ChannelCheckBox[][] itemWidgets;
   /**
    * Row height for tabs 0 and 1; 21 pixels times six rows gives the 126-pixel list viewport.
    */
   private int rowHeight;

   /**
    * Builds the checkboxes and arrays before calling the rebuild methods, because those read the
    * checkbox states and write into itemWidgets, itemButtons and listViews. unusedArg is never
    * read.
    */
   public FriendListScreen(AbstractMenuScreen screen, int unusedArg) {
      super(screen, 0, new String[]{Caption.C});
      ((DialogScreen)this).screen = screen;
      ((DialogScreen)this).dialogActive = false;
      this.setDialogSize(300, 220);
      // Tab bar spans the dialog width minus 4 pixels on each side and sits just under the title;
      // its id 1001 matches the onPointerPressed case that switches tabs.
      this.tabBar = new ItemListPanel3(new MenuData(1001, this.tabTitles), 4, this.getTitleHeight(), this.width - 8, 23, 66, this, false);
      this.friendCheckbox = this.createLabel(34, this.getTitleHeight() + this.getContentHeight() - 20, Caption.fZ, 100);
      Button checkedActionButton;
      (checkedActionButton = this.addLabel(this.width - 70, this.getTitleHeight() + this.getContentHeight() - 23, Caption.gx, this, 1004, 7)).setSize(60, 20);
      // The second argument picks the tab a widget belongs to: button 1004 is attached to tabs 0
      // and 1, button 1005 below only to tab 0.
      this.tabBar.addChild(checkedActionButton, 0);
      this.tabBar.addChild(checkedActionButton, 1);
      Button pendingActionButton;
      (pendingActionButton = this.addLabel(this.width - 134, this.getTitleHeight() + this.getContentHeight() - 23, Caption.po, this, 1005, 7)).setSize(60, 20);
      this.tabBar.addChild(pendingActionButton, 0);
      // Restores the filter state refreshSlot last saved for this character's idEntity.
      this.friendCheckbox.checked = Binary.readBoolan("friend" + Char.gI().idEntity);
      this.tabBar.addChild(this.friendCheckbox, 0);
      this.enemyCheckbox = this.createLabel(9, this.getTitleHeight() + this.getContentHeight() - 20, Caption.fZ, 100);
      this.enemyCheckbox.checked = Binary.readBoolan("enermy" + Char.gI().idEntity);
      this.tabBar.addChild(this.enemyCheckbox, 1);
      // Label with id 1002 on tab 0; pressing it pushes an InputDialog2.
      this.tabBar.addChild(this.addLabel(9, this.getTitleHeight() + this.getContentHeight() - 22, "", this, 1002, 65), 0);
      this.partyOnlyCheckbox = this.createLabel(59, this.getTitleHeight() + this.getContentHeight() - 20, Caption.qn, 106);
      // Unlike the other two boxes this one is kept in GameConfig flag 24; command 106 writes it
      // back.
      this.partyOnlyCheckbox.checked = GameConfig.getInstance().getFlag(24);
      this.tabBar.addChild(this.partyOnlyCheckbox, 2);
      // Allocated before the three rebuild calls below, which fill slots 0, 1 and 2; tab 2 gets
      // only a list view, no row widgets.
      this.itemWidgets = new ChannelCheckBox[2][];
      this.itemButtons = new ScrollBar[2][];
      this.listViews = new ScrollBar[3];
      this.refreshSlot();
      this.saveSlotStats();
      this.rebuildPartyList();
      this.tabBar.collectWidgets(this.getDefaultItems());
      // Until this runs currentList is null; the selectTab override restores lastSelectedIndex and
      // sets currentList, which draw's footer reads outside its try block.
      this.selectTab(0);
   }

   /**
    * Rebuilds tab 0 from WorldScreen.friendEntries, keeping only pinned entries when
    * friendCheckbox is checked, sorts with SortEntry.comparator, saves the box state, then
    * recreates the list view and one checkbox plus hit button per source entry. The new
    * ChannelCheckBox objects replace the old ones, so earlier row ticks are not carried over.
    */
   public final void refreshSlot() {
      // Cleared rather than replaced so currentList, which may refer to this Vector, sees the new
      // contents.
      this.friendList.clear();
      int i;
      if (this.friendCheckbox.checked) {
         for(i = 0; i < WorldScreen.getInstance().friendEntries.size(); ++i) {
            SortEntry entry;
            if ((entry = (SortEntry)WorldScreen.getInstance().friendEntries.elementAt(i)).pinned) {
               this.friendList.add(entry);
            }
         }
      } else {
         this.friendList.addAll(WorldScreen.getInstance().friendEntries);
      }

      // Written on every rebuild, keyed per character so each character keeps its own filter
      // setting.
      Binary.writeBoolean("friend" + Char.gI().idEntity, this.friendCheckbox.checked);
      Collections.sort(this.friendList, SortEntry.comparator);
      this.rowHeight = 21;
      // Viewport starts 30 pixels under the title, is the dialog width minus 18 wide and 6 × 21 =
      // 126 pixels tall; its itemCount is the filtered size.
      this.listViews[0] = new ScrollBar((byte)1, 8, this.getTitleHeight() + 30, this.width - 8 - 10, this.rowHeight * 6, this.rowHeight, this.friendList.size());
      this.itemWidgets[0] = new ChannelCheckBox[WorldScreen.getInstance().friendEntries.size()];
      this.itemButtons[0] = new ScrollBar[WorldScreen.getInstance().friendEntries.size()];

      for(i = 0; i < WorldScreen.getInstance().friendEntries.size(); ++i) {
         // Checkbox i sits at y = 2 + i * itemSize inside the list, e.g. row 3 at 2 + 63 = 65;
         // buildHitRegions subtracts the scroll offset from this.
         this.itemWidgets[0][i] = new ChannelCheckBox(2, 2 + i * this.listViews[0].itemSize, "", this, 0);
         // Hit button sized like its checkbox and given listViews[0]; buildHitRegions moves it
         // onto the checkbox's on-screen position each time regions are built.
         this.itemButtons[0][i] = new ForwardingBar((byte)1, 0, 0, this.itemWidgets[0][i].width, this.itemWidgets[0][i].height, this.itemWidgets[0][i].height, 1, this.listViews[0]);
      }

   }

   /**
    * Tab 1 counterpart of refreshSlot: source is WorldScreen.cacheList, the filter keeps flagged
    * entries, ordering uses SortableFlag.comparator and the state is stored under "enermy" plus
    * idEntity.
    */
   public final void saveSlotStats() {
      this.enemyList.clear();
      int i;
      if (this.enemyCheckbox.checked) {
         for(i = 0; i < WorldScreen.getInstance().cacheList.size(); ++i) {
            SortableFlag entry;
            if ((entry = (SortableFlag)WorldScreen.getInstance().cacheList.elementAt(i)).flagged) {
               this.enemyList.add(entry);
            }
         }
      } else {
         this.enemyList.addAll(WorldScreen.getInstance().cacheList);
      }

      Binary.writeBoolean("enermy" + Char.gI().idEntity, this.enemyCheckbox.checked);
      Collections.sort(this.enemyList, SortableFlag.comparator);
      this.rowHeight = 21;
      this.listViews[1] = new ScrollBar((byte)1, 8, this.getTitleHeight() + 30, this.width - 8 - 10, this.rowHeight * 6, this.rowHeight, this.enemyList.size());
      this.itemWidgets[1] = new ChannelCheckBox[WorldScreen.getInstance().cacheList.size()];
      this.itemButtons[1] = new ScrollBar[WorldScreen.getInstance().cacheList.size()];

      for(i = 0; i < WorldScreen.getInstance().cacheList.size(); ++i) {
         this.itemWidgets[1][i] = new ChannelCheckBox(2, 2 + i * this.listViews[1].itemSize, "", this, 0);
         this.itemButtons[1][i] = new ForwardingBar((byte)1, 0, 0, this.itemWidgets[1][i].width, this.itemWidgets[1][i].height, this.itemWidgets[1][i].height, 1, this.listViews[1]);
      }

   }

   /**
    * Rebuilds tab 2 with the Char.gI() object always at row 0 ahead of WorldScreen.charList; the
    * list is neither sorted nor filtered, only the row geometry depends on partyOnlyCheckbox.
    */
   private void rebuildPartyList() {
      this.partyList.clear();
      this.partyList.add(Char.gI());
      this.partyList.addAll(WorldScreen.getInstance().charList);
      if (this.partyOnlyCheckbox.checked) {
         // Compact layout: 22-pixel rows in a 132-pixel view, six rows visible, starting 26 pixels
         // below the title.
         this.listViews[2] = new ScrollBar((byte)1, 8, this.getTitleHeight() + 26, this.width - 8 - 10, 132, 22, this.partyList.size());
      } else {
         // Full layout: 42-pixel rows in a 126-pixel view, three rows visible, leaving room for
         // the icon and three text lines drawn per row.
         this.listViews[2] = new ScrollBar((byte)1, 8, this.getTitleHeight() + 30, this.width - 8 - 10, 126, 42, this.partyList.size());
      }

   }

   @Override
   public final void onClose() {
      super.onClose();
   }

   @Override
   public final void onCommand(int commandId, Object data, BaseScreen source) {
      super.onCommand(commandId, data, source);
      if (((TabbedMenu)this).options.selectedIndex == 0) {
         switch(commandId) {
         case 100:
            // Both filter checkboxes share id 100, so tabs 0 and 1 are both rebuilt whichever box
            // changed.
            this.refreshSlot();
            this.saveSlotStats();
            return;
         case 106:
            // The box's new state is saved before the layout is rebuilt from it.
            GameConfig.getInstance().setFlag(24, this.partyOnlyCheckbox.checked);
            this.rebuildPartyList();
            return;
         case 2000: {
            MenuData menu = (MenuData)data;
            FriendListScreen screen = this;

            try {
               // Packet 79 carries a row name: a friendList label on tab 0, a partyList name on
               // tab 2; tab 1 sends nothing.
               if (screen.tabBar.model.selectedIndex != 0) {
                  if (screen.tabBar.model.selectedIndex == 2) {
                     Char character = (Char)screen.partyList.elementAt(menu.menuId);
                     Packet packet;
                     (packet = new Packet((byte)79)).writeString(character.name);
                     packet.send();
                  }

                  return;
               }

               SortEntry entry = (SortEntry)screen.friendList.elementAt(menu.menuId);
               Packet packet;
               (packet = new Packet((byte)79)).writeString(entry.label);
               packet.send();
               return;
            } catch (Exception e) {
               Utlis.println(e);
               return;
            }
         }
         case 2001: {
            MenuData menu = (MenuData)data;
            FriendListScreen screen = this;

            try {
               Packet packet;
               // Packet 76 on tab 0, packet -18 on tab 1, nothing on tab 2; setModeForSlot sends
               // the same pair for bulk actions.
               if (screen.tabBar.model.selectedIndex == 0) {
                  (packet = new Packet((byte)76)).writeString(screen.getItemName(menu.menuId));
                  packet.send();
                  return;
               }

               if (screen.tabBar.model.selectedIndex == 1) {
                  (packet = new Packet((byte)-18)).writeString(screen.getItemName(menu.menuId));
                  packet.send();
               }

               return;
            } catch (Exception e) {
               Utlis.println(e);
               return;
            }
         }
         case 2002: {
            MenuData menu = (MenuData)data;
            FriendListScreen screen = this;

            try {
               WorldScreen.sendChatRequest(screen.getItemName(menu.menuId));
               return;
            } catch (Exception e) {
               Utlis.println(e);
               return;
            }
         }
         case 2003: {
            MenuData menu = (MenuData)data;
            FriendListScreen screen = this;

            try {
               // The flag is set before resetList and reselecting the last outer tab, so draw and
               // buildHitRegions switch to the parent's behaviour. Chat mode is then entered for
               // the row's name with this screen passed along.
               screen.actionPending = true;
               screen.resetList();
               screen.selectTab(screen.getLastIndex());
               WorldScreen.getInstance().enterChatMode(screen.getItemName(menu.menuId), screen);
               return;
            } catch (Exception e) {
               Utlis.println(e);
               return;
            }
         }
         case 2004: {
            MenuData menu = (MenuData)data;
            FriendListScreen screen = this;

            try {
               WorldScreen.sendPacketD(screen.getItemName(menu.menuId));
               return;
            } catch (Exception e) {
               Utlis.println(e);
               return;
            }
         }
         case 2005: {
            MenuData menu = (MenuData)data;
            FriendListScreen screen = this;

            try {
               WorldScreen.sendRequestText(screen.getItemName(menu.menuId));
               return;
            } catch (Exception e) {
               Utlis.println(e);
               return;
            }
         }
         case 2006: {
            MenuData menu = (MenuData)data;
            FriendListScreen screen = this;

            try {
               WorldScreen.sendTradeText(screen.getItemName(menu.menuId));
               return;
            } catch (Exception e) {
               Utlis.println(e);
               return;
            }
         }
         // Cases 2007 and 2008 run outside a try block, so an exception from the WorldScreen call
         // propagates to the caller instead of being printed.
         case 2007: {
            MenuData menu = (MenuData)data;
            WorldScreen.sendPacketB(this.getItemName(menu.menuId));
            return;
         }
         case 2008: {
            MenuData menu = (MenuData)data;
            WorldScreen.sendPacketC(this.getItemName(menu.menuId));
         }
         }
      }

   }

   @Override
   public final void onAction(int action) {
   }

   @Override
   public final void draw(CanvasRenderer graphics) {
      // Saved so the title pass can move the origin to the dialog corner and then put it back.
      int savedX = graphics.offsetX;
      int savedY = graphics.offsetY;
      // While actionPending the parent draws the frame; otherwise an untitled dialog is drawn and
      // the caption text is centred at half the width, 15 pixels down.
      if (this.actionPending) {
         super.draw(graphics);
      } else {
         drawDialogWithOptions(graphics, this.cx, this.cy, this.width, this.height, "", (byte)2, ((DialogScreen)this).dialogActive);
         saveRestoreTransform(graphics, this.cx, this.cy);
         mFont.drawText(mFont.fontSmall, graphics, Caption.C, this.width / 2, 15, 2, -2560, 0);
         saveRestoreTransform(graphics, savedX, savedY);
      }

      if (((TabbedMenu)this).options.selectedIndex == 0) {
         try {
            this.tabBar.draw(graphics);
            // Origin moves 4 pixels in and 22 pixels below the title so the list frame sits under
            // the tab bar.
            saveRestoreTransform(graphics, this.cx + 4, this.cy + this.getTitleHeight() + 22);
            drawDialogFrameSimple(graphics, -1, 0, this.width - 8 + 1, this.getContentHeight() - 48, 4, 55, 56);
            this.drawChild(graphics, this.listViews[this.tabBar.model.selectedIndex]);

            // Loops over the view's itemCount, the size of the list it was built from; rows
            // outside the scrolled window are skipped.
            for(int index = 0; index < this.listViews[this.tabBar.model.selectedIndex].itemCount; ++index) {
               if (this.listViews[this.tabBar.model.selectedIndex].isVisibleIndex(index)) {
                  // The hover fill is drawn here only for tabs 0 and 1; tab 2 draws its own inset
                  // hover fill in case 2.
                  if (index == this.listViews[this.tabBar.model.selectedIndex].hoverIndex && this.tabBar.model.selectedIndex != 2) {
                     graphics.setOpaqueTint(13136426);
                     graphics.drawSolidRect(0, index * this.listViews[this.tabBar.model.selectedIndex].itemSize, this.listViews[this.tabBar.model.selectedIndex].width, this.listViews[this.tabBar.model.selectedIndex].itemSize - 1);
                     graphics.drawSolidRect(0, index * this.listViews[this.tabBar.model.selectedIndex].itemSize, this.listViews[this.tabBar.model.selectedIndex].width, this.listViews[this.tabBar.model.selectedIndex].itemSize - 1);
                  }

                  switch(this.tabBar.model.selectedIndex) {
                  case 0: {
                     SortEntry entry = (SortEntry)this.currentList.elementAt(index);
                     int row = index;
                     CanvasRenderer g = graphics;
                     FriendListScreen screen = this;

                     try {
                        // Pinned entries get sprite 302, priority 1 entries get 304, all others
                        // 303; priority 2 entries also get Caption.gb appended to their label.
                        if (entry.pinned) {
                           SpriteDrawer.drawSprite(g, 302, 0, 22, 6 + row * screen.listViews[screen.tabBar.model.selectedIndex].itemSize, 20);
                        } else if (entry.priority == 1) {
                           SpriteDrawer.drawSprite(g, 304, 0, 22, 6 + row * screen.listViews[screen.tabBar.model.selectedIndex].itemSize, 20);
                        } else {
                           SpriteDrawer.drawSprite(g, 303, 0, 22, 6 + row * screen.listViews[screen.tabBar.model.selectedIndex].itemSize, 20);
                        }

                        // A pressed row's text is drawn at (35, 10) instead of (34, 11), one pixel
                        // right and one up.
                        if (row == screen.listViews[screen.tabBar.model.selectedIndex].pressIndex) {
                           mFont.drawTextWithOutline(mFont.fontLarge, g, entry.label + (entry.priority == 2 ? Caption.gb : ""), 35, 10 + row * screen.listViews[screen.tabBar.model.selectedIndex].itemSize, 0, -3089954, -16777216);
                        } else {
                           mFont.drawTextWithOutline(mFont.fontLarge, g, entry.label + (entry.priority == 2 ? Caption.gb : ""), 34, 11 + row * screen.listViews[screen.tabBar.model.selectedIndex].itemSize, 0, -3089954, -16777216);
                        }

                        // The checkbox is drawn by shifting the origin by its cx and cy and then
                        // restoring the saved origin.
                        int baseX = g.offsetX;
                        int baseY = g.offsetY;
                        screen.saveRestoreTransform(g, baseX + screen.itemWidgets[screen.tabBar.model.selectedIndex][row].cx, baseY + screen.itemWidgets[screen.tabBar.model.selectedIndex][row].cy);
                        screen.itemWidgets[screen.tabBar.model.selectedIndex][row].draw(g);
                        screen.saveRestoreTransform(g, baseX, baseY);
                     } catch (Exception e) {
                        Utlis.println(e);
                     }
                     break;
                  }
                  case 1: {
                     SortableFlag entry;
                     // Flagged rows get sprite 302, all others 304.
                     if ((entry = (SortableFlag)this.currentList.elementAt(index)).flagged) {
                        SpriteDrawer.drawSprite(graphics, 302, 0, 22, 6 + index * this.listViews[this.tabBar.model.selectedIndex].itemSize, 20);
                     } else {
                        SpriteDrawer.drawSprite(graphics, 304, 0, 22, 6 + index * this.listViews[this.tabBar.model.selectedIndex].itemSize, 20);
                     }

                     if (index == this.listViews[this.tabBar.model.selectedIndex].pressIndex) {
                        mFont.drawTextWithOutline(mFont.fontLarge, graphics, entry.label, 35, 10 + index * this.listViews[this.tabBar.model.selectedIndex].itemSize, 0, -1, -16777216);
                     } else {
                        mFont.drawTextWithOutline(mFont.fontLarge, graphics, entry.label, 34, 11 + index * this.listViews[this.tabBar.model.selectedIndex].itemSize, 0, -1, -16777216);
                     }

                     int baseX = graphics.offsetX;
                     int baseY = graphics.offsetY;
                     this.saveRestoreTransform(graphics, baseX + this.itemWidgets[this.tabBar.model.selectedIndex][index].cx, baseY + this.itemWidgets[this.tabBar.model.selectedIndex][index].cy);
                     this.itemWidgets[this.tabBar.model.selectedIndex][index].draw(graphics);
                     this.saveRestoreTransform(graphics, baseX, baseY);
                     break;
                  }
                  case 2: {
                     Char listed = (Char)this.currentList.elementAt(index);
                     boolean hovered = index == this.listViews[this.tabBar.model.selectedIndex].hoverIndex;
                     Char character = listed;
                     if (hovered) {
                        graphics.setOpaqueTint(-3640790);
                        graphics.drawSolidRect(1, 1 + index * this.listViews[this.tabBar.model.selectedIndex].itemSize, this.listViews[this.tabBar.model.selectedIndex].width - 2, this.listViews[this.tabBar.model.selectedIndex].itemSize - 2);
                     }

                     drawDialogFrame(graphics, 0, index * this.listViews[this.tabBar.model.selectedIndex].itemSize, this.listViews[this.tabBar.model.selectedIndex].width, this.listViews[this.tabBar.model.selectedIndex].itemSize - 2, -13, 84, 5, 1, 1);
                     if (!this.partyOnlyCheckbox.checked) {
                        int rowY = index * this.listViews[this.tabBar.model.selectedIndex].itemSize;
                        GraphicsUtil.drawRegion(graphics, DataCenter.gI().DataIconChar[character.idChar].iconId, 0, 10, rowY + 5, 83);
                        int color = index == this.listViews[this.tabBar.model.selectedIndex].hoverIndex ? -2560 : -1;
                        int textX = 46;
                        int textY = index * this.listViews[this.tabBar.model.selectedIndex].itemSize + 10;
                        // The one-pixel press offset is skipped for the row whose name equals
                        // Char.gI()'s name.
                        if (index == this.listViews[this.tabBar.model.selectedIndex].pressIndex && !character.name.equals(Char.gI().name)) {
                           ++textX;
                           ++textY;
                        }

                        mFont.drawTextSimple(mFont.fontLarge, graphics, Caption.rG[3] + " " + character.name, textX, textY, 0, color);
                        mFont.drawTextSimple(mFont.fontLarge, graphics, Caption.rG[5] + " " + character.level(), textX, textY + 10, 0, color);
                        mFont.drawTextSimple(mFont.fontLarge, graphics, Caption.rG[4] + " " + DataCenter.gI().DataNameChar[character.idClass].name, textX, textY + 20, 0, color);
                     } else {
                        int rowY = index * this.listViews[this.tabBar.model.selectedIndex].itemSize;
                        GraphicsUtil.drawRegion(graphics, DataCenter.gI().DataIconChar[character.idChar].iconId, 0, 6, rowY + 3, 40);
                        int color = index == this.listViews[this.tabBar.model.selectedIndex].hoverIndex ? -2560 : -1;
                        int textX = 25;
                        int textY = index * this.listViews[this.tabBar.model.selectedIndex].itemSize + 10;
                        if (index == this.listViews[this.tabBar.model.selectedIndex].pressIndex && !character.name.equals(Char.gI().name)) {
                           ++textX;
                           ++textY;
                        }

                        mFont.drawTextSimple(mFont.fontLarge, graphics, Caption.rG[3] + " " + character.name + ", " + Caption.rG[5] + " " + character.level() + ", " + Caption.rG[4] + " " + DataCenter.gI().DataNameChar[character.idClass].name, textX, textY, 0, color);
                     }
                  }
                  }
               }
            }
         } catch (Exception e) {
         }

         // Reached even if row drawing threw, since that exception is swallowed above; the footer
         // uses title-relative coordinates.
         this.clearBackground(graphics);
         saveRestoreTransform(graphics, this.cx + 4, this.cy + this.getTitleHeight());
         switch(this.tabBar.model.selectedIndex) {
         case 0:
            // Counts currentList, so with the filter on only pinned entries are counted.
            mFont.drawTextSimple(mFont.fontLarge, graphics, Caption.ob + this.currentList.size(), 112, this.getContentHeight() - 13, 0, -1);
            this.listViews[this.tabBar.model.selectedIndex].renderScrollTrackAt(graphics, -17, -40);
            return;
         case 1:
            mFont.drawTextSimple(mFont.fontLarge, graphics, Caption.ob + this.currentList.size(), 97, this.getContentHeight() - 13, 0, -1);
            this.listViews[this.tabBar.model.selectedIndex].renderScrollTrackAt(graphics, -17, -40);
            return;
         case 2:
            // Counts partyList, which includes the Char.gI() row at index 0.
            mFont.drawTextSimple(mFont.fontLarge, graphics, Caption.ga + this.partyList.size(), 10, this.getContentHeight() - 10, 0, -1);
            return;
         default:
         }
      }

   }

   @Override
   public final void update4() {
      super.update4();
      if (((TabbedMenu)this).options.selectedIndex == 0) {
         this.tabBar.reset();

         for(int i = 0; i < this.listViews.length; ++i) {
            this.listViews[this.tabBar.model.selectedIndex].animate();
         }
      }

   }

   @Override
   public final Vector buildHitRegions() {
      Vector regions = super.buildHitRegions();
      // Without actionPending the parent's first region is removed.
      if (!this.actionPending) {
         regions.removeElementAt(0);
      }

      if (((TabbedMenu)this).options.selectedIndex == 0) {
         if (this.tabBar.model.selectedIndex < 2) {
            for(int i = 0; i < this.itemButtons[this.tabBar.model.selectedIndex].length; ++i) {
               // On-screen checkbox position is the view origin plus the widget offset minus the
               // scroll offset, e.g. view cy 100, row 3 widget cy 65, offset 42 gives itemY 123.
               int itemX = this.listViews[this.tabBar.model.selectedIndex].cx + this.itemWidgets[this.tabBar.model.selectedIndex][i].cx;
               int itemY = this.listViews[this.tabBar.model.selectedIndex].cy + this.itemWidgets[this.tabBar.model.selectedIndex][i].cy - this.listViews[this.tabBar.model.selectedIndex].offset;
               // Both the top-left and bottom-right corners must pass Utlis.inRange against the
               // view rectangle, so checkboxes partly scrolled out get no region.
               if (Utlis.inRange(this.listViews[this.tabBar.model.selectedIndex].cx, this.listViews[this.tabBar.model.selectedIndex].cy, this.listViews[this.tabBar.model.selectedIndex].cx + this.listViews[this.tabBar.model.selectedIndex].width, this.listViews[this.tabBar.model.selectedIndex].cy + this.listViews[this.tabBar.model.selectedIndex].height, itemX, itemY) && Utlis.inRange(this.listViews[this.tabBar.model.selectedIndex].cx, this.listViews[this.tabBar.model.selectedIndex].cy, this.listViews[this.tabBar.model.selectedIndex].cx + this.listViews[this.tabBar.model.selectedIndex].width, this.listViews[this.tabBar.model.selectedIndex].cy + this.listViews[this.tabBar.model.selectedIndex].height, itemX + this.itemWidgets[this.tabBar.model.selectedIndex][i].width, itemY + this.itemWidgets[this.tabBar.model.selectedIndex][i].height)) {
                  // The hit button is moved onto the checkbox so its event covers that spot;
                  // coordinates are narrowed to short.
                  this.itemButtons[this.tabBar.model.selectedIndex][i].cx = (short)itemX;
                  this.itemButtons[this.tabBar.model.selectedIndex][i].cy = (short)itemY;
                  // Event id 8000 + i tells onPointerPressed which row checkbox to toggle.
                  regions.addElement(this.itemButtons[this.tabBar.model.selectedIndex][i].createEvent(i + 8000, this));
               }
            }
         }

         regions.addElement(this.tabBar.getHoveredEvent());
         regions.addElement(this.listViews[this.tabBar.model.selectedIndex].createEvent(1003, this));
      }

      return regions;
   }

   @Override
   public final void onPointerPressed(GuiEvent event, int x, int y) {
      super.onPointerPressed(event, x, y);
      if (event.type >= 8000 && event.type < 9000) {
         // item checkboxes are registered with ids starting at 8000
         int slot = event.type - 8000;
         this.itemWidgets[this.tabBar.model.selectedIndex][slot].checked = !this.itemWidgets[this.tabBar.model.selectedIndex][slot].checked;
      } else if (((TabbedMenu)this).options.selectedIndex == 0) {
         switch(event.type) {
         case 1001:
            // A negative hoverIndex is ignored; otherwise the choice is remembered in the static
            // field and currentList is repointed.
            if (event.target.hoverIndex >= 0) {
               lastSelectedIndex = event.target.hoverIndex;
               this.tabBar.setSelectedIndex(event.target.hoverIndex);
               this.updateCurrentList();
            }
            break;
         case 1002:
            this.screen.pushScreen(new InputDialog2(this.screen, null));
            return;
         case 1003:
            if (event.target.hoverIndex >= 0) {
               final int menuY = y;
               final int menuX = x;
               final int selected = event.target.hoverIndex;
               Vector options = new Vector();
               // On tab 0, priority 2 entries get commands 2000 and 2001 and lower priorities get
               // only 2001, with a different caption. 2002, 2003, 2004 and 2008 are always added.
               if (this.tabBar.model.selectedIndex == 0) {
                  SortEntry entry = (SortEntry)this.friendList.elementAt(selected);
                  if (entry.priority == 2) {
                     options.addElement(new NamedItem(2000, Caption.gc));
                     options.addElement(new NamedItem(2001, Caption.gd));
                  }

                  if (entry.priority < 2) {
                     options.addElement(new NamedItem(2001, Caption.ge));
                  }

                  // Option 2005 is added when blackList is null or empty, or when isLeader() holds
                  // and the row's name is not in it; otherwise it is left out.
                  if (WorldScreen.getInstance().blackList == null || WorldScreen.getInstance().blackList.isEmpty()) {
                     options.addElement(new NamedItem(2005, Caption.dE));
                  } else if (WorldScreen.getInstance().blackList.isLeader() && !WorldScreen.getInstance().blackList.containsName(entry.label)) {
                     options.addElement(new NamedItem(2005, Caption.dF));
                  }

                  options.addElement(new NamedItem(2002, Caption.dG));
                  options.addElement(new NamedItem(2003, Caption.cl));
                  options.addElement(new NamedItem(2004, Caption.cj));
                  options.addElement(new NamedItem(2008, Caption.oC));
               } else {
                  SortableFlag enemy;
                  Char character;
                  if (this.tabBar.model.selectedIndex == 1) {
                     enemy = (SortableFlag)this.currentList.elementAt(selected);
                     options.addElement(new NamedItem(2001, Caption.gf));
                     if (WorldScreen.getInstance().blackList == null || WorldScreen.getInstance().blackList.isEmpty()) {
                        options.addElement(new NamedItem(2005, Caption.bI));
                     } else if (WorldScreen.getInstance().blackList.isLeader() && !WorldScreen.getInstance().blackList.containsName(enemy.label)) {
                        options.addElement(new NamedItem(2005, Caption.dF));
                     }

                     options.addElement(new NamedItem(2002, Caption.dG));
                     options.addElement(new NamedItem(2003, Caption.cl));
                     options.addElement(new NamedItem(2004, Caption.cj));
                     options.addElement(new NamedItem(2008, Caption.oC));
                  } else if (this.tabBar.model.selectedIndex == 2 && !(character = (Char)this.currentList.elementAt(selected)).equals(Char.gI())) {
                     if (WorldScreen.getInstance().blackList == null || WorldScreen.getInstance().blackList.isEmpty()) {
                        options.addElement(new NamedItem(2005, Caption.bI));
                     } else if (WorldScreen.getInstance().blackList.isLeader() && !WorldScreen.getInstance().blackList.containsName(character.name)) {
                        options.addElement(new NamedItem(2005, Caption.dF));
                     }

                     options.addElement(new NamedItem(2006, Caption.F));
                     options.addElement(new NamedItem(2002, Caption.dG));
                     options.addElement(new NamedItem(2003, Caption.cl));
                     options.addElement(new NamedItem(2004, Caption.cj));
                     options.addElement(new NamedItem(2008, Caption.oC));
                  }
               }

               // Labels and ids are copied in order into parallel arrays; each NamedItem.rank
               // becomes a short command id, and selected becomes the MenuData id that onCommand
               // reads as menuId.
               if (options.size() > 0) {
                  String[] labels = new String[options.size()];
                  short[] ids = new short[options.size()];

                  for(int i = 0; i < options.size(); ++i) {
                     NamedItem item;
                     labels[i] = (item = (NamedItem)options.elementAt(i)).label;
                     ids[i] = (short)item.rank;
                  }

                  // The menu opens 25 pixels right of the press point.
                  this.tooltip = this.createQuestChooseMenu(this, menuX + 25, menuY, new MenuData(selected, ids, labels));
               }
               break;
            }
            break;
         case 1004: {
            FriendListScreen screen = this;
            int count = 0;

            // Sends for every ticked checkbox of the shown tab, using the checkbox index as the
            // row index; with none ticked a toast is shown instead.
            for(int i = 0; i < screen.itemWidgets[screen.tabBar.model.selectedIndex].length; ++i) {
               if (screen.itemWidgets[screen.tabBar.model.selectedIndex][i].checked) {
                  screen.setModeForSlot(i);
                  ++count;
               }
            }

            if (count == 0) {
               DataCenter.gI().currentScreen.showLargeToast(Caption.or, -65536);
            }
            break;
         }
         case 1005: {
            FriendListScreen screen = this;
            int count = 0;

            // Walks friendList and sends for each priority 2 entry by its index; the toast shows
            // the count substituted into Caption.pp, even when it is 0.
            for(int i = 0; i < screen.friendList.size(); ++i) {
               if (((SortEntry)screen.friendList.get(i)).priority == 2) {
                  screen.setModeForSlot(i);
                  ++count;
               }
            }

            DataCenter.gI().currentScreen.showLargeToast(Utlis.replaceAll(Caption.pp, String.valueOf(count)), -1);
         }
         }
      }

   }

   @Override
   public final void selectTab(int tab) {
      super.selectTab(tab);
      if (this.tabBar != null && ((TabbedMenu)this).options.selectedIndex == 0) {
         this.tabBar.setSelectedIndex(lastSelectedIndex);
         this.updateCurrentList();
      }

   }

   /**
    * Points currentList at the list for tab 0, 1 or 2; any other index leaves it unchanged.
    */
   private void updateCurrentList() {
      if (this.tabBar != null) {
         switch(this.tabBar.model.selectedIndex) {
         case 0:
            this.currentList = this.friendList;
            return;
         case 1:
            this.currentList = this.enemyList;
            return;
         case 2:
            this.currentList = this.partyList;
         }
      }
   }

   /**
    * The packet depends on the tab bar, as in onCommand 2001: the friends tab sends 76 and the
    * enemies tab -18; the other tab sends nothing.
    */
   private void setModeForSlot(int slot) {
      // slot is a currentList row index passed to getItemName; exceptions from building or sending
      // the packet are printed and swallowed.
      try {
         Packet packet;
         if (this.tabBar.model.selectedIndex != 0) {
            if (this.tabBar.model.selectedIndex == 1) {
               (packet = new Packet((byte)-18)).writeString(this.getItemName(slot));
               packet.send();
            }

            return;
         }

         (packet = new Packet((byte)76)).writeString(this.getItemName(slot));
         packet.send();
      } catch (Exception e) {
         Utlis.println(e);
      }
   }

   /**
    * Tabs 0 and 1 read the label from currentList, and tab 2 reads the name from partyList. Any
    * other tab, or any exception such as an index past the end, yields an empty string.
    */
   private String getItemName(int index) {
      try {
         if (this.tabBar.model.selectedIndex == 0) {
            return ((SortEntry)this.currentList.elementAt(index)).label;
         } else if (this.tabBar.model.selectedIndex == 1) {
            return ((SortableFlag)this.currentList.elementAt(index)).label;
         } else {
            return this.tabBar.model.selectedIndex != 2 ? "" : ((Char)this.partyList.elementAt(index)).name;
         }
      } catch (Exception e) {
         Utlis.println(e);
         return "";
      }
   }
}
