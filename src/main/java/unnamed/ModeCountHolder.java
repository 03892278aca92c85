/*
 * Count holder; its constructor narrows mode to a byte, e.g. 300 becomes 44.
 */
package unnamed;

public class ModeCountHolder {
    private byte mode;

    public ModeCountHolder(int mode) {
        this.mode = (byte) mode;
    }

    public short count;
}
