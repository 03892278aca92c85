package unnamed;

/**
 * Base for a root screen that draws without the notice, toast and chat-log overlays.
 */
public abstract class ExcludedScreen extends AbstractMenuScreen {
}
