/*
 * Draws a centered table whose rows come from a short array: column 0 picks the row kind, column 1
 * a text key and column 2 a value. drawRows stacks the rows around the vertical center and has
 * drawRow paint each one with an optional background and highlight. It then adds grid lines unless
 * a flag or compact mode turns them off.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ResultTable
extends Table {
    /**
     * Row kinds held in column 0; LABEL and HEADING draw alike, and any other kind draws only its
     * background.
     */
    private static final int LABEL = 0;
    private static final int HEADING = 1;
    private static final int KEY = 2;
    private static final int KEY_VALUE = 3;
    private static final int KEY_COUNT = 4;

    /**
     * Copies the first six entries of each item, so every item needs at least six.
     */
    public ResultTable(final int titleCode, final short[][] items, final int flags, final int leftCode, final int rightCode) {
        super(titleCode, flags, leftCode, rightCode);
        rowCount = items.length;
        cells = new int[rowCount][6];
        for (int row = 0; row < rowCount; ++row) {
            for (int col = 0; col < 6; ++col) {
                cells[row][col] = items[row][col];
            }
        }
    }

    public final void drawRows(final Graphics graphics, final Font labels, final Font values) {
        // Centers the block: with screen height 320, line height 16 and 5 rows, top is 120.
        final int top = (Table.screenHeight - labels.lineHeight * (cells.length)) / 2;
        int y = top;
        for (int i = 0; i < cells.length; ++i) {
            int index = i;
            if (i < 0) {
                index += cells.length;
            }
            if (index >= cells.length) {
                index -= cells.length;
            }
            // Flag 64 turns the highlight off, flag 8192 draws values in the value font instead of
            // the label font, and flag 4096 drops row backgrounds.
            final boolean highlighted = (flags & 64) == 0 && index == selected;
            drawRow(graphics, index, labels, ((flags & 8192) == 0 ? labels : values), y, highlighted, (flags & 4096) == 0);
            y += labels.lineHeight;
        }
        final int bottom = y;
        // Flag 2048 or compact mode skips the grid; otherwise a line is drawn at each row boundary
        // and down both sides at x 8 and width - 8.
        if (hasFlag(2048) || Table.compact) {
        return;}
        graphics.setColor(16777215);
        for (int ln = top; ln <= bottom; ln += labels.lineHeight) {
            graphics.drawLine(8, ln, Table.screenWidth - 8, ln);
        }
        graphics.drawLine(8, top, 8, bottom);
        graphics.drawLine(Table.screenWidth - 8, top, Table.screenWidth - 8, bottom);
    }

    private final void drawRow(final Graphics graphics, final int row, final Font labels, final Font values, final int y,
            final boolean selected, final boolean background) {
        if (background) {
            if (selected) {
                graphics.setColor(15952175);
            } else {
                graphics.setColor(4227136);
            }
            if (Table.compact) {
                graphics.fillRect(2, y, Table.screenWidth - 3, labels.lineHeight);
            } else {
                graphics.fillRect(9, y, Table.screenWidth - 16, labels.lineHeight);
            }
        }
        // Left margin and right inset are a twelfth of the width, 20 on a 240-wide screen.
        final int indent = Table.screenWidth / 12;
        final int key = cells[row][1];
        final int value = cells[row][2];
        switch (cells[row][0]) {
            case LABEL:
            case HEADING: {
                // A negative key means no label text.
                if (key >= 0) {
                    final String text = GameData.text(key);
                    labels.drawString(graphics, (Table.screenWidth - labels.stringWidth(text)) / 2, y, text);
                }
                break;
            }
            case KEY: {
                if (key >= 0) {
                    labels.drawString(graphics, indent, y, GameData.text(key));
                }
                final String text = String.valueOf(value);
                values.drawString(graphics, Table.screenWidth - indent - values.stringWidth(text), y, text);
                break;
            }
            // Here the value is another text key, looked up and right-aligned, and skipped when
            // negative.
            case KEY_VALUE: {
                if (key >= 0) {
                    labels.drawString(graphics, indent, y, GameData.text(key));
                }
                if (value >= 0) {
                    final String text = GameData.text(value);
                    values.drawString(graphics, Table.screenWidth - indent - values.stringWidth(text), y, text);
                }
                break;
            }
            // Prefixes the number with "X ".
            case KEY_COUNT: {
                if (key >= 0) {
                    labels.drawString(graphics, indent, y, GameData.text(key));
                }
                final String text = "X " + String.valueOf(value);
                values.drawString(graphics, Table.screenWidth - indent - values.stringWidth(text), y, text);
                break;
            }
        }
    }
}
