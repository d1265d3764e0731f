/*
 * Builds a bitmap font from packed glyph data: load turns all glyphs into one white strip image
 * and a matching black strip for the shadow. Each glyph's x offset and width in the strip are
 * recorded. stringWidth and drawString walk a string with the same advance rule, so measured and
 * drawn widths agree. The shadow and bold flags are read on each drawString call, so callers can
 * switch them between calls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font from asset 269: glyph height, first character, glyph count, then per glyph its
 * width and one byte per pixel row (bit 7 leftmost). The glyphs are kept as a white strip and a
 * dark strip for the shadow.
 */
public final class Font {
    public int lineHeight;
    public boolean bold;
    public boolean shadow = true;
    private int first;
    private int[] offsets;
    private int[] widths;
    private Image white;
    private Image dark;

    public final void load(final byte[] data) {
        if (data == null) {
            return;
        }
        final int height = data[0];
        first = data[1] & 255;
        final int count = data[2] & 255;
        offsets = new int[count];
        widths = new int[count];
        int stripWidth = 0;
        // A glyph record is one width byte and then height row bytes, so p moves on by 1 + height
        // each time.
        for (int i = 0, p = 3; i < count; ++i, p += 1 + height) {
            offsets[i] = stripWidth;
            widths[i] = data[p];
            stripWidth += widths[i];
        }
        final int[] pixels = new int[stripWidth * height];
        for (int i = 0, p = 3; i < count; ++i, p += 1 + height) {
            for (int row = 0; row < height; ++row) {
                for (int col = 0; col < widths[i]; ++col) {
                    // Shifting left by col brings pixel col to bit 7; a row byte 0xA0 with width 3
                    // sets columns 0 and 2.
                    if ((data[p + 1 + row] << col & 128) != 0) {
                        pixels[row * stripWidth + offsets[i] + col] = 0xffffffff;
                    }
                }
            }
        }
        white = Image.createRGBImage(pixels, stripWidth, height, true);
        for (int i = 0; i < pixels.length; ++i) {
            // Keeping only alpha turns each set pixel opaque black and leaves unset pixels
            // transparent.
            pixels[i] &= 0xff000000;
        }
        dark = Image.createRGBImage(pixels, stripWidth, height, true);
        // Four pixels of spacing are added to each line: two above the glyph and up to two below
        // for the shadow.
        lineHeight = height + 4;
    }

    public final int stringWidth(final String text) {
        int width = 0;
        for (int i = 0; i < text.length(); ++i) {
            width += advance(text.charAt(i));
        }
        return width;
    }

    public final void drawString(final Graphics graphics, int x, final int y, final String text) {
        for (int i = 0; i < text.length(); ++i) {
            final int glyph = text.charAt(i) - first;
            // Characters outside the glyph range or with width 0 are not drawn, but they still
            // advance x.
            if (glyph >= 0 && glyph < widths.length && widths[glyph] > 0) {
                if (shadow) {
                    drawGlyph(graphics, dark, glyph, x + 1, y + 3);
                }
                drawGlyph(graphics, white, glyph, x, y + 2);
                if (bold) {
                    // Bold draws the white glyph a second time one pixel to the right, which is
                    // why advance adds 2.
                    drawGlyph(graphics, white, glyph, x + 1, y + 2);
                }
            }
            x += advance(text.charAt(i));
        }
    }

    private final int advance(final char c) {
        final int glyph = c - first;
        // Characters outside the range count as 3 pixels wide, so measuring matches drawing.
        final int width = glyph >= 0 && glyph < widths.length ? widths[glyph] : 3;
        return width + (bold ? 2 : 1);
    }

    private final void drawGlyph(final Graphics graphics, final Image strip, final int glyph,
            final int x, final int y) {
        graphics.drawRegion(strip, offsets[glyph], 0, widths[glyph], strip.getHeight(), 0, x, y,
                Graphics.TOP | Graphics.LEFT);
    }
}
