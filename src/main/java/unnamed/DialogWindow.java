package unnamed;

public abstract class DialogWindow extends Panel2 {
	public DialogWindow() {
		mode = 1;
	}
}
