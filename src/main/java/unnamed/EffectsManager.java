/*
 * Moves the referee sprite and shows his card. spawn sets the start point, target and heading and
 * resets blink. Each update walks him toward the target or, once he has arrived, counts blink
 * down. draw uses the left board's sprite sheet, and Match reads the static blink to flash its
 * square. readState and writeState keep the same field order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The referee who shows a card: spawn places him, he walks one tile a tick to the target, then
 * shows the card while blink counts down, and leaves when it reaches 0.
 */
public final class EffectsManager extends Sprite {
    /** Ticks left of showing the card; Match draws its square on even values. */
    public static int blink;

    private boolean shown;
    private int x;
    private int y;
    private int targetX;
    private int targetY;
    private int heading;
    /**
     * Counts walking ticks; draw switches walking frame every two ticks. It is not saved.
     */
    private int step;

    public final void clear() {
        shown = false;
        blink = 0;
    }

    public final void spawn(int x, int y, int angle, int targetX, int targetY) {
        this.x = x;
        this.y = y;
        this.targetX = targetX;
        this.targetY = targetY;
        heading = angle;
        shown = true;
        blink = 0;
    }

    public final void update() {
        if (!shown) {
            return;
        }
        // While blink runs he stands still; the tick that takes it to 0 hides him.
        if (blink > 0) {
            if (--blink == 0) {
                shown = false;
            }
            return;
        }
        int dx = targetX - x;
        int dy = targetY - y;
        // Once distSquared of the remaining offset is at most 256 he snaps to the target and shows
        // the card for 30 ticks.
        if (AssetLoader.distSquared(dx, dy) <= 256) {
            x = targetX;
            y = targetY;
            blink = 30;
        } else {
            // The heading is aimed again every tick, so a moved target is still reached.
            heading = AssetLoader.angleOf(dx, dy);
            x += AssetLoader.sin(heading);
            y -= AssetLoader.cos(heading);
            step++;
        }
    }

    public final int getY() {
        return y;
    }

    public final void draw(Graphics graphics) {
        ImageLoader images = Match.leftBoard.spriteImages;
        if (!shown || images == null) {
            return;
        }
        int screenX = (x >> 8) - Viewport.viewX;
        int screenY = (y >> 8) - Viewport.viewY;
        // Frame = sectorOf(heading) * 2 plus the walking frame, two frames per direction.
        images.draw(graphics, screenX, screenY, Panel.sectorOf(heading) * 2 + (step >> 1 & 1));
        if (blink > 0 && (blink & 1) == 0) {
            // The card is drawn 14 pixels above him, frame 40 when indicatorMode is 2 and 41
            // otherwise.
            images.draw(graphics, screenX, screenY - 14, Match.indicatorMode == 2 ? 40 : 41);
        }
    }

    public final void readState() {
        shown = DataStore.readBoolean();
        x = DataStore.readInt();
        y = DataStore.readInt();
        targetX = DataStore.readInt();
        targetY = DataStore.readInt();
        heading = DataStore.readInt();
        blink = DataStore.readInt();
    }

    public final void writeState() {
        DataStore.writeBoolean(shown);
        DataStore.writeInt(x);
        DataStore.writeInt(y);
        DataStore.writeInt(targetX);
        DataStore.writeInt(targetY);
        DataStore.writeInt(heading);
        DataStore.writeInt(blink);
    }
}
