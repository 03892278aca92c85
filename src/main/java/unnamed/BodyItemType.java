/*
 * Plain holder of one public byte, with no methods.
 */
package unnamed;

/**
 * An item type that is worn on the body (DataCenter.DataTypeItemBody).
 */
public class BodyItemType {
    public byte type;
}
