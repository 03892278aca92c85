/*
 * Shows a notice message with retry and exit buttons after clearing the parent's tooltips and
 * screens. show must run before drawing, because it sets the size, splits the message into lines
 * and builds the buttons. draw centres the lines in the content area, and the press handler either
 * returns to the login screen or exits the application.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.AppListener;
import dnd.DataCenter;
import dnd.mFont;

public class MessageDialog extends DialogScreen {
   private String[] lines;
   private String message;
   private String title;

   public MessageDialog() {
      this.title = Caption.noticeTitle;
   }

   public final void show(String message, AbstractMenuScreen parent) {
      parent.removeChild(parent.tooltip);
      if(parent.currentScreen != null) {
         parent.currentScreen.removeChild(parent.currentScreen.tooltip);
      }

      parent.clearAllScreens();
      this.mode = 4;
      this.screen = parent;
      this.message = message;
      this.setDialogSize(200, 140);
      // Clearing the children first leaves only the two buttons created below.
      children.clear();
      this.lines = message.split("\n");
      this.createLeftButton(Caption.retry, 1001);
      this.createRightButton(Caption.exit, 1002);
   }

   @Override
   public final void onCommand(int command, Object data, BaseScreen screen) {
   }

   @Override
   public final void onAction(int index) {
   }

   @Override
   public final void draw(CanvasRenderer g) {
      this.drawDialogWithOptions(g, this.cx, this.cy, this.width, this.height, this.title, (byte)2, this.dialogActive);
      this.drawDialogFrame(g, 6, 33, this.width - 12, this.height - 48, -11, 84, 5, 1, 1);
      this.saveRestoreTransform(g, this.cx + 4, this.cy + this.getTitleHeight());

      for(int i = 0; i < this.lines.length; ++i) {
         // Lines are 12 px apart, and the block is shifted up 6 px per line to centre it; with
         // content height 100 and two lines, y is 32 and then 44.
         mFont.drawDefaultText(g, this.lines[i], (this.width - 8) / 2, this.getContentHeight() / 2 - 6 + i * 12 - this.lines.length * 6, 2, -1);
      }

   }

   @Override
   public final void update4() {
   }

   @Override
   public final void onPointerPressed(GuiEvent event, int x, int y) {
      switch(event.type) {
      // Retry returns to the login screen in login mode, which logs in again with the saved
      // account.
      case 1001:
         this.closeScreen();
         GameState.nextMode = GameState.loginMode;
         DataCenter.gI().setScreen(LoginPCScreen.reopenScreen());
         return;
      // Exit closes the dialog and then quits the application.
      case 1002:
         this.closeScreen();
         AppListener.gI();
         AppListener.exit();
         return;
      default:
      }
   }
}
