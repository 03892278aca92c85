/*
 * Holds a label with a byte kind and a value cast to short, so ints outside -32768 to 32767 wrap.
 */
package unnamed;

public class TypedName
{
    private byte kind;
    public String label;
    public short value;

    public TypedName(byte type, String name, int value)
    {
        this.kind = type;
        this.label = name;
        this.value = (short) value;
    }
}
