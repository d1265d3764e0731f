/*
 * A table with no rows: it passes zeros to the base constructor whatever its arguments, draws
 * nothing and reports row height 999.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EmptyTable
extends Table {
    public EmptyTable(final int flags, final int selected, final int y, final boolean wrapAround) {
        super(0, 0, 0, 0);
    }

    public final void drawRows(final Graphics graphics, final Font labels, final Font values) {
    }

    public final int getRowHeight(final int height) {
        return 999;
    }
}
