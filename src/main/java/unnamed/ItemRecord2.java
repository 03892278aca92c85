package unnamed;

/**
 * Public mutable fields; strings start null and numbers start at zero.
 */
public class ItemRecord2 {
	public int type;
	public String title;
	public int cost;
	public long expiryMillis;
	public int amount;
	public String iconPath;
	public String detailText;
}
