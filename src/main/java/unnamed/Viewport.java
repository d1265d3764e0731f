/*
 * Keeps one scrolling view over a fixed playing field and draws the field's markings relative to
 * it. The view rectangle lives in static fields that every caller shares. The constructor sets its
 * size, followTarget eases it each tick toward a point ahead of the ball or of a selected board
 * entry, and setViewPosition clamps it and derives its right and bottom edges. render turns field
 * pixels into screen pixels by subtracting viewX and viewY, and writeState and readState save and
 * restore the same seven fields in one order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Viewport{
    /**
     * Set only through setSprites, and render draws from it, so setSprites must run before the
     * first render.
     */
    private static ImageLoader spriteSheet;

    public static int
        viewBottom, viewX, viewWidth, viewRight, viewY, viewHeight, cooldown = 0, focusIndex;

    public static final int frameOffsets[] = {
	54784, 38656, 28672, 11776,
	54784, 38656, 28672, 65536,
	2560, 38656, 28672, 11776,
	2560, 38656, 28672, 65536,
    };

    public static final int segmentsLeft[] = {
	79,	6912,
	142,	6912,
	79,	70400,
	142,	70400,
    };

    public static final int segmentsRight[] = {
	72,	5888,
	149,	5888,
	72,	71424,
	149,	71424,
    };

    public static final int segmentsAll[] = {
	72,	5888,
	135,	8448,
	72,	71424,
	135,	68864,
	86,	8448,
	149,	5888,
	86,	68864,
	149,	71424
    };

    public static final int segmentsBottom[] = {
	28672, 11776,
	28672, 30720,
	28672, 65536,
	28672, 46592
    };

    /**
     * Both sizes go into shared static fields, so a second Viewport replaces the first one's size.
     * viewY starts so that field row 151, where render draws the horizontal line, sits mid-view;
     * with height 160 this gives viewY 71.
     */
    public Viewport( int width, int height ) {
    viewWidth = width;
    viewHeight = height;
    viewX = 0;
    viewY = 151 - viewHeight / 2;
    }

    /**
     * Takes positions with 8 fractional bits and compares whole pixels. The margin is 16 pixels on
     * the left, right and top but 160 below the bottom edge, so objects well below the view still
     * count as visible.
     */
    static final public boolean isVisible( int x, int y ) {
    x = AssetLoader.identity( x >> 8 );
    y = AssetLoader.identity( y >> 8 );
    return x > viewX-16 && x < viewRight+16 &&
           y > viewY-16 && y < viewBottom+160;
     }

	/**
	 * Bounds are pixels shifted into the same 8-bit fixed point as the input. Zones 0 and 1 match
	 * the top and bottom rectangles render draws between x 55 and 169; the top band includes row
	 * 23 and excludes 60, the bottom band excludes 242 and includes 279. Anything else, including
	 * any point outside the x range, gives 2.
	 */
	public static final int zoneOf( int x, int y ) {
		if ( x > 55 << 8 && x < 169 << 8 ) {
			if ( y >= 23 << 8 && y < 60 << 8 ) return 0;
			if ( y > 242 << 8 && y <= 279 << 8 ) return 1;
		}
		return 2;
     }

	/**
	 * Returns 1 left of pixel 101, 0 right of pixel 202, and 2 for the inclusive span between
	 * them, all in 8-bit fixed point.
	 */
	public static final int classifyX( final int x ) {
		if ( x < 101 << 8 ) return 1;
		if ( x > 202 << 8 ) return 0;
		return 2;
	}

	/**
	 * 38784 is 151 * 256 + 128, so only that exact value returns 2; a smaller y gives 1 and a
	 * larger y gives 0.
	 */
	public static final int classifyY( final int y ) {
		if ( y < 38784 ) return 1;
		if ( y > 38784 ) return 0;
		return 2;
	}


  /**
   * Keeps the view inside a 225 by 303 field, testing the far edge first. Example: width 128 and x
   * 120 gives viewX 97, and x -5 gives 0. The right and bottom edges are derived here, so they
   * always match the clamped corner.
   */
  private final void setViewPosition( int x, int y ){
    viewX = x;
    if ( viewX > AssetLoader.identity( 225 ) - viewWidth ) {
      viewX = AssetLoader.identity( 225 ) - viewWidth;
    } else if ( viewX < 0 ) {
      viewX = 0;
    }

    viewY = y;
    if ( viewY > AssetLoader.identity( 303 ) - viewHeight ) {
      viewY = AssetLoader.identity( 303 ) - viewHeight;
    } else if ( viewY < 0 ) {
      viewY = 0;
    }

    viewBottom = viewY + viewHeight;
    viewRight = viewX + viewWidth;
  }

    public final void followTarget() {
	// While cooldown is positive the view stays still and one tick of it is used up.
	if ( cooldown > 0 ) { cooldown--; return; }

    // Follow the ball unless a selected board entry or the game state gives another target
	int targetHeading = Ball.heading;
	int targetX = Ball.posX;
	int targetY = Ball.posY;

    if ( Match.levelRunning == false )
    {
		// The right board wins over the left board. The selected index must be a valid entry. In
		// phase 7 the view keeps following the ball.
		if ( Match.rightBoard.selected != -1 && Match.rightBoard.enabled ) {
			final Panel player = Match.rightBoard.sprites[ Match.rightBoard.selected ];
			targetHeading = player.heading;
			targetX = player.fieldX;
			targetY = player.fieldY;
		} else if ( Match.leftBoard.selected != -1 && Match.leftBoard.enabled ) {
			final Panel player = Match.leftBoard.sprites[ Match.leftBoard.selected ];
			targetHeading = player.heading;
			targetX = player.fieldX;
			targetY = player.fieldY;
		}else if (Match.phase != 7 ){
			// With no usable selected entry and outside phase 7, the view follows the Match
			// position and heading instead of the ball.
			targetX = Match.posX;
			targetY = Match.posY;
			targetHeading = Match.heading;
		}
    }

    // Look further ahead while the ball is moving
	int zoomValue = Ball.speed != 0 ? 40 : 25;

	int playerX = AssetLoader.identity( targetX ), playerY = AssetLoader.identity( targetY );

    // Shift the target along the heading; the sum is fixed point and shifted back to pixels
    playerX = playerX + zoomValue * viewWidth / 100 * AssetLoader.sin( targetHeading ) >> 8;
    // The addition happens before the shift. With viewWidth 128 the factor is 40 * 128 / 100 = 51
    // while the ball moves, and 25 * 128 / 100 = 32 when it is still.
    playerY = playerY + zoomValue * viewWidth / 100 * -AssetLoader.cos( targetHeading ) >> 8;

	int viewLeftEdge = playerX - viewWidth / 2;
	int viewTopEdge = playerY - viewHeight / 2;

	// The view closes one seventh of the gap each tick, truncated toward zero: a gap of 20 moves 2
	// pixels, and a gap under 7 moves nothing, so the view can rest up to 6 pixels short of its
	// target.
	int viewSpeedX = ( viewLeftEdge - viewX ) / 7;
	int viewSpeedY = ( viewTopEdge - viewY ) / 7;

	final int maxSpeed = 8;

	// Caps each step at 8 pixels per tick; a gap of 70 would give 10 and is cut to 8.
	if ( viewSpeedX < -maxSpeed ) viewSpeedX = -maxSpeed;
	else if ( viewSpeedX > maxSpeed ) viewSpeedX = maxSpeed;
	if ( viewSpeedY < -maxSpeed ) viewSpeedY = -maxSpeed;
	else if ( viewSpeedY > maxSpeed ) viewSpeedY = maxSpeed;

	setViewPosition( viewX + viewSpeedX, viewY + viewSpeedY );
    }

    /**
     * Reads the fields in the exact order writeState writes them; changing one order without the
     * other shifts every value.
     */
    public final void readState() {
        viewX = DataStore.readInt();
        viewY = DataStore.readInt();
        viewRight = DataStore.readInt();
        viewBottom = DataStore.readInt();
        viewWidth = DataStore.readInt();
        viewHeight = DataStore.readInt();
        cooldown = DataStore.readInt();
    }
    /**
     * Every shape subtracts viewX and viewY to turn field pixels into screen pixels.
     */
    public final void render( Graphics g ) {
    g.setColor( 0xa000 );
    GameScreen.clearBackground( g );

    g.setColor( 0xffffff );
    g.drawRect( AssetLoader.identity( 10 ) - viewX,
                AssetLoader.identity( 23 ) - viewY,
                AssetLoader.identity( 204 ),
		AssetLoader.identity( 256 ) );

	// Markings near the top are drawn only when the view reaches up to row 72, which skips draws
	// that would land off screen.
	if ( viewY <= AssetLoader.identity( 72 ) ) {

		g.drawArc( AssetLoader.identity( 86 ) - viewX, AssetLoader.identity( 25 ) - viewY,
			AssetLoader.identity( 52 ), AssetLoader.identity( 42 ),
			220, 100 );

		g.drawArc( AssetLoader.identity( 5 ) - viewX, AssetLoader.identity( 18 ) - viewY,
			AssetLoader.identity( 10 ), AssetLoader.identity( 10 ),
			275, 85 );

		g.drawArc( AssetLoader.identity( 209 ) - viewX, AssetLoader.identity( 18 ) - viewY,
			AssetLoader.identity( 10 ), AssetLoader.identity( 10 ),
			180, 90 );

		g.drawRect( AssetLoader.identity( 82 ) - viewX, AssetLoader.identity( 23 ) - viewY,
			AssetLoader.identity( 60 ), AssetLoader.identity( 11 ) );

		g.drawRect( AssetLoader.identity( 55 ) - viewX, AssetLoader.identity( 23 ) - viewY,
			AssetLoader.identity( 114 ), AssetLoader.identity( 36 ) );

		spriteSheet.draw( g, AssetLoader.identity( 112 ) - viewX, AssetLoader.identity( 46 ) - viewY, 55 );

	}

    // Horizontal line
    g.drawLine
     ( AssetLoader.identity( 10 ) - viewX, AssetLoader.identity( 151 ) - viewY,
     AssetLoader.identity( 214 ) - viewX, AssetLoader.identity( 151 ) - viewY );

    spriteSheet.draw( g, AssetLoader.identity( 112 ) - viewX, AssetLoader.identity( 151 ) - viewY, 54 );
    g.drawArc( AssetLoader.identity( 86 ) - viewX, AssetLoader.identity( 130 ) - viewY,
    AssetLoader.identity( 52 ), AssetLoader.identity( 42 ),
    0, 360 );

	// Markings near the bottom are drawn only when the view's lower edge reaches row 230.
	if ( viewY + viewHeight >= AssetLoader.identity( 230 ) ) {

		g.drawArc( AssetLoader.identity( 86 ) - viewX, AssetLoader.identity( 235 ) - viewY,
			AssetLoader.identity( 52 ), AssetLoader.identity( 42 ),
			 40, 100 );

		spriteSheet.draw( g, AssetLoader.identity( 112 ) - viewX, AssetLoader.identity( 256 ) - viewY, 55 );

		g.drawRect( AssetLoader.identity( 55 ) - viewX,
				AssetLoader.identity( 243 ) - viewY,
				AssetLoader.identity( 114 ),
				AssetLoader.identity( 37 ) - 1 );

			g.drawRect( AssetLoader.identity( 82 ) - viewX, AssetLoader.identity( 268 ) - viewY,
				AssetLoader.identity( 60 ), AssetLoader.identity( 11 ) );

			g.drawArc( AssetLoader.identity( 5 ) - viewX, AssetLoader.identity( 274 ) - viewY,
				AssetLoader.identity( 10 ), AssetLoader.identity( 10 ),
				0, 85 );

			g.drawArc( AssetLoader.identity( 209 ) - viewX, AssetLoader.identity( 274 ) - viewY,
				AssetLoader.identity( 10 ), AssetLoader.identity( 10 ),
				 90, 90 );

	}

    }

    public final void writeState() {
        DataStore.writeInt( viewX );
        DataStore.writeInt( viewY );
        DataStore.writeInt( viewRight );
        DataStore.writeInt( viewBottom );
        DataStore.writeInt( viewWidth );
        DataStore.writeInt( viewHeight );
        DataStore.writeInt( cooldown );
    }

	/**
	 * One sheet is shared by every caller, since the field is static.
	 */
	public static final void setSprites( ImageLoader sprites ) {
		spriteSheet = sprites;
	}
}
