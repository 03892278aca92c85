/*
 * Modal message box that lists text lines centred in a framed panel, with one button whose event
 * id the caller chooses. Pointer events route by id: 2000 to 3000 go to listPanel, 10000 to 10008
 * close the dialog, send a server request, start login or close the session, and anything else
 * goes to DialogScreen. The tag given at construction is the byte that id 10002 sends.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.Session;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class MessageDialog3 extends DialogScreen {
   public GameState listPanel;
   private String[] lines;
   Button okButton;
   private byte state;
   private byte requestType;
   private String title;

   public MessageDialog3(String[] lines, AbstractMenuScreen menuScreen, int tag, int buttonId) {
      this.title = Caption.dialogTitle;
      // The tooltips of the menu screen and of its current screen are removed so they do not draw
      // over the dialog.
      menuScreen.removeChild(menuScreen.tooltip);
      if (menuScreen.currentScreen != null) {
         menuScreen.currentScreen.removeChild(menuScreen.currentScreen.tooltip);
      }

      this.mode = 4;
      this.screen = menuScreen;
      this.lines = lines;
      this.state = (byte)0;
      this.requestType = (byte)tag;
      this.setDialogSize(200, 140);
      this.okButton = this.addLabel(this.width / 2 - 37, this.height - 29, Caption.dialogButton, this, buttonId, -24);
      this.showCloseButton();
   }

   @Override
   public final void draw(CanvasRenderer renderer) {
      drawDialogFrameSimple(renderer, 2, 19, this.width - 3, this.height - 29, -11, 55, 56);
      renderer.setOpaqueTint(-10275328);
      renderer.drawRectOutline(6, 23, this.width - 12, this.height - 38);
      this.saveRestoreTransform(renderer, this.cx + 4, this.cy + this.getTitleHeight());

      for(int i = 0; i < this.lines.length; ++i) {
         // Lines are spaced 12 pixels apart around the content's vertical middle: with three lines
         // and a content height of 100, y is 32, 44 and 56.
         mFont.drawDefaultText(renderer, this.lines[i], this.width / 2, this.getContentHeight() / 2 + i * 12 - this.lines.length * 6, 2, -1);
      }

   }

   @Override
   public final void onCommand(int id, Object data, BaseScreen source) {
   }

   /**
    * Returns the first TextField child, or null when there is none.
    */
   private TextField findInputField() {
      TextField field = null;

      for(int i = 0; i < this.children.size(); ++i) {
         if (this.children.get(i) instanceof TextField) {
            field = (TextField)this.children.get(i);
            break;
         }
      }

      return field;
   }

   /**
    * Sends a -125 packet with requestId and the text of the first input field, then clears that
    * field. With no field the text is empty, and failures are only logged.
    */
   private void sendRequest(byte requestId) {
      try {
         String text = "";
         TextField field;
         if ((field = this.findInputField()) != null) {
            text = field.getText();
            field.setText("");
         }

         Packet packet;
         (packet = Packet.createPacket125(requestId)).writeString(text);
         packet.send();
      } catch (Exception e) {
         Utlis.println(e);
      }

   }

   @Override
   public final void onPointerPressed(GuiEvent event, int x, int y) {
      // The dialog closes before listPanel handles the event, so listPanel must already be set for
      // these ids.
      if (event.type >= 2000 && event.type <= 3000) {
         this.closeScreen();
         this.listPanel.onPointerPressed(event, x, y);
      } else {
         switch(event.type) {
         case 10000:
            this.closeScreen();
            return;
         case 10001:
            this.closeScreen();
            return;
         case 10002:
            MessageDialog3 dialog = this;

            try {
               Packet.createPacket122(dialog.requestType).send();
            } catch (Exception e) {
               Utlis.println(e);
            }

            this.closeScreen();
            return;
         case 10003:
            this.closeScreen();
            // After closing, the event passes on to the menu screen's current dialog when that
            // dialog is a BaseDialog.
            if (((AbstractMenuScreen)this.screen).currentScreen instanceof BaseDialog) {
               ((BaseDialog)((AbstractMenuScreen)this.screen).currentScreen).onPointerPressed(event, x, y);
               return;
            }
            break;
         case 10004:
            // Unlike the other cases, 10004 and 10005 leave the dialog open.
            this.sendRequest((byte)-128);
            return;
         case 10005:
            this.sendRequest((byte)-127);
            return;
         case 10006:
            try {
               Packet.createPacket122((byte)-122).send();
               // Login restarts only if the active screen is the PC login screen.
               if (DataCenter.gI().currentScreen instanceof LoginPCScreen) {
                  ((LoginPCScreen)DataCenter.gI().currentScreen).startLogin();
               }
            } catch (Exception e) {
               Utlis.println(e);
            }

            this.closeScreen();
            return;
         case 10007:
            if (this.screen instanceof LoginPCScreen) {
               ((LoginPCScreen)this.screen).startLogin();
            } else if (this.screen instanceof LoginScreen) {
               ((LoginScreen)this.screen).startNetworkCheck();
            }

            this.closeScreen();
            return;
         case 10008:
            this.closeScreen();
            if (Session.gI().isConnected()) {
               // closedByUser is set before the session closes, and only when the session was
               // connected.
               DataCenter.gI().closedByUser = true;
               Session.gI().close();
               return;
            }
            break;
         default:
            super.onPointerPressed(event, x, y);
         }

      }
   }

   @Override
   public final Vector buildHitRegions() {
      return super.buildHitRegions();
   }

   @Override
   public final void onAction(int id) {
   }

   @Override
   public final void update4() {
   }
}
