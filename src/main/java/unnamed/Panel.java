package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One footballer. fieldX/fieldY are in 1/256 tile, heading in 256 units a turn (0 up the
 * screen). Index 0 of a team is its keeper.
 */
public final class Panel extends Sprite {
    /**
     * Formations, asset 6: [tactic][player][0] x percent across from the left touchline,
     * [1] y percent from the team's own goal line (0) to halfway (100).
     */
    public static byte[][][] formations;

    /** Panels made since the last release(); numbers each team's players 0..10. */
    private static int created;

    public int fieldX;
    public int fieldY;
    public int heading;
    /** 5 down, 6 booked: the player stands still while actionTimer runs. */
    public int action;
    public int actionTimer;
    /** The opposing Board; its otherBoard is this player's team. */
    public Board owner;
    public final int index;
    /** Counts the ticks walked, for the walking step. */
    private int step;

    public Panel() {
        index = created++ % 11;
    }

    public static final void release() {
        created = 0;
    }

    public static final void releaseTables() {
        formations = null;
    }

    /**
     * Eight 32-unit sectors, 0 facing up, 2 right, 4 down, 6 left.
     */
    public static final int sectorOf(int angle) {
        return (angle + 16 >> 5) & 7;
    }

    public final void moveTo(int x, int y) {
        fieldX = x;
        fieldY = y;
    }

    public final void setAngle(int angle) {
        heading = angle & 255;
    }

    /**
     * Moves up to speed towards (x, y), facing the way it goes; true once it stands there.
     */
    public final boolean walkTo(int x, int y, int speed) {
        int dx = x - fieldX;
        int dy = y - fieldY;
        if (AssetLoader.distSquared(dx, dy) <= AssetLoader.distSquared(speed, 0)) {
            moveTo(x, y);
            return true;
        }
        setAngle(AssetLoader.angleOf(dx, dy));
        fieldX += speed * AssetLoader.sin(heading) >> 8;
        fieldY += speed * -AssetLoader.cos(heading) >> 8;
        step++;
        return false;
    }

    public final int getY() {
        return fieldY;
    }

    public final void draw(Graphics graphics) {
        ImageLoader images = owner.otherBoard.boardImages;
        if (images == null) {
            return;
        }
        int frame = 32;
        if (action != 5 || actionTimer == 0) {
            frame = (index == 0 ? 16 : 0) + sectorOf(heading) * 2 + (step >> 1 & 1);
        }
        images.draw(graphics, (fieldX >> 8) - Viewport.viewX, (fieldY >> 8) - Viewport.viewY,
                frame);
    }
}
