/*
 * Runs through each server of the dialog's selected group and sets its subtitle to Caption.mj when
 * checkConnection returns true and Caption.mi otherwise. The group is read once at start, so a
 * later selection change does not redirect this run.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Utlis;

class StatusCheckTask implements Runnable {
   private ServerListDialog owner;

   StatusCheckTask(ServerListDialog owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      ServerGroup group = ServerListDialog.getServerGroups(this.owner)[ServerListDialog
            .getMenu(this.owner).itemData.selectedIndex];

      for (int index = 0; index < group.servers.length; index++) {
         ServerInfo server;
         if (Utlis.checkConnection((server = group.servers[index]).host, server.port)) {
            server.subtitle = Caption.mj;
         } else {
            server.subtitle = Caption.mi;
         }
      }

   }
}
