/*
 * Handles each press, drag and release itself and then forwards it to target, so two bars follow
 * the same pointer.
 */
package unnamed;

// Scroll bar that passes its input on to another scroll bar
public class ForwardingBar extends ScrollBar
{
	private ScrollBar target;

	public ForwardingBar(byte mode, int x, int y, int width, int height, int itemSize, int count, ScrollBar target)
	{
		super((byte) 1, x, y, width, height, itemSize, 1);
		this.target = target;
	}

	@Override
	public final void animate()
	{
		super.animate();
	}

	@Override
	public final void onPress(int x, int y)
	{
		super.onPress(x, y);
		this.target.onPress(x, y);
	}

	@Override
	public final void onDrag(int x, int y)
	{
		super.onDrag(x, y);
		this.target.onDrag(x, y);
		// Clears pressIndex after a drag so this bar keeps no entry marked pressed.
		this.pressIndex = -1;
	}

	@Override
	public final void onRelease(int x, int y)
	{
		super.onPress(x, y);
		this.target.onPress(x, y);
		this.pressIndex = -1;
	}
}
