package unnamed;

public abstract class GameState extends ListScreen {
}
