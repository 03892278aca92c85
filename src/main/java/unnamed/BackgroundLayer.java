/*
 * An empty class: no fields or methods are declared.
 */
package unnamed;

public class BackgroundLayer {
}
