package unnamed;

public abstract class BaseDialog extends DialogScreen {
}
