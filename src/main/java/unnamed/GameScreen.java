package unnamed;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Holds the screen size in static fields so other classes can read it. setFullClip and
 * clearBackground rely on it, so they only cover the screen once a GameScreen has been built.
 */
public final class GameScreen extends FullCanvas{

    public Display display;
    public static int screenHeight;
    public boolean hidden;
    public static int screenWidth;
    public static boolean messageVisible=false;
    /** Creates a new instance of GameScreen */
  public GameScreen( Display display ){
    this.display = display;
    this.hidden = true;
    screenWidth = getWidth();
    screenHeight = getHeight();
    // Scenes compare key codes against these soft key values, so they are set before any key event
    // can arrive.
    Keys.softLeftKey = -7;
    Keys.softRightKey = -6;
    try
    {
      DeviceControl.setLights( 0, 100 );
    }
    catch (Exception e)
    {
      // Devices without backlight control are ignored
    }
  }

  // The host also calls this when the canvas is made current again while it is still current, so
  // only a canvas that is no longer shown counts as hidden.
  public final void hideNotify() 								{ hidden = !isShown(); }
  public final void paint( Graphics g )
  {
	  // While the message is shown it replaces all scene painting. The text is centred, e.g. width
	  // 176 and text width 100 give x = 38.
	  if (messageVisible){
	 g.setColor(0x8000);
	 clearBackground(g);
	 String message = GameData.text( 117 );
	 int x =  (GameScreen.screenWidth - AssetLoader.getTextRenderer().stringWidth( message )) / 2;
	 int y = (GameScreen.screenHeight - AssetLoader.getTextRenderer().lineHeight) / 2;
	 AssetLoader.getTextRenderer().drawString( g, x, y, message );
	 return;
}
	  Scene.paintCurrent(g);

	}

	    public final void showNotify() {
	        hidden = false;
	  }

	      public final void keyPressed(int key) {
	          // Soft keys are passed on as raw codes. Any other key becomes its game action when
	          // it has one, and keeps its raw code otherwise.
	          if (key != Keys.softLeftKey && key != Keys.softRightKey) {
	            int action = this.getGameAction(key);
	            if (action != 0)
	              key = action;
	          }
	          // Scene.current is read once so that the null check and the call use the same scene.
	          Scene scene = Scene.current;
	          if (scene != null)
	              scene.setKey(key);

	      }

	      // Key releases are ignored
	      public final void keyReleased(int key) {
	      }

  public final void suspend() {
    if ( !hidden ) {
        hidden = true;
    }
    repaint();
  }
  public final void resume() {
    if ( hidden ) {
      hidden = false;
      // The screen is made current again only when it was hidden, but it is repainted in both
      // cases.
      display.setCurrent( this );
    }
    repaint();
  }
  public static final void setFullClip( Graphics g ) {
    g.setClip( 0, 0, screenWidth, screenHeight );
  }
  /**
   * Fills with whatever colour the caller set last.
   */
  public static final void clearBackground( Graphics g ) {
    g.fillRect( 0, 0, screenWidth, screenHeight );
  }
}
