/*
 * Stand-in for the game engine's touch input (the engine is native and not in this repo):
 * it takes the touches and hands them to no game core.
 */
package pa.chidori.io;

import android.view.MotionEvent;

public class Gesture {
  public static void onTouchEvent(MotionEvent event) {
  }
}
