/*
 * Holds one item option as a list of integers parsed from comma-separated text, and builds display
 * strings by looking up its template in DataCenter's ItemOptionTemplate table. Entry 0 is the
 * template id, entry 1 the value, entry 2 an optional maximum and entry 3 an optional level.
 * Accessors fall back when the later entries are absent: getMax gives -1, getLevelNeed 0 and
 * isRequirementMet false. getBaseId and getUpgradeId map between two sets of ten option ids each.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.Utlis;

public class ItemOption {
    public int[] n;

    public ItemOption(String str) {
        // Example: "12,5,20" gives n = {12, 5, 20}; a non-numeric part makes Integer.parseInt
        // throw NumberFormatException.
        String[] strs = Utlis.split(str, ",");
        this.n = new int[strs.length];
        for (int i = 0; i < this.n.length; i++)
            this.n[i] = Integer.parseInt(strs[i]);
    }

    public final ItemOptionTemplate getTemplate() {
        return DataCenter.gI().ItemOptionTemplate[this.n[0]];
    }

    /**
     * Template type 54 formats the value with millisecondsToSeconds, and type 52 puts in the name
     * of the first skill whose class matches id and whose group matches the template's, returning
     * null when none does. Option id 98 divides by 100, so 250 becomes "2.5".
     */
    public final String getDescription(int id) {
        if ((getTemplate()).type == 54)
            return Utlis.replaceAll((DataCenter.gI()).ItemOptionTemplate[this.n[0]].name, Utlis.millisecondsToSeconds(this.n[1]));
        if ((getTemplate()).type == 52) {
            String i = Utlis.replaceAll((DataCenter.gI()).ItemOptionTemplate[this.n[0]].name, this.n[1] + "");
            for (int j = 0; j < (DataCenter.gI()).SkillTemplate.length; j++) {
                if ((DataCenter.gI()).SkillTemplate[j].classId == id && (DataCenter.gI()).SkillTemplate[j].group == getTemplate().group)
                    return i.replaceAll("@", (DataCenter.gI()).SkillTemplate[j].name);
            }
            return null;
        }
        if (getTemplate().id == 98)
            return Utlis.replaceAll((DataCenter.gI()).ItemOptionTemplate[this.n[0]].name, (this.n[1] / 100.0F) + "");
        return Utlis.replaceAll((DataCenter.gI()).ItemOptionTemplate[this.n[0]].name, this.n[1] + "");
    }

    /**
     * Option 340 with a positive value names the item template at that index. Otherwise a value
     * below its maximum gives a range: {x, 5, 20} shows "(5-20)". A value equal to the maximum, or
     * a missing maximum, shows the value alone; a negative value shows the maximum, or "" when
     * that is negative too.
     */
    public final String getFullDescription() {
        if (this.n[0] == 340 && this.n[1] > 0)
            return Caption.qC + " " + (DataCenter.gI()).ItemTemplate[this.n[1]].name;
        if (this.n[1] < 0 || getMax() < 0 || this.n[1] == getMax()) {
            if (this.n[1] >= 0)
                return Utlis.replaceAll((DataCenter.gI()).ItemOptionTemplate[this.n[0]].name, Utlis.numberFormat(this.n[1]));
            if (getMax() >= 0)
                return Utlis.replaceAll((DataCenter.gI()).ItemOptionTemplate[this.n[0]].name, Utlis.numberFormat(getMax()));
            return "";
        }
        return Utlis.replaceAll((DataCenter.gI()).ItemOptionTemplate[this.n[0]].name, "(" + Utlis.numberFormat(this.n[1]) + "-" + Utlis.numberFormat(getMax()) + ")");
    }

    public final String getDescriptionWithMax() {
        return Utlis.replaceAll((DataCenter.gI()).ItemOptionTemplate[this.n[0]].name, this.n[1] + "").replaceAll("@", getMax() + "");
    }

    /**
     * Adds the stored level when present, then one step per 10: with {x, 2, 5, 10} and i = 25, i
     * becomes 35, so the level is 2 + 3 = 5, capped at the maximum of 5.
     */
    public final String getLevelName(int i) {
        if (this.n.length > 3)
            i += this.n[3];
        int level = this.n[1] + i / 10;
        if (level > getMax())
            level = getMax();
        return Utlis.replaceAll((DataCenter.gI()).ItemOptionTemplate[this.n[0]].name, level + "").replaceAll("@", getMax() + "");
    }

    public final int getTemplateId() {
        return this.n[0];
    }

    public final int getValue() {
        return this.n[1];
    }

    public final int setParam(int param) {
        this.n[1] = param;
        return param;
    }

    public final int addValue(int param) {
        return this.n[1] = this.n[1] + param;
    }

    /**
     * Needs at least three entries, or the write throws ArrayIndexOutOfBoundsException.
     */
    public final int setMax(int max) {
        this.n[2] = max;
        return max;
    }

    public final int getMax() {
        if (this.n.length < 3)
            return -1;
        return this.n[2];
    }

    /**
     * Inverse of the constructor: new ItemOption(serialize()) rebuilds the same values.
     */
    public final String serialize() {
        String str = "";
        for (int i = 0; i < this.n.length; i++) {
            str = str + this.n[i];
            if (i < this.n.length - 1)
                str = str + ",";
        }
        return str;
    }

    /**
     * Any exception, whether from a missing fourth entry or from the call on itemNR, gives false.
     */
    public final boolean isRequirementMet(ItemInstance itemNR) {
        try {
            return (this.n[3] >= itemNR.getTierType());
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Maps an id to its counterpart and returns -1 for an unlisted id. getUpgradeId is the exact
     * inverse.
     */
    public static int getBaseId(int itemOption) {
        switch (itemOption) {
            case 406:
                return 199;
            case 407:
                return 200;
            case 408:
                return 201;
            case 409:
                return 202;
            case 410:
                return 203;
            case 411:
                return 204;
            case 412:
                return 205;
            case 413:
                return 206;
            case 826:
                return 344;
            case 827:
                return 345;
        }
        return -1;
    }

    public final int getUpgradeId() {
        switch (this.n[0]) {
            case 199:
                return 406;
            case 200:
                return 407;
            case 201:
                return 408;
            case 202:
                return 409;
            case 203:
                return 410;
            case 204:
                return 411;
            case 205:
                return 412;
            case 206:
                return 413;
            case 344:
                return 826;
            case 345:
                return 827;
        }
        return -1;
    }

    /**
     * Returns 0 when there is no fourth entry.
     */
    public final int getLevelNeed() {
        try {
            return this.n[3];
        } catch (Exception exception) {
            return 0;
        }
    }

    /**
     * Value 0, max -1, level 0. An unmapped argument gives id -1, which getTemplate() cannot index.
     */
    public static ItemOption createOption(int tierType) {
        return new ItemOption((getBaseId(tierType)) + ",0,-1,0");
    }

    public final boolean isSpecialOption() {
        return (this.n[0] == 159 || this.n[0] == 163 || this.n[0] == 164 || this.n[0] == 165);
    }

    public final boolean isEventOption() {
        if (this.n[0] == 361)
            return true;
        return false;
    }
}
