/*
 * Hands out one shared SortableFlag per lowercased name, so "Sword" and "sword" get the same
 * entry.
 */
package unnamed;

import java.util.Hashtable;

public class NameInterner {
    private static Hashtable cache = new Hashtable();

    public static SortableFlag intern(String name) {
        // A null name throws here.
        name = name.toLowerCase();
        if (cache.containsKey(name)) {
            return (SortableFlag)cache.get(name);
        }
        SortableFlag entry = new SortableFlag(name, false);
        cache.put(name, entry);
        return entry;
    }
}
