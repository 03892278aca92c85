/*
 * Plain data for one item kind: the constructor sets only the id, and all other fields are public
 * and filled by the caller. toString lists every field.
 */
package unnamed;

/**
 * Static data for one kind of item. ItemOption.getFullDescription looks these up by index in DataCenter's
 * ItemTemplate table.
 */
public class ItemTemplate {
    public short id;

    public String name;

    public String detail;

    public boolean isXepChong;

    public byte gender;

    public byte type;

    public byte classId;

    public short idIcon;

    public short levelNeed;

    public int wealthRequire;

    public short idMob;

    public short idChar;

    @Override
    public String toString() {
        return "ItemTemplate{" +
                "id=" + id +
                ", name=" + name +
                ", detail=" + detail +
                ", isXepChong=" + isXepChong +
                ", gender=" + gender +
                ", type=" + type +
                ", classId=" + classId +
                ", idIcon=" + idIcon +
                ", levelNeed=" + levelNeed +
                ", wealthRequire=" + wealthRequire +
                ", idMob=" + idMob +
                ", idChar=" + idChar +
                '}';
    }

    public ItemTemplate(int id) {
        // The cast keeps the low 16 bits, so 70000 is stored as 4464.
        this.id = (short) id;
    }
}
