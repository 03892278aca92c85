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

	/**
	 * The rows of a ranking, the answer to -22 and -54: short n, then per row string title, int
	 * cost, long expiryMillis, int amount, string iconPath, string detailText; type is the 1-based
	 * place.
	 */
	public static ItemRecord2[] readList(Packet msg) {
		ItemRecord2[] rows = new ItemRecord2[msg.readShort()];
		for (int i = 0; i < rows.length; i++) {
			ItemRecord2 row = rows[i] = new ItemRecord2();
			row.type = i + 1;
			row.title = msg.readString();
			row.cost = msg.readInt();
			row.expiryMillis = msg.readLong();
			row.amount = msg.readInt();
			row.iconPath = msg.readString();
			row.detailText = msg.readString();
		}
		return rows;
	}
}
