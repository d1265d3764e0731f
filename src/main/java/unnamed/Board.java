package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * One team of 11 Panels; sprites[0] is the keeper. Side 0 (the user's) defends the bottom goal
 * line (y 279) and attacks up, side 1 defends the top one (y 23) and attacks down.
 * While the ball is dead (Match.levelRunning false) the players walk to their places and, once
 * Match.boardActive is off, the side to kick aims and kicks; in play they chase, dribble, pass,
 * shoot and tackle.
 */
public final class Board {
    /**
     * The direction of the user's last arrow press (-1, 0 or 1 on each axis; -123456: none since
     * the set piece) and the player it steers.
     */
    public static int arrowX = -123456;
    public static int arrowY = -123456;
    public static int arrowPlayer = -1;
    /** The team-mate the ball in flight was passed to (of side Match.focusSide), -1 none. */
    public static int focusIndex = -1;
    /** Set by Ball.jumpTo when a kick is taken; the board to kick marks itself done. */
    public static boolean kickTaken;

    public Board otherBoard;
    public Panel[] sprites = new Panel[11];
    /** The heading this board attacks along. */
    public int attackHeading;
    /** The set-piece players the match asks for, -1 = the nearest to the ball. */
    public int[] frames = new int[4];
    /** After setAnchor(n): the n players who take part; slots[0] takes the kick. */
    public int[] slots = new int[4];
    /** The team-mate this board last passed to, -1 none. */
    public int targetIndex = -1;
    /** The ball holder, else the player the user steers or the one who chases. */
    public int controlledIndex = -1;
    /** Ticks the holder has kept the ball. */
    public int holdTicks;
    /** Ticks before this board may tackle again. */
    public int tackleCooldown;
    /** The player the camera follows while the ball is dead, when enabled. */
    public int selected = -1;
    public boolean enabled;
    /** The set piece's kick is taken. */
    public boolean done;
    /** The set-piece players stand in their places. */
    public boolean arrived;
    public ImageLoader boardImages;
    public ImageLoader spriteImages;

    /** This board's side. */
    public final int side;
    private final boolean human;
    /** The computer team's speed bonus from the league level, 0 for the user. */
    private final int level;
    private int tactic;
    private int holder = -1;
    private int anchors;
    /** The place worked out by the helpers, 1/256 tile. */
    private int tx;
    private int ty;

    public Board(int side, boolean computer, boolean human, int tactic) {
        this.side = side;
        this.human = human;
        attackHeading = side == 0 ? 0 : 128;
        level = computer ? ((GameData.mode == 2 ? GameData.leagueLevel : 2) - 2) * 24 : 0;
        for (int i = 0; i < 11; i++) {
            sprites[i] = new Panel();
        }
        setBoardId(tactic);
    }

    public final void setBoardId(int tactic) {
        this.tactic = tactic;
    }

    public final void reset() {
        anchors = 0;
        arrived = false;
        done = false;
        enabled = false;
        selected = -1;
        targetIndex = -1;
        focusIndex = -1;
    }

    public final void setAnchor(int n) {
        anchors = n;
        for (int k = 0; k < n; k++) {
            int i = frames[k];
            slots[k] = i < 0 || !onPitch(i) ? nearest(Ball.posX, Ball.posY) : i;
        }
    }

    /**
     * Gives the ball to player index (-1 nobody); atFeet also puts it at his feet.
     */
    public final void placeBall(int index, boolean atFeet) {
        holder = index;
        holdTicks = 0;
        if (index >= 0) {
            controlledIndex = index;
            if (atFeet) {
                otherBoard.tackleCooldown = 8;
                Panel p = sprites[index];
                Match.ball.launchAt(side, p.fieldX, p.fieldY, p.heading, index, 0);
            }
        }
    }

    public final void handleKey(int key) {
        if (!human) {
            return;
        }
        if (!Match.levelRunning) {
            // The user's set piece: LEFT/RIGHT turn the aim, FIRE kicks.
            if (side == Match.activeSide && holder >= 0 && Match.isIdle()) {
                if (key == Canvas.LEFT || key == Canvas.RIGHT) {
                    Match.heading = Match.heading + (key == Canvas.LEFT ? -8 : 8) & 255;
                } else if (key == Canvas.FIRE) {
                    kick();
                }
            }
            return;
        }
        if (key == Canvas.FIRE) {
            if (holder >= 0) {
                play(true);
            } else {
                controlledIndex = nearest(Ball.posX, Ball.posY);
                arrowPlayer = -1;
            }
        } else if (key == Canvas.UP || key == Canvas.DOWN || key == Canvas.LEFT
                || key == Canvas.RIGHT) {
            arrowX = key == Canvas.LEFT ? -1 : key == Canvas.RIGHT ? 1 : 0;
            arrowY = key == Canvas.UP ? -1 : key == Canvas.DOWN ? 1 : 0;
            arrowPlayer = controlledIndex;
        }
    }

    public final void tickFrames() {
        for (int i = 0; i < 11; i++) {
            Panel p = sprites[i];
            if (p.actionTimer > 0 && --p.actionTimer == 0) {
                p.action = 0;
            }
        }
        if (tackleCooldown > 0) {
            tackleCooldown--;
        }
    }

    /**
     * Decides, after the ball has moved: the computer's set-piece aim and kick, and in play who
     * holds the ball, tackles, and the computer holder's pass or shot.
     */
    public final void tickFlags() {
        boolean kicking = side == Match.activeSide;
        if (kickTaken && kicking) {
            kickTaken = false;
            done = true;
        }
        if (!Match.levelRunning) {
            selected = kicking ? holder : -1;
            enabled = !arrived;
            if (kicking && !human && !Match.boardActive && holder >= 0 && Match.isIdle()) {
                int step = (Match.turnRate + (Match.turnRate < 0 ? -255 : 255)) / 256;
                int diff = Match.targetAngle - Match.heading & 255;
                if (diff > 128) {
                    diff = 256 - diff;
                }
                if (Match.turnLocked || diff <= Math.abs(step)) {
                    Match.heading = Match.targetAngle;
                    kick();
                } else {
                    Match.heading = Match.heading + step & 255;
                }
            }
            return;
        }
        anchors = 0;
        if (holder >= 0) {
            holdTicks++;
            if (!human && holdTicks > 5) {
                Panel p = sprites[holder];
                if (holdTicks > 25 || nearGoal(p) || pressed(p)) {
                    play(holdTicks > 60);
                }
            }
            return;
        }
        Board them = otherBoard;
        if (human) {
            controlledIndex = chaser();
        }
        for (int i = 0; i < 11; i++) {
            Panel p = sprites[i];
            int reach = i == 0 ? 64 + GameData.playerKeeper[side][0] * 4 : 80;
            if (!onPitch(i) || p.actionTimer > 0 || AssetLoader.distSquared(Ball.posX - p.fieldX,
                    Ball.posY - p.fieldY) > reach * reach) {
                continue;
            }
            if (them.holder >= 0) {
                if (tackleCooldown == 0) {
                    tackle(i);
                    return;
                }
            } else if (Match.cooldown == 0) {
                if (i == 0 && Viewport.zoneOf(p.fieldX, p.fieldY) == 1 - side) {
                    if (!Ball.isHigh() && Ball.speed < 1280) {
                        Match.startThrowIn(side, p.fieldX, p.fieldY);
                    } else {
                        // Too high or too fast to hold: pushed away from the goal
                        Match.ball.restart(side, AssetLoader.angleOf(Ball.posX - 28672,
                                Ball.posY - goalY(true)) - 32 + AssetLoader.randomInt(64), 0);
                        Match.cooldown = 4;
                    }
                    return;
                }
                if (Ball.height < 1024) {
                    placeBall(i, true);
                    focusIndex = -1;
                    return;
                }
            }
        }
    }

    /**
     * Moves the players: to their set-piece places while the ball is dead (adding those who
     * stand to Match.ticksSinceUpdate, which lets the match start the aim once more than 20 of
     * the 22 stand), else the holder dribbles, one player chases, the keeper guards the goal
     * and the rest hold formation places shifted with the ball.
     */
    public final void tickSprites() {
        boolean play = Match.levelRunning;
        int bx = play ? Ball.posX : Match.posX;
        int by = play ? Ball.posY : Match.posY;
        int chaser = -1;
        if (play && holder < 0) {
            chaser = human ? controlledIndex : chaser();
        }
        int standing = 0;
        boolean all = true;
        for (int i = 0; i < 11; i++) {
            Panel p = sprites[i];
            int speed = 224 + level + 16 * (i == 0 ? GameData.playerKeeper[side][0] + 3
                    : GameData.playerAttribute0[side][i]);
            boolean steered = i == holder && steering(i);
            int slot = -1;
            for (int k = 0; k < anchors; k++) {
                if (slots[k] == i) {
                    slot = k;
                }
            }
            if (p.actionTimer > 0) {
                standing++;
                continue;
            }
            if (!onPitch(i)) {
                tx = 4 << 8;
                ty = p.fieldY;
            } else if (play && steered) {
                tx = p.fieldX + arrowX * 4096;
                ty = p.fieldY + arrowY * 4096;
            } else if (play && i == holder) {
                // Towards the edge of the box
                tx = 28672;
                ty = goalY(false) + (side == 0 ? 10240 : -10240);
            } else if (play && i == chaser) {
                tx = Ball.pathX[2];
                ty = Ball.pathY[2];
            } else if (!play && i == holder) {
                // Behind the ball, along the aim
                tx = Match.posX - 3 * AssetLoader.sin(Match.heading);
                ty = Match.posY + 3 * AssetLoader.cos(Match.heading);
            } else if (slot >= 0 && kickingBoard()) {
                tx = clamp(Match.targetX + (slot * 2 - 3) * 2048, 12 << 8, 212 << 8);
                ty = Match.targetY;
            } else if (slot >= 0) {
                // The wall, 22 tiles from the ball towards the goal
                int a = AssetLoader.angleOf(28672 - bx, goalY(true) - by);
                tx = bx + 22 * AssetLoader.sin(a) + (slot - 1) * 3 * AssetLoader.cos(a);
                ty = by - 22 * AssetLoader.cos(a) + (slot - 1) * 3 * AssetLoader.sin(a);
            } else if (i == 0) {
                int ky = goalY(true) + (side == 0 ? -1024 : 1024);
                tx = clamp(play ? Ball.pathX[2] : bx, 96 << 8, 128 << 8);
                ty = ky;
                if (play && holder < 0 && !Ball.isHigh()
                        && Viewport.zoneOf(Ball.posX, Ball.posY) == 1 - side) {
                    tx = Ball.pathX[1];
                    ty = Ball.pathY[1];
                }
            } else {
                formationPlace(i, bx, by);
            }
            if (play && i == holder) {
                // Dribble: a step towards the aim point, the ball kept at the feet; taken over a
                // line, it rolls out.
                p.walkTo(tx, ty, speed - 32);
                if (steered) {
                    p.setAngle(AssetLoader.angleOf(arrowX, arrowY));
                }
                Ball ball = Match.ball;
                ball.launchAt(side, p.fieldX, p.fieldY, p.heading, i, 0);
                if (Ball.posX < 10 << 8 || Ball.posX > 214 << 8 || Ball.posY < 5888
                        || Ball.posY > 71424) {
                    ball.restart(side, p.heading, i);
                    placeBall(-1, false);
                }
            } else if (p.walkTo(tx, ty, play ? speed : speed + 128)) {
                standing++;
            } else if (i == holder || slot >= 0) {
                all = false;
            }
        }
        Match.ticksSinceUpdate += standing;
        arrived = all;
    }

    public final void draw(Graphics graphics) {
        if (!human) {
            return;
        }
        graphics.setColor(0xffffff);
        if (controlledIndex >= 0 && Match.isIdle()) {
            Panel p = sprites[controlledIndex];
            int x = (p.fieldX >> 8) - Viewport.viewX;
            int y = (p.fieldY >> 8) - Viewport.viewY - 14;
            graphics.fillTriangle(x - 3, y - 4, x + 3, y - 4, x, y);
        }
        if (!Match.levelRunning && !Match.boardActive && kickingBoard()) {
            int x = (Ball.posX >> 8) - Viewport.viewX;
            int y = (Ball.posY - Ball.height >> 8) - Viewport.viewY;
            graphics.drawLine(x, y, x + (16 * AssetLoader.sin(Match.heading) >> 8),
                    y + (16 * -AssetLoader.cos(Match.heading) >> 8));
        }
    }

    /**
     * Kicks the set piece along Match.heading: a short pass at kick-off, a lob towards the
     * landing area, a throw, or a shot (penalty, free kick near goal).
     */
    private final void kick() {
        Ball ball = Match.ball;
        int h = Match.heading;
        int power = power(Match.targetX - Match.posX, Match.targetY - Match.posY);
        switch (Match.phase) {
            case 1:
                ball.jumpTo(side, h, holder, 3, 0, false, 294);
                break;
            case 4:
                ball.jumpTo(side, h, holder, Math.min(power, 4), 1, false, 294);
                break;
            case 6:
                ball.jumpTo(side, h, holder, 8, 0, false, 294);
                break;
            default:
                if (Match.phase == 5 && Match.turnLocked) {
                    ball.jumpTo(side, h, holder, 8, 768, false, 294);
                } else {
                    ball.jump(side, h, holder, power, true, Match.phase == 2);
                }
        }
        placeBall(-1, false);
    }

    /**
     * The holder shoots near goal, else passes to the team-mate ahead; with nobody ahead, force
     * kicks the ball forward.
     */
    private final void play(boolean force) {
        Panel p = sprites[holder];
        Ball ball = Match.ball;
        if (nearGoal(p)) {
            if (Match.cooldown == 0) {
                ball.tryStart(side, Match.adjustedAngle(Ball.posX, Ball.posY, side, holder),
                        holder, 8, 0);
                placeBall(-1, false);
            }
            return;
        }
        int mate = -1;
        int best = 1600 * 1600;
        for (int i = 1; i < 11; i++) {
            Panel m = sprites[i];
            int dx = m.fieldX - p.fieldX;
            int dy = m.fieldY - p.fieldY;
            int d = AssetLoader.distSquared(dx, dy);
            int a = AssetLoader.angleOf(dx, dy) - p.heading & 255;
            if (i != holder && onPitch(i) && (a <= 56 || a >= 200) && d > 192 * 192 && d < best) {
                mate = i;
                best = d;
            }
        }
        if (mate >= 0) {
            Panel m = sprites[mate];
            int dx = m.fieldX - Ball.posX;
            int dy = m.fieldY - Ball.posY;
            int error = 10 - GameData.playerAttribute2[side][holder];
            int angle = AssetLoader.angleOf(dx, dy) + AssetLoader.randomInt(2 * error + 1) - error;
            if (AssetLoader.distSquared(dx, dy) > 960 * 960) {
                ball.jump(side, angle, holder, power(dx, dy), false, false);
            } else {
                ball.jumpTo(side, angle, holder, power(dx, dy), 0, false, 294);
            }
            placeBall(-1, false);
            focusIndex = targetIndex = mate;
            controlledIndex = mate;
        } else if (force) {
            ball.jumpTo(side, p.heading, holder, 5, 0, false, 294);
            placeBall(-1, false);
        }
    }

    /**
     * A tackle by player i on the other board's holder: a foul (free kick or penalty, sometimes
     * with a card), the ball won or knocked loose, or a miss.
     */
    private final void tackle(int i) {
        Board them = otherBoard;
        Panel victim = them.sprites[them.holder];
        tackleCooldown = 12;
        int roll = AssetLoader.randomInt(100);
        if (roll < 8) {
            int card = AssetLoader.randomInt(20);
            card = card == 0 ? 1 : card < 6 ? 2 : 0;
            byte[] state = GameData.playerState[side];
            if (card == 2 && state[i] == 1) {
                card = 1;
            }
            if (card != 0) {
                state[i] = (byte) (card == 1 ? 2 : 1);
            }
            Match.startPassPlay(them.side, victim.fieldX, victim.fieldY, card, i);
        } else if (roll < 38 + 5 * (GameData.playerAttribute1[side][i]
                - GameData.playerAttribute4[them.side][them.holder])) {
            them.placeBall(-1, false);
            if ((roll & 1) == 0) {
                placeBall(i, true);
                focusIndex = -1;
            } else {
                // Knocked loose
                Match.ball.restart(side, AssetLoader.randomInt(256), i);
                Match.cooldown = 4;
            }
        }
    }

    /**
     * Player i's formation place shifted towards (bx, by), into tx/ty; in its own half before a
     * kick-off.
     */
    private final void formationPlace(int i, int bx, int by) {
        byte[] place = Panel.formations[tactic][i];
        int ball = clamp(side == 0 ? 279 - (by >> 8) : (by >> 8) - 23, 0, 256);
        int d = clamp(128 * place[1] / 100 * 3 / 4 + ball * 3 / 8, 4, 252);
        if (!Match.levelRunning && Match.phase == 1 && d > 124) {
            d = 124;
        }
        tx = ((10 + 204 * place[0] / 100) * 3 + (bx >> 8)) / 4 << 8;
        ty = (side == 0 ? 279 - d : 23 + d) << 8;
    }

    /** The player who goes for the loose ball: the pass's receiver, else the nearest one. */
    private final int chaser() {
        if (Match.focusSide == side && focusIndex > 0 && onPitch(focusIndex)) {
            return focusIndex;
        }
        return nearest(Ball.posX, Ball.posY);
    }

    /** The outfield player nearest (x, y) who can move. */
    private final int nearest(int x, int y) {
        int best = -1;
        int bestD = Integer.MAX_VALUE;
        for (int i = 1; i < 11; i++) {
            Panel p = sprites[i];
            int d = AssetLoader.distSquared(x - p.fieldX, y - p.fieldY);
            if (onPitch(i) && p.actionTimer == 0 && d < bestD) {
                best = i;
                bestD = d;
            }
        }
        return best;
    }

    private final boolean nearGoal(Panel p) {
        return AssetLoader.distSquared(28672 - p.fieldX, goalY(false) - p.fieldY) < 768 * 768;
    }

    /** An opponent within 16 tiles of p. */
    private final boolean pressed(Panel p) {
        for (int i = 0; i < 11; i++) {
            Panel o = otherBoard.sprites[i];
            if (AssetLoader.distSquared(o.fieldX - p.fieldX, o.fieldY - p.fieldY) < 256 * 256) {
                return true;
            }
        }
        return false;
    }

    /** The user's holder i runs where the last arrow press points. */
    private final boolean steering(int i) {
        return human && i >= 0 && arrowPlayer == i && arrowX != -123456;
    }

    private final boolean onPitch(int i) {
        return GameData.playerState[side][i] != 2;
    }

    private final boolean kickingBoard() {
        return side == Match.activeSide;
    }

    /** The y of the own (or attacked) goal line, 1/256 tile. */
    private final int goalY(boolean own) {
        return (side == 0) == own ? 71424 : 5888;
    }

    /** The kick strength (Ball speed in tiles a tick) that carries the ball about (dx, dy). */
    private static final int power(int dx, int dy) {
        int tiles = 2 * Scene.isqrt((dx >> 9) * (dx >> 9) + (dy >> 9) * (dy >> 9));
        return clamp(Scene.isqrt(tiles * 10 / 16) + 1, 2, 8);
    }

    private static final int clamp(int v, int low, int high) {
        return v < low ? low : v > high ? high : v;
    }

    public final void readState() {
        for (int i = 0; i < 11; i++) {
            Panel p = sprites[i];
            p.fieldX = DataStore.readInt();
            p.fieldY = DataStore.readInt();
            p.heading = DataStore.readInt();
            p.action = DataStore.readInt();
            p.actionTimer = DataStore.readInt();
            GameData.playerState[side][i] = (byte) DataStore.readInt();
        }
        for (int k = 0; k < 4; k++) {
            slots[k] = DataStore.readInt();
        }
        anchors = DataStore.readInt();
        holder = DataStore.readInt();
        targetIndex = DataStore.readInt();
        controlledIndex = DataStore.readInt();
        holdTicks = DataStore.readInt();
        tackleCooldown = DataStore.readInt();
        selected = DataStore.readInt();
        enabled = DataStore.readBoolean();
        done = DataStore.readBoolean();
        arrived = DataStore.readBoolean();
        arrowX = DataStore.readInt();
        arrowY = DataStore.readInt();
        arrowPlayer = DataStore.readInt();
        focusIndex = DataStore.readInt();
        kickTaken = DataStore.readBoolean();
    }

    public final void writeState() {
        for (int i = 0; i < 11; i++) {
            Panel p = sprites[i];
            DataStore.writeInt(p.fieldX);
            DataStore.writeInt(p.fieldY);
            DataStore.writeInt(p.heading);
            DataStore.writeInt(p.action);
            DataStore.writeInt(p.actionTimer);
            DataStore.writeInt(GameData.playerState[side][i]);
        }
        for (int k = 0; k < 4; k++) {
            DataStore.writeInt(slots[k]);
        }
        DataStore.writeInt(anchors);
        DataStore.writeInt(holder);
        DataStore.writeInt(targetIndex);
        DataStore.writeInt(controlledIndex);
        DataStore.writeInt(holdTicks);
        DataStore.writeInt(tackleCooldown);
        DataStore.writeInt(selected);
        DataStore.writeBoolean(enabled);
        DataStore.writeBoolean(done);
        DataStore.writeBoolean(arrived);
        DataStore.writeInt(arrowX);
        DataStore.writeInt(arrowY);
        DataStore.writeInt(arrowPlayer);
        DataStore.writeInt(focusIndex);
        DataStore.writeBoolean(kickTaken);
    }
}
