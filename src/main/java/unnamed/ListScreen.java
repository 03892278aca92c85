/*
 * Draws a backdrop screen: it keeps five drifting panel effects, advances them on every update,
 * and draws them over a full-screen background image. Drawing also counts down the application's
 * server-list delay and requests the server list when that delay runs out. A pointer event of type
 * 2002 exits the application, and every other menu callback is left empty.
 */
package unnamed;

import dnd.AppListener;
import dnd.DataCenter;
import dnd.Utlis;

import java.util.Vector;

public class ListScreen extends AbstractMenuScreen {

    private DriftingEffect[] panels = new DriftingEffect[5];

    public ListScreen() {

        for (int i = 0; i < this.panels.length; i++) {
            // Each effect gets its own index and the array length along with the current screen
            // size.
            this.panels[i] = new DriftingEffect(2, 1, 0, 1,
                    i, this.panels.length,
                    DataCenter.gI().widthScreen,
                    DataCenter.gI().heightScreen);
        }

        // Caps stored config byte 18 at 1; stored values of 1 or less are left as they are.
        if (GameConfig.getInstance().getByte(18) > 1) {
            GameConfig.getInstance().setByte(18, 1);
        }
    }

    public void onOpen() {

    }

    @Override
    public Vector buildHitRegions() {
        return new Vector();
    }

    @Override
    public void update4() {

        try {

            // An exception from any panel stops the remaining panels for this tick and is only
            // printed.
            for (int i = 0; i < this.panels.length; i++) {
                this.panels[i].update();
            }

        } catch (Exception e) {
            Utlis.println(e);
        }

    }

    @Override
    public void onAction(int id) {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onPacket(Packet packet) {
    }

    @Override
    public void onPointerPressed(GuiEvent event, int pointerId, int state) {

        if (event.type == 2002) {
            AppListener.gI().exit();
        }
    }

    @Override
    public void onCommand(int command, Object data, BaseScreen sender) {
    }

    @Override
    public void onLeave() {

    }

    @Override
    public void onEnter() {
    }

    @Override
    public void draw(CanvasRenderer d) {

        try {

            // The delay counts down once per drawn frame; on the frame it reaches zero the server
            // list is requested and nothing is drawn.
            if (AppListener.gI().serverListDelay > 0) {
                AppListener.gI().serverListDelay--;
                if (AppListener.gI().serverListDelay == 0) {
                    DataCenter.gI().requestServerList();
                    return;
                }
            }

            // Keeps the shared background from being null before it is read; the 1x1 blank image
            // is created only once.
            if (AppListener.background == null) {
                AppListener.background = ImageData.newBlank(1, 1);
            }

            if (AppListener.background != null && AppListener.background.getTexture() != null) {
                // Uses the whole image as the source, draws it at rotation 0 centred on the
                // screen, and stretches it to the renderer's screen size.
                d.drawTextureRotated(AppListener.background, 0, 0, AppListener.background.width, AppListener.background.height, 0, DataCenter.gI().widthScreen / 2, DataCenter.gI().heightScreen / 2, CanvasRenderer.getScreenWidth(), CanvasRenderer.getScreenHeight(), 3);
            }

            // Instances that are also a GameState draw the background but none of the panels.
            if (!(this instanceof GameState)) {
                for (int i = 0; i < this.panels.length; i++) {
                    this.panels[i].render(d);
                }
            }

        } catch (Exception e) {
        }

    }
}
