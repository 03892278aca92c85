/*
 * Sets changed when the arguments to track, taken with WorldScreen's task index, lastMp and
 * lastExp, have moved on from the last recorded state.
 */
package unnamed;

public class  MoveTracker {
    public boolean dirty = true;
    public int lastX;
    public int lastY;
    private int trackedValue;
    public int trackedType;
    private int trackedSub;
    private int trackedExtra;
    public static ImageData sprites;
    public boolean changed;

    public MoveTracker(AbstractMenuScreen screen) {
        // The image goes into a static field, so each new tracker reloads it for all of them.
        sprites = GraphicsUtil.loadImage("n");
    }

    public final void track(int type, int dirty) {
        int value = type + WorldScreen.getInstance().currentTaskIndex + WorldScreen.getInstance().lastMp;
        if (trackedType == 2)
            value = type + WorldScreen.getInstance().currentTaskIndex + WorldScreen.getInstance().lastMp + WorldScreen.getInstance().lastExp;
        // This needs a task index of 12 or below or 14, plus a different sum. It also needs one
        // of: the task or lastMp changed, task 2 with a new lastExp, or both arguments new.
        if (trackedValue != value && (WorldScreen.getInstance().currentTaskIndex <= 12 || WorldScreen.getInstance().currentTaskIndex == 14) && (WorldScreen.getInstance().currentTaskIndex != trackedType || WorldScreen.getInstance().lastMp != trackedSub || WorldScreen.getInstance().currentTaskIndex == 2 && WorldScreen.getInstance().lastExp != trackedExtra || WorldScreen.getInstance().currentTaskIndex == trackedType && WorldScreen.getInstance().lastMp == trackedSub && this.lastX != type && this.lastY != dirty)) {
            
            changed = true;
            trackedValue = value;
            trackedType = WorldScreen.getInstance().currentTaskIndex;
            trackedSub = WorldScreen.getInstance().lastMp;
            trackedExtra = WorldScreen.getInstance().lastExp;
        }
        // The previous arguments are stored on every call, changed or not.
        this.lastX = type;
        this.lastY = dirty;
    }
}
