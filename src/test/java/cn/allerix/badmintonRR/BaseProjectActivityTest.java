/*
 * Robolectric tests of the game activity with StubServer stopped, so every server request fails.
 * Each test builds a fresh activity through setup and calls one of its entry points. Where work is
 * posted, it idles the main looper, then checks views, dialogs, toasts or fields recorded on
 * ShadowGame.
 */
package cn.allerix.badmintonRR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.meltavex.games.sms.RenRenJavaGame;

import example.StubServer;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The activity's own jobs, with no server reachable. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGame.class)
public class BaseProjectActivityTest {

  @BeforeClass
  public static void noServer() {
      // The server is stopped once for the whole class, so launch finds no update server and shows
      // no dialog.
      StubServer.stop();
  }

  private static BaseProjectActivity launch() {
      return Robolectric.buildActivity(BaseProjectActivity.class).setup().get();
  }

  private static void idle() {
      // Runs every task queued on the main looper, so posted UI work finishes before the asserts.
      shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void launchShowsTheGameAndStartsTheSdk() {
      Context app = RuntimeEnvironment.getApplication();
      // The ID is stored before launch so that the activity reads this value.
      Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
      BaseProjectActivity game = launch();
      Calendar today = Calendar.getInstance();
      // Each date getter must match the Calendar field of the same kind for today.
      assertEquals(today.get(Calendar.YEAR), BaseProjectActivity.getYear());
      assertEquals(today.get(Calendar.MONTH), BaseProjectActivity.getMonth());
      assertEquals(today.get(Calendar.DATE), BaseProjectActivity.getDay());
      assertEquals(today.get(Calendar.DAY_OF_WEEK), BaseProjectActivity.getWeek());
      assertEquals(today.get(Calendar.DAY_OF_YEAR), BaseProjectActivity.getTotalDay());
      assertEquals("9774d56d682e549c", ((ShadowGame) Shadow.extract(game)).id);
      assertTrue(game.findViewById(R.id.SurfaceView01) instanceof SurfaceView);
      assertTrue(game.findViewById(R.id.editName) instanceof EditText);
      // startApp received the activity itself as its callback.
      assertSame(game, RenRenJavaGame.callBack);
      // the update server can't be reached: no dialog, and the game goes on
      assertNull(ShadowAlertDialog.getLatestAlertDialog());
      assertFalse(game.isFinishing());
  }

  @Test
  public void keysTheEngineLeavesReachTheActivity() {
      BaseProjectActivity game = launch();
      // Both the down and the up event are dispatched, as a real key press would send them.
      game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
      assertEquals("是否退出游戏？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
  }

  @Test
  public void backAsksBeforeQuitting() {
      BaseProjectActivity game = launch();
      game.onBackPressed();
      // The negative button leaves the game running; the positive button, on a second dialog,
      // finishes it.
      ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
      idle();
      assertFalse(game.isFinishing());
      game.onBackPressed();
      ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      idle();
      assertTrue(game.isFinishing());
  }

  @Test
  public void billingResultsReachTheGame() {
      BaseProjectActivity game = launch();
      // Code 1001 for pay point 002 adds one to the gold field.
      game.getMessageCallBack(1001, "002");
      assertEquals(1, ((ShadowGame) Shadow.extract(game)).gold);
      // None of these codes for 002, nor 2001 for 001, may finish the game.
      for (int code : new int[] { 1002, 1003, 1004, 1005, 1006, 2001, 2002, 9001, 9002, 9003 }) {
          game.getMessageCallBack(code, "002");
      }
      game.getMessageCallBack(2001, "001");
      assertFalse(game.isFinishing());
      // Codes 1003, 1005 and 2002 for 001 each finish the activity, so each one needs its own
      // launch.
      for (int code : new int[] { 1003, 1005, 2002 }) {
          BaseProjectActivity level001 = launch();
          level001.getMessageCallBack(code, "001");
          assertTrue(level001.isFinishing());
      }
  }

  @Test
  public void typedNameReachesTheGame() {
      BaseProjectActivity game = launch();
      EditText editName = (EditText) game.findViewById(R.id.editName);
      InputMethodManager imm = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
      // Show, send and hide are each followed by idle, so their effect is visible before the
      // check.
      game.ShowEditName();
      idle();
      assertEquals(View.VISIBLE, editName.getVisibility());
      assertTrue(shadowOf(imm).isSoftInputVisible());
      // The text set after showing is what SendMesToReceiveName passes to the game.
      editName.setText("林丹");
      game.SendMesToReceiveName();
      idle();
      assertEquals("林丹", ((ShadowGame) Shadow.extract(game)).playName);
      game.NotShowEditName();
      idle();
      assertEquals(View.GONE, editName.getVisibility());
      assertFalse(shadowOf(imm).isSoftInputVisible());
  }

  @Test
  public void noNetworkNoticeIsShown() {
      BaseProjectActivity game = launch();
      game.ShowUNLink();
      idle();
      assertEquals("无法连接网络", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void registrationProgressShowsAndCloses() {
      BaseProjectActivity game = launch();
      // No idle is needed here: the dialog is showing as soon as the call returns, and the same
      // holds for dismissing it.
      game.showProgressDialog();
      assertTrue(ShadowDialog.getLatestDialog().isShowing());
      game.dismissProgressDialog();
      assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }
}
