/*
 * Holds a single name string and nothing else.
 */
package unnamed;

/**
 * One name in DataCenter's DataNameChar (character classes) and DataNameClass (elements) tables.
 */
public class NameEntry {
    public String name;
}
