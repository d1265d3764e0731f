package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One goal, drawn in two parts so players can stand inside it: side 0 is the top goal, side 1
 * the bottom one. (x, y) is the middle of its goal line in tiles.
 */
public final class Goal {
    private static ImageLoader images;

    private final int x;
    private final int y;
    private final int side;

    public Goal(int x, int y, int side) {
        this.x = x;
        this.y = y;
        this.side = side;
    }

    public final void drawBack(Graphics graphics) {
        draw(graphics, side * 2);
    }

    public final void drawFront(Graphics graphics) {
        draw(graphics, side * 2 + 1);
    }

    private final void draw(Graphics graphics, int frame) {
        if (images != null) {
            images.draw(graphics, x - Viewport.viewX, y - Viewport.viewY, frame);
        }
    }

    public static final void setImages(ImageLoader loader) {
        images = loader;
    }
}
