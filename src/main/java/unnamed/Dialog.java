/*
 * Holds a page of text from bytes and splits it, on the first draw, into lines that fit the table
 * width in the labels font. Lines are drawn from index top down to the soft key bar. handleKey
 * moves top by one within the line list, then passes the key on to Table, so Table's own keys
 * still work.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A page of text, word-wrapped to the table width when first drawn. UP and DOWN scroll it by a
 * line.
 */
public final class Dialog extends Table {
    private final String text;
    private Vector lines;
    private int top;

    public Dialog(final int titleCode, final byte[] text, final int flags, final int leftCode,
            final int rightCode) {
        super(titleCode, flags, leftCode, rightCode);
        // The bytes are decoded with the platform's default character set; null gives an empty
        // page.
        this.text = text == null ? "" : new String(text);
    }

    public final int handleKey(final int key) {
        if (key == Canvas.UP && top > 0) {
            --top;
        } else if (key == Canvas.DOWN && lines != null && top < lines.size() - 1) {
            ++top;
        }
        return super.handleKey(key);
    }

    public final void drawRows(final Graphics graphics, final Font labels, final Font values) {
        if (lines == null) {
            // Wrapping happens once, so a later change of font or width does not rewrap the page.
            lines = wrap(labels, width - 8);
        }
        // Lines are drawn between the title bar and the soft key bar.
        final int bar = labels.lineHeight + 2;
        // Each line is drawn only if its bottom stays above the soft key bar; lines past that are
        // skipped, not clipped.
        for (int i = top, y = bar + 2; i < lines.size() && y + labels.lineHeight < screenHeight - bar; ++i) {
            labels.drawString(graphics, 4, y, (String) lines.elementAt(i));
            y += labels.lineHeight;
        }
    }

    /**
     * Each '\n' ends a line, and lines break at spaces. A single word wider than maxWidth is kept
     * whole on its own line, because a break needs a non-empty line. A text ending in '\n' adds no
     * empty last line.
     */
    private final Vector wrap(final Font font, final int maxWidth) {
        final Vector result = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = "";
            int word = start;
            while (word < end) {
                int next = text.indexOf(' ', word);
                if (next < 0 || next > end) {
                    next = end;
                }
                final String candidate = line.length() == 0 ? text.substring(word, next)
                        : line + " " + text.substring(word, next);
                if (line.length() > 0 && font.stringWidth(candidate) > maxWidth) {
                    result.addElement(line);
                    line = text.substring(word, next);
                } else {
                    line = candidate;
                }
                word = next + 1;
            }
            result.addElement(line);
            start = end + 1;
        }
        return result;
    }
}
