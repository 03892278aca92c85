/*
 * A plain holder of a map id and an x, y position, all shorts.
 */
package unnamed;

/**
 * A map's marker on the world mini map (DataCenter.coordData).
 */
public class MapCoord {
    public short mapId, x, y;
}
