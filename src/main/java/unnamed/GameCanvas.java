/*
 * Draws the game on a full-screen canvas, forwards key presses to the game and tracks whether the
 * canvas is visible. Each paint renders into an off-screen image and then copies that image to the
 * screen in one call. While the static loading flag is set, it draws a centred loading text
 * instead of the game. The hidden flag is set by hideNotify, cleared by showNotify, and read by
 * resume, suspend and the game loop to decide when to bring the canvas back to the front.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
extends Canvas {
    public static int screenWidth;
    public static int screenHeight;
    public Image backBuffer;
    public static boolean loading = false;
    public Display display = null;
    public boolean hidden;

    public GameCanvas(Display display) {
        this.display = display;
        // The buffer is sized by this class's own getHeight, so it is always 220 pixels tall
        // whatever the device screen is.
        this.backBuffer = Image.createImage(this.getWidth(), this.getHeight());
        try {
            // Not every device supports full-screen mode, so a failure is only printed and the
            // canvas keeps working at its normal size.
            this.setFullScreenMode(true);
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("Exception for FullScreen").append(exception).toString());
        }
        // Starts hidden until the platform calls showNotify, so resume will call setCurrent the
        // first time.
        this.hidden = true;
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        SoftKeys.left = -7;
        SoftKeys.right = -6;
    }

    public static final void clearScreen(Graphics graphics) {
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * A fixed height replaces the device height, so the buffer, screenHeight and clearing all use
     * 220.
     */
    public final int getHeight() {
        return 220;
    }

    public final void hideNotify() {
        this.hidden = true;
    }

    public final void keyPressed(int n) {
        // GameMain gets the raw key code before any mapping.
        GameMain.handleKey(n);
        GameScreen gameScreen = null;
        String.valueOf(n);
        int n2 = 0;
        // The soft key codes are kept as they are; any other key becomes its game action.
        // getGameAction returns 0 for a key with no action, and in that case the raw code is kept.
        n2 = n == -7 ? -7 : (n == -6 ? -6 : this.getGameAction(n));
        if (n2 != 0) {
            n = n2;
        }
        if ((gameScreen = GameScreen.current) == null || GameScreen.paused) {
            return;
        }
        gameScreen.handleKey(n);
    }

    public final void keyReleased(int n) {
        Object object = null;
    }

    public final void paint(Graphics graphics) {
        Graphics graphics2 = this.backBuffer.getGraphics();
        if (loading) {
            graphics2.setColor(32768);
            GameCanvas.clearScreen(graphics2);
            GameMain.setFontSize(10);
            String string = TextTable.getText(117);
            // Centres the text; for example, a 176-wide screen and a 60-wide string give x = 58,
            // and a 220-high screen with a 12-pixel line gives y = 104.
            int n = (screenWidth - GameMain.getFont().width(string)) / 2;
            int n2 = (screenHeight - GameMain.getFont().lineHeight) / 2;
            GameMain.getFont().draw(graphics2, n, n2, string);
        } else {
            GameScreen.draw(graphics2);
            GameMain.drawGame(graphics2);
        }
        graphics.drawImage(this.backBuffer, 0, 0, 0);
    }

    public final void sizeChanged(int n, int n2) {
    }

    public final void suspend() {
        if (!this.hidden) {
            this.hidden = true;
        }
        this.repaint();
    }

    public static final void clipToScreen(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public final void showNotify() {
        this.hidden = false;
    }

    public final void resume() {
        if (this.hidden) {
            this.hidden = false;
            this.display.setCurrent(this);
        }
        this.repaint();
    }
}
