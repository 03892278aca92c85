package unnamed;

/**
 * Static data for one kind of item. ItemOption.getNameKo looks these up by index in DataCenter's
 * ItemTemplate table.
 */
public class ItemTemplate {
    public short id;

    public String name;

    public String detail;

    public boolean isXepChong;

    public byte gioiTinh;

    public byte type;

    public byte idClass;

    public short idIcon;

    public short levelNeed;

    public int taiPhuNeed;

    public short idMob;

    public short idChar;

    @Override
    public String toString() {
        return "ItemTemplate{" +
                "id=" + id +
                ", name=" + name +
                ", detail=" + detail +
                ", isXepChong=" + isXepChong +
                ", gioiTinh=" + gioiTinh +
                ", type=" + type +
                ", idClass=" + idClass +
                ", idIcon=" + idIcon +
                ", levelNeed=" + levelNeed +
                ", taiPhuNeed=" + taiPhuNeed +
                ", idMob=" + idMob +
                ", idChar=" + idChar +
                '}';
    }

    public ItemTemplate(int id) {
        // Narrowed to short, so ids outside -32768..32767 wrap.
        this.id = (short) id;
    }
}
