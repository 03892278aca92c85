/*
 * A plain data record of a map kind's name and its type byte, which startAmbient hands to
 * MusicPlayer.
 */
package unnamed;

/**
 * One map kind in DataCenter's MapTemplate table.
 */
public class MapTemplate {
    public String name;

    public byte mapType;
}
