package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A screen of rows. Each row of cells is {type, label id, value, min, max, step}; handleKey moves
 * the selection and steps values, and returns -1 (nothing to do), 998 (left soft key), 999 or the
 * value of a LABEL row.
 */
public abstract class Table {
    public static final int KEY_MENU = -7;
    public static final int KEY_BACK = -6;
    public static int screenWidth;
    public static int screenHeight;
    /** Narrow screens draw rows without the side margins and grid. */
    public static boolean compact;
    public int[][] cells;
    public int rowCount;
    public int selected;
    public int flags;
    public int titleCode;
    public int leftCode;
    public int rightCode;
    public int width;

    public Table(final int titleCode, final int flags, final int leftCode, final int rightCode) {
        this.titleCode = titleCode;
        this.flags = flags;
        this.leftCode = leftCode;
        this.rightCode = rightCode;
    }

    public final boolean hasFlag(final int flag) {
        return (flags & flag) != 0;
    }

    /**
     * Sets the area the tables lay out in.
     */
    public static final void setClip(final int x, final int y, final int w, final int h) {
        screenWidth = w;
        screenHeight = h;
        compact = w < 128;
    }

    public abstract void drawRows(Graphics graphics, Font labels, Font values);

    public void paint(final Graphics graphics, final Font labels, final Font values) {
        width = screenWidth;
        drawRows(graphics, labels, values);
    }

    public int handleKey(final int key) {
        if (key == Keys.softLeftKey) {
            return leftCode >= 0 ? 998 : -1;
        }
        if (key == Canvas.FIRE || key == Keys.softRightKey) {
            if (rightCode < 0) {
                return -1;
            }
            return rowCount > 0 && cells[selected][0] == 0 ? cells[selected][2] : 999;
        }
        if (rowCount == 0) {
            return -1;
        }
        if (key == Canvas.UP || key == Canvas.DOWN) {
            // Headings are skipped; a table of headings only keeps its selection.
            final int step = key == Canvas.UP ? rowCount - 1 : 1;
            int row = selected;
            do {
                row = (row + step) % rowCount;
            } while (cells[row][0] == 1 && row != selected);
            selected = row;
        } else if ((key == Canvas.LEFT || key == Canvas.RIGHT) && cells[selected][0] >= 2
                && cells[selected][0] <= 4) {
            final int[] row = cells[selected];
            int value = row[2] + (key == Canvas.LEFT ? -row[5] : row[5]);
            if (value > row[4]) {
                value = row[3];
            } else if (value < row[3]) {
                value = row[4];
            }
            row[2] = value;
        }
        return -1;
    }
}
