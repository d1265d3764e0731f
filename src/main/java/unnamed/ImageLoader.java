package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image sheet and its frame table: six shorts per frame, the frame's x, y, width and height
 * in the sheet, then the anchor inside the frame that is drawn at the given point.
 */
public final class ImageLoader {
    private Image image;
    private short[] frames;

    public static final Image fromBytes(final byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return Image.createImage(bytes, 0, bytes.length);
        } catch (final Exception e) {
            return null;
        }
    }

    public final void setImage(final Image image, final short[] frames) {
        this.image = image;
        this.frames = frames;
    }

    public final void loadData(final byte[] png, final short[] frames) {
        setImage(fromBytes(png), frames);
    }

    public final void draw(final Graphics graphics, final int x, final int y, final int frame) {
        final int f = frame * 6;
        graphics.drawRegion(image, frames[f], frames[f + 1], frames[f + 2], frames[f + 3], 0,
                x - frames[f + 4], y - frames[f + 5], Graphics.TOP | Graphics.LEFT);
    }
}
