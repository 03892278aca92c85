package unnamed;

/**
 * Selection state with three indices (-1 for none) and a flag.
 */
public class Selection {
    /**
     * All three indices use -1 for none, so check before indexing arrays.
     */
    public int selectedIndex = -1;

    public int hoverIndex = -1;

    public int pressedIndex = -1;

    public boolean dirty;
}
