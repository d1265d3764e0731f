/*
 * Runs one football match as a screen. Keys stored by setKey are acted on in update, tick advances
 * the clock, timers, ball, boards and effects once per frame, and paint draws the field, the
 * players, the HUD and any open menu table. All match state sits in static fields shared with the
 * static set-piece starters (kick-off, free kick, pass play, goal kick, throw-in and startPhase).
 * Each starter places the ball spot in posX/posY, picks an aim point and angle, then calls
 * beginPlay to reset both boards and give the ball to the taking side. initGame must build the
 * boards, ball, viewport, goals and effects before resetMatch, loadAssets or loadState use them,
 * and saveStateOut and loadState move the same fields in the same order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Match state is kept in static fields so the static starters and other classes can change it
 * without a Match instance; the instance methods carry the per-frame update, tick, paint and save
 * work.
 */
public final class Match extends Scene {
    /**
     * beginPlay zeroes this and startPassPlay stores its mode here afterwards; paint picks the
     * colour of the blinking corner square by it (2 against anything else).
     */
    public static int indicatorMode = 0;
    /**
     * Match clock in ticks. tick advances it only while levelRunning is set, no cutscene or round
     * end is active and timeStopped is clear; drawHud shows it as elapsedTicks / 15, so 680 reads
     * 45 and 1360 reads 90.
     */
    public static int elapsedTicks = 0;
    /**
     * beginPlay clears this and loadState restores it; the clock runs only while it is set, and a
     * pending overlay from pendingStage opens only while it is clear.
     */
    public static boolean levelRunning = false;
    /**
     * Counts every tick that runs with no overlay open, and is saved and restored with the rest of
     * the state.
     */
    public static int tickCount;
    /**
     * -123456 means no key is waiting; setKey overwrites any key not yet handled, so update sees
     * only the latest one.
     */
    private static int pendingKey = -123456;
    /**
     * While set, update sends keys only to this table and tick does nothing, which freezes the
     * match.
     */
    public static Table overlay;
    /**
     * 0 for the pause menu from createMenu, which paint draws over the field; 1 for the
     * full-screen table that tick opens from pendingStage.
     */
    public static int overlayMode;
    /**
     * For an overlay in mode 1, picks title text 24 instead of the table's own titleCode; set when
     * pendingStage held anything but 1.
     */
    public static boolean useAltText;
    /**
     * drawHud flashes text 112 while this is set, visible on ticks where bit 1 of elapsedTicks is
     * clear, so two ticks on and two off.
     */
    public static boolean warningBlink;
    /**
     * Set while a set piece is being arranged; update passes play keys to the boards only once
     * tick clears it after the taking side has arrived.
     */
    public static boolean boardActive = true;
    public static boolean roundStarted;
    /**
     * tick clears this and roundOver when messageTimer reaches 0, and isIdle reports false while
     * either is set.
     */
    public static boolean cutscenePlaying;
    /**
     * Set at full time; tick then leaves the screen once pauseTimer has counted down to 0.
     */
    public static boolean roundOver;
    public static boolean paused;
    /**
     * Set on ticks where the clock stands at 680 or 1360 with the ball outside the middle zone,
     * which keeps elapsedTicks from advancing until the ball gets there.
     */
    public static boolean timeStopped;
    public static boolean turnLocked;
    /**
     * Set by tick when aimDelay counts down to 0, on the same tick the ball is put on posX, posY
     * and heightOffset.
     */
    public static boolean aimReady;
    public static boolean transitionPending;
    /**
     * Holds startPhase's flag, which chose whether the aim point lies to the right (heading 64) or
     * to the left (heading 192).
     */
    public static boolean flipped;
    /**
     * Side taking the current set piece; tick reads that side's board arrived flag to end the
     * set-up.
     */
    public static int activeSide;
    /**
     * -1 until a side is recorded as winner; mode 32 kick-offs and the full-time check set it.
     */
    public static int winnerSide = -1;
    /**
     * The side that did not take the opening kick-off, so it restarts play when the clock reaches
     * 680.
     */
    private static int defaultSide;
    /**
     * Two lines of team name and score, rebuilt by buildStatusLines and shown while statusTimer is
     * nonzero.
     */
    private static StringBuffer[] statusLines = new StringBuffer[2];
    /**
     * A value above 0 asks tick to open the full-screen overlay once levelRunning is clear; it is
     * dropped while a round end or cutscene is active.
     */
    public static int pendingStage;
    /**
     * Counts down one per tick; after full time tick leaves the screen only once it reaches 0, and
     * full time sets it to 30.
     */
    public static int pauseTimer;
    public static int savedScoreP;
    public static int kickHeading;
    public static int cooldown;
    /**
     * Ball spot of the current set piece in field units, with x 28672 used as the middle line by
     * the starters; tick moves the ball here when aimDelay ends.
     */
    public static int posX;
    public static int posY;
    /**
     * Counts ticks while paused is set; the goal-kick, throw-in and startPhase starters reset it
     * to 0.
     */
    public static int pauseTicks;
    /**
     * Ticks left for a queued Ball.turnBy; tick applies pendingTurn on the first tick it runs with
     * a nonzero turn and then clears both.
     */
    public static int pendingTurnTimer;
    /**
     * Ticks left for a queued Ball.boost; whether the boost waits depends on the done flag of the
     * board chosen by focusSide.
     */
    public static int pendingBoostTimer;
    public static int pendingTurn;
    public static int pendingBoost;
    public static int focusIndex = -1;
    /**
     * 1 or 0 chooses which board's done flag tick checks before applying pendingBoost; -1 matches
     * neither board.
     */
    public static int focusSide = -1;
    /**
     * Height handed to Ball.setPosition with the spot; startPhase uses 3072 and the other starters
     * 0.
     */
    public static int heightOffset;
    /**
     * beginPlay loads it with the message id itself, so a message stays up for as many ticks as
     * its id, for example 17 ticks for message 17.
     */
    public static int messageTimer;
    /**
     * Chooses the text drawMessage shows; isInPlay also reads it.
     */
    public static int messageId;
    /**
     * Reset to 0 at the start of each tick and by loadState; tick ends a set-up only when it is
     * above 20.
     */
    public static int ticksSinceUpdate;
    public static int targetX;
    /**
     * Signed turn per tick in 256ths of an angle step, worked out by setTurnRate.
     */
    public static int turnRate;
    /**
     * Angles here use 256 steps per full turn and are masked with 0xff, so 64 and 192 are
     * opposite, as are 0 and 128.
     */
    public static int heading;
    public static int targetAngle;
    public static int targetY;
    /**
     * beginPlay sets it to 6000 except for throw-ins; it counts down and stops once elapsedTicks
     * reaches 1360.
     */
    public static int statusTimer;
    /**
     * Set to 10 with each new message and counted down alongside messageTimer.
     */
    public static int messageDelay;
    /**
     * Ticks until the ball is placed and aimReady set; beginPlay starts it at 30.
     */
    public static int aimDelay;
    /**
     * Set-piece kind: 1 kick-off, 2 goal kick or throw-in, 3 free kick, 4 startPhase, and 5 or 6
     * for the two startPassPlay branches.
     */
    public static int phase;

    // World objects
    public static Board rightBoard;
    /**
     * leftBoard is built as side 0 and rightBoard as side 1, so every side == 0 test in this class
     * selects leftBoard.
     */
    public static Board leftBoard;
    /**
     * This instance is drawn and updated each tick, while placement and motion go through Ball's
     * static methods.
     */
    public static Ball ball;
    public static Viewport viewport;
    public static EffectsManager effectsManager;
    /**
     * goalLeft sits at y 5888 and goalRight at y 71424; paint draws goalLeft's front before the
     * y-sorted sprites and goalRight's front after them.
     */
    public static Goal goalLeft;
    public static Goal goalRight;

    // Objects sorted for drawing
    private static Sprite[] drawQueue = new Sprite[24];

    /**
     * Ends any match message by zeroing both its timer and its id.
     */
    private static final void clearMessage() {
        messageTimer = 0;
        messageId = 0;
    }

    /**
     * Consumes at most one key per call. An open overlay takes the key first, then the menu key
     * opens the pause menu, and any other key except back goes to both boards, but only once
     * boardActive is clear.
     */
    public final void update() {
        int key = pendingKey;
        // While the game is switching away with no overlay open, the menu key replaces whatever
        // was pending, even no key, so the pause menu opens.
        if (GameLoop.switching && overlay == null) {
            key = Table.KEY_MENU;
        }

        // Cleared before handling so the same key is never acted on twice.
        pendingKey = -123456;
        if (key != -123456) {
            if (overlay != null) {
                if (overlayMode == 0) {
                    // Every row of createMenu returns 999; overlay.selected tells
                    // which row closed it.
                    if (overlay.handleKey(key) == 999) {
                        // Row 0 resumes play, row 1 saves the match through pause and disposes the
                        // scene, and row 2 leaves for the main menu.
                        switch (overlay.selected) {
                            case 0:
                                overlay = null;
                                break;
                            case 1:
                                pause();
                                Scene.disposeCurrent();
                                break;
                            case 2:
                                overlay = null;
                                // Out of the sequence, so setState(0) builds the main menu.
                                GameData.mode = -1;
                                Scene.requestScreen(0, 0);
                                GameScreen.messageVisible = true;
                                // serviceRepaints makes the repaint with messageVisible set finish
                                // before the method goes on.
                                AssetLoader.canvas.repaint();
                                AssetLoader.canvas.serviceRepaints();
                                GameData.selectedIndex = -1;
                            default:
                        }
                    }
                } else if (overlay.handleKey(key) == 999) {
                    overlay = null;
                    rightBoard.setBoardId(GameData.sideTactic[1]);
                    leftBoard.setBoardId(GameData.sideTactic[0]);
                    transitionPending = false;
                }
                // Returning here keeps keys away from the boards while any overlay is open.
                return;
            }

            // With no overlay open, the back key does nothing.
            if (key == Table.KEY_MENU) {
                createMenu();
            } else if (key != Table.KEY_BACK) {
                if (!boardActive) {
                    rightBoard.handleKey(key);
                    leftBoard.handleKey(key);
                }
            }
        }
    }

    private static final int angleForDirection(int x, int y, boolean flag, int side) {
        // segmentsBottom holds one segment of four ints per side, side 0 at ints 0 to 3 and side 1
        // at ints 4 to 7.
        int[] segments = Viewport.segmentsBottom;
        int index = 0;
        if (side == 1) {
            index = 4;
        }
        return steerAngle(x, y, segments[index], segments[index + 1], segments[index + 2],
                segments[index + 3]);
    }

    /**
     * segmentsAll holds four ints per entry, in the order steerAngle takes them (x1, y1, x2, y2).
     * The entry is picked by side and by which side of x 28672 the spot lies. GameData.playerAttribute3
     * narrows the x span from both ends.
     */
    public static final int adjustedAngle(int x, int y, int side, int idx) {
        int[] segments = Viewport.segmentsAll;
        int index = 0;
        if (side == 1) {
            index++;
        }
        if (x > 28672) {
            index += 2;
        }
        // Turns the entry number into an int offset; for side 1 with x 30000 the entry is 1 + 2 =
        // 3 and the offset 12.
        index <<= 2;
        // Addition binds before the shift, so each x end is (segment + attribute * 2) << 8; a
        // segment value of 10 with attribute 3 gives 16 << 8 = 4096, while the y ends are used as
        // stored.
        return steerAngle(
                x,
                y,
                segments[index] + GameData.playerAttribute3[side][idx] * 2 << 8,
                segments[index + 1],
                segments[index + 2] - GameData.playerAttribute3[side][idx] * 2 << 8,
                segments[index + 3]);
    }

    /**
     * Works like adjustedAngle but takes the table and the attribute scale as arguments; a scale
     * of 0 drops the attribute, and side picks ints 0 to 3 or 4 to 7.
     */
    private static final int angleWithTable(int x, int y, int side, int idx, int[] table,
            int scale) {
        int index = 0;
        if (side == 1) {
            index = 4;
        }
        return steerAngle(x, y, table[index] + GameData.playerAttribute3[side][idx] * scale << 8,
                table[index + 1], table[index + 2] - GameData.playerAttribute3[side][idx] * scale << 8,
                table[index + 3]);
    }

    /**
     * Picks a random angle between the directions from the origin to the two segment ends, going
     * the shorter way round; angles run from 0 to 255 and wrap.
     */
    private static final int steerAngle(int originX, int originY, int x1, int y1, int x2, int y2) {
        int angle1 = AssetLoader.angleOf(x1 - originX, y1 - originY);
        int angle2 = AssetLoader.angleOf(x2 - originX, y2 - originY);

        int diff;
        // Shortest gap between the two directions, from 0 to 128; for 250 and 10 the raw
        // difference of 240 becomes 16.
        if ((diff = angle1 - angle2 & 0xff) > 128) {
            diff = 256 - diff;
        }

        int step = AssetLoader.randomInt(diff);
        int result;
        int check;
        if ((check = (result = angle1 + step & 0xff) - angle2 & 0xff) > 128) {
            check = 256 - check;
        }

        // If stepping from angle1 went the long way, the result lies more than diff from angle2,
        // so the step is taken from angle2 instead. With angle1 10, angle2 250, diff 16 and step
        // 5, 15 is 21 away from 250, so the result becomes 250 + 5 = 255, which lies between the
        // ends.
        if (check > diff) {
            result = angle2 + step & 0xff;
        }

        return result;
    }

    /**
     * The entry is side plus 2 when flag is false, with four ints per entry in
     * Viewport.frameOffsets.
     */
    private static final int angleFromTable(int x, int y, boolean flag, int side) {
        int index = 0;
        if (side == 1) {
            index++;
        }
        if (flag == false) {
            index += 2;
        }
        index <<= 2;
        return steerAngle(x, y, Viewport.frameOffsets[index], Viewport.frameOffsets[index + 1],
                Viewport.frameOffsets[index + 2], Viewport.frameOffsets[index + 3]);
    }

    /**
     * A score by side 1 counts in score[0] and a score by side 0 in score[1].
     */
    private static final void recordWinner(int side) {
        // Rebuilding the status lines right away makes the new score show, and clearMessage frees
        // the message for the caller's beginPlay.
        if (side == 1) {
            GameData.score[0]++;
        } else {
            GameData.score[1]++;
        }

        buildStatusLines();
        clearMessage();
    }

    public static final boolean isIdle() {
        if (roundOver || cutscenePlaying) {
            return false;
        }

        return true;
    }

    /**
     * The first kick-off is random, side 0 when randomInt(100) > 50. defaultSide keeps the other
     * side for the restart at 680 ticks.
     */
    public static final void resetMatch() {
        // Menus, timers, scores, message and effects are cleared before the players are lined up
        // and startKickOff runs.
        overlay = null;
        pendingStage = 0;
        warningBlink = false;
        pauseTimer = 0;
        winnerSide = -1;
        Viewport.focusIndex = 0;
        timeStopped = false;

        // Reset boards
        rightBoard.tackleCooldown = 0;
        leftBoard.tackleCooldown = 0;
        rightBoard.holdTicks = 0;
        leftBoard.holdTicks = 0;

        elapsedTicks = 0;
        cutscenePlaying = false;
        roundOver = false;
        GameData.score[0] = 0;
        GameData.score[1] = 0;
        clearMessage();
        effectsManager.clear();
        transitionPending = false;
        buildStatusLines();

        // Line up the players of both teams
        for (int i = 0; i < 11; i++) {
            // Lines both teams up in two rows by index: player i goes to x = (i * 9) << 8, so
            // player 3 is at 6912, with side 1 at y 37248 and side 0 at y 41344, all at angle 64.
            rightBoard.sprites[i].moveTo((0 + i * 9) << 8, 37248);
            leftBoard.sprites[i].moveTo((0 + i * 9) << 8, 41344);
            rightBoard.sprites[i].setAngle(64);
            leftBoard.sprites[i].setAngle(64);
        }

        // First player of each team
        leftBoard.sprites[0].moveTo(28672, 93696);
        // Player 0 of each team is set apart from the rows, side 0 at y 93696 and side 1 at y
        // -16384.
        rightBoard.sprites[0].moveTo(28672, -16384);
        int side = 1;
        if (AssetLoader.randomInt(100) > 50) {
            side = 0;
        }
        // Mode 0 makes beginPlay start no message for the opening kick-off.
        startKickOff(side, 0);
        // Whichever side did not kick off here takes the restart at 680.
        defaultSide = side == 0 ? 1 : 0;
    }

    public static final boolean isInPlay() {
        // A kick-off counts as not in play while it has no message or shows the full-time message
        // 33 or the 680 restart message 34.
        if (phase == 1
                && (messageId == 0 || messageId == 33 || messageId == 34)) {
            return false;
        }

        return true;
    }

    public static final void startKickOff(int side, int mode) {
        // Puts the ball on the centre spot (28800, 38784) for side's board and aims within a
        // quarter turn of its attack heading: targetAngle = heading - 64 + randomInt(128), so
        // heading 0 gives angles starting at 192 and wrapping past 0.
        Board board = side == 0 ? leftBoard : rightBoard;
        phase = 1;
        posX = 28800;
        targetX = 28800;
        posY = 38784;
        targetY = 38784;
        heightOffset = 0;
        board.frames[0] = 10;
        heading = board.attackHeading;
        targetAngle = heading - 64 + AssetLoader.randomInt(128) & 0xff;
        turnLocked = false;

        // Mode 32 credits a score to board.side and sets winnerSide before the restart.
        if (mode == 32) {
            Viewport.focusIndex = 15;
            winnerSide = board.side;
            recordWinner(board.side);
        }

        // boardMode 1 makes beginPlay anchor the board with setAnchor(1) and hand the ball to its
        // slots[0].
        beginPlay(board.side, true, mode, 1);
    }

    public static final void startFreeKick(int side, boolean flag) {
        // Side 0 aims at the goal line y 11776 and side 1 at y 65536; flag puts the spot on the
        // left edge (x 2816, heading 64) or the right edge (x 54528, heading 192).
        phase = 3;
        heightOffset = 0;
        targetX = 28672;
        if (side == 0) {
            leftBoard.frames[0] = -1;
            targetY = 11776;
            if (flag) {
                posX = 2816;
                posY = 6144;
                heading = 64;
            } else {
                posX = 54528;
                posY = 6144;
                heading = 192;
            }
        } else {
            rightBoard.frames[0] = -1;
            targetX = 28672;
            targetY = 65536;
            if (flag) {
                posX = 2816;
                posY = 71168;
                heading = 64;
            } else {
                posX = 54528;
                posY = 71168;
                heading = 192;
            }
        }

        // targetAngle is a random direction toward side's segment in segmentsBottom.
        targetAngle = angleForDirection(posX, posY, flag, side);
        turnLocked = false;
        beginPlay(side, true, 16, 1);
    }

    public static final void startPassPlay(int side, int x1, int y1, int mode, int playerIndex) {
        // Chooses between two set-ups by where (x1, y1) lies. When Viewport.zoneOf does not give
        // side's own zone, phase 5 runs with message 30; otherwise phase 6 puts the spot at
        // (28672, 11776 or 65536) with message 31. A nonzero mode then marks the opponent at
        // playerIndex and spawns a marker effect next to it.
        Board board = side == 0 ? leftBoard : rightBoard;
        turnLocked = false;
        heading = board.attackHeading;
        targetX = 28672;
        int state = Viewport.zoneOf(x1, y1);
        // Any zone other than side's own is folded into 2, so only two branches follow.
        if (side != state) {
            state = 2;
        }

        int count = 0;
        heightOffset = 0;
        heading = board.attackHeading;
        int boardFlag = 1;
        if (state == 2) {
            int zone = Viewport.classifyX(y1);
            // side == zone or zone 2 gives boardMode 4 with four frames set; otherwise the board
            // only gets frames[0] = -1 and turnLocked is set.
            if (side == zone || zone == 2) {
                boardFlag = 4;
                board.frames[0] = 8;
                board.frames[1] = 9;
                board.frames[2] = 3;
                board.frames[3] = 4;
            } else {
                turnLocked = true;
                board.frames[0] = -1;
            }

            beginPlay(side, true, 30, boardFlag);
            phase = 5;
            posX = x1;
            posY = y1;
            int startSlot = board.slots[0];
            board.otherBoard.frames[0] = 3;
            board.otherBoard.frames[1] = 8;
            board.otherBoard.frames[2] = 4;
            board.otherBoard.setAnchor(3);
            if (side == 0) {
                // When the spot is within 21760 of side 0's goal line, the target is on that line;
                // otherwise it lies 21760 units from the spot toward (28672, 11776), with the sin
                // and cos products shifted down by 8.
                if (y1 - 21760 < 11776) {
                    targetY = 11776;
                } else {
                    int angle = AssetLoader.angleOf(28672 - x1, 11776 - y1);
                    targetX = posX + (21760 * AssetLoader.sin(angle) >> 8);
                    targetY = posY + (21760 * -AssetLoader.cos(angle) >> 8);
                }
            } else {
                // Mirror of the side 0 case, measured toward y 65536.
                if (y1 + 21760 > 65536) {
                    targetY = 65536;
                } else {
                    int angle = AssetLoader.angleOf(28672 - x1, 65536 - y1);
                    targetX = posX + (21760 * AssetLoader.sin(angle) >> 8);
                    targetY = posY + (21760 * -AssetLoader.cos(angle) >> 8);
                }
            }

            // segmentsRight with scale 0, so the player attribute does not move the segment ends.
            targetAngle = angleWithTable(posX, posY, side, startSlot,
                    Viewport.segmentsRight, 0);
        } else {
            board.frames[0] = 10;
            board.frames[1] = 9;
            board.frames[2] = 8;
            turnLocked = false;
            beginPlay(side, true, 31, 3);
            phase = 6;
            posX = 28672;
            int startSlot = board.slots[0];
            if (side == 0) {
                posY = 11776;
                targetY = 11776;
            } else {
                posY = 65536;
                targetY = 65536;
            }

            // segmentsLeft with attribute scale 2, so the attribute narrows the segment from both
            // ends.
            targetAngle = angleWithTable(posX, posY, side, startSlot,
                    Viewport.segmentsLeft, 2);
        }

        // Stored after beginPlay, which zeroes indicatorMode.
        indicatorMode = mode;
        if (indicatorMode != 0) {
            Panel fouled = board.otherBoard.sprites[playerIndex];
            // Mode 2 sets the fouled player's action to 6 and mode 1 to 5, both for 35 ticks; in
            // mode 1 a fouled player who is the controlled one also loses the ball through
            // placeBall(-1).
            if (mode == 2) {
                fouled.action = 6;
                fouled.actionTimer = 35;
            }
            if (mode == 1) {
                fouled.actionTimer = 35;
                fouled.action = 5;
                if (board.otherBoard.controlledIndex == playerIndex) {
                    board.otherBoard.placeBall(-1, false);
                }
            }

            // The marker starts 13120 to the right of the fouled player and moves to 8192 right at
            // angle 192, or comes from the left at angle 64 when fieldX is above 26240; for fieldX
            // 10000 it spawns at 23120 and heads to 18192.
            int markerAngle = 192;
            int markerX = fouled.fieldX + 13120;
            int targetMarkX = fouled.fieldX + 8192;
            if (fouled.fieldX > 26240) {
                markerAngle = 64;
                markerX = fouled.fieldX - 13120;
                targetMarkX = fouled.fieldX - 8192;
            }

            effectsManager.spawn(markerX, fouled.fieldY, markerAngle, targetMarkX, fouled.fieldY);
        }
        // beginPlay already set a turn rate, but both branches set targetAngle after it, so the
        // rate is worked out again.
        setTurnRate(20, heading);
    }

    public static final void startGoalKick(int side, boolean flag) {
        // Phase 2 with the spot at x 22272 or 35072 by flag. A nonzero side stands at y 8960
        // facing 128 with a random targetAngle; side 0 stands at y 68352 facing 0 and keeps its
        // previous targetAngle.
        pauseTicks = 0;
        heightOffset = 0;
        phase = 2;
        if (side != 0) {
            heading = 128;
            if (flag) {
                posX = 22272;
                posY = 8960;
                targetAngle = 96 + AssetLoader.randomInt(48);
            } else {
                posX = 35072;
                posY = 8960;
                targetAngle = 112 + AssetLoader.randomInt(48);
            }
        } else {
            heading = 0;
            if (flag) {
                posX = 22272;
                posY = 68352;
            } else {
                posX = 35072;
                posY = 68352;
            }
        }

        targetY = 35840;
        turnLocked = false;
        targetX = posX;
        // Message 15 with boardMode 0, so player 0 of the taking board gets the ball.
        beginPlay(side, true, 15, 0);
    }

    public static final void startThrowIn(int side, int x1, int y1) {
        // Unlike the other starters, this one moves and stops the ball at once instead of waiting
        // for aimDelay.
        pauseTicks = 0;
        phase = 2;
        heightOffset = 0;
        posX = x1;
        posY = y1;
        Ball.setPosition(x1, y1, 0);
        Ball.setMotion(0, 0, 0);

        // Side 1 gets a random targetAngle from 104 upward and faces 128; side 0 faces 0 and keeps
        // its previous targetAngle.
        if (side == 1) {
            targetAngle = 104 + AssetLoader.randomInt(48);
            heading = 128;
        } else {
            heading = 0;
        }

        targetY = 35840;
        targetX = posX;
        turnLocked = false;
        // Message 2 is the only message for which beginPlay does not start the 6000-tick status
        // display.
        beginPlay(side, true, 2, 0);
    }

    public static final void setTurnRate(int divisor, int target) {
        // turnRate is the shortest turn between target and targetAngle in 256ths, spread over
        // divisor ticks, with its sign giving the direction. For target 250 and targetAngle 10 the
        // gap is 16, so the rate is (16 << 8) / 20 = 204; it stays positive because 250 + 16 wraps
        // to 10, while target 10 with targetAngle 250 gives -204.
        turnRate = 0;
        int diff;
        if ((diff = target - targetAngle & 0xff) > 128) {
            diff = 256 - diff;
        }

        int magnitude = diff;
        turnRate = diff << 8;
        turnRate /= divisor;
        if ((magnitude + target & 0xff) != targetAngle) {
            turnRate = -turnRate;
        }
    }

    public static final void startPhase(int side, boolean flag, int x1, int y1) {
        // Phase 4 with the ball 3072 high. flag moves the aim point 16896 to the right at heading
        // 64 and nudges the spot 1024 left; otherwise it is the reverse with heading 192. targetY
        // moves 16896 toward the side's goal line and stops at 11776 or 65536.
        pauseTicks = 0;
        flipped = flag;
        phase = 4;
        posX = x1;
        posY = y1;
        heightOffset = 3072;
        // angleFromTable gets the original x1, before posX is nudged below.
        targetAngle = angleFromTable(x1, y1, flag, side);
        if (side == 0) {
            leftBoard.frames[0] = 2;
            leftBoard.frames[1] = 1;
        } else {
            rightBoard.frames[0] = 2;
            rightBoard.frames[1] = 1;
        }

        if (flag) {
            targetX = x1 + 16896;
            heading = 64;
            posX -= 1024;
            if (side == 0) {
                targetY = y1 - 16896;
                if (targetY < 11776) {
                    targetY = 11776;
                }
            } else {
                targetY = y1 + 16896;
                if (targetY > 65536) {
                    targetY = 65536;
                }
            }
        } else {
            posX += 1024;
            targetX = x1 - 16896;
            heading = 192;
            if (side == 0) {
                targetY = y1 - 16896;
                if (targetY < 11776) {
                    targetY = 11776;
                }
            } else {
                targetY = y1 + 16896;
                if (targetY > 65536) {
                    targetY = 65536;
                }
            }
        }

        turnLocked = false;
        beginPlay(side, true, 17, 2);
    }

    private static final void beginPlay(int side, boolean flag, int msgId, int boardMode) {
        // Shared start of every set piece: resets both boards, takes the ball from the other board
        // with placeBall(-1), and gives it to the taking board's player 0 (boardMode 0) or to its
        // first slot after setAnchor(boardMode). It then stops the clock by clearing levelRunning,
        // schedules ball placement 30 ticks later and starts message msgId.
        paused = false;
        indicatorMode = 0;
        effectsManager.clear();
        clearMessage();
        activeSide = side;
        boardActive = true;
        rightBoard.reset();
        leftBoard.reset();

        if (side == 0) {
            rightBoard.placeBall(-1, false);
            if (boardMode == 0) {
                leftBoard.placeBall(0, false);
            } else {
                leftBoard.setAnchor(boardMode);
                leftBoard.placeBall(leftBoard.slots[0], false);
            }

            leftBoard.targetIndex = -1;
        } else {
            leftBoard.placeBall(-1, false);
            if (boardMode == 0) {
                rightBoard.placeBall(0, false);
            } else {
                rightBoard.setAnchor(boardMode);
                rightBoard.placeBall(rightBoard.slots[0], false);
            }

            rightBoard.targetIndex = -1;
        }

        levelRunning = false;
        aimReady = false;
        aimDelay = 30;

        // Every caller here passes true, so only message 2, the throw-in, skips the status lines.
        if (flag && msgId != 2) {
            statusTimer = 6000;
        }

        // msgId 0 leaves the message cleared, so nothing is shown.
        if (msgId != 0) {
            messageTimer = msgId;
            messageId = msgId;
            messageDelay = 10;
        }

        roundStarted = true;

        // Uses targetAngle as it stands here; a caller that changes targetAngle afterwards works
        // the rate out again.
        setTurnRate(20, heading);
    }

    private final boolean prefersLeftSide() {
        // Decides whether side 1's team image uses the second palette, table 284. For two colour
        // entries, at offsets from table 285 inside each team's 16-entry block, it compares side 0
        // with side 1 in the same palette and with side 1 in table 284. It returns true when table
        // 284 gives the larger difference for both entries and false when the same palette does;
        // otherwise the first entry decides, with a tie going to true. Without table 284 it
        // returns false.
        short[] table = AssetLoader.readShorts(283);
        short[] table1 = AssetLoader.readShorts(284);
        byte[] bytes = AssetLoader.readBytes(285);
        if (table1 == null) {
            return false;
        }

        int base1 = 16 * GameData.sideTeams[0];
        int base2 = 16 * GameData.sideTeams[1];
        byte b1 = bytes[0];
        byte b2 = bytes[1];
        int diffA = maxChannelDiff(table, base1 + b1, table, base2 + b1);
        int diffB = maxChannelDiff(table, base1 + b1, table1, base2 + b1);
        int diffC = maxChannelDiff(table, base1 + b2, table, base2 + b2);
        int diffD = maxChannelDiff(table, base1 + b2, table1, base2 + b2);
        if (diffA > diffB && diffC > diffD) {
            return false;
        }

        if (diffB > diffA && diffD > diffC) {
            return true;
        }

        if (diffA > diffB) {
            return false;
        }

        return true;
    }

    public final void initGame() {
        // The boards are built and linked to each other before the players' owner fields are set,
        // and every object exists before resetMatch moves players and starts the kick-off.
        Panel.release();
        rightBoard = new Board(1, true, false, GameData.sideTactic[1]);
        leftBoard = new Board(0, false, true, GameData.sideTactic[0]);
        rightBoard.otherBoard = leftBoard;
        leftBoard.otherBoard = rightBoard;

        // Each player's owner is set to the opposing board.
        for (int i = 0; i < 11; i++) {
            rightBoard.sprites[i].owner = leftBoard;
            leftBoard.sprites[i].owner = rightBoard;
        }

        viewport = new Viewport(GameScreen.screenWidth, GameScreen.screenHeight);
        ball = new Ball();
        // The goal positions are given in field units and shifted down by 8 before they reach
        // Goal.
        goalLeft = new Goal(AssetLoader.identity(28800) >> 8,
                AssetLoader.identity(5888) >> 8, 0);
        goalRight = new Goal(AssetLoader.identity(28800) >> 8,
                AssetLoader.identity(71424) >> 8, 1);
        effectsManager = new EffectsManager();
        resetMatch();
    }

    public final void release() {
        // Clears the shared image holders and every world object reference along with any overlay.
        Panel.releaseTables();
        Ball.setPainter(null);
        Viewport.setSprites(null);
        Goal.setImages(null);
        rightBoard = null;
        leftBoard = null;
        ball = null;
        viewport = null;
        goalLeft = null;
        goalRight = null;
        effectsManager = null;
        overlay = null;
    }

    public final void loadState() {
        // Reads the fields in exactly the order saveStateOut writes them, then lets the ball,
        // viewport, boards and effects read their own state, so those objects must already exist
        // from initGame. ticksSinceUpdate is not stored and restarts at 0.
        indicatorMode = DataStore.readInt();
        elapsedTicks = DataStore.readInt();
        pauseTimer = DataStore.readInt();
        timeStopped = DataStore.readBoolean();
        levelRunning = DataStore.readBoolean();
        focusIndex = DataStore.readInt();
        focusSide = DataStore.readInt();
        kickHeading = DataStore.readInt();
        cooldown = DataStore.readInt();
        pendingTurnTimer = DataStore.readInt();
        pendingBoostTimer = DataStore.readInt();
        pendingTurn = DataStore.readInt();
        pendingBoost = DataStore.readInt();
        roundStarted = DataStore.readBoolean();
        aimReady = DataStore.readBoolean();
        aimDelay = DataStore.readInt();
        activeSide = DataStore.readInt();
        phase = DataStore.readInt();
        posX = DataStore.readInt();
        posY = DataStore.readInt();
        heading = DataStore.readInt();
        heightOffset = DataStore.readInt();
        targetAngle = DataStore.readInt();
        turnLocked = DataStore.readBoolean();
        targetX = DataStore.readInt();
        targetY = DataStore.readInt();
        turnRate = DataStore.readInt();
        flipped = DataStore.readBoolean();
        ticksSinceUpdate = 0;
        boardActive = DataStore.readBoolean();
        tickCount = DataStore.readInt();
        cutscenePlaying = DataStore.readBoolean();
        roundOver = DataStore.readBoolean();
        statusTimer = DataStore.readInt();
        messageTimer = DataStore.readInt();
        messageId = DataStore.readInt();
        defaultSide = DataStore.readInt();
        winnerSide = DataStore.readInt();
        warningBlink = DataStore.readBoolean();
        pendingStage = DataStore.readInt();
        pauseTicks = DataStore.readInt();
        paused = DataStore.readBoolean();
        savedScoreP = DataStore.readInt();
        transitionPending = DataStore.readBoolean();
        messageDelay = DataStore.readInt();
        ball.readState();
        viewport.readState();
        rightBoard.readState();
        leftBoard.readState();
        effectsManager.readState();
    }

    public final void loadAssets() {
        // Needs the boards from initGame. Side 0's team image is read with palette 283, and
        // prefersLeftSide may switch to palette 284 before side 1's image is read. Both boards,
        // the ball and the viewport share one sprite image set, and the goals get their own.
        ImageLoader loader = new ImageLoader();
        DataStore.writeBytes(AssetLoader.readBytes(256));
        DataStore.setPalette(AssetLoader.readShorts(283), 16, GameData.recordFlags);
        loader.setImage(DataStore.readImage(GameData.sideTeams[0]),
                AssetLoader.readShorts(257));
        leftBoard.boardImages = loader;
        if (prefersLeftSide()) {
            DataStore.setPalette(AssetLoader.readShorts(284), 16, GameData.recordFlags);
        }

        Image image = DataStore.readImage(GameData.sideTeams[1]);
        ImageLoader rightImages = new ImageLoader();
        rightImages.setImage(image,
                AssetLoader.readShorts(257));
        rightBoard.boardImages = rightImages;
        // Called only after both team images have been read.
        DataStore.releaseBuffer();
        ImageLoader spriteImages = new ImageLoader();
        spriteImages.loadData(AssetLoader.readBytes(258),
                AssetLoader.readShorts(259));
        rightBoard.spriteImages = spriteImages;
        leftBoard.spriteImages = spriteImages;
        Ball.setPainter(spriteImages);
        Viewport.setSprites(spriteImages);
        ImageLoader goalImages = new ImageLoader();
        goalImages.loadData(AssetLoader.readBytes(260),
                AssetLoader.readShorts(261));
        Goal.setImages(goalImages);
    }

    public static final void createMenu() {
        // Three rows with text ids 57, 109 and 3, each returning 999 when chosen; update then acts
        // on overlay.selected.
        short[][] table = new short[][] { { 0, 57, 999, 0, 0, 0 }, { 0, 109, 999, 0, 0, 0 },
                { 0, 3, 999, 0, 0, 0 } };
        overlay = new ResultTable(62, table, 0, 14, 14);
        overlayMode = 0;
    }

    public final void setKey(int key) {
        pendingKey = key;
    }

    public final void paint(Graphics graphics) {
        // The field is drawn unless the full-screen overlay is open, so the pause menu appears
        // over it. The boards, HUD, status lines and message are drawn only when no overlay is
        // open.
        if (overlay == null || overlayMode != 1) {
            viewport.render(graphics);
            goalLeft.drawBack(graphics);
            goalRight.drawBack(graphics);
            goalLeft.drawFront(graphics);
            ball.drawShadow(graphics);
            // The queue holds exactly 24 entries, the ball, the effects and 11 players per board,
            // which fills every slot the sort compares.
            int count = 0;
            drawQueue[count++] = ball;
            drawQueue[count++] = effectsManager;
            for (int i = 0; i < 11; i++) {
                drawQueue[count++] = rightBoard.sprites[i]; // right board
                drawQueue[count++] = leftBoard.sprites[i]; // left board
            }

            // Sort by y
            int sorted = 0;
            // Bubble sort by ascending y, so objects lower on screen are drawn later and cover
            // those above; passes repeat until one makes no swap.
            while (sorted == 0) {
                sorted = 1;
                for (int i = 0; i < drawQueue.length - 1; i++) {
                    int next = i + 1;
                    if (drawQueue[i].getY() > drawQueue[next].getY()) {
                        Sprite temp = drawQueue[i];
                        drawQueue[i] = drawQueue[next];
                        drawQueue[next] = temp;
                        sorted = 0;
                    }
                }
            }

            // Draw objects then clear table
            for (int i = 0; i < drawQueue.length; i++) {
                drawQueue[i].draw(graphics);
                // Slots are nulled after drawing so the queue keeps no references between frames.
                drawQueue[i] = null;
            }

            goalRight.drawFront(graphics); // goal right
        }

        if (overlay != null) {
            if (overlayMode == 1) {
                // Full-screen overlay: a background, a title bar lineHeight + 2 pixels high with a
                // line under it, and a centred title.
                GameScreen.setFullClip(graphics);
                graphics.setColor(40960);
                GameScreen.clearBackground(graphics);
                graphics.setColor(32768);
                int lineY = AssetLoader.getTextRenderer().lineHeight + 2;
                graphics.fillRect(0, 0, GameScreen.screenWidth, lineY);
                graphics.setColor(16777215);
                graphics.drawLine(0, lineY, GameScreen.screenWidth, lineY);
                String title = useAltText ? GameData.text(24) : GameData.text(overlay.titleCode);
                AssetLoader.getTextRenderer().drawString(graphics, (GameScreen.screenWidth / 2)
                        - (AssetLoader.getTextRenderer().stringWidth(title) / 2), 1, title);
            }

            overlay.paint(graphics, AssetLoader.getTextRenderer(), AssetLoader.getTextRenderer());
            String label;

            // The bottom-right hint is text 14 for the pause menu and text 57 for the full-screen
            // table.
            if (overlayMode == 0) {
                label = GameData.text(14);
            } else {
                label = GameData.text(57);
            }

            AssetLoader.getTextRenderer().drawString(graphics,
                    GameScreen.screenWidth - AssetLoader.getTextRenderer().stringWidth(label) - 2,
                    (GameScreen.screenHeight - AssetLoader.getTextRenderer().lineHeight) - 1,
                    label);
            // Returning here keeps the boards and HUD from drawing over the overlay.
            return;
        }

        rightBoard.draw(graphics);
        leftBoard.draw(graphics);
        drawHud(graphics);
        // The corner square shows on positive, even values of EffectsManager.blink, so it flashes
        // on every other value; yellow for indicatorMode 2 and red otherwise.
        if (EffectsManager.blink > 0 && (EffectsManager.blink & 1) == 0) {
            graphics.setColor(indicatorMode == 2 ? 16776960 : 16711680);
            graphics.fillRect(GameScreen.screenWidth - 12, 4, 8, 8);
        }

        drawStatusLines(graphics);
        drawMessage(graphics);
    }

    private final void drawStatusLines(Graphics graphics) {
        // Stacks the two lines at the bottom of the screen, each centred, with one pixel of extra
        // spacing per line.
        if (statusTimer != 0) {
            int lineHeight = AssetLoader.getTextRenderer().lineHeight + 1;
            int y = (GameScreen.screenHeight - (2 * lineHeight));
            for (int i = 0; i < 2; i++) {
                String line = statusLines[i].toString();
                int x = (GameScreen.screenWidth / 2)
                        - (AssetLoader.getTextRenderer().stringWidth(line) / 2);
                AssetLoader.getTextRenderer().drawString(graphics, x, y, line);
                y += lineHeight;
            }
        }
    }

    private final void drawMessage(Graphics graphics) {
        // Maps message ids to text ids; an id not listed shows text 0, centred at y 33.
        if (messageTimer != 0) {
            int textId = 0;
            switch (messageId) {
                case 2:
                    textId = 21;
                    break;
                case 15:
                    textId = 18;
                    break;
                case 16:
                    textId = 19;
                    break;
                case 17:
                    textId = 20;
                    break;
                case 20:
                    textId = 116;
                    break;
                case 30:
                    textId = 16;
                    break;
                case 31:
                    textId = 17;
                    break;
                case 32:
                    textId = 22;
                    break;
                case 33:
                    textId = 23;
                    break;
                case 34:
                    textId = 24;
                    break;
            }

            String message = GameData.text(textId);
            int x = (GameScreen.screenWidth / 2)
                    - (AssetLoader.getTextRenderer().stringWidth(message) / 2);
            AssetLoader.getTextRenderer().drawString(graphics, x, 33, message);
        }
    }

    private final void drawHud(Graphics graphics) {
        // 15 ticks per shown unit, so 680 shows 45 and 1360 shows 90; values below 10 get a
        // leading zero.
        int seconds = (elapsedTicks / 15) % 91;
        String prefix = "";
        if (seconds < 10) {
            prefix = "0";
        }

        String secondsText = new StringBuffer().append(prefix).append(String.valueOf(seconds))
                .toString();
        Font font = AssetLoader.getTextRenderer();
        // The digits are drawn without shadow, then shadow is turned back on for the label at x
        // 19.
        font.shadow = false;
        font.drawString(graphics, 1, 1, secondsText);
        font.shadow = true;
        font.drawString(graphics, 19, 1, GameData.text(114));
        if (warningBlink && (elapsedTicks & 2) == 0) {
            AssetLoader.getTextRenderer().drawString(graphics, 1, GameScreen.screenHeight - 15,
                    GameData.text(112));
        }
    }

    private final int maxChannelDiff(short[] table1, int index1, short[] table2, int index2) {
        short value1;
        short value2;
        // Each short holds three 4-bit channels in bits 8 to 11, 4 to 7 and 0 to 3; each is moved
        // into bits 4 to 7, compared, and the largest absolute difference is returned. For 0x0F00
        // against 0x0000 the first channel gives 240, so the result is 240.
        return Math.max(
                Math.abs(((value1 = table1[index1]) >> 4 & 0xf0) - ((value2 = table2[index2]) >> 4 & 0xf0)),
                Math.max(Math.abs((value1 & 0xf0) - (value2 & 0xf0)), Math.abs((value1 << 4 & 0xf0) - (value2 << 4 & 0xf0))));
    }

    public final void saveStateOut() {
        // The order must match loadState field for field, with the objects written last.
        DataStore.writeInt(indicatorMode);
        DataStore.writeInt(elapsedTicks);
        DataStore.writeInt(pauseTimer);
        DataStore.writeBoolean(timeStopped);
        DataStore.writeBoolean(levelRunning);
        DataStore.writeInt(focusIndex);
        DataStore.writeInt(focusSide);
        DataStore.writeInt(kickHeading);
        DataStore.writeInt(cooldown);
        DataStore.writeInt(pendingTurnTimer);
        DataStore.writeInt(pendingBoostTimer);
        DataStore.writeInt(pendingTurn);
        DataStore.writeInt(pendingBoost);
        DataStore.writeBoolean(roundStarted);
        DataStore.writeBoolean(aimReady);
        DataStore.writeInt(aimDelay);
        DataStore.writeInt(activeSide);
        DataStore.writeInt(phase);
        DataStore.writeInt(posX);
        DataStore.writeInt(posY);
        DataStore.writeInt(heading);
        DataStore.writeInt(heightOffset);
        DataStore.writeInt(targetAngle);
        DataStore.writeBoolean(turnLocked);
        DataStore.writeInt(targetX);
        DataStore.writeInt(targetY);
        DataStore.writeInt(turnRate);
        DataStore.writeBoolean(flipped);
        DataStore.writeBoolean(boardActive);
        DataStore.writeInt(tickCount);
        DataStore.writeBoolean(cutscenePlaying);
        DataStore.writeBoolean(roundOver);
        DataStore.writeInt(statusTimer);
        DataStore.writeInt(messageTimer);
        DataStore.writeInt(messageId);
        DataStore.writeInt(defaultSide);
        DataStore.writeInt(winnerSide);
        DataStore.writeBoolean(warningBlink);
        DataStore.writeInt(pendingStage);
        DataStore.writeInt(pauseTicks);
        DataStore.writeBoolean(paused);
        DataStore.writeInt(savedScoreP);
        DataStore.writeBoolean(transitionPending);
        DataStore.writeInt(messageDelay);
        ball.writeState();
        viewport.writeState();
        rightBoard.writeState();
        leftBoard.writeState();
        effectsManager.writeState();
    }

    public final void pause() {
        // Writes the full match state as the record "SSSt", with the saved flag cleared before
        // writing.
        DataStore.beginWrite(2700);
        GameData.setSaved(false);
        saveStateOut();
        DataStore.saveRecord("SSSt");
        DataStore.endWrite();
    }

    public final void tick() {
        // Does nothing while an overlay is open. Otherwise it counts down timers, applies queued
        // ball changes, runs the clock with its 680 and 1360 events, updates boards, ball,
        // viewport and effects, then ends a finished set-up and opens any pending overlay.
        if (overlay == null) {
            tickCount++;
            ticksSinceUpdate = 0;
            if (pauseTimer > 0) {
                pauseTimer--;
            }

            if (paused) {
                pauseTicks++;
            }

            // Message and status timers freeze once the clock reaches 1360, so the full-time
            // message stays up and does not clear roundOver.
            if (messageTimer > 0 && elapsedTicks < 1360) {
                messageTimer--;
                if (messageDelay > 0) {
                    messageDelay--;
                }
            }

            // When a message runs out, the cutscene or round end tied to it ends too.
            if (messageTimer == 0) {
                cutscenePlaying = false;
                roundOver = false;
            }

            if (statusTimer > 0 && elapsedTicks < 1360) {
                statusTimer--;
            }

            if (cooldown > 0) {
                cooldown--;
            }

            if (aimDelay > 0) {
                aimDelay--;
                // 30 ticks after beginPlay the ball is placed on the set-piece spot.
                if (aimDelay == 0) {
                    aimReady = true;
                    Ball.setPosition(posX, posY, heightOffset);
                }
            }

            if (pendingTurnTimer > 0) {
                pendingTurnTimer--;
                // The turn is applied on the first tick the timer runs, and both turn and timer are
                // cleared so it fires once.
                if (pendingTurn != 0) {
                    Ball.turnBy(pendingTurn);
                    pendingTurn = 0;
                    pendingTurnTimer = 0;
                }
            }

            if (pendingBoostTimer > 0) {
                pendingBoostTimer--;
                // If focusSide's board is done, the boost waits until fewer than 12 ticks remain;
                // otherwise it is applied on the first tick.
                if ((focusSide == 1 && rightBoard.done) || (focusSide == 0 && leftBoard.done)) {
                    if (pendingBoostTimer < 12 && pendingBoost != 0) {
                        Ball.boost(pendingBoost);
                        pendingBoost = 0;
                        pendingBoostTimer = 0;
                    }
                } else if (pendingBoost != 0) {
                    Ball.boost(pendingBoost);
                    pendingBoost = 0;
                    pendingBoostTimer = 0;
                }
            }

            // After full time, the screen is left once pauseTimer's 30 ticks have run out.
            if (roundOver && pauseTimer == 0) {
                Scene.requestScreen(0, 97);
                GameScreen.messageVisible = true;
                AssetLoader.canvas.repaint();
                AssetLoader.canvas.serviceRepaints();
            } else if (levelRunning && !cutscenePlaying && !roundOver) {
                if (!timeStopped) {
                    elapsedTicks++;
                }

                // On any other tick timeStopped is cleared; at 680 and 1360 it holds elapsedTicks
                // there until the ball is in the zone where classifyX returns 2.
                if (elapsedTicks != 680 && elapsedTicks != 1360) {
                    timeStopped = false;
                } else if (Viewport.classifyX(Ball.posX) != 2) {
                    // Hold the clock until the ball is in the middle zone
                    timeStopped = true;
                } else {
                    timeStopped = false;
                    // startKickOff runs beginPlay, which clears levelRunning, so the clock stays
                    // stopped until levelRunning is set again.
                    if (elapsedTicks == 680) {
                        cutscenePlaying = true;
                        // defaultSide kicks off with message 34, and cutscenePlaying stays set
                        // until that message's 34 ticks run out.
                        startKickOff(defaultSide, 34);
                    } else if (elapsedTicks == 1360) {
                        rightBoard.placeBall(-1, false);
                        leftBoard.placeBall(-1, false);
                        Viewport.focusIndex = 15;
                        // Score index and side are swapped, as in recordWinner: score[0] belongs
                        // to side 1, so side 1 wins when score[0] is higher. A draw keeps
                        // winnerSide 0 and sets focusIndex 0 instead of 15.
                        winnerSide = 0;
                        if (GameData.score[0] > GameData.score[1]) {
                            winnerSide = 1;
                        } else if (GameData.score[0] == GameData.score[1]) {
                            Viewport.focusIndex = 0;
                        }

                        roundOver = true;
                        // These 30 ticks are what tick waits on before leaving the screen.
                        pauseTimer = 30;
                        // Side 1 restarts with message 33, which stays up because message timers
                        // freeze at 1360.
                        startKickOff(1, 33);
                    } else if (elapsedTicks > 680) {
                        cutscenePlaying = false;
                    }
                }
            }

            // Boards step their frames first, then the ball moves and predicts its path, then the
            // boards update flags and sprites, and the viewport follows last.
            rightBoard.tickFrames();
            leftBoard.tickFrames();
            ball.update();
            ball.predictPath();
            rightBoard.tickFlags();
            leftBoard.tickFlags();
            rightBoard.tickSprites();
            leftBoard.tickSprites();
            viewport.followTarget();
            effectsManager.update();
            // Once the taking side has arrived and the ball is placed, the set-up ends: the arrow
            // is reset to the -123456 sentinel and the boards start receiving keys.
            if (boardActive && ticksSinceUpdate > 20 && aimReady) {
                boolean arrived;
                if (activeSide == 0) {
                    arrived = leftBoard.arrived;
                } else {
                    arrived = rightBoard.arrived;
                }

                if (arrived) {
                    Board.arrowX = -123456;
                    Board.arrowY = -123456;
                    Board.arrowPlayer = -1;
                    boardActive = false;
                }
            }

            if (roundOver || cutscenePlaying) {
                pendingStage = 0;
                warningBlink = false;
            }

            // Opens the full-screen table with title 57 only while play is stopped; pendingStage 1
            // keeps that title and any other value makes paint use text 24.
            if (pendingStage > 0 && !levelRunning) {
                warningBlink = false;
                overlay = new EmptyTable(0, -1, 57, true);
                useAltText = pendingStage != 1;
                pendingStage = 0;
                overlayMode = 1;
            }
        }
    }

    public static final void buildStatusLines() {
        // Each line is a team name, text 125 plus the team id from sideTeams, followed by the
        // score at the same index.
        statusLines[0] = new StringBuffer(new StringBuffer()
                .append(GameData.text(125 + GameData.sideTeams[0])).append(" ")
                .append(GameData.score[0]).toString());
        statusLines[1] = new StringBuffer(new StringBuffer()
                .append(GameData.text(125 + GameData.sideTeams[1])).append(" ")
                .append(GameData.score[1]).toString());
    }
}
