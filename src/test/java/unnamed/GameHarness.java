package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import framework.GameMIDlet;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per JVM inside MicroEmulator without a window, with its game loop
 * parked (the canvas reads as hidden), so that tests drive the scenes themselves.
 */
final class GameHarness {
    private GameHarness() {
    }

    static synchronized void start() throws Exception {
        if (GameMIDlet.canvas != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
            "framework.GameMIDlet"});
        // Once the emulator has shown the canvas, hide it again: the loop then waits.
        while (GameMIDlet.canvas == null || GameMIDlet.canvas.hidden) {
            Thread.sleep(20);
        }
        GameMIDlet.canvas.suspend();
        Thread.sleep(300);
    }

    /** The menus from a fresh main menu, as after the splash screens. */
    static GameScreen2 mainMenu() throws Exception {
        start();
        GameData.mode = -1;
        GameData.resultRecorded = false;
        Scene.requestScreen(0, 0);
        tick(1);
        return (GameScreen2) Scene.current;
    }

    /** Main menu, Friendly, OK on the team choice, Play: the match scene. */
    static Match startFriendly() throws Exception {
        mainMenu();
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        tick(1);
        org.junit.Assert.assertTrue(Scene.current instanceof Match);
        return (Match) Scene.current;
    }

    static void tick(int n) {
        for (int i = 0; i < n; ++i) {
            Scene.updateCurrent();
        }
    }

    static void key(int key) {
        Scene.current.setKey(key);
        tick(1);
    }

    static void paint() {
        GameMIDlet.canvas.paint(Image.createImage(176, 220).getGraphics());
    }

    /** The menus' state and table. */
    static int state() throws Exception {
        return ((Integer) get(Scene.current, "state")).intValue();
    }

    static Table menu() throws Exception {
        return (Table) get(Scene.current, "menu");
    }

    /** Moves the highlight down to the row and selects it. */
    static void pick(int row) {
        for (int i = 0; i < row; ++i) {
            key(Canvas.DOWN);
        }
        key(Canvas.FIRE);
    }

    static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
