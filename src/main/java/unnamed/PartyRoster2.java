/*
 * Holds a party read from a packet: a locked flag, the member count as sent, and one ItemInfo per
 * member, leader first. The query methods check the leader against the local character's name and
 * look members up by name. Emptiness is tested on the list and fullness on the count.
 */
package unnamed;

import dnd.Char;

import java.util.Vector;

public class PartyRoster2 {
    public Vector members = new Vector();

    public boolean locked;
    public int memberCount;

    /**
     * A party: bool locked, byte n, then n members, each string name, short level, byte class,
     * byte icon (indexes of DataNameChar and DataIconChar); the leader first. No members, no
     * party.
     */
    public static PartyRoster2 read(Packet msg) {
        PartyRoster2 party = new PartyRoster2();
        party.locked = msg.readBool();
        // The count is kept as sent, and isFull tests it rather than members.size(). A zero or
        // negative byte adds no members.
        party.memberCount = msg.readByte();
        for (int i = 0; i < party.memberCount; i++) {
            ItemInfo member = new ItemInfo();
            member.name = msg.readString();
            // The level goes into the attack field and the class into type.
            member.attack = msg.readShort();
            member.type = msg.readByte();
            member.iconId = msg.readByte();
            party.members.addElement(member);
        }
        return party;
    }

    public final boolean isLeader() {
        // Only the first member's name is compared, using case-sensitive equals.
        if (members.size() > 0 && ((ItemInfo) members.firstElement()).name.equals(Char.gI().name)) {
            return true;
        }
        return false;
    }

    /**
     * hasMember and containsName give the same answer for every list, including an empty one.
     */
    public final boolean hasMember(String name) {
        if (this.members.size() > 0) {
            for (int i = 0; i < this.members.size(); ++i) {
                if (((ItemInfo) this.members.elementAt(i)).name.equals(name)) {
                    return true;
                }
            }

        }
        return false;
    }

    public final boolean containsName(String name) {
        for (int i = 0; i < this.members.size(); ++i) {
            if (((ItemInfo) this.members.elementAt(i)).name.equals(name)) {
                return true;
            }
        }

        return false;
    }

    public final boolean isEmpty() {
        if (members.size() == 0) {
            return true;
        }
        return false;
    }

    public final boolean isFull() {
        // For example, a count of 6 or more counts as full.
        if (memberCount >= 6) {
            return true;
        }
        return false;
    }
}
