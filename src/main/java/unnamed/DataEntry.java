/*
 * Plain holder for a type code, text, an int value and a short count.
 */
package unnamed;

public class DataEntry
{
	public byte type;
	public String text;
	public int value;
	public short count;
}
