/*
 * Plain data holder pairing a label with total and count values.
 */
package unnamed;

public class CountLabelHolder {
    public String label;

    public int total, count;
}
