/*
 * Plain tile record of byte and short fields, stored in MapChunk's tiles grid.
 */
package unnamed;

/**
 * Tile data structure
 */
public class TileData {  
    public byte type;
    public byte layer;
    public short tileId;
    public byte rotation;
    public byte variant;
    public short objectId;
    public byte collision;
    public byte light;
}
