/*
 * Runs the game's main loop on its own thread, about ten frames a second, until there is no
 * current scene or stopped is set. Each pass waits while the canvas is hidden and then puts it
 * back on the display. It then updates the current scene and repaints the canvas synchronously.
 * Finally it sleeps for whatever is left of a 100 ms frame. Exceptions inside a pass are swallowed
 * so that one failing step does not end the loop. When the loop ends, it clears running and quits
 * the MIDlet.
 */
package unnamed;

import framework.GameMIDlet;

public final class GameLoop
implements Runnable {
    private long lastFrameTime = 0;
    public boolean running = false;
    public boolean stopped;
    /**
     * True from the moment the canvas is put back on the display until the next scene update has
     * finished.
     */
    public static boolean switching;

    public GameLoop() {
        this.stopped = false;
        switching = false;
    }

    public final void run() {
        this.running = true;
        try {
            while (!this.stopped) {
                if (GameMIDlet.canvas.hidden) {
                    // wait until the canvas is shown again, then bring it back to the front
                    while (GameMIDlet.canvas.hidden && !this.stopped) {
                        try {
                            Thread.sleep(100);
                            continue;
                        }
                        catch (InterruptedException interruptedException) {
                            continue;
                        }
                    }
                    switching = true;
                    try {
                        GameMIDlet.canvas.display.setCurrent(GameMIDlet.canvas);
                    }
                    catch (Exception exception) {
                    }
                }
                this.lastFrameTime = System.currentTimeMillis();
                long deltaTime = System.currentTimeMillis();
                try {
                    Scene.updateCurrent();
                }
                catch (Exception exception) {
                }
                switching = false;
                try {
                    // Having no current scene after an update is the normal way the game ends the
                    // loop.
                    if (Scene.current == null) {
                        this.stopped = true;
                    }
                }
                catch (Exception exception) {
                }
                try {
                    deltaTime = System.currentTimeMillis();
                    GameMIDlet.canvas.repaint();
                    // serviceRepaints blocks until paint has run, so deltaTime measures the actual
                    // drawing time.
                    GameMIDlet.canvas.serviceRepaints();
                    // Measured from the stamp taken before the scene update, so it covers both the
                    // update and the paint.
                    this.lastFrameTime = System.currentTimeMillis() - this.lastFrameTime;
                    deltaTime = System.currentTimeMillis() - deltaTime;
                }
                catch (Exception exception) {
                }
                // keep at most one frame every 100 ms
                if (deltaTime < 100) {
                    try {
                        // For example, a 30 ms paint gives a 70 ms sleep; a paint of 100 ms or
                        // more skips the sleep and only yields.
                        Thread.sleep(100 - deltaTime);
                        continue;
                    }
                    catch (InterruptedException interruptedException) {
                        continue;
                    }
                }
                try {
                    Thread.yield();
                }
                catch (Exception exception) {
                }
            }
        }
        catch (Exception exception) {
        }
        try {
            this.running = false;
            // Reached on every exit from the loop, including an exception thrown outside the
            // per-step try blocks.
            GameMIDlet.quit();
        }
        catch (Exception exception) {
        }
    }
}
