package cn.allerix.badmintonRR;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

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
      // counted in steps: this package's clock is Robolectric's, which stands still
      for (int step = 0; !condition.call(); step++) {
          if (step == 750) {
              fail("timed out");
          }
          shadowOf(Looper.getMainLooper()).idle();
          Thread.sleep(20);
      }
  }

  /** Waits for a dialog with that message to show. */
  static AlertDialog waitForDialog(final String message) throws Exception {
      waitFor(new Callable<Boolean>() {
          public Boolean call() {
              AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
              return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
          }
      });
      return ShadowAlertDialog.getLatestAlertDialog();
  }

  /** Whether the game logged that billing result. */
  static boolean logged(String message) {
      for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("com.sdk.demo")) {
          if (item.msg.equals(message)) {
              return true;
          }
      }
      return false;
  }
}
