/*
 * Pairs a MapPanel with tile coordinates.
 */
package unnamed;

class TileRef {
   public int tileX;
   public int tileY;
   private MapPanel tile;

   public TileRef(MapPanel tile, int tileX, int tileY) {
      this.tile = tile;
      this.tileX = tileX;
      this.tileY = tileY;
   }
}
