package unnamed;

public class Tile {
}
