/*
 * Checks the menus and tables through GameHarness: the splash screens leading to a seven-row main
 * menu, each help page, and the exit row. It also checks Table's key handling on a hand-built
 * table and reading typed arrays and text from the asset archive. Menu tests act only through keys
 * and read the scene's state and menu fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {
    @Test
    public void splashScreensLeadToTheMainMenu() throws Exception {
        GameHarness.start();
        // Screen 0 with -1 starts at the splash, and 61 ticks later the main menu (state 0, title
        // 3) is current.
        Scene.requestScreen(0, -1);
        GameHarness.tick(1);
        assertNotNull(GameHarness.get(Scene.current, "splash"));
        GameHarness.paint();
        GameHarness.tick(4 * 15 + 1);
        assertEquals(0, GameHarness.state());
        assertEquals(3, GameHarness.menu().titleCode);
        assertEquals(7, GameHarness.menu().rowCount);
        assertEquals("Friendly", GameData.text(GameHarness.menu().cells[0][1]));
        GameHarness.key(Canvas.DOWN);
        assertEquals(1, GameHarness.menu().selected);
        // From row 1, UP adds rowCount - 1 = 6: (1 + 6) % 7 = 0, then (0 + 6) % 7 = 6, the last
        // row.
        GameHarness.key(Canvas.UP);
        GameHarness.key(Canvas.UP);
        assertEquals(6, GameHarness.menu().selected);
        GameHarness.paint();
    }

    @Test
    public void helpPagesOpenScrollAndGoBack() throws Exception {
        GameHarness.mainMenu();
        // Row 5 opens the help list, state 1, and each row r there opens page state 27 + r as a
        // Dialog.
        GameHarness.pick(5);
        assertEquals(1, GameHarness.state());
        // pick counts DOWN presses from the current highlight, so this relies on the list coming
        // back with row 0 highlighted.
        for (int row = 0; row < GameHarness.menu().rowCount; ++row) {
            GameHarness.pick(row);
            assertEquals(27 + row, GameHarness.state());
            assertTrue(GameHarness.menu() instanceof Dialog);
            GameHarness.paint();
            GameHarness.key(Canvas.DOWN);
            GameHarness.paint();
            GameHarness.key(Keys.softLeftKey);
            assertEquals(1, GameHarness.state());
        }
        GameHarness.key(Keys.softLeftKey);
        assertEquals(0, GameHarness.state());
    }

    @Test
    public void exitRowEndsTheScenes() throws Exception {
        GameHarness.mainMenu();
        // UP from row 0 wraps to the last row, and FIRE there leaves Scene.current null.
        GameHarness.key(Canvas.UP);
        GameHarness.key(Canvas.FIRE);
        assertNull(Scene.current);
    }

    @Test
    public void tableKeysStepWrapAndSkipHeadings() {
        // A type 2 value 5 in 1..5 with step 1, a heading, a type 3 value 77 in 77..78, and a
        // label whose value is 21.
        short[][] rows = {{2, -1, 5, 1, 5, 1}, {1, -1, 0, 0, 0, 0}, {3, -1, 77, 77, 78, 1},
            {0, -1, 21, 0, 0, 0}};
        Table table = new ResultTable(0, rows, 0, 15, 14);
        // RIGHT gives 6 > 5, which wraps to the minimum 1; LEFT then gives 0 < 1, which wraps to
        // the maximum 5. FIRE on a non-label row returns 999.
        assertEquals(-1, table.handleKey(Canvas.RIGHT));
        assertEquals(1, table.cells[0][2]);
        table.handleKey(Canvas.LEFT);
        assertEquals(5, table.cells[0][2]);
        assertEquals(999, table.handleKey(Canvas.FIRE));
        // DOWN skips the heading in row 1 and lands on row 2, where LEFT gives 76 < 77 and wraps
        // to 78.
        table.handleKey(Canvas.DOWN);
        assertEquals(2, table.selected);
        table.handleKey(Canvas.LEFT);
        assertEquals(78, table.cells[2][2]);
        // Row 3 is a label, so the right soft key returns its value; DOWN from it wraps to row 0.
        table.handleKey(Canvas.DOWN);
        assertEquals(21, table.handleKey(Keys.softRightKey));
        table.handleKey(Canvas.DOWN);
        assertEquals(0, table.selected);
        assertEquals(998, table.handleKey(Keys.softLeftKey));
        // With -1 in place of 15 and 14, the left soft key returns -1.
        assertEquals(-1, new ResultTable(0, rows, 0, -1, -1).handleKey(Keys.softLeftKey));
    }

    @Test
    public void archiveEntriesReadBackWithTheirShapes() throws Exception {
        GameHarness.start();
        assertEquals(256, AssetLoader.readBytes(0).length);
        // sin and cos are scaled to 256 with 256 units a turn, and angleOf follows Panel's
        // heading: +x is 64 and -y is 0.
        assertEquals(256, AssetLoader.sin(64));
        assertEquals(-256, AssetLoader.cos(128));
        assertEquals(64, AssetLoader.angleOf(100, 0));
        assertEquals(0, AssetLoader.angleOf(0, -100));
        assertEquals(6, AssetLoader.readShorts2D(281)[0].length);
        // the wrong element size or rank is refused
        assertNull(AssetLoader.readBytes(281));
        assertNull(AssetLoader.readShorts2D(34));
        // Entry 49 reads as seven byte rows, each starting with 0.
        byte[][] fixtures = AssetLoader.readBytes2D(49);
        assertEquals(7, fixtures.length);
        for (int round = 0; round < 7; ++round) {
            assertEquals(0, fixtures[round][0]);
        }
        assertEquals("Main menu", GameData.text(3));
    }
}
