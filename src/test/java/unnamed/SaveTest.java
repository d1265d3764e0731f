/*
 * Checks that a game in progress survives being stored in the "SSSt" record store and loaded
 * again. The cases are a friendly match quit from its menu, a league sequence left at its table,
 * the record written when the MIDlet is destroyed, and a direct write and read of GameData. Each
 * test drives the game through GameHarness ticks and keys, stores, then calls restart to emulate a
 * fresh launch and compares the resumed state with values captured before storing.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import framework.GameMIDlet;
import org.junit.Test;

public class SaveTest {
    /** The next start: the splash screens, then the stored-game screen. */
    private static void restart() throws Exception {
        // Clearing mode and standings drops the in-memory sequence, so any values asserted after a
        // resume can only have come from the record.
        GameData.mode = -1;
        GameData.standings = null;
        Scene.requestScreen(0, -1);
        // The tick count is sized to run through the splash screens; the assert then makes sure
        // the game stopped on the stored-game screen and not in some other state.
        GameHarness.tick(4 * 15 + 2);
        assertEquals(18, GameHarness.state());
    }

    private static byte[] record() throws Exception {
        // With createIfNecessary false, a missing store throws RecordStoreNotFoundException
        // instead of yielding an empty one, so a test that expects a saved game fails loudly
        // without it; the game is held in record 1.
        RecordStore store = RecordStore.openRecordStore("SSSt", false);
        byte[] bytes = store.getRecord(1);
        store.closeRecordStore();
        return bytes;
    }

    /**
     * The league tests save from state 10, reached by main-menu entry 2 and two confirms.
     */
    private static void toLeagueTable() throws Exception {
        GameHarness.mainMenu();
        GameHarness.pick(2);
        GameHarness.key(Canvas.FIRE);
        GameHarness.key(Canvas.FIRE);
        assertEquals(10, GameHarness.state());
    }

    @Test
    public void matchSavedAndQuitResumesWhereItStood() throws Exception {
        GameHarness.startFriendly();
        GameHarness.tick(400);
        // Three sample values, the match clock, the ball's x and one left-side player's y, are
        // taken after 400 ticks of play to compare with the resumed match.
        int elapsed = Match.elapsedTicks;
        int ballX = Ball.posX;
        int playerY = Match.leftBoard.sprites[5].fieldY;
        // The match menu's entry 1 stores the match and quits, leaving no current scene.
        GameHarness.key(Table.KEY_MENU);
        GameHarness.pick(1);
        assertNull(Scene.current);
        byte[] saved = record();

        restart();
        GameHarness.key(Canvas.FIRE);
        // One tick lets the resumed Match become the current scene before its fields are read.
        GameHarness.tick(1);
        assertTrue(Scene.current instanceof Match);
        assertEquals(elapsed, Match.elapsedTicks);
        assertEquals(ballX, Ball.posX);
        assertEquals(playerY, Match.leftBoard.sprites[5].fieldY);
        // After the resume the record store no longer opens.
        assertFalse(DataStore.open("SSSt"));
        // every field is read back in the order it was written
        ((Match) Scene.current).pause();
        // Pausing writes a fresh record, and byte equality with the earlier one shows the load
        // restored every stored value, not only the three sampled.
        assertArrayEquals(saved, record());
        DataStore.delete("SSSt");

        // Plays on until the match leaves; the 8000-tick bound stops a match that never ends from
        // hanging the test.
        for (int i = 0; i < 8000 && Scene.current instanceof Match; ++i) {
            // the user kicks his set pieces
            if (!Match.levelRunning && !Match.boardActive && Match.activeSide == 0) {
                GameHarness.key(Canvas.FIRE);
            }
            GameHarness.tick(1);
        }
        assertEquals(8, GameHarness.state());
        // The result table shows the opponent's goals in cell [2][2].
        assertEquals(GameData.score[1], ((Table) GameHarness.get(Scene.current, "menu")).cells[2][2]);
        GameHarness.key(Canvas.FIRE);
        assertEquals(0, GameHarness.state());
    }

    @Test
    public void sequenceSavedAtTheLeagueTableComesBackToIt() throws Exception {
        toLeagueTable();
        GameHarness.key(Canvas.FIRE);
        GameHarness.key(Canvas.FIRE);
        // A score of 2 and screen 97 end the match without playing it, as SequenceTest.play does.
        GameData.score[0] = 2;
        Scene.requestScreen(0, 97);
        GameHarness.tick(1);
        GameHarness.key(Canvas.FIRE);
        assertEquals(10, GameHarness.state());
        // restart nulls GameData.standings, so this reference keeps the stored rows for
        // comparison; teamIds is cloned so a load into the same array is still checked against the
        // old values.
        int[][] standings = GameData.standings;
        int[] teams = GameData.teamIds.clone();
        GameHarness.key(Table.KEY_MENU);
        assertEquals(19, GameHarness.state());
        GameHarness.pick(1);
        assertNull(Scene.current);

        restart();
        GameHarness.key(Canvas.FIRE);
        assertEquals(10, GameHarness.state());
        // Round 1 shows that the one match played before storing was kept.
        assertEquals(1, GameData.round);
        assertArrayEquals(teams, GameData.teamIds);
        for (int team = 0; team < 4; ++team) {
            assertArrayEquals(standings[team], GameData.standings[team]);
        }
        assertFalse(DataStore.open("SSSt"));
    }

    @Test
    public void closingTheGameSavesTheSequenceAndDiscardDeletesIt() throws Exception {
        toLeagueTable();
        // destroyApp is not public, so reflection calls it the way the platform would when closing
        // the MIDlet.
        Method destroy = GameMIDlet.class.getDeclaredMethod("destroyApp", boolean.class);
        destroy.setAccessible(true);
        destroy.invoke(GameMIDlet.instance, Boolean.TRUE);
        assertTrue(DataStore.open("SSSt"));
        assertTrue(DataStore.hasData());
        // endWrite is called after open here, as in the last test, to close the store again.
        DataStore.endWrite();

        restart();
        // Entry 1 on the stored-game screen discards the game: the main menu (state 0) follows and
        // the store no longer opens.
        GameHarness.pick(1);
        assertEquals(0, GameHarness.state());
        assertFalse(DataStore.open("SSSt"));
    }

    @Test
    public void gameDataIsReadBackInTheOrderItIsWritten() throws Exception {
        GameHarness.start();
        GameData.mode = 2;
        GameData.step = 7;
        GameData.round = 3;
        GameData.teamCount = 4;
        GameData.teamIds = new int[] {9, 8, 7, 6, 0, 0, 0, 0};
        GameData.standings = new int[][] {{1, 2, 0, 5, 3, 5}, {0, 0, 3, 1, 6, 0},
            {2, 1, 0, 4, 1, 7}, {1, 1, 1, 2, 2, 4}};
        // A cup best is set too, so the record is shown to carry challenge bests as well as the
        // sequence.
        GameData.cupBest[2] = 1;
        // beginWrite, setSaved, saveRecord and endWrite are called in this order to produce the
        // record.
        DataStore.beginWrite(2700);
        GameData.setSaved(false);
        DataStore.saveRecord("SSSt");
        DataStore.endWrite();
        // Overwriting the written values means the asserts below can only pass if loadState reads
        // them back.
        GameData.mode = -1;
        GameData.standings = null;
        GameData.cupBest[2] = -1;
        assertTrue(DataStore.open("SSSt"));
        assertFalse(DataStore.hasData());
        GameData.loadState();
        DataStore.endWrite();
        DataStore.delete("SSSt");
        assertEquals(2, GameData.mode);
        assertEquals(7, GameData.step);
        assertEquals(3, GameData.round);
        assertEquals(6, GameData.teamIds[3]);
        assertEquals(7, GameData.standings[2][5]);
        assertEquals(1, GameData.cupBest[2]);
        assertTrue(GameData.fixtures != null);
    }
}
