/*
 * Polygon that adds only a public enabled flag, false until assigned.
 */
package unnamed;

public class FlagHolder extends Polygon {
    public boolean enabled;
}
