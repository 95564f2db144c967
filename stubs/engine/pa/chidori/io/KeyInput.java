/*
 * Stand-in for the game engine's key input (the engine is native and not in this repo):
 * it consumes no key, so every key reaches the activity.
 */
package pa.chidori.io;

import android.view.KeyEvent;

public class KeyInput {
  public static boolean onKeyEvent(KeyEvent event) {
    return false;
  }
}
