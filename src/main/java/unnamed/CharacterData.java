/*
 * Holds one character's classification bytes, two flags and its frame id lists.
 */
package unnamed;

public class CharacterData
{
    public byte kind;
    public byte grade;
    public byte tier;
    public byte rank;
    public boolean enabled;
    public boolean visible;
    public short[] frameIds;
    public short[][] frameGroups;
}
