/*
 * A runnable that builds the login packet from the screen and calls disconnect on it. It releases
 * the packet in a finally block, even when building or disconnect fails.
 */
package unnamed;

import dnd.Utlis;

class LoginTask implements Runnable {
   private LoginPCScreen screen;

   LoginTask(LoginPCScreen login) {
      this.screen = login;
   }

   @Override
   public void run() {
      Packet loginPacket = null;
      try {
         loginPacket = this.screen.buildLoginPacket();
         loginPacket.disconnect();
      } catch (Exception e) {
         Utlis.println(e);
      } finally {
         if(loginPacket != null) {
            loginPacket.release();
         }
      }
   }
}
