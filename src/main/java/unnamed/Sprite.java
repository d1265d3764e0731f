/*
 * Drawable base type; each instance takes the shared counter as zOrder before the constructor
 * raises it by 256.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
    private static int instanceCount;

    private int zOrder = instanceCount;

    public Sprite() {
        instanceCount += 256;
    }

    public abstract int getY();

    public abstract void draw(Graphics graphics);
}
