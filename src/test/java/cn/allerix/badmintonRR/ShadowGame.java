package cn.allerix.badmintonRR;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Sees the calls the activity makes into the game's native core, which is not built here.
 */
@Implements(BaseProjectActivity.class)
public class ShadowGame extends ShadowActivity {
  public String id;
  public int gold;
  public String playName;

  @Implementation
  public void ReturnID(String ID) {
      id = ID;
  }

  @Implementation
  public void AddGold() {
      gold++;
  }

  @Implementation
  public void getPlayName(String playname) {
      playName = playname;
  }

  /** Runs the main looper until the condition holds: the SDK works on background threads. */
  static void waitFor(Callable<Boolean> condition) throws Exception {
      long end = System.currentTimeMillis() + 15000;
      while (!condition.call()) {
          if (System.currentTimeMillis() > end) {
              fail("timed out");
          }
          shadowOf(Looper.getMainLooper()).idle();
          Thread.sleep(20);
      }
  }
}
