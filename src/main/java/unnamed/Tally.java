/*
 * Holds a text, empty by default, with an integer count.
 */
package unnamed;

public class Tally {
    public String text = "";
    public int count;
}
