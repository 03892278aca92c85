/*
 * Swing panel that turns off optimized drawing, so Swing paints its children as possibly
 * overlapping.
 */
package unnamed;

import javax.swing.JPanel;

class CanvasPanel extends JPanel {

    private TextInputDialog3 owner;

    CanvasPanel(TextInputDialog3 owner) {
        this.owner = owner;
    }

    @Override
    public boolean isOptimizedDrawingEnabled() {
        return false;
    }
}
