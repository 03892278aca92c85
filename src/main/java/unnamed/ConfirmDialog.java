/*
 * Shows 16 colour swatches in a 4 x 4 grid. COLORS and KEYS are parallel, so a swatch's index
 * picks both its colour and its tag. A single hit region covers the grid, and onPointerPressed
 * turns the tap into a column and row.
 */
package unnamed;

import java.util.Vector;

/**
 * Colour picker popup: a 4 x 4 grid of swatches. A pick stores the colour in
 * WorldScreen.lastItemId and its colour tag in WorldScreen.chatPrefix, then closes the popup.
 */
public class ConfirmDialog extends AbstractWidgetGroup {
	static final int[] COLORS = {-1, -16742145, -16777216, -7812062, -2560, -48128, -3407617, -9942667, -16711681,
			-11184811, -3089954, -65536, -11393019, -10831436, -223233, -3842196};
	static final String[] KEYS = {"c#white", "c#blue", "c#black", "c#green", "c#yellow", "c#orange", "c#pink",
			"c#purple", "c#cyan", "c#grey", "c#silver", "c#red", "c#brown", "c#5ab9b4", "c#fc97ff", "c#55f6c"};
	private static final int CELL = 20;
	private int eventId;

	public ConfirmDialog(int x, int y, int eventId, WidgetContainer parent) {
		this.parent = parent;
		this.eventId = eventId;
		setXY(x, y);
		// Four cells plus a 4-pixel margin on each side gives 88 x 88.
		setSize(CELL * 4 + 8, CELL * 4 + 8);
	}

	@Override
	public void draw(CanvasRenderer g) {
		drawDialogFrameSimple(g, 0, 0, width, height, -11, 55, 56);
		for (int i = 0; i < COLORS.length; i++) {
			g.setOpaqueTint(COLORS[i]);
			// Swatch i sits in column i % 4 and row i / 4, inset one pixel inside its 20-pixel
			// cell. Swatch 6 is in column 2, row 1, drawn from (45, 25).
			g.drawSolidRect(4 + i % 4 * CELL + 1, 4 + i / 4 * CELL + 1, CELL - 2, CELL - 2);
		}
		g.resetTint();
	}

	@Override
	public void update4() {
	}

	@Override
	public Vector buildHitRegions() {
		Vector regions = new Vector();
		regions.addElement(new GuiEvent(eventId, 4, 4, 4 + CELL * 4, 4 + CELL * 4, null, this));
		return regions;
	}

	@Override
	public void onPointerPressed(GuiEvent event, int x, int y) {
		// Example: a tap at (47, 30) gives column 2, row 1, which is swatch 6.
		int column = (x - 4) / CELL;
		int row = (y - 4) / CELL;
		// A position outside the four columns or rows picks nothing and leaves the popup open.
		if (column >= 0 && column < 4 && row >= 0 && row < 4) {
			WorldScreen.lastItemId = COLORS[row * 4 + column];
			WorldScreen.chatPrefix = KEYS[row * 4 + column];
			parent.removeChild(this);
		}
	}
}
