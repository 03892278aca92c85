/*
 * Modal dialog for picking a game server. The constructor builds slot 0 as a combined list: the
 * saved server, any server whose description matches a status caption, the selected server and the
 * current server, deduplicated by host and port. The remaining slots are reversed copies of
 * DataCenter's server groups. A left-hand menu lists the group names, and one ScrollBar per group
 * lists its servers. Opening the dialog, and each new group selection, starts a background
 * StatusCheckTask. Picking a server starts a 4-tick countdown, after which the dialog closes and
 * sends event 1005 with that server to the screen.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Binary;
import dnd.DataCenter;
import dnd.mFont;

import java.util.Vector;

public class ServerListDialog extends BaseDialog {
   private ItemListPanel2 menu;
   private ScrollBar[] serverCells;
   /**
    * Row of the chosen server within the selected group. It is set when a server is pressed,
    * before update4 reads it.
    */
   private int selectedIndex = 1005;
   /**
    * Counts down update4 ticks after a server is picked. While it is above zero, pointer input is
    * ignored.
    */
   private int retryCountdown;
   private ServerGroup[] serverGroups;

   public ServerListDialog(ServerInfo server, AbstractMenuScreen screen, int option) {
      this.screen = screen;
      this.setDialogSize(300, 215);
      ServerInfo currentServer = DataCenter.gI().currentServer;
      // There is one extra slot for the combined group at index 0, followed by one copy per
      // DataCenter group.
      this.serverGroups = new ServerGroup[DataCenter.gI().arrayServers.length + 1];
      this.serverGroups[0] = new ServerGroup();
      this.serverGroups[0].name = Caption.lw;
      Vector<ServerInfo> combinedServers = new Vector<ServerInfo>();

      try {
         // The saved entry is split on ':' into host and port. Any exception from reading or
         // parsing skips the rest of this block and is swallowed, so slot 0 may end up holding
         // only the current server.
         String savedIndex = Binary.readUTF("arr_server");
         String[] savedParts = savedIndex.split(":");
         Vector<ServerInfo> filteredServers = new Vector<ServerInfo>();

         for (int i = 0; i < DataCenter.gI().arrayServers.length; i++) {
            for (int j = 0; j < DataCenter.gI().arrayServers[i].servers.length; j++) {
               ServerInfo current;
               // Hosts are compared ignoring case, and ports are compared as numbers.
               if ((current = DataCenter.gI().arrayServers[i].servers[j])
                  .host.toLowerCase().equals(savedParts[0].toLowerCase())
                  && current.port == Integer.parseInt(savedParts[1])) {
                  ServerInfo newServer;
                  (newServer = current.copy()).description = current.description = Caption.sX[0];
                  addUnique(combinedServers, newServer);
               } else {
                  for (int k = 0; k < Caption.sX.length; k++) {
                     // A description counts as tagged when its upper-cased form equals one of the
                     // status captions.
                     if (current.description.toUpperCase().equals(Caption.sX[k])) {
                        filteredServers.add(current.copy());
                        break;
                     }
                  }
               }
            }
         }

         if (DataCenter.gI().selectServer != null) {
            filteredServers.add(DataCenter.gI().selectServer);
         }

         // Insertion order sets the row order: saved server first, then tagged servers, then
         // selectServer, then the current server appended at the end. Later duplicates are
         // dropped.
         for (int i = 0; i < filteredServers.size(); i++) {
            addUnique(combinedServers, filteredServers.get(i));
         }
      } catch (Exception e) {
      }

      if (DataCenter.gI().currentServer != null) {
         addUnique(combinedServers, DataCenter.gI().currentServer.copy());
      }

      DataCenter.gI().currentServer = currentServer;
      this.serverGroups[0].servers = new ServerInfo[combinedServers.size()];

      for (int i = 0; i < combinedServers.size(); i++) {
         this.serverGroups[0].servers[i] = combinedServers.get(i);
      }

      // remaining groups are copied in reverse order, servers reversed as well
      for (int i = 0; i < DataCenter.gI().arrayServers.length; i++) {
         ServerGroup group;
         ServerGroup copiedGroup;
         (copiedGroup = this.serverGroups[i + 1] = new ServerGroup()).name = (group = DataCenter.gI()
               .arrayServers[DataCenter.gI().arrayServers.length - 1 - i]).name;
         copiedGroup.servers = new ServerInfo[group.servers.length];

         for (int j = 0; j < group.servers.length; j++) {
            copiedGroup.servers[j] = group.servers[group.servers.length - 1 - j];
         }
      }

      String[] groupNames = new String[this.serverGroups.length];

      for (int i = 0; i < this.serverGroups.length; i++) {
         groupNames[i] = this.serverGroups[i].name;
      }

      MenuData menuData;
      (menuData = new MenuData(1001)).options = groupNames;
      this.menu = new ItemListPanel2(menuData, this.width, 1, this.getTitleHeight() - 3,
            87, this.getContentHeight() + 6, 33, this);
      // Each ScrollBar's item count is its group's server count. The draw loop relies on this to
      // index the servers array.
      this.serverCells = new ScrollBar[this.menu.itemData.options.length];

      for (int i = 0; i < this.serverGroups.length; i++) {
         this.serverCells[i] = new ScrollBar((byte) 1, this.menu.getRight() + 8,
               this.getTitleHeight() + 10, this.width - 110, 162, 27, this.serverGroups[i].servers.length);
      }

      this.startStatusCheck();
   }

   /**
    * The first entry wins. The host match here is case-sensitive, unlike the saved-server match in
    * the constructor.
    */
   private static void addUnique(Vector vector, ServerInfo info) {
      for (int i = 0; i < vector.size(); i++) {
         if (((ServerInfo) vector.get(i)).host.equals(info.host) && ((ServerInfo) vector.get(i)).port == info.port) {
            return;
         }
      }

      vector.add(info);
   }

   @Override
   public final void draw(CanvasRenderer renderer) {
      this.drawDialogWithOptions(renderer, this.cx, this.cy, this.width, this.height, Caption.e, (byte) 2,
            this.dialogActive);
      this.menu.draw(renderer, -11);
      this.menu.saveRestoreTransform(renderer, this.cx, this.cy);
      // Only the selected group's ScrollBar is drawn and iterated. Each row's frame style depends
      // on whether the row is hovered, and the pressed row's label is shifted 1 px right and down.
      this.drawChild(renderer, this.serverCells[this.menu.itemData.selectedIndex]);

      for (int row = 0; row < this.serverCells[this.menu.itemData.selectedIndex].itemCount; row++) {
         if (row == this.serverCells[this.menu.itemData.selectedIndex].hoverIndex) {
            this.drawDialogFrame(renderer, 0, row * this.serverCells[this.menu.itemData.selectedIndex].itemSize,
                  this.serverCells[this.menu.itemData.selectedIndex].width,
                  this.serverCells[this.menu.itemData.selectedIndex].itemSize - 1, -14, 84, 5, 1, 1);
         } else {
            this.drawDialogFrame(renderer, 0, row * this.serverCells[this.menu.itemData.selectedIndex].itemSize,
                  this.serverCells[this.menu.itemData.selectedIndex].width,
                  this.serverCells[this.menu.itemData.selectedIndex].itemSize - 1, -13, 84, 5, 1, 1);
         }

         String label = this.serverGroups[this.menu.itemData.selectedIndex].servers[row].displayName();
         if (row == this.serverCells[this.menu.itemData.selectedIndex].pressIndex) {
            mFont.drawTextSimple(mFont.fontLarge, renderer, label, 16,
                  1 + (row * this.serverCells[this.menu.itemData.selectedIndex].itemSize + this.serverCells[this.menu.itemData.selectedIndex].itemSize / 2),
                  0, -1);
         } else {
            mFont.drawTextSimple(mFont.fontLarge, renderer, label, 15,
                  row * this.serverCells[this.menu.itemData.selectedIndex].itemSize + this.serverCells[this.menu.itemData.selectedIndex].itemSize / 2,
                  0, -1);
         }

         // The index of the matching status caption chooses the text colour. Indices 0 to 2 have
         // their own colours, and any other match keeps -1.
         for (int statusIndex = 0; statusIndex < Caption.sX.length; statusIndex++) {
            if (this.serverGroups[this.menu.itemData.selectedIndex].servers[row].description.toUpperCase()
                  .equals(Caption.sX[statusIndex])) {
               // colour depends on which status caption matched
               int color = -1;
               switch (statusIndex) {
                  case 0:
                     color = -16711681;
                     break;
                  case 1:
                     color = -2560;
                     break;
                  case 2:
                     color = -3407617;
               }

               mFont.drawTextWithMetrics(mFont.fontLarge, renderer,
                     this.serverGroups[this.menu.itemData.selectedIndex].servers[row].description,
                     this.serverCells[this.menu.itemData.selectedIndex].width - 10,
                     row * this.serverCells[this.menu.itemData.selectedIndex].itemSize + this.serverCells[this.menu.itemData.selectedIndex].itemSize / 2, 1, color,
                     -10275328);
               break;
            }
         }
      }

      this.clearBackground(renderer);
   }

   @Override
   public final void update4() {
      this.menu.animate();
      // A pick sets the countdown to 4, so the event fires on the fourth update after the press.
      this.serverCells[this.menu.itemData.selectedIndex].animate();
      if (this.retryCountdown > 0) {
         this.retryCountdown--;
         if (this.retryCountdown == 0) {
            this.closeScreen();
            this.screen.onEvent(1005,
                  this.serverGroups[this.menu.itemData.selectedIndex].servers[this.selectedIndex], this);
         }
      }
   }

   @Override
   public final Vector buildHitRegions() {
      Vector vector;
      (vector = super.buildHitRegions()).addElement(this.menu.findTouchedWidget());
      vector.addElement(this.serverCells[this.menu.itemData.selectedIndex].createEvent(1002, this));
      return vector;
   }

   @Override
   public final void onPointerPressed(GuiEvent guiEvent, int x, int y) {
      // Once a server is picked, further presses are ignored until the countdown finishes.
      if (this.retryCountdown <= 0) {
         super.onPointerPressed(guiEvent, x, y);
         switch (guiEvent.type) {
            case 1001:
               if (guiEvent.target.hoverIndex >= 0) {
                  this.menu.selectItem(guiEvent.target.hoverIndex);
                  // Each group change launches another probe thread for the newly selected group.
                  this.startStatusCheck();
               }
               break;
            case 1002:
               if (guiEvent.target.hoverIndex >= 0) {
                  this.retryCountdown = 4;
                  this.selectedIndex = guiEvent.target.hoverIndex;

                  // This clears the descriptions of every server held in DataCenter's groups.
                  // Slots 1 and up share those objects, so their status text is cleared too.
                  for (int i = 0; i < DataCenter.gI().arrayServers.length; i++) {
                     ServerGroup group = DataCenter.gI().arrayServers[i];

                     for (int j = 0; j < group.servers.length; j++) {
                        group.servers[j].description = "";
                     }
                  }
               }
         }
      }

   }

   @Override
   public final void onCommand(int command, Object data, BaseScreen source) {
   }

   @Override
   public final void onAction(int action) {
   }

   /**
    * A new thread is started on every call. StatusCheckTask writes server subtitles from that
    * thread while the dialog keeps drawing.
    */
   private void startStatusCheck() {
      new Thread(new StatusCheckTask(this)).start();
   }

   /**
    * Static accessors let StatusCheckTask reach the groups and the menu selection.
    */
   static ServerGroup[] getServerGroups(ServerListDialog dialog) {
      return dialog.serverGroups;
   }

   static ItemListPanel2 getMenu(ServerListDialog dialog) {
      return dialog.menu;
   }
}
