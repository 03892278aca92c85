/*
 * Label record with kind and count; mode is narrowed to a byte at construction.
 */
package unnamed;

public class LabelHolder {
    private byte mode;
    public byte kind;
    public String label;
    public short count;

    public LabelHolder(int mode) {
        this.mode = (byte) mode;
    }
}
