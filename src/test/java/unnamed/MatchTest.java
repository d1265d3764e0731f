/*
 * Drives the match scene through GameHarness. One test plays a whole friendly from the menus to
 * the result screen. The other tests start a friendly and then set Match and Ball statics
 * directly, checking restarts after the ball leaves play, goals, fouls and a booking, the match
 * menu, pausing the app, and the half-time and full-time clock. Each test begins from the main
 * menu or a new friendly, and reads outcomes from Match.phase, Match.activeSide and
 * Match.messageId.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import framework.GameMIDlet;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class MatchTest {
    /** The ball rolls from tile (x, y) along heading, last touched by side, until play stops. */
    private static void roll(int x, int y, int heading, int side) {
        Match.phase = 7;
        Match.focusSide = side;
        // Tile coordinates become 1/256-tile units at the tile's centre: tile 60 gives 60 << 8 |
        // 128 = 15488.
        Ball.setPosition(x << 8 | 128, y << 8 | 128, 0);
        Ball.setHeading(heading);
        Ball.setMotion(4, 0, 80);
        // Stops as soon as phase leaves 7, so at most five updates run and the assertions see the
        // first change the ball causes.
        for (int i = 0; i < 5 && Match.phase == 7; ++i) {
            Match.ball.update();
        }
    }

    /**
     * Checks the phase, the side to play and the message id together.
     */
    private static void assertRestart(int phase, int side, int message) {
        assertEquals(phase, Match.phase);
        assertEquals(side, Match.activeSide);
        assertEquals(message, Match.messageId);
    }

    @Test
    public void friendlyIsSetUpAndPlayedToItsResult() throws Exception {
        GameHarness.mainMenu();
        GameHarness.key(Canvas.FIRE);
        // FIRE on the first row opens state 5, whose row 0 value the RIGHT key steps up by one.
        assertEquals(5, GameHarness.state());
        int team = GameHarness.menu().cells[0][2];
        GameHarness.key(Canvas.RIGHT);
        assertEquals(team + 1, GameHarness.menu().cells[0][2]);
        // The left soft key goes back to the main menu without starting a match.
        GameHarness.key(Keys.softLeftKey);
        assertEquals(0, GameHarness.state());
        GameHarness.key(Canvas.FIRE);
        GameHarness.key(Canvas.FIRE);
        // The next screen, title 44, labels rows 0 and 4 with 125 plus each side's team number.
        assertEquals(44, GameHarness.menu().titleCode);
        assertEquals(125 + GameData.sideTeams[0], GameHarness.menu().cells[0][1]);
        assertEquals(125 + GameData.sideTeams[1], GameHarness.menu().cells[4][1]);
        GameHarness.key(Canvas.FIRE);
        GameHarness.tick(1);

        // Play as the user would: FIRE at the user's set pieces and, with the ball, now and then.
        int kicks = 0;
        int clock = 0;
        int[] score = new int[2];
        boolean running = false;
        // Up to 6000 ticks; the loop ends early once the scene is no longer a Match.
        for (int t = 0; t < 6000 && Scene.current instanceof Match; ++t) {
            // Read as (play not running and no board active and activeSide 0) or
            // leftBoard.holdTicks above 15, because && binds tighter than ||.
            if (!Match.levelRunning && !Match.boardActive && Match.activeSide == 0
                    || Match.leftBoard.holdTicks > 15) {
                GameHarness.key(Canvas.FIRE);
            } else {
                GameHarness.tick(1);
            }
            if (Scene.current instanceof Match) {
                // Counts each change of levelRunning from false to true before the clock reaches
                // 1360.
                if (Match.levelRunning && !running && Match.elapsedTicks < 1360) {
                    kicks++;
                }
                running = Match.levelRunning;
                // Copied only while the match is current, so after the switch to the result menu
                // they still hold what the match last showed.
                clock = Match.elapsedTicks;
                score[0] = GameData.score[0];
                score[1] = GameData.score[1];
                // Paints every tenth tick, so drawing runs during play without painting all 6000
                // ticks.
                if (t % 10 == 0) {
                    GameHarness.paint();
                }
            }
        }
        // The match must reach exactly 1360 ticks and end on state 8, whose rows 0 and 2 show each
        // side's goals.
        assertTrue(kicks >= 2);
        assertEquals(1360, clock);
        assertEquals(8, GameHarness.state());
        assertEquals(score[0], GameHarness.menu().cells[0][2]);
        assertEquals(score[1], GameHarness.menu().cells[2][2]);
        GameHarness.paint();
        GameHarness.key(Canvas.FIRE);
        assertEquals(0, GameHarness.state());
    }

    @Test
    public void matchMenuOpensContinuesAndLeaves() throws Exception {
        GameHarness.startFriendly();
        GameHarness.tick(40);
        // The left soft key opens the overlay, and tickCount stays frozen over the next five
        // ticks.
        GameHarness.key(Keys.softLeftKey);
        assertNotNull(Match.overlay);
        int ticks = Match.tickCount;
        GameHarness.tick(5);
        assertEquals(ticks, Match.tickCount);
        GameHarness.paint();
        // FIRE closes the overlay, and the same tick already advances tickCount by one.
        GameHarness.key(Canvas.FIRE);
        assertNull(Match.overlay);
        assertEquals(ticks + 1, Match.tickCount);

        // Setting switching for a single tick also opens the overlay; the flag is cleared straight
        // after, so it holds for that tick only.
        GameLoop.switching = true;
        GameHarness.tick(1);
        GameLoop.switching = false;
        assertNotNull(Match.overlay);
        // The third row leaves the match, and one more tick reaches the main menu.
        GameHarness.pick(2);
        GameHarness.tick(1);
        assertEquals(0, GameHarness.state());
    }

    @Test
    public void returnFromTheBackgroundOpensTheMatchMenu() throws Exception {
        GameHarness.startFriendly();
        GameHarness.tick(40);
        // Pauses and resumes the MIDlet through the emulator, then waits up to 50 × 100 ms for the
        // overlay to appear.
        MIDletAccess host = MIDletBridge.getMIDletAccess(GameMIDlet.instance);
        host.pauseApp();
        host.startApp();
        for (int i = 0; i < 50 && Match.overlay == null; ++i) {
            Thread.sleep(100);
        }
        // Whether the canvas was shown is saved first. The canvas is then hidden again and given
        // 300 ms, as in GameHarness.start, so the loop is parked before any assertion can fail.
        boolean shown = !GameMIDlet.canvas.hidden;
        GameMIDlet.canvas.suspend();
        Thread.sleep(300);
        assertTrue(shown);
        assertNotNull(Match.overlay);
    }

    @Test
    public void ballOutOfPlayRestartsByLineAndLastTouch() throws Exception {
        GameHarness.startFriendly();
        // Heading 0 rolls towards small y, 128 towards large y, 192 left and 64 right. At the
        // small-y line, a last touch by side 0 gives phase 2 to side 1, and a last touch by side 1
        // gives phase 3 to side 0. The large-y line mirrors this, and both touchlines give phase 4
        // to the side that did not touch last.
        roll(60, 24, 0, 0);
        assertRestart(2, 1, 15);
        roll(60, 24, 0, 1);
        assertRestart(3, 0, 16);
        roll(160, 278, 128, 1);
        assertRestart(2, 0, 15);
        roll(160, 278, 128, 0);
        assertRestart(3, 1, 16);
        roll(9, 150, 192, 0);
        assertRestart(4, 1, 17);
        roll(215, 150, 64, 1);
        assertRestart(4, 0, 17);
    }

    @Test
    public void aKickClearsTheLastStopsLanding() throws Exception {
        GameHarness.startFriendly();
        // After four updates of this slow motion, the ball counts as landed for isLandedSlow(1).
        Match.phase = 7;
        Ball.setPosition(112 << 8, 150 << 8, 0);
        Ball.setMotion(1, 0, 80);
        for (int i = 0; i < 4; ++i) {
            Match.ball.update();
        }
        assertTrue(Ball.isLandedSlow(1));
        // A single jumpTo and update must clear that, even for the larger argument 2048.
        Match.ball.jumpTo(0, 0, 5, 4, 768, false, 294);
        Match.ball.update();
        assertFalse(Ball.isLandedSlow(2048));
    }

    @Test
    public void goalsCountForTheSideThatScored() throws Exception {
        GameHarness.startFriendly();
        // x 112 is central, so these rolls score instead. Side 0 scores at small y and side 1 at
        // large y, and the side that conceded restarts in phase 1 with message 32.
        roll(112, 24, 0, 0);
        assertEquals(1, GameData.score[0]);
        assertEquals(0, GameData.score[1]);
        assertRestart(1, 1, 32);
        roll(112, 278, 128, 1);
        assertEquals(1, GameData.score[1]);
        assertRestart(1, 0, 32);
    }

    @Test
    public void foulGivesAPenaltyInTheBoxElseAFreeKick() throws Exception {
        GameHarness.startFriendly();
        // Side 0 at y 40 and side 1 at y 260 both give phase 6 with message 31. Side 0 at y 260
        // gives phase 5 with message 30, so each side's phase-6 area lies at the end it scores at.
        Match.startPassPlay(0, 112 << 8, 40 << 8, 0, 5);
        assertRestart(6, 0, 31);
        Match.startPassPlay(1, 112 << 8, 260 << 8, 0, 5);
        assertRestart(6, 1, 31);
        Match.startPassPlay(0, 112 << 8, 260 << 8, 0, 5);
        assertRestart(5, 0, 30);

        // A booking: the offender stands, the referee walks over and shows the card.
        Match.startPassPlay(1, 112 << 8, 150 << 8, 2, 4);
        assertRestart(5, 1, 30);
        // leftBoard's player 4 must now hold action 6, the booked state named in Panel's comment.
        assertEquals(6, Match.leftBoard.sprites[4].action);
        boolean shown = false;
        // Within 60 painted ticks, EffectsManager.blink must rise above zero at least once.
        for (int i = 0; i < 60; ++i) {
            GameHarness.tick(1);
            shown |= EffectsManager.blink > 0;
            GameHarness.paint();
        }
        assertTrue(shown);
    }

    @Test
    public void halfTimeAt680TicksAndFullTimeAt1360() throws Exception {
        GameHarness.startFriendly();
        // The ball is put at tile (150, 150), inside the lines the restart tests roll over, so one
        // tick takes the clock from 679 to the 680 mark.
        Match.levelRunning = true;
        Match.elapsedTicks = 679;
        Ball.setPosition(150 << 8, 150 << 8, 0);
        GameHarness.tick(1);
        assertEquals(680, Match.elapsedTicks);
        assertTrue(Match.cutscenePlaying);
        assertEquals(34, Match.messageId);

        // cutscenePlaying is cleared by hand so play runs again, and 1359 to 1360 ends the match
        // with message 33.
        Match.levelRunning = true;
        Match.cutscenePlaying = false;
        Match.elapsedTicks = 1359;
        Ball.setPosition(150 << 8, 150 << 8, 0);
        GameHarness.tick(1);
        assertTrue(Match.roundOver);
        assertEquals(33, Match.messageId);
        // 32 more ticks bring the result menu, state 8.
        GameHarness.tick(32);
        assertEquals(8, GameHarness.state());
    }
}
