/*
 * Pairs a private name with a public, initially empty list of items.
 */
package unnamed;

import java.util.ArrayList;

public class NamedList {
    public ArrayList items = new ArrayList();
    private String name;

    NamedList(String name) {
        this.name = name;
    }
}
