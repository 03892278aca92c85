/*
 * Label holder with a private mode narrowed to a byte at construction.
 */
package unnamed;

public class ModeLabelHolder {
    private byte mode;

    public ModeLabelHolder(int mode) {
        this.mode = (byte) mode;
    }

    public String label;
}
