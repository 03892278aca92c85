package unnamed;

/**
 * A tile paired with its tile-grid coordinates.
 */
class TileRef {
   public int tileX;
   public int tileY;
   private Tile tile;

   public TileRef(Tile tile, int tileX, int tileY) {
      this.tile = tile;
      this.tileX = tileX;
      this.tileY = tileY;
   }
}
