/*
 * Keeps a stack of open screens for a full-screen root container and routes dialog commands
 * through it. The constructor sizes the root to the display and pushes it as the first, mode-0
 * entry. Each show method builds a dialog with this as its callback, sets up its buttons and
 * pushes it. pushScreen and the removal methods call updateCurrentScreen, so currentScreen follows
 * the last stack entry. onEvent turns negative command codes into stack removals and passes every
 * other code to onCommand, which subclasses supply.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.mFont;

import java.util.Vector;

public abstract class AbstractMenuScreen extends WidgetContainer implements DialogCallback
{
    public static Vector allScreens = new Vector<>();
    /**
     * Open screens in push order, the root first; pushScreen refuses duplicates.
     */
    public Vector screenStack = new Vector<>();
    public WidgetContainer currentScreen;

    public abstract void onOpen();

    public abstract void onClose();

    public AbstractMenuScreen()
    {
        // Mode 0 makes the root a free-stacking entry, so clearAllScreens and the level removals
        // leave it on the stack while its mode stays 0.
        this.mode = 0;
        this.setXY(0, 0);
        this.setSize(DataCenter.gI().widthScreen, DataCenter.gI().heightScreen);
        // Pushing itself makes the root the first entry and the current screen until a dialog is
        // pushed.
        this.pushScreen(this);
    }

    public final WidgetContainer getCurrentScreen()
    {
        return this.currentScreen;
    }

    public final void pushScreen(WidgetContainer screen)
    {
        // Every child Button is disabled and its pressed index reset before a new screen shows, so
        // a press in progress does not carry over; the keys held here are let go, as their release
        // goes to the new screen.
        this.offset.consume();
        for (int i = 0; i < this.children.size(); i++)
        {
            if (this.children.get(i) instanceof Button)
            {
            	Button button = (Button) this.children.get(i);
                BaseScreen base = button;
                button.pressed = false;
                if (base.hitMap != null)
                {
                    base.hitMap.activeIndex = -1;
                }
                if (this.children.get(i) instanceof PageFrame)
                {
                    ((PageFrame) this.children.get(i)).reset();
                }
            }
        }
        // A screen already on the stack is not pushed again and keeps its old position, so
        // currentScreen does not change.
        if (!screenStack.contains(screen))
        {
            // A nonzero mode works as a level: a new screen replaces older entries of the same
            // level, while mode-0 screens stack freely. The screens under it stay, so a box or a
            // window opened from a window goes back to it when it closes.
            if (screen.mode != 0)
            {
                this.removeScreensByLevel(screen.mode);
            }
            screenStack.addElement(screen);
            updateCurrentScreen();
        }
    }

    /**
     * Removes one given screen wherever it sits. This method has no catch, so an exception from
     * lastElement on an emptied stack reaches the caller; onEvent's catch covers the -7 path.
     */
    private void removeScreen(WidgetContainer screen)
    {
        screenStack.removeElement(screen);
        updateCurrentScreen();
    }

	public final void showConfirmDialog(ImageData icon)
    {
        MessageDialog2 dialog;
        (dialog = new MessageDialog2(Caption.inputDialogTitle, this, 0)).icon = icon;
        // Drops the last child the MessageDialog2 constructor added before its own left and right
        // buttons are created.
        dialog.children.removeElementAt(dialog.children.size() - 1);
        dialog.createLeftButton(Caption.okLabel, 10004);
        dialog.createRightButton(Caption.captchaCancelLabel, 10005);
        TextField input = dialog.createNumberPicker(74, "");
	    input.inputType = 4;
        this.pushScreen(dialog);
    }
    
	public final void showInputDialog(String captionName, ImageData icon, byte dialogType)
    {
        CaptionDialog dialog = new CaptionDialog(Caption.inputDialogTitle, this, 0);
        // dialog1, messageDialog and dialog2 are all the same object; the extra variables only
        // change the static type used for each access.
        CaptionDialog dialog1 = dialog;
        MessageDialog2 messageDialog = dialog;
        CaptionDialog dialog2 = dialog;
        messageDialog.icon = icon;
        dialog2.captionName = captionName;
        dialog2.dialogType = dialogType;
        // All children are cleared, so the dialog ends with just the centre button and the number
        // picker created below.
        dialog2.children.clear();
        dialog.createCenterButton(Caption.okLabel, 190);
        // The picker sits at half the dialog width minus 25; for a 200-wide dialog that is x 75.
        dialog2.textInput = dialog.createNumberPicker(dialog.width / 2 - 25, "");
	    dialog2.textInput.inputType = 4;
	    this.pushScreen(dialog1);
    }

    /**
     * Two-button prompt: accept carries the caller's commandId, while decline always carries
     * 10003.
     */
    public final void showMessage(String message, int commandId, BaseScreen childHandler)
    {
        MessageDialog2 dialog;
        (dialog = new MessageDialog2(message, this, 0)).childHandler = childHandler;
        dialog.children.removeElementAt(dialog.children.size() - 1);
        dialog.createLeftButton(Caption.acceptLabel, commandId);
        dialog.createRightButton(Caption.declineLabel, 10003);
        this.pushScreen(dialog);
    }

    /**
     * Unlike showMessage, every child is cleared first and both button commands come from the
     * caller.
     */
    public final void showMessageWithButtons(String message, int leftCommand, int rightCommand, BaseScreen childHandler)
    {
        MessageDialog2 dialog;
        (dialog = new MessageDialog2(message, this, 0)).childHandler = childHandler;
        dialog.children.clear();
        dialog.createLeftButton(Caption.acceptLabel, leftCommand);
        dialog.createRightButton(Caption.declineLabel, rightCommand);
        this.pushScreen(dialog);
    }

    public final void showTitledMessage(String message, String title, int leftCommand, int rightCommand, BaseScreen childHandler)
    {
        MessageDialog2 dialog;
        (dialog = new MessageDialog2(message, this, 0)).title = title;
        dialog.childHandler = childHandler;
        dialog.children.removeElementAt(dialog.children.size() - 1);
        dialog.createLeftButton(Caption.acceptLabel, leftCommand);
        dialog.createRightButton(Caption.declineLabel, rightCommand);
        this.pushScreen(dialog);
    }

    /**
     * Pushes the dialog as its constructor builds it and returns it, so the caller changes it
     * after it is already on the stack.
     */
    public final MessageDialog2 createDialog(String message)
    {
        MessageDialog2 dialog = new MessageDialog2(message, this, 0);
        this.pushScreen(dialog);
        return dialog;
    }

    /**
     * The dialog is built with 3 where the other show methods pass 0; it keeps durationSeconds and
     * gets one close button sending 10010.
     */
    public final void showNotice(String message, int durationSeconds)
    {
        MessageDialog2 dialog;
        (dialog = new MessageDialog2(message, this, 3)).durationSeconds = durationSeconds;
        dialog.children.clear();
        dialog.createCenterButton(Caption.closeLabel, 10010);
        this.pushScreen(dialog);
    }

    /**
     * Removes levels 5 down to 1; mode-0 screens, including the root, stay.
     */
    public final void clearAllScreens()
    {
        this.removeScreensByLevel(5);
        this.removeScreensByLevel(4);
        this.removeScreensByLevel(3);
        this.removeScreensByLevel(2);
        this.removeScreensByLevel(1);
    }

    public final void removeScreensByLevel(int level)
    {
        // Any exception, such as lastElement on an emptied stack, is dropped here and
        // currentScreen keeps its previous value.
        try
        {
            // Walks from the top down so a removal does not shift indexes still to be checked.
            // Example: [root(0), A(2), B(1), C(2)] with level 2 leaves [root, B].
            for (int i = screenStack.size() - 1; i >= 0; i--)
            {
                if (((WidgetContainer) this.screenStack.elementAt(i)).mode == level)
                {
                    this.screenStack.removeElementAt(i);
                }
            }
            this.updateCurrentScreen();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * The stack keeps the order the screens were pushed in, the root first; the last is shown on
     * top and takes the input.
     */
    public final void updateCurrentScreen()
    {
        this.currentScreen = (WidgetContainer) this.screenStack.lastElement();
    }

    @Override
    public final void onEvent(int command, Object data, BaseScreen source)
    {
        // Exceptions from any branch, including a failed cast of data, are swallowed here.
        try
        {
            switch (command)
            {
            case -11:
                this.focusNext();
                return;
            // -8 expects data to be a MenuData and opens it as an option menu.
            case -8:
            {
                MenuData menu = (MenuData) data;
                this.pushScreen(new OptionMenuDialog(menu, this, (byte) 0, true));
                return;
            }
            // -7 expects data to be the exact screen to remove.
            case -7:
                this.removeScreen((WidgetContainer) data);
                return;
            // -6 to -2 close levels 1 to 5 in that order, and -1 closes all five.
            case -6:
                this.removeScreensByLevel(1);
                return;
            case -5:
                this.removeScreensByLevel(2);
                return;
            case -4:
                this.removeScreensByLevel(3);
                return;
            case -3:
                this.removeScreensByLevel(4);
                return;
            case -2:
                this.removeScreensByLevel(5);
                return;
            case -1:
                this.clearAllScreens();
                return;
            default:
                this.onCommand(command, data, source);
                return;
            }
        }
        catch (Exception e) { }
    }

    @Override
    public final void onKeyAction(int key)
    {
        // Key actions go straight to onAction without consulting the current screen.
        this.onAction(key);
    }
    
	@Override
	public Vector buildHitRegions()
	{
		return null;
	}
	
	public final void showSmallToast(String text)
	{
		// Before the notice is added, a LoadingScreen on top of the stack is taken off.
		this.removeLoadingScreen();
		NoticeBar.getInstance().addNotice(text, mFont.fontSmall);
	}
	
	public final void showLargeToast(String text, int duration)
	{
		this.removeLoadingScreen();
		MessageDialog7.getInstance().addMessage(text, mFont.fontLarge, duration);
	}
	
	/**
	 * Static, so it needs no instance and, unlike the other two toasts, leaves any loading screen
	 * in place.
	 */
	public static void showStaticToast(String text)
	{
		ChatLog2.getInstance().addMessage(text, mFont.fontLarge);
	}
	
	public final void removeLoadingScreen()
	{
		WidgetContainer current;
		// Only a LoadingScreen that is the current top is removed; one lower in the stack stays.
		if ((current = this.currentScreen) instanceof LoadingScreen)
		{
			this.removeScreen(current);
		}
	}
	
	public final void showLoadingScreen()
	{
		this.pushScreen(new LoadingScreen(this));
	}
}
