/*
 * Data holder for the sprite id of one character kind.
 */
package unnamed;

/**
 * The sprite id of one character kind (DataCenter.DataIconChar).
 */
public class CharIcon {
    public short iconId;
}
