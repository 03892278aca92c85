/*
 * Holds a label string, a value string and a count, with no behaviour.
 */
package unnamed;

public class LabelEntry {
	public String label;
	public String value;
	public int count;
}
