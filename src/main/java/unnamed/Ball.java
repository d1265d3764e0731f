/*
 * Simulates and draws the ball. Kick methods such as jumpTo, jump, jumpTurn, tryStart, restart and
 * launchAt set heading, horizontal speed and vertical velocity through setMotion, and they clear
 * or arm Match's pending turn and boost state. update runs once per frame: it applies gravity to
 * height and moves the ball in steps of at most 256 units. On each step it checks fixed tile rows
 * and columns for deflections and stops, and in phase 7 it calls Match's restart methods when set
 * lines are crossed. predictPath, draw and drawShadow read the resulting state, and writeState and
 * readState save and restore it in the same field order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * All motion state except ceiling and turnTimer is static, so every Ball instance shares one
 * position, height and speed. Positions are in 1/256 tile units, so the tile is pos >> 8.
 */
public final class Ball
        extends Sprite {

    public static int posX;

    public static int posY;

    /**
     * Height above the ground in position units; update caps it at 4864, or 6144 while airborne,
     * and floors it at 0.
     */
    public static int height;

    /**
     * Vertical rate added to height each update; 0 means no vertical motion, so update turns an
     * exact 0 reached by gravity into 1.
     */
    private static int velocity;

    /**
     * Horizontal distance per update in position units; decay is subtracted after each update's
     * moves.
     */
    public static int speed;

    /**
     * Amount taken from speed per update, set by setMotion or to 70 by boost.
     */
    private static int decay;

    /**
     * Remaining distance during which the row 23/279 deflection check is skipped after a hit; set
     * to 1024 and reduced by each step.
     */
    private int turnTimer = 0;

    /**
     * Set by boost; raises the height cap from 4864 to 6144 until a kick method clears it.
     */
    private static boolean airborne = false;

    /**
     * Set in update when speed runs out below zero; cleared when setMotion starts horizontal
     * motion.
     */
    private static boolean landed = false;

    /**
     * Counted down by one each update; kick methods reset it to 0.
     */
    public static int cooldown = 0;

    /**
     * Current position and the predicted positions one and two updates ahead, filled by
     * predictPath.
     */
    public static int[] pathX = new int[3];

    public static int[] pathY = new int[3];

    /**
     * Re-randomized every update to 17..22 tiles (4352..5632); the collision checks in update run
     * only while height is at or below it.
     */
    public int ceiling = 17 << 8;

    /**
     * Direction in 1/256 turns, kept in 0..255 by setHeading.
     */
    public static int heading;

    /**
     * Headings chosen after a deflection, indexed by side (0 or 1) plus 2 when the hit is on row
     * 23.
     */
    private static int[] turnAnglesA = new int[]{96, 160, 32, 224};

    private static int[] turnAnglesB = new int[]{160, 96, 224, 32};

    /**
     * Set through setPainter; draw and drawShadow do nothing while it is null.
     */
    private static ImageLoader painter;

    /**
     * Starts at rest at tile (112, 151), since 28800 and 38784 are 112.5 and 151.5 times 256;
     * update splits on column 112 and the deflection code on row 151.
     */
    public Ball() {
        setPosition(28800, 38784, 0);
        setHeading(0);
        setMotion(0, 0, 80);
    }

    /**
     * Adds delta and wraps through setHeading, so heading 10 with delta -20 becomes 246.
     */
    public static final void turnBy(int delta) {
        setHeading(heading + delta + 256);
    }

    /**
     * Rolls the ball with no lift: power 3 gives speed 768 and decay 120, so it travels 768, 648,
     * 528 and so on until speed drops below zero.
     */
    public final void restart(int side, int angle, int focus) {
        Match.focusIndex = focus;
        Match.focusSide = side;
        setHeading(angle);
        setMotion(3, 0, 120);
        Match.kickHeading = heading;
        Match.pendingTurnTimer = 0;
        Match.pendingBoostTimer = 0;
        Match.pendingTurn = 0;
        Match.pendingBoost = 0;
        cooldown = 0;
        airborne = false;
    }

    /**
     * True only when speed is under limit and the last roll ended with speed dropping below zero.
     */
    public static final boolean isLandedSlow(int limit) {
        return (speed < limit && landed);
    }

    /**
     * In phase 2 with turn set, hands off to jumpTurn; otherwise calls jumpTo with a negated
     * distance so that jumpTo applies its lob adjustments.
     */
    public final void jump(int side, int angle, int focus, int dist,
            boolean reset, boolean turn) {
        // Saved first, because jumpTo sets the phase to 7.
        final int previousPhase = Match.phase;
        if (Match.phase == 2 && turn) {
            jumpTurn(side, angle, focus, dist, reset, turn);
            return;
        }
        jumpTo(side, angle, focus, -dist, 768, turn, 294);
        // Clears the timers that jumpTo may have armed to 12.
        if (reset) {
            Match.pendingTurnTimer = 0;
            Match.pendingBoostTimer = 0;
        }
        if (previousPhase == 2) {
            Match.cooldown = 10;
        }
    }

    /**
     * Only a rising ball (velocity > 0) is boosted; airborne stays set until a kick method clears
     * it.
     */
    public static final void boost(int amount) {
        if (velocity > 0) {
            velocity += amount;
            airborne = true;
            decay = 70;
        }
    }

    /**
     * Passes power << 8 (768, or 1024 from phase 2) as jumpTo's lift rate, which setMotion turns
     * into 768 either way, and a positive distance, so no lob adjustment applies.
     */
    public final void jumpTurn(int side, int angle, int focus, int dist,
            boolean reset, boolean turn) {
        final int previousPhase = Match.phase;
        int power = 3;
        if (previousPhase == 2) {
            power = 4;
        }
        jumpTo(side, angle, focus, dist, power << 8, turn, 294);
        // Set after jumpTo, because jumpTo clears the pending boost and both timers.
        Match.pendingBoost = power << 8;
        Match.pendingBoostTimer = 12;
        if (previousPhase == 2) {
            Match.cooldown = 10;
        }
    }

    /**
     * dist becomes setMotion's power, so it sets horizontal speed (dist 3 gives 768); power
     * becomes the rate, so any power of 1 or more lifts at 768 and 0 gives none. Ends in phase 7
     * with pending turn and boost values cleared.
     */
    public final void jumpTo(int side, int angle, int focus, int dist,
            int power, boolean turn, int offset) {
        Match.paused = true;
        Match.focusIndex = focus;
        Match.focusSide = side;
        Match.cooldown = 5;
        Board.kickTaken = true;
        setHeading(angle);
        Match.levelRunning = true;
        // a negative distance marks a lob
        if (dist < 0) {
            dist = -dist;
            // The extra 2 adds 512 to horizontal speed, while the higher power leaves lift at 768.
            if (Match.phase == 3) {
                power++;
                dist += 2;
            }
            if (Match.phase == 5) {
                power++;
                dist += 2;
            }
        }
        // In phase 4, headings of exactly 128 or 0 are tilted by 8 one way or the other depending
        // on Match.flipped.
        if (Match.phase == 4) {
            power = 1;
            if (angle == 128) {
                if (Match.flipped) {
                    setHeading(120);
                } else {
                    setHeading(136);
                }
            } else if (angle == 0) {
                if (Match.flipped) {
                    setHeading(8);
                } else {
                    setHeading(248);
                }
            }
        }
        // In phase 3, headings of exactly 192 or 64 are tilted by 3 one way or the other according
        // to side.
        if (Match.phase == 3) {
            if (heading == 192) {
                setHeading(195);
                if (side != 1) {
                    setHeading(189);
                }
            } else if (heading == 64) {
                setHeading(67);
                if (side == 1) {
                    setHeading(61);
                }
            }
        }
        setMotion(dist, power, 80);
        // The phase here is still the caller's, since it becomes 7 only below.
        if (power > 0 && !turn && Match.phase != 4 && Match.phase != 1) {
            Match.pendingTurnTimer = 12;
            Match.pendingBoostTimer = 12;
        } else {
            Match.pendingTurnTimer = 0;
            Match.pendingBoostTimer = 0;
        }
        Match.phase = 7;
        Match.kickHeading = heading;
        cooldown = 0;
        Match.pendingTurn = 0;
        Match.pendingBoost = 0;
        airborne = false;
        Board.focusIndex = -1;
    }

    /**
     * Masking wraps any int, negatives included, into 0..255.
     */
    public static final void setHeading(int value) {
        heading = value & 255;
    }

    /**
     * Power 0 stops horizontal motion and leaves decay unchanged. Otherwise speed is power << 8,
     * capped at 2048, each power step above 9 cuts decay by one, and the last stop's landed flag
     * is cleared; power 12 with base 80 gives 2048 and 77. Any rate of 1 or more gives a rise of
     * 768, while zero or below is used as is.
     */
    public static final void setMotion(int power, int rate, int decayBase) {
        if (power == 0) {
            speed = 0;
        } else {
            landed = false;
            if (power < 8) {
                speed = power << 8;
            } else {
                speed = 2048;
            }
            power -= 9;
            if (power < 0) {
                power = 0;
            }
            decay = decayBase - power;
        }
        if (rate < 1) {
            velocity = rate;
        } else {
            velocity = 768;
        }
    }

    /**
     * Clears all motion through setMotion, so a placed ball starts at rest.
     */
    public static final void setPosition(int x, int y, int h) {
        posX = x;
        posY = y;
        height = h;
        setMotion(0, 0, 80);
    }

    /**
     * Does nothing while Match.cooldown is nonzero; rate 512 lifts at 768.
     */
    public final void tryStart(int side, int angle, int focus, int power,
            int extra) {
        if (Match.cooldown == 0) {
            Match.focusIndex = focus;
            Match.focusSide = side;
            Match.cooldown = 5;
            setHeading(angle);
            setMotion(power, 512, 80);
            Match.kickHeading = heading;
            Match.pendingTurnTimer = 0;
            Match.pendingBoostTimer = 0;
            Match.pendingTurn = 0;
            Match.pendingBoost = 0;
            cooldown = 0;
            airborne = false;
        }
    }

    /**
     * Places the ball ahead of (x, y) along angle by (offset + lead) times the sine and cosine.
     * The offsets are 3 by default, 2 on x for sector 2 and 5 on both for sector 7. The ball
     * starts at rest on the ground.
     */
    public final void launchAt(int side, int x, int y, int angle, int focus,
            int lead) {
        Match.focusIndex = focus;
        Match.focusSide = side;
        setHeading(angle);
        setMotion(0, 0, 80);
        final int sector = Panel.sectorOf(angle);
        int offX = 3;
        int offY = 3;
        switch (sector) {
            case 2:
                offX = 2;
                break;
            case 7:
                offX = offY = 5;
                break;
        }
        posX = x + (offX + lead) * AssetLoader.sin(angle);
        posY = y + (offY + lead)
                * -AssetLoader.cos(angle);
        height = 0;
        Match.kickHeading = heading;
        Match.pendingTurnTimer = 0;
        Match.pendingBoostTimer = 0;
        Match.pendingTurn = 0;
        Match.pendingBoost = 0;
        cooldown = 0;
        airborne = false;
    }

    public final void update() {
        ceiling = (17 + AssetLoader.randomInt(6)) << 8;
        if (cooldown > 0) {
            --cooldown;
        }
        // Vertical step: add velocity, clamp to the cap, then either land or apply gravity of 160.
        if (velocity != 0) {
            height += velocity;
            if (!airborne && height > 4864) {
                height = 4864;
            } else if (airborne && height > 6144) {
                height = 6144;
            }
            if (height < 0) {
                height = 0;
                // A slow landing stops vertical motion; falling faster than 2048 bounces with 240
                // lost, so -2400 becomes 2160.
                if (velocity > -2048) {
                    velocity = 0;
                } else {
                    velocity = -velocity - 240;
                }
            } else {
                velocity -= 160;
                // Keeps vertical motion alive, because velocity 0 would skip this block on later
                // updates; 160 falls to 0 and becomes 1.
                if (velocity == 0) {
                    velocity = 1;
                }
            }
        }
        final int oldSpeed = speed;
        if (speed > 0) {
            // move in steps of at most one tile so collisions are not skipped
            for (int remaining = speed; remaining > 0;) {
                final int oldX = posX;
                final int oldY = posY;
                int step = 256;
                // Speed 600 moves in steps of 256, 256 and 88.
                if (256 > remaining) {
                    step = remaining;
                }
                // Counts down by distance travelled, so 1024 spans four full steps.
                if (turnTimer > 0) {
                    turnTimer -= step;
                    if (turnTimer < 0) {
                        turnTimer = 0;
                    }
                }
                // The multiply runs before the shift, so each step is scaled by the table value
                // and then divided by 256.
                posX += step * AssetLoader.sin(heading) >> 8;
                posY += step
                        * -AssetLoader.cos(heading) >> 8;
                remaining -= 256;
                final int tileX = posX >> 8;
                final int tileY = posY >> 8;
                if (height <= ceiling) {
                    int hitFlag = 0;
                    int sideLeft = -1;
                    int sideRight = -1;
                    int bounce = 0;
                    // Rows 23 and 279 at columns 84..87 or 133..136 deflect the ball, except while
                    // turnTimer runs. The side comes from heading, and on row 23 the index gains
                    // 2: heading 200 at (85, 23) picks turnAnglesA[2] = 32.
                    if ((tileY == 23 || tileY == 279) && turnTimer == 0) {
                        if (tileX >= 84 && tileX <= 87) {
                            turnTimer = 1024;
                            hitFlag = 1;
                            if (heading > 127) {
                                sideLeft = 0;
                            } else {
                                sideRight = 0;
                            }
                        } else if (tileX >= 133 && tileX <= 136) {
                            turnTimer = 1024;
                            hitFlag = 1;
                            if (heading < 129) {
                                sideLeft = 1;
                            } else {
                                sideRight = 1;
                            }
                        }
                        if (hitFlag != 0) {
                            if (sideLeft != -1) {
                                if (tileY <= 151) {
                                    sideLeft += 2;
                                }
                                setHeading(turnAnglesA[sideLeft]);
                            } else {
                                // randomInt(100) > 50 holds for 51..99, a 49 in 100 chance of
                                // mirroring the heading instead.
                                if (AssetLoader.randomInt(100) > 50) {
                                    setHeading(128 - heading);
                                } else {
                                    if (tileY <= 151) {
                                        sideRight += 2;
                                    }
                                    setHeading(turnAnglesB[sideRight]);
                                }
                            }
                        }
                    }
                    // Columns 86 to 135 at or beyond rows 23 and 279.
                    if ((tileY <= 23 || tileY >= 279) && tileX >= 86
                            && tileX <= 135) {
                        // A ball exactly at the ceiling on those rows is mirrored, and clearing
                        // hitFlag keeps the position restore below from undoing the step.
                        if (height == ceiling && (tileY == 23 || tileY == 279)) {
                            hitFlag = 0;
                            setHeading(128 - heading);
                        } else if (Match.phase == 7 && (tileY == 21 || tileY == 281)) {
                            if (tileY <= 22) {
                                if (hitFlag == 0 || heading <= 63
                                        || heading >= 193) {
                                    velocity = -512;
                                    if (height > 3840) {
                                        height = 3840;
                                    }
                                    Match.startKickOff(1, 32);
                                }
                            } else {
                                if (hitFlag == 0 || heading >= 65
                                        && heading <= 191) {
                                    velocity = -512;
                                    if (height > 3840) {
                                        height = 3840;
                                    }
                                    Match.startKickOff(0, 32);
                                }
                            }
                        }
                        // bounce is 1 on rows 16 and 284, and 2 on columns 86 and 135 in rows
                        // 17..21 or 281..283; only phase 1 uses it, to stop the ball where it was.
                        if (tileY == 16) {
                            bounce = 1;
                        } else if (tileY == 284) {
                            bounce = 1;
                        } else if (tileY < 22 && tileY > 16 || tileY > 280
                                && tileY < 284) {
                            if (tileX == 86) {
                                bounce = 2;
                            }
                            if (tileX == 135) {
                                bounce = 2;
                            }
                        }
                    }
                    // A deflection undoes the step's movement but keeps the new heading.
                    if (hitFlag != 0) {
                        posX = oldX;
                        posY = oldY;
                    }
                    if (bounce > 0 && Match.phase == 1) {
                        speed = 0;
                        remaining = 0;
                        posX = oldX;
                        posY = oldY;
                    }
                }
                // Runs after every step, whatever the height: row 21 or 281 starts a free kick or
                // goal kick chosen by focusSide and by whether the column is left of 112. Moving
                // left into column 7, or right into column 217, calls startPhase at x 2560 or
                // 54784 (tiles 10 and 214) with the previous y.
                if (Match.phase == 7) {
                    int curX = posX >> 8;
                    final int curY;
                    if ((curY = posY >> 8) == 21) {
                        if (curX < 112) {
                            if (Match.focusSide == 1) {
                                Match.startFreeKick(0, true);
                            } else {
                                Match.startGoalKick(1, true);
                            }
                        } else if (Match.focusSide == 1) {
                            Match.startFreeKick(0, false);
                        } else {
                            Match.startGoalKick(1, false);
                        }
                    } else if (curY == 281) {
                        if (curX < 112) {
                            if (Match.focusSide == 0) {
                                Match.startFreeKick(1, true);
                            } else {
                                Match.startGoalKick(0, true);
                            }
                        } else if (Match.focusSide == 0) {
                            Match.startFreeKick(1, false);
                        } else {
                            Match.startGoalKick(0, false);
                        }
                    } else if (curX == 7 && curX < oldX >> 8) {
                        Match.startPhase(Match.focusSide == 1 ? 0 : 1, true,
                                2560, oldY);
                    } else if (curX == 217 && curX > oldX >> 8) {
                        Match.startPhase(Match.focusSide == 1 ? 0 : 1, false,
                                54784, oldY);
                    }
                }
            }
            // Decay is taken once per update, after all steps.
            speed -= decay;
            if (speed < 0) {
                speed = 0;
                velocity = 0;
                height = 0;
                landed = false;
                // This test passes whenever it is reached, since speed was just set to 0; a drop
                // to exactly 0 never enters this block and leaves landed unchanged.
                if (speed < oldSpeed || speed == 0) {
                    landed = true;
                }
            }
            // Stops the ball outside 0..57600 by 0..77568, which is 225 by 303 tiles.
            if (posX <= 0 || posY <= 0 || posX >= 57600 || posY >= 77568) {
                speed = 0;
            }
        }
        // Beyond rows 23 or 279, outside phase 1, the ball keeps at least speed 1024, even after
        // stopping, until y leaves 0..83200 (row 325).
        if ((posY < 5888 || posY > 71424) && Match.phase != 1) {
            if (posY < 0 || posY > 83200) {
                speed = 0;
                return;
            }
            if (speed < 1024) {
                speed = 1024;
            }
        }
    }

    /**
     * Extrapolates along the current heading without collisions: the offsets are speed and then
     * speed plus (speed - decay), matching two updates of travel; speed 1024 with decay 80 gives
     * 1024 and 1968.
     */
    public final void predictPath() {
        pathX[0] = posX;
        pathY[0] = posY;
        int currentSpeed = speed;
        int currentDecay = decay;
        int offset = 0;
        for (int index = 1; index < 3; ++index) {
            offset += currentSpeed - currentDecay * (index - 1);
            pathX[index] = posX + (offset * AssetLoader.sin(heading)
                    >> 8);
            pathY[index] = posY + (offset
                    * -AssetLoader.cos(heading) >> 8);
        }
    }

    public final int getY() {
        return posY;
    }

    public static final int getVelocity() {
        return velocity;
    }

    /**
     * High at 2560 or above, or above 1792 while still rising faster than 128.
     */
    public static final boolean isHigh() {
        return height >= 2560 || height > 1792 && getVelocity() > 128;
    }

    /**
     * Reads the fields in exactly writeState's order.
     */
    public final void readState() {
        posX = DataStore.readInt();
        posY = DataStore.readInt();
        height = DataStore.readInt();
        speed = DataStore.readInt();
        velocity = DataStore.readInt();
        decay = DataStore.readInt();
        heading = DataStore.readInt();
        airborne = DataStore.readBoolean();
        landed = DataStore.readBoolean();
        cooldown = DataStore.readInt();
        pathX[0] = DataStore.readInt();
        pathX[1] = DataStore.readInt();
        pathX[2] = DataStore.readInt();
        ceiling = DataStore.readInt();
        turnTimer = DataStore.readInt();
    }

    /**
     * Lifts the sprite by height before converting to screen coordinates; nothing is drawn in
     * phase 4 while the ball is stopped.
     */
    public final void draw(final Graphics graphics) {
        if ((Match.phase == 4 && speed == 0) || painter == null) {
            return;
        }
        final int screenX = (AssetLoader.identity(posX) >> 8)
                - Viewport.viewX;
        final int screenY = (AssetLoader.identity(posY
                - height) >> 8) - Viewport.viewY;
        painter.draw(graphics, screenX, screenY, 32);
    }

    public final void drawShadow(final Graphics graphics) {
        if ((Match.phase == 4 && speed == 0) || painter == null) {
            return;
        }
        // The shadow is offset down and right by a quarter of height; it is not drawn above y 5888
        // (row 23) when x lies within 22016..34560 (columns 86 to 135).
        final int shadowX = posX + (height >> 2);
        final int shadowY;
        if ((shadowY = posY + (height >> 2))
                >= 5888 || shadowX < 22016 || shadowX > 34560) {
            final int screenX = (AssetLoader.identity(shadowX)
                    >> 8) - Viewport.viewX + 2;
            final int screenY = (AssetLoader.identity(shadowY)
                    >> 8) - Viewport.viewY;
            painter.draw(graphics, screenX, screenY, 33);
        }
    }

    /**
     * Field order must match readState.
     */
    public final void writeState() {
        DataStore.writeInt(posX);
        DataStore.writeInt(posY);
        DataStore.writeInt(height);
        DataStore.writeInt(speed);
        DataStore.writeInt(velocity);
        DataStore.writeInt(decay);
        DataStore.writeInt(heading);
        DataStore.writeBoolean(airborne);
        DataStore.writeBoolean(landed);
        DataStore.writeInt(cooldown);
        DataStore.writeInt(pathX[0]);
        DataStore.writeInt(pathX[1]);
        DataStore.writeInt(pathX[2]);
        DataStore.writeInt(ceiling);
        DataStore.writeInt(turnTimer);
    }

    public static final void setPainter(final ImageLoader painter) {
        Ball.painter = painter;
    }
}
