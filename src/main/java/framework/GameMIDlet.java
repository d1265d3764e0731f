package framework;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AssetLoader;
import unnamed.DataStore;
import unnamed.GameData;
import unnamed.GameLoop;
import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.Match;
import unnamed.Scene;

/**
 * The start class: builds the canvas and the game loop, and creates the scenes the loop asks for
 * (0 the menus, 1 the match).
 */
public class GameMIDlet extends MIDlet {
    public static GameMIDlet instance;
    public static GameScreen canvas;

    public GameMIDlet() {
        instance = this;
    }

    protected void startApp() {
        if (canvas != null) {
            canvas.resume();
            return;
        }
        canvas = new GameScreen(Display.getDisplay(this));
        AssetLoader.canvas = canvas;
        AssetLoader.init();
        Scene.requestScreen(0, -1);
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(new GameLoop()).start();
    }

    protected void pauseApp() {
        canvas.suspend();
    }

    protected void destroyApp(final boolean unconditional) {
        if (Scene.current != null) {
            Scene.current.pause();
        }
    }

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    /**
     * Arg 1 for the match resumes the stored game: GameData and the sides' tables first, the
     * match once its objects exist.
     */
    public Scene createScene(final int id, final int arg) {
        Scene scene = null;
        if (id == 0) {
            final GameScreen2 menus = new GameScreen2();
            menus.loadFrames();
            menus.setState(arg);
            scene = menus;
        } else if (id == 1) {
            final Match match = new Match();
            final boolean resume = arg == 1 && DataStore.open("SSSt");
            if (resume) {
                DataStore.hasData();
                GameData.loadState();
                GameScreen2.initData();
            }
            match.initGame();
            // initGame starts a new match, so the stored game is read again over it.
            if (resume && DataStore.open("SSSt")) {
                DataStore.hasData();
                GameData.loadState();
                match.loadState();
                Match.buildStatusLines();
                DataStore.endWrite();
                DataStore.delete("SSSt");
            }
            match.loadAssets();
            scene = match;
        }
        GameScreen.messageVisible = false;
        return scene;
    }
}
