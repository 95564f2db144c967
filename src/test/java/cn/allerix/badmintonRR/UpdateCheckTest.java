package cn.allerix.badmintonRR;

import static cn.allerix.badmintonRR.ShadowGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import example.StubServer;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The update check and the daily first-launch report, against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGame.class)
public class UpdateCheckTest {

  @Before
  public void newDayOnTheServer() throws Exception {
      // StubServer.start returns the running instance if there is one, so stopping first is what
      // empties its launch set; otherwise the second test to run would get "0" on its first
      // launch.
      StubServer.stop();
      StubServer.start();
  }

  @AfterClass
  public static void stopServer() {
      StubServer.stop();
  }

  private static BaseProjectActivity launch() {
      return Robolectric.buildActivity(BaseProjectActivity.class).setup().get();
  }

  @Test
  public void olderVersionIsDownloadedAndInstalled() throws Exception {
      // With 0.9 posted against the server's 1.0, ver_cmp.php replies update0200, the apk URL and
      // this message, joined by asterisks.
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
          .getInternalMutablePackageInfo("cn.allerix.badmintonRR").versionName = "0.9";
      BaseProjectActivity game = launch();
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals("发现新版本 1.0，是否升级？", shadowOf(dialog).getMessage().toString());
      dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertFalse(dialog.isShowing());
      assertFalse(game.isFinishing());

      final BaseProjectActivity again = launch();
      ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      // The download runs off the main thread, so the main looper is pumped until the activity
      // finishes itself.
      waitFor(new Callable<Boolean>() {
          public Boolean call() {
              return again.isFinishing();
          }
      });
      // 5000 is the size of the apk body the server sends, so the progress maximum follows the
      // reply length.
      assertEquals(5000, ((ProgressDialog) ShadowDialog.getLatestDialog()).getMax());
      Intent install = shadowOf(again).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, install.getAction());
      assertEquals("application/vnd.android.package-archive", install.getType());
      assertEquals(5000, new File(install.getData().getPath()).length());
  }

  @Test
  public void currentVersionShowsNoDialog() {
      BaseProjectActivity game = launch();
      shadowOf(Looper.getMainLooper()).idle();
      // Passes only if the posted appVersion equals the server's 1.0, which makes it reply
      // update0791.
      assertNull(ShadowAlertDialog.getLatestAlertDialog());
      assertFalse(game.isFinishing());
  }

  @Test
  public void onlyTheFirstLaunchOfTheDayIsFirst() {
      launch();
      // The server answers "1" only when time/imsi_code/gameName is new to its set; the second
      // launch posts the same key and gets "0".
      assertEquals("1", BaseProjectActivity.isFirstInOneDay);
      launch();
      assertEquals("0", BaseProjectActivity.isFirstInOneDay);
  }
}
