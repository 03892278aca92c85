/*
 * Shows ranking tables and, on tab index 3, a list of event groups with their reward items, all
 * filled from server packets. Choosing a ranking tab or category clears the rows and sends a -22
 * request. The static read method later stores the returned rows in entries and rebuilds the row
 * scroller, which draw and buildHitRegions then walk. Tab 3 asks once for groups, and readGroups
 * parses them into groups. Pressing a group sets groupSelected, so drawing, hit regions and
 * presses move from lists[0] to the header lists[2] and the detail lists[1]. The last ranking tab
 * and the category chosen on each tab live in static fields, so a new dialog reopens where the
 * previous one left off.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class QuestSelectDialog extends TabbedMenu {

   /**
    * Category chosen on each of the three ranking tabs, indexed by tab. Being static, it outlives
    * the dialog, and selectTab hands it to refreshTab when that tab is shown again; it starts at
    * 0.
    */
   private static int[] savedSelections = new int[3];
   /**
    * Written only on the branch where the selected tab is not 3, so the constructor's
    * selectTab(lastTab) goes down the ranking branch and builds tabs and list before update4 and
    * draw use them without null checks.
    */
   private static int lastTab;
   /**
    * Gates the row list: while false, draw shows the loading text instead of rows, buildHitRegions
    * adds no row region and update4 hides the send button.
    */
   public boolean loaded = true;
   /**
    * Rows of the current ranking. read replaces the array and refreshTab empties it, and list is
    * rebuilt from its length each time so the row count matches.
    */
   public ItemRecord2[] entries = new ItemRecord2[0];
   /**
    * Category strip of the current ranking tab, recreated on every selectTab for tabs 0 to 2; its
    * model.selectedIndex is the category encoded in the request.
    */
   private ItemListPanel3 tabs;
   private ScrollBar list;
   /**
    * Filter choice: its options.selectedIndex is the second byte of every -22 request. It is
    * created with menu id 1002, the command that onCommand answers by resending the request.
    */
   private ChoiceWidget sendButton;
   /**
    * Lines of the selected group: an optional time line, the wrapped description, the item-list
    * title, then three lines per reward entry.
    */
   private Vector descriptionLines = new Vector();
   /**
    * Event groups, null until readGroups first parses them; selectTab uses that null to decide
    * whether to ask the server.
    */
   private SaveSlotInfo[] groups;
   private boolean groupSelected;
   private int selectedGroup;
   /**
    * Index 0 lists the groups, index 1 scrolls the selected group's text and icons, and index 2 is
    * the one-row header that leads back. The constructor's instances have no rows; readGroups and
    * a group press replace them.
    */
   private ScrollBar[] lists = new ScrollBar[3];
   /**
    * Count of description lines before the first reward entry; the icons of entry r sit on line
    * descriptionLength + 3r.
    */
   private int descriptionLength;
   /**
    * Icon picked by the last press on an item region; draw highlights the icon equal to it, and
    * every press clears it first.
    */
   private ItemInstance hoveredItem = null;


   /**
    * Builds empty group scrollers, the tab bar from Caption.questDialogTabs and the filter widget,
    * sizes the dialog to 315 by 213, then reselects the last ranking tab, which builds tabs and
    * list and sends the first request.
    */
   public QuestSelectDialog(AbstractMenuScreen screen) {
      super(screen);
      this.lists[0] = new ScrollBar((byte)1, 13, this.getTitleHeight() + 11, this.width - 8 - 18, 162, 27, 0);
      this.lists[1] = new ScrollBar((byte)1, 13, this.getTitleHeight() + 45, this.width - 8 - 18, 120, 15, 0);
      this.lists[2] = new ScrollBar((byte)1, 13, this.getTitleHeight() + 11, this.width - 8 - 18, 27, 27, 1);
      MenuData tabData = new MenuData(5000);
      tabData.options = Caption.questDialogTabs;
      this.setOptions(tabData, 72, 4);
      this.padding = 4;
      this.setDialogSize(315, 213);
      this.dialogActive = false;
      this.sendButton = this.addScrollArea(173, 56, 80, 6, new MenuData(1002, Caption.questFilterOptions), this, 0);
      this.selectTab(lastTab);
   }

   /**
    * Places the row list 28 pixels under the category strip, which leaves room for the column
    * header band that draw paints at y -28 above it.
    */
   public final void buildEntryList() {
      this.list = new ScrollBar((byte)1, 4, this.tabs.getBottomEdge() + 28, this.width - 8, 126, 18, this.entries.length);
   }

   /**
    * Parses the group reply: a count byte, then per group two strings, start and end times as
    * longs, a count byte and that many pairs of a trimmed label string and an item.
    */
   public final void readGroups(Packet packet) {
      try {
         // Only the first reply is parsed; later ones are skipped, so groups keeps what was first
         // read.
         if(this.groups == null) {
            this.groups = new SaveSlotInfo[packet.reader.stream.readByte()];

            for(int i = 0; i < this.groups.length; ++i) {
               this.groups[i] = new SaveSlotInfo();
               this.groups[i].names[0] = packet.reader.readString();
               this.groups[i].names[1] = packet.reader.readString();
               this.groups[i].startTime = packet.reader.stream.readLong();
               this.groups[i].endTime = packet.reader.stream.readLong();
               this.groups[i].descriptions = new String[packet.reader.stream.readByte()];
               Vector items = new Vector();

               // Labels double as section keys: the first label opens a section with the vector
               // made above, a new label opens another, and a repeated label finds its section
               // through indexOf. Labels A, B, A with items x, y, z give entries [A, B] and events
               // [[x, z], [y]].
               for(int j = 0; j < this.groups[i].descriptions.length; ++j) {
                  this.groups[i].descriptions[j] = packet.reader.readString().trim();
                  ItemInstance item = new ItemInstance();
                  item.readFrom(packet);
                  if(j == 0) {
                     this.groups[i].entries.add(this.groups[i].descriptions[j]);
                     this.groups[i].events.add(items);
                  } else if(!this.groups[i].entries.contains(this.groups[i].descriptions[j])) {
                     this.groups[i].entries.add(this.groups[i].descriptions[j]);
                     items = new Vector();
                     this.groups[i].events.add(items);
                  }

                  ((Vector)this.groups[i].events.get(this.groups[i].entries.indexOf(this.groups[i].descriptions[j]))).add(item);
               }
            }

            // All three scrollers are replaced, so that lists[0] gets one row per group while
            // lists[1] and lists[2] go back to their constructor shape.
            ScrollBar[] newLists;
            (newLists = new ScrollBar[3])[0] = new ScrollBar((byte)1, 13, this.getTitleHeight() + 11, this.width - 8 - 18, 162, 27, this.groups.length);
            newLists[1] = new ScrollBar((byte)1, 13, this.getTitleHeight() + 45, this.width - 8 - 18, 120, 15, 0);
            newLists[2] = new ScrollBar((byte)1, 13, this.getTitleHeight() + 11, this.width - 8 - 18, 27, 27, 1);
            this.lists = newLists;
         }

      } catch (Exception e) {
      }
   }

   /**
    * The answers to the ranking windows, into the one on top of the world that asked: -22 and -54
    * the rows of its list (ItemRecord2.readList), -123/-57 the groups of this dialog and -123/-55
    * the group of ItemSelectDialog2.
    */
   public static void read(Packet msg) {
      WidgetContainer top = WorldScreen.getInstance().currentScreen;
      // A -123 reply goes to this dialog's group parser or to ItemSelectDialog2's detail parser,
      // whichever is the current screen; any other current screen ignores it.
      if(msg.type == -123) {
         if(top instanceof QuestSelectDialog) {
            ((QuestSelectDialog)top).readGroups(msg);
         } else if(top instanceof ItemSelectDialog2) {
            ((ItemSelectDialog2)top).parseDetail(msg);
         }
         return;
      }

      // The rows are parsed before the current screen is checked, so the packet is consumed even
      // when none of the listed dialogs is on top and the rows are then dropped.
      ItemRecord2[] rows = ItemRecord2.readList(msg);
      if(top instanceof QuestSelectDialog) {
         ((QuestSelectDialog)top).entries = rows;
         ((QuestSelectDialog)top).buildEntryList();
      } else if(top instanceof ItemSelectDialog) {
         ((ItemSelectDialog)top).items = rows;
         ((ItemSelectDialog)top).rebuildList();
      } else if(top instanceof ItemSelectDialog2) {
         ((ItemSelectDialog2)top).items = rows;
         ((ItemSelectDialog2)top).initLists();
      } else if(top instanceof PartnerListDialog) {
         ((PartnerListDialog)top).items = rows;
         ((PartnerListDialog)top).rebuildList();
      }
   }

   @Override
   public final void selectTab(int tab) {
      super.selectTab(tab);
      // Tab 3 is the group tab. It sends the request only while groups is null, and it returns
      // without touching lastTab, tabs or the ranking request.
      if(super.options.selectedIndex == 3) {
         if(this.groups != null) {
            return;
         }

         try {
            // The return follows the send, so only a failed send falls through to the log.
            Packet.createPacket123((byte) -57).send();
            return;
         } catch (Exception e) {
            Utlis.println(e);
         }
      } else {
         lastTab = tab;
         // Each ranking tab builds its strip from its own caption array with the same geometry;
         // the previous strip is discarded.
         switch(tab) {
         case 0:
            this.tabs = new ItemListPanel3(new MenuData(1001, Caption.firstTabCategories), 3, this.getTitleHeight(), this.width - 8 + 2, 23, 61, this);
            break;
         case 1:
            this.tabs = new ItemListPanel3(new MenuData(1001, Caption.secondTabCategories), 3, this.getTitleHeight(), this.width - 8 + 2, 23, 61, this);
            break;
         case 2:
            this.tabs = new ItemListPanel3(new MenuData(1001, Caption.thirdTabCategories), 3, this.getTitleHeight(), this.width - 8 + 2, 23, 61, this);
         }

         // Restores the category last chosen on this tab, which is 0 the first time.
         this.refreshTab(savedSelections[tab]);
      }
   }

   /**
    * Empties the rows and rebuilds the empty list before selecting the category and sending the
    * request, so rows of the previous category cannot be drawn or pressed while the reply is
    * pending.
    */
   private void refreshTab(int index) {
      this.entries = new ItemRecord2[0];
      this.buildEntryList();
      this.tabs.setSelectedIndex(index);
      this.sendSelectionRequest();
      // Scrolls the strip so that the chosen category stays in view: an index above 3 scrolls to
      // the option count, that is to the end, and any other index scrolls to the start. Category 5
      // lands at the end and category 2 at 0.
      if(index > 3) {
         this.tabs.list.setIndex(this.tabs.model.options.length);
      } else {
         this.tabs.list.setIndex(0);
      }

   }

   /**
    * One byte encodes both tab and category: tab 0 sends the category as is, tab 1 adds 6 and tab
    * 2 adds 20. Tab 1 with category 2 sends 8, and tab 2 with category 0 sends 20. A failure is
    * only logged, and the rows stay empty.
    */
   private void sendSelectionRequest() {
      try {
         Packet packet = new Packet((byte) -22);
         switch(super.options.selectedIndex) {
         case 0:
            packet.writeByte(this.tabs.model.selectedIndex);
            break;
         case 1:
            packet.writeByte(this.tabs.model.selectedIndex + 6);
            break;
         case 2:
            packet.writeByte(this.tabs.model.selectedIndex + 20);
         }

         packet.writeByte(this.sendButton.options.selectedIndex);
         packet.send();
      } catch (Exception e) {
         Utlis.println(e);
      }

   }

   @Override
   public final void update4() {
      // Advances the strip, the row list and all three group scrollers whether or not their view
      // is shown, so each keeps its scroll state when the user switches tabs.
      this.tabs.reset();
      this.list.animate();

      for(int i = 0; i < this.lists.length; ++i) {
         if(this.lists[i] != null) {
            this.lists[i].animate();
         }
      }

      // While rows are still loading, the send button is set hidden. Once loaded, its hidden
      // flag is false only for tab 0 with category 0.
      if(!this.loaded) {
         this.sendButton.setHidden(true);
      } else {

         if(super.options.selectedIndex == 0 && this.tabs.model.selectedIndex == 0) {
            ((ChoiceWidget)this.sendButton).hidden = false;
         } else {
            ((ChoiceWidget)this.sendButton).hidden = true;
         }

      }
   }

   @Override
   public final void onCommand(int command, Object data, BaseScreen source) {
      switch(command) {
      // The filter changed, so the request is resent for the current tab and category.
      case 1002:
         this.sendSelectionRequest();
         return;
      // Commands 2002 to 2004 come from the row menu built in onPointerPressed, whose menuId is
      // the pressed row. If entries were replaced meanwhile, an out-of-range index lands in the
      // empty catch and the command does nothing.
      case 2002: {
         MenuData menu = (MenuData)data;

         try {
            WorldScreen.sendPacketD(this.entries[menu.menuId].title);
         } catch (Exception e) {
         }
         break;
      }
      case 2003: {
         MenuData menu = (MenuData)data;

         try {
            WorldScreen.sendTradeText(this.entries[menu.menuId].title);
         } catch (Exception e) {
         }
         break;
      }
      case 2004: {
         MenuData menu = (MenuData)data;

         try {
            // The name is stored in ChatLog before chat mode starts, with a BasicUpgradeDialog of
            // mode 6 passed as the callback.
            ChatLog.selectedName = this.entries[menu.menuId].title;
            BasicUpgradeDialog callback = new BasicUpgradeDialog(WorldScreen.getInstance(), 6);
            WorldScreen.getInstance().enterChatMode(this.entries[menu.menuId].title, callback);
         } catch (Exception e) {
         }
      }
      }

   }

   /**
    * Left empty: this dialog reacts only through onCommand and onPointerPressed.
    */
   @Override
   public final void onAction(int action) {
   }

   @Override
   public final Vector buildHitRegions() {
      Vector regions = super.buildHitRegions();
      if(super.options.selectedIndex == 3) {
         if(!this.groupSelected) {
            // Before a group is chosen, only the group list is pressable, and its presses arrive
            // as type 9980.
            regions.addElement(this.lists[0].createEvent(9980, this));
         } else {
            // The header row returns to the group list through type 9981.
            regions.addElement(this.lists[2].createEvent(9981, this));
            // These two 1030 regions span from 12 pixels above the header down to the detail list,
            // and the 50 pixels under that list; onPointerPressed here has no case for 1030.
            regions.addElement(new GuiEvent(1030, this.lists[2].cx, this.lists[2].cy - 12, this.lists[2].cx + this.lists[2].width, this.lists[1].cy, null, this));
            regions.addElement(new GuiEvent(1030, this.lists[1].cx, this.lists[1].cy + this.lists[1].height, this.lists[1].cx + this.lists[1].width, this.lists[1].cy + this.lists[1].height + 50, null, this));

            // One 28-pixel square per reward icon, placed as draw places it but shifted by the
            // list origin and scroll offset. With descriptionLength 5, itemSize 15, row 1 and
            // column 2, the square is at x = cx + 74, y = cy - offset + 135.
            for(int row = 0; row < this.groups[this.selectedGroup].events.size(); ++row) {
               for(int col = 0; col < ((Vector)this.groups[this.selectedGroup].events.get(row)).size(); ++col) {
                  ItemInstance item = (ItemInstance)((Vector)this.groups[this.selectedGroup].events.get(row)).get(col);
                  int x = this.lists[1].cx + 4 + col * 35;
                  int y = this.lists[1].cy - this.lists[1].offset + (this.descriptionLength + row * 3) * this.lists[1].itemSize + 15;
                  // An icon becomes pressable only when isVisibleIndex accepts line
                  // descriptionLength + 3r + 3.
                  if(this.lists[1].isVisibleIndex(this.descriptionLength + row * 3 + 3)) {
                     regions.addElement(new GuiEvent(6000, x, y, x + 28, y + 28, this.lists[1], this, item));
                  }
               }
            }

            regions.addElement(this.lists[1].createEvent(1030, this));
         }
      } else {
         // In the ranking view the strip is always pressable, but the rows, of type 1003, are
         // pressable only once loaded.
         regions.addElement(this.tabs.getHoveredEvent());
         if(this.loaded) {
            regions.addElement(this.list.createEvent(1003, this));
         }

         int selectedCategory = this.tabs.model.selectedIndex;
      }

      return regions;
   }

   @Override
   public final void draw(CanvasRenderer g) {
      super.draw(g);
      if(super.options.selectedIndex == 3) {
         CanvasRenderer canvas = g;
         try {
            // Every path below runs in one try, so an exception ends this frame's group drawing
            // without any report.
            this.drawDialogFrameSimple(canvas, 7, this.getTitleHeight() + 5, this.width - 8 - 6, this.getContentHeight() - 10, 4, 55, 56);
            if(!this.groupSelected) {
               this.drawChild(canvas, this.lists[0]);

               // Each visible group row shows a frame, icon 395, the group name (one pixel lower
               // while pressed) and a status label at the right.
               for(int i = 0; i < this.lists[0].itemCount; ++i) {
                  if(this.lists[0].isVisibleIndex(i)) {
                     this.drawDialogFrame(canvas, 0, i * this.lists[0].itemSize, this.lists[0].width, 26, -17, 84, 5, 1, 1);
                     SpriteDrawer.drawSprite(canvas, 395, 0, 6, i * this.lists[0].itemSize + 8, 20);
                     int textY = this.lists[0].pressIndex == i?13 + i * this.lists[0].itemSize:12 + i * this.lists[0].itemSize;
                     mFont.drawDefaultText(canvas, this.groups[i].names[0], 22, textY, 0, -1);
                     String status = "";
                     mFont font = mFont.fontLarge;
                     SaveSlotInfo group = this.groups[i];
                     long now = Utlis.time();
                     // Start and end times of -1 mean unset. Before the start the label reads not
                     // started, at or after the end it reads ended, and it reads ongoing only when
                     // both are set and now lies between them. Otherwise it stays blank: start -1
                     // with a future end shows nothing. Because the checks run in order, not
                     // started wins when both of the first two conditions hold.
                     if(group.startTime != -1L && now < group.startTime) {
                        status = Caption.notStartedLabel;
                     } else if(group.endTime != -1L && now >= group.endTime) {
                        status = Caption.endedLabel;
                     } else if(group.startTime != -1L && group.startTime <= now && group.endTime != -1L && now < group.endTime) {
                        status = Caption.ongoingLabel;
                     }

                     mFont.drawTextWithMetrics(font, canvas, status, this.width - 35, textY, 1, -1, -16777216);
                  }
               }

               this.clearBackground(canvas);
               return;
            }

            this.drawChild(canvas, this.lists[2]);
            this.drawDialogFrame(canvas, 0, 0 * this.lists[2].itemSize, this.lists[2].width, 26, -17, 84, 5, 1, 1);
            // While the header is pressed, the name and the back sprite 398 move one pixel right
            // and down, and the sprite is gray-tinted.
            if(this.lists[2].pressIndex == 0) {
               mFont.drawDefaultText(canvas, this.groups[this.selectedGroup].names[0], 22, 13, 0, -1);
               canvas.setGrayTint();
               SpriteDrawer.drawSprite(canvas, 398, 0, this.lists[2].width - 21, 5, 20);
               canvas.restoreTint();
            } else {
               mFont.drawDefaultText(canvas, this.groups[this.selectedGroup].names[0], 22, 12, 0, -1);
               SpriteDrawer.drawSprite(canvas, 398, 0, this.lists[2].width - 22, 4, 20);
            }

            SpriteDrawer.drawSprite(canvas, 396, 0, 6, 0 * this.lists[2].itemSize + 8, 20);
            this.clearBackground(canvas);
            this.drawChild(canvas, this.lists[1]);

            // Draws every line of lists[1] with no visibility check, including the blank lines
            // kept free for icons.
            for(int i = 0; i < this.lists[1].itemCount; ++i) {
               mFont.drawTextWithMetrics(mFont.fontLarge, canvas, (String)this.descriptionLines.get(i), 2, 6 + i * this.lists[1].itemSize, 0, -1, 0);
            }

            // Icons of entry r go on line descriptionLength + 3r, 35 pixels apart per column; the
            // one equal to hoveredItem is drawn highlighted.
            for(int row = 0; row < this.groups[this.selectedGroup].events.size(); ++row) {
               for(int col = 0; col < ((Vector)this.groups[this.selectedGroup].events.get(row)).size(); ++col) {
                  ItemInstance item = (ItemInstance)((Vector)this.groups[this.selectedGroup].events.get(row)).get(col);
                  drawItemSlotNoBg(canvas, 4 + col * 35, (this.descriptionLength + row * 3) * this.lists[1].itemSize + 15, item, this.hoveredItem != null && this.hoveredItem.equals(item));
               }
            }

            this.clearBackground(canvas);
            this.lists[1].renderScrollTrackAt(canvas, -14, -11);
            return;
         } catch (Exception e) {
            return;
         }
      } else {
         this.tabs.draw(g);
         // Until loaded, only the strip and the loading text are drawn.
         if(!this.loaded) {
            mFont.drawTextAnimated2(mFont.fontMedium, g, Caption.loadingText, width / 2, height / 2 + 10, 2, -2560, 2, 1, 3);
         } else {
            this.drawChildAt(g, this.list);
            // The header band fills the 28 pixels that buildEntryList left above the list. Columns
            // sit at x 20, 70, 140, 208 and 274, and their contents depend on the tab and
            // category.
            this.drawDialogFrameSimple(g, 0, -28, this.list.width, 28, -11, 55, 56);
            mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.rankHeader, 20, -15, 2, -6488, -10275328);
            switch(super.options.selectedIndex) {
            case 0: {
               CanvasRenderer canvas = g;
               QuestSelectDialog dialog = this;
               // Tab 0 uses one layout for every category except 4, which has its own column set
               // further down.
               if(dialog.tabs.model.selectedIndex != 4) {
                  mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.nameHeader, 70, -15, 2, -6488, -10275328);
                  if(dialog.tabs.model.selectedIndex == 0) {
                     mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.valueHeader, 140, -15, 2, -6488, -10275328);
                  } else if(dialog.tabs.model.selectedIndex == 1) {
                     mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.firstTabCategories[1], 140, -15, 2, -6488, -10275328);
                  } else if(dialog.tabs.model.selectedIndex == 2) {
                     mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.categoryTwoHeader, 140, -15, 2, -6488, -10275328);
                  } else if(dialog.tabs.model.selectedIndex == 3) {
                     mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.categoryThreeHeader, 140, -15, 2, -6488, -10275328);
                  }

                  mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.classHeader, 208, -15, 2, -6488, -10275328);
                  mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.extraHeader, 274, -15, 2, -6488, -10275328);
                  this.drawChild(canvas, this.list);

                  for(int i = 0; i < dialog.list.itemCount; ++i) {
                     if(dialog.list.isVisibleIndex(i)) {
                        if(i == dialog.list.hoverIndex) {
                           canvas.setOpaqueTint(13136426);
                           canvas.drawSolidRect(0, i * dialog.list.itemSize, dialog.list.width, dialog.list.itemSize);
                        }

                        ItemRecord2 entry = dialog.entries[i];
                        // The rank column is the row position plus one, so rows show in the order
                        // received.
                        mFont.drawTextWithOutline(mFont.fontLarge, canvas, "" + (i + 1), 20, 8 + i * dialog.list.itemSize, 2, -3604601, -16777216);
                        mFont.drawTextWithOutline(mFont.fontLarge, canvas, entry.title, 70, 8 + i * dialog.list.itemSize, 2, -3604601, -16777216);
                        // Category 0 shows cost unformatted; every other category shows
                        // expiryMillis through Utlis.numberFormat.
                        if(dialog.tabs.model.selectedIndex == 0) {
                           mFont.drawTextWithOutline(mFont.fontLarge, canvas, "" + entry.cost, 140, 8 + i * dialog.list.itemSize, 2, -3604601, -16777216);
                        } else {
                           mFont.drawTextWithOutline(mFont.fontLarge, canvas, Utlis.numberFormat(entry.expiryMillis), 140, 8 + i * dialog.list.itemSize, 2, -3604601, -16777216);
                        }

                        int rowY = 8 + i * dialog.list.itemSize;
                        // The entry's amount indexes DataCenter's name table directly.
                        mFont.drawTextWithOutline(mFont.fontLarge, canvas, DataCenter.gI().DataNameChar[entry.amount].name, 208, rowY, 2, -3604601, -16777216);
                        mFont.drawTextWithOutline(mFont.fontLarge, canvas, entry.iconPath, 274, 8 + i * dialog.list.itemSize, 2, -3604601, -16777216);
                     }
                  }

                  dialog.clearBackground(canvas);
                  dialog.list.renderScrollTrackAt(canvas, -14, -11);
                  return;
               }

               // Category 4 layout: iconPath in the name column, "cost+detailText",
               // "expiryMillis/amount" and title.
               mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.altNameHeader, 70, -15, 2, -6488, -10275328);
               mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.valueHeader, 140, -15, 2, -6488, -10275328);
               mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.progressHeader, 208, -15, 2, -6488, -10275328);
               mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.titleHeader, 274, -15, 2, -6488, -10275328);
               this.drawChild(canvas, this.list);

               for(int i = 0; i < dialog.list.itemCount; ++i) {
                  if(dialog.list.isVisibleIndex(i)) {
                     if(i == dialog.list.hoverIndex) {
                        canvas.setOpaqueTint(13136426);
                        canvas.drawSolidRect(0, i * dialog.list.itemSize, dialog.list.width, dialog.list.itemSize);
                     }

                     ItemRecord2 entry = dialog.entries[i];
                     mFont.drawTextWithOutline(mFont.fontLarge, canvas, "" + (i + 1), 20, 8 + i * dialog.list.itemSize, 2, -3604601, -16777216);
                     mFont.drawTextWithOutline(mFont.fontLarge, canvas, entry.iconPath, 70, 8 + i * dialog.list.itemSize, 2, -3604601, -16777216);
                     mFont.drawTextWithOutline(mFont.fontLarge, canvas, entry.cost + "+" + entry.detailText, 140, 8 + i * dialog.list.itemSize, 2, -3604601, -16777216);
                     mFont.drawTextWithOutline(mFont.fontLarge, canvas, entry.expiryMillis + "/" + entry.amount, 208, 8 + i * dialog.list.itemSize, 2, -3604601, -16777216);
                     mFont.drawTextWithOutline(mFont.fontLarge, canvas, entry.title, 274, 8 + i * dialog.list.itemSize, 2, -3604601, -16777216);
                  }
               }

               dialog.clearBackground(canvas);
               return;
            }
            // Tab 1 shares the default tab 0 layout. Only the header at x 140 changes with
            // categories 0 to 3; other categories leave that header blank.
            case 1: {
               CanvasRenderer canvas = g;
               QuestSelectDialog dialog = this;
               mFont.drawTextWithOutline(mFont.fontMedium, canvas, Caption.nameHeader, 70, -15, 2, -6488, -10275328);
               switch(dialog.tabs.model.selectedIndex) {
               case 0:
                  mFont.drawTextWithOutline(mFont.fontMedium, canvas, Caption.valueHeader, 140, -15, 2, -6488, -10275328);
                  break;
               case 1:
                  mFont.drawTextWithOutline(mFont.fontMedium, canvas, Caption.categoryOneHeader, 140, -15, 2, -6488, -10275328);
                  break;
               case 2:
                  mFont.drawTextWithOutline(mFont.fontMedium, canvas, Caption.secondTabCategories[2], 140, -15, 2, -6488, -10275328);
                  break;
               case 3:
                  mFont.drawTextWithOutline(mFont.fontMedium, canvas, Caption.secondTabCategories[3], 140, -15, 2, -6488, -10275328);
               }

               mFont.drawTextWithOutline(mFont.fontMedium, canvas, Caption.classHeader, 208, -15, 2, -6488, -10275328);
               mFont.drawTextWithOutline(mFont.fontMedium, canvas, Caption.extraHeader, 274, -15, 2, -6488, -10275328);
               dialog.drawChild(canvas, dialog.list);

               for(int i = 0; dialog.list.itemCount > i; ++i) {
                  if(dialog.list.isVisibleIndex(i)) {
                     if(i == dialog.list.hoverIndex) {
                        canvas.setOpaqueTint(13136426);
                        canvas.drawSolidRect(0, i * dialog.list.itemSize, dialog.list.width, dialog.list.itemSize);
                     }

                     ItemRecord2 entry = dialog.entries[i];
                     mFont.drawTextWithOutline(mFont.fontLarge, canvas, "" + (i + 1), 20, 8 + i * dialog.list.itemSize, 2, -3604601, -16777216);
                     mFont.drawTextWithOutline(mFont.fontLarge, canvas, entry.title, 70, 8 + i * dialog.list.itemSize, 2, -3604601, -16777216);
                     if(dialog.tabs.model.selectedIndex == 0) {
                        mFont.drawTextWithOutline(mFont.fontLarge, canvas, "" + entry.cost, 140, 8 + i * dialog.list.itemSize, 2, -3604601, -16777216);
                     } else {
                        mFont.drawTextWithOutline(mFont.fontLarge, canvas, Utlis.numberFormat(entry.expiryMillis), 140, 8 + i * dialog.list.itemSize, 2, -3604601, -16777216);
                     }

                     int rowY = 8 + i * dialog.list.itemSize;
                     mFont.drawTextWithOutline(mFont.fontLarge, canvas, DataCenter.gI().DataNameChar[entry.amount].name, 208, rowY, 2, -3604601, -16777216);
                     mFont.drawTextWithOutline(mFont.fontLarge, canvas, entry.iconPath, 274, 8 + i * dialog.list.itemSize, 2, -3604601, -16777216);
                  }
               }

               dialog.clearBackground(canvas);
               dialog.list.renderScrollTrackAt(canvas, -14, -11);
               return;
            }
            case 2: {
               CanvasRenderer canvas = g;
               QuestSelectDialog dialog = this;
               // The value header at x 140 comes from thirdTabValueHeaders, indexed by the
               // category.
               mFont.drawTextWithOutline(mFont.fontMedium, canvas, Caption.thirdTabValueHeaders[dialog.tabs.model.selectedIndex], 140, -15, 2, -6488, -10275328);
               // Category 3 shows iconPath as the name, then formatted expiryMillis, formatted
               // cost and title. Other categories show title, formatted expiryMillis, the class
               // name looked up by amount, and iconPath.
               if(dialog.tabs.model.selectedIndex == 3) {
                  mFont.drawTextWithOutline(mFont.fontMedium, canvas, Caption.entryNameHeader, 70, -15, 2, -6488, -10275328);
                  mFont.drawTextWithOutline(mFont.fontMedium, canvas, Caption.valueHeader, 208, -15, 2, -6488, -10275328);
                  mFont.drawTextWithOutline(mFont.fontMedium, canvas, Caption.titleHeader, 274, -15, 2, -6488, -10275328);
                  dialog.drawChild(canvas, dialog.list);

                  for(int i = 0; i < dialog.list.itemCount; ++i) {
                     if(dialog.list.isVisibleIndex(i)) {
                        if(i == dialog.list.hoverIndex) {
                           canvas.setOpaqueTint(13136426);
                           canvas.drawSolidRect(0, i * dialog.list.itemSize, dialog.list.width, dialog.list.itemSize);
                        }

                        ItemRecord2 entry = dialog.entries[i];
                        mFont.drawTextWithOutline(mFont.fontLarge, canvas, "" + (i + 1), 20, 8 + i * dialog.list.itemSize, 2, -3604601, -16777216);
                        mFont.drawTextWithOutline(mFont.fontLarge, canvas, entry.iconPath, 70, 8 + i * dialog.list.itemSize, 2, -3604601, -16777216);
                        mFont.drawTextWithOutline(mFont.fontLarge, canvas, Utlis.numberFormat(entry.expiryMillis), 140, 8 + i * dialog.list.itemSize, 2, -3604601, -16777216);
                        mFont.drawTextWithOutline(mFont.fontLarge, canvas, Utlis.numberFormat(entry.cost), 208, 8 + i * dialog.list.itemSize, 2, -3604601, -16777216);
                        mFont.drawTextWithOutline(mFont.fontLarge, canvas, entry.title, 274, 8 + i * dialog.list.itemSize, 2, -3604601, -16777216);
                     }
                  }

                  dialog.clearBackground(canvas);
                  dialog.list.renderScrollTrackAt(canvas, -14, -11);
                  return;
               }

               mFont.drawTextWithOutline(mFont.fontMedium, canvas, Caption.nameHeader, 70, -15, 2, -6488, -10275328);
               mFont.drawTextWithOutline(mFont.fontMedium, canvas, Caption.classHeader, 208, -15, 2, -6488, -10275328);
               mFont.drawTextWithOutline(mFont.fontMedium, canvas, Caption.extraHeader, 274, -15, 2, -6488, -10275328);
               dialog.drawChild(canvas, dialog.list);

               for(int i = 0; i < dialog.list.itemCount; ++i) {
                  if(dialog.list.isVisibleIndex(i)) {
                     if(i == dialog.list.hoverIndex) {
                        canvas.setOpaqueTint(13136426);
                        canvas.drawSolidRect(0, i * dialog.list.itemSize, dialog.list.width, dialog.list.itemSize);
                     }

                     ItemRecord2 entry = dialog.entries[i];
                     mFont.drawTextWithOutline(mFont.fontLarge, canvas, "" + (i + 1), 20, 8 + i * dialog.list.itemSize, 2, -3604601, -16777216);
                     mFont.drawTextWithOutline(mFont.fontLarge, canvas, entry.title, 70, 8 + i * dialog.list.itemSize, 2, -3604601, -16777216);
                     mFont.drawTextWithOutline(mFont.fontLarge, canvas, Utlis.numberFormat(entry.expiryMillis), 140, 8 + i * dialog.list.itemSize, 2, -3604601, -16777216);
                     int rowY = 8 + i * dialog.list.itemSize;
                     mFont.drawTextWithOutline(mFont.fontLarge, canvas, DataCenter.gI().DataNameChar[entry.amount].name, 208, rowY, 2, -3604601, -16777216);
                     mFont.drawTextWithOutline(mFont.fontLarge, canvas, entry.iconPath, 274, 8 + i * dialog.list.itemSize, 2, -3604601, -16777216);
                  }
               }

               dialog.clearBackground(canvas);
               dialog.list.renderScrollTrackAt(canvas, -14, -11);
               break;
            }
            }

         }
      }
   }

   @Override
   public final void onPointerPressed(GuiEvent event, int x, int y) {
      super.onPointerPressed(event, x, y);
      // Cleared on every press so the highlight follows only the latest icon press (type 6000).
      this.hoveredItem = null;
      switch(event.type) {
      case 1001:
         // A negative hoverIndex means the press missed every row, so nothing is saved or sent.
         if(event.target.hoverIndex >= 0) {
            // The category is saved under the current tab before refreshTab clears the rows and
            // requests the new ones.
            savedSelections[super.options.selectedIndex] = event.target.hoverIndex;
            this.refreshTab(event.target.hoverIndex);
         }
         break;
      case 1003:
         // Opens a menu of three row actions 25 pixels right of the press. Its MenuData carries
         // the row index as menuId, which onCommand reads back.
         if(event.target.hoverIndex >= 0) {
            int menuY = y;
            int menuX = x;
            int entryIndex = event.target.hoverIndex;
            Vector choices = new Vector();
            choices.addElement(new NamedItem(2002, Caption.entryPacketOption));
            choices.addElement(new NamedItem(2003, Caption.entryTradeOption));
            choices.addElement(new NamedItem(2004, Caption.entryPlayerOption));
            if(choices.size() > 0) {
               String[] labels = new String[choices.size()];
               short[] ids = new short[choices.size()];

               for(int i = 0; i < choices.size(); ++i) {
                  NamedItem choice;
                  labels[i] = (choice = (NamedItem)choices.elementAt(i)).label;
                  // For these menu items, rank holds the command id 2002 to 2004, narrowed to the
                  // short that the menu expects.
                  ids[i] = (short)choice.rank;
               }

               this.tooltip = createQuestChooseMenu(this, menuX + 25, menuY, new MenuData(entryIndex, ids, labels));
               return;
            }
         }
         break;
      case 6000:
         // The event data is the ItemInstance attached to the icon region in buildHitRegions; the
         // tooltip is anchored at the press point.
         this.hoveredItem = (ItemInstance)event.data;
         this.tooltip = createItemTooltip(this, x, y, 28, this.hoveredItem);
         break;
      case 9980:
         if(event.target.hoverIndex >= 0) {
            this.selectedGroup = event.target.hoverIndex;

            // The second group string is split on the "\\n" separator, and each piece is wrapped
            // to the dialog width minus 48.
            String[] paragraphs = Utlis.split(this.groups[this.selectedGroup].names[1], "\\n");
            this.descriptionLines.clear();
            String timeRange;
            // The time line comes first, and only when formatTimeRange returns text.
            if((timeRange = this.groups[this.selectedGroup].formatTimeRange()).length() > 0) {
               this.descriptionLines.add("c#yellow" + timeRange);
            }

            for(int i = 0; i < paragraphs.length; ++i) {
               this.descriptionLines.addAll(mFont.wrapText(mFont.fontLarge, paragraphs[i], this.width - 8 - 40));
            }

            this.descriptionLines.add("c#blue" + Caption.itemListTitle);
            // For example, a time line, three wrapped lines and the title make descriptionLength
            // 5; two reward entries then bring the total to 11 lines.
            this.descriptionLength = this.descriptionLines.size();

            // each entry takes three lines: its label plus two blank lines for the item icons
            for(int i = 0; i < this.groups[this.selectedGroup].entries.size(); ++i) {
               this.descriptionLines.add("c#cyan- " + (String)this.groups[this.selectedGroup].entries.get(i));
               this.descriptionLines.add("");
               this.descriptionLines.add("");
            }

            // A new scroller replaces lists[1], so the view starts at the top and its row count
            // matches the new lines.
            this.lists[1] = new ScrollBar((byte)1, 13, this.getTitleHeight() + 45, this.width - 8 - 18, 120, 15, this.descriptionLines.size());
            this.groupSelected = true;
         }
         break;
      case 9981:
         // Goes back to the group list; lists[1] and descriptionLines stay as they were until the
         // next group press rebuilds them.
         this.groupSelected = false;
      }

   }
}
