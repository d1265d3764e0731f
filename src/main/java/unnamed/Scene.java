/*
 * Manages the single active scene through static state. requestScreen only records a screen id and
 * argument, and the next updateCurrent releases the current scene and builds the new one through
 * GameMIDlet. Painting is skipped while loading is set.
 */
package unnamed;

import framework.GameMIDlet;

import javax.microedition.lcdui.Graphics;

public abstract class Scene {
   public static boolean loading = true;
   private static int nextId = -1;
   private static int nextArg = 0;
   public static Scene current = null;
   private static short[] squares = null;
   public abstract void update();

   /**
    * Integer square root, found by binary search over a table of the squares of 0 to 128. For
    * example, 50 narrows to 7 because 49 ≤ 50 < 64; any input of 16384 or more gives 128.
    */
   public static final int isqrt(int n) {
      if (squares == null) {
         squares = new short[129];

         for (int i = 0; i <= 128; ++i) {
            squares[i] = (short) (i * i);
         }
      }

      if (n <= 0) {
         return 0;
      } else if (n >= 16384) {
         return 128;
      } else {
         int lo = 64;
         int step = 64;

         do {
            if (n >= squares[lo] && n < squares[lo + 1]) {
               return lo;
            }

            step >>= 1;
            if (n < squares[lo]) lo -= step;
            else lo += step;
         } while (step > 0);

         return lo;
      }
   }

   public static final void requestScreen(int id, int arg) {
      nextId = id;
      nextArg = arg;
   }

   public static final void disposeCurrent() {
      if (current != null) {
         current.release();
         current = null;
      }

   }

   public abstract void release();

   public static final void paintCurrent(Graphics g) {
      if (current != null && !loading) {
         current.paint(g);
      }

   }

   public static final void updateCurrent() {
      if (nextId != -1) {
         loading = true;
         if (current != null) {
            current.release();
            current = null;
         }

         int id = nextId;
         nextId = -1;
         current = GameMIDlet.instance.createScene(id, nextArg);
         loading = false;
      } else if (current != null) {
         current.update();
         // tick is skipped if update disposed the scene or requested another one.
         if (current != null && nextId == -1) {
            current.tick();
         }
      }

   }

   public abstract void setKey(int keyCode);

   public abstract void paint(Graphics g);

   public abstract void pause();

   public abstract void tick();
}
