/*
 * Runnable that builds the login packet through LoginScreen, calls disconnect on it, prints any
 * exception, and releases the packet in finally whenever it was built.
 */
package unnamed;

import dnd.Utlis;

class ConnectTask implements Runnable {
   private LoginScreen factory;

   ConnectTask(LoginScreen factory) {
      this.factory = factory;
   }

   @Override
   public void run() {
      Packet packet = null;

      try {
         (packet = LoginScreen.buildLoginPacket()).disconnect();
      } catch (Exception e) {
         Utlis.println(e);
      } finally {
         if (packet != null) {
            packet.release();
         }

      }

   }
}
