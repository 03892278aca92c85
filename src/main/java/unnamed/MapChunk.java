package unnamed;

/**
 * Map chunk containing tile data
 */
public class MapChunk {
    /**
     * Plain chunk record; tiles stays null until a caller assigns it.
     */
    public short chunkId;
    public int originX;
    public int originY;
    public TileData[][] tiles;
}
