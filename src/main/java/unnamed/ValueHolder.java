/*
 * Mutable single int box, letting several holders share and change one value.
 */
package unnamed;

public class ValueHolder {
    public int value;
}
