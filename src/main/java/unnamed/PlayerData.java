package unnamed;

/**
 * Data structure for player information and reward details
 */
public class PlayerData {
    public int level;
    public String name = "";
    public String title = "";
    public String description = "";
    public ItemInstance bonusItem;
    public int hp;
    public int mp;
    public int attack;
    public long expiryTime;
    public long startTime;
    public boolean active;
    public int rank;

    /**
     * Read data from packet
     */
    public final void read(Packet g) {
        // Fields are read in a fixed order that must match the packet layout exactly.
        level = g.readShort();
        active = g.readBool();
        name = g.reader.readString();
        title = g.reader.readString();
        description = g.reader.readString();
        hp = g.readInt();
        mp = g.readInt();
        attack = g.readInt();
        expiryTime = g.readLong();
        startTime = g.readLong();
        rank = g.readInt();
        // Optional item, kept only when its template id is valid
        ItemInstance item = new ItemInstance();
        item.readFrom(g);
        if (item.templateId >= 0) {
            bonusItem = item;
        }
    }

    /**
     * Get first positive value from stats or timestamps
     */
    private long getPositiveValue() {
        // Checks in the order hp, mp, attack, expiry, start and returns the first positive value;
        // returns 0 when none is positive.
        if (hp > 0)          return (long) hp;
        if (mp > 0)          return (long) mp;
        if (attack > 0)      return (long) attack;
        if (expiryTime > 0)  return expiryTime;
        if (startTime > 0)   return startTime;
        return 0;
    }

    /**
     * Check if reward has any benefits
     */
    public final boolean hasReward() {
        // Any positive stat or timestamp, or a valid item, counts as a reward.
        return (bonusItem != null || getPositiveValue() > 0);
    }
}
