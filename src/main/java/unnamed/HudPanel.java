package unnamed;

import java.util.Vector;

/**
 * Floating HUD window holding queued text messages.
 */
public class HudPanel extends BaseWindow {

    /** Queue of pending text messages to display. */
    public Vector messages = new Vector();

    /** Currently displaying message. */
    public TextMessage currentMessage;

    String[] buttonLabels;
    int selectedIndex;
    /** Singleton instance. */
    private static HudPanel instance;

    /**
     * Get or create the singleton instance and move it to y = 10.
     */
    public static HudPanel getInstance() {
        if (instance == null) {
            instance = new HudPanel();
        }
        // Every call, not only the first, moves the panel back to y = 10 while keeping its current
        // x.
        instance.setXY(instance.cx, 10);
        return instance;
    }
    
}
