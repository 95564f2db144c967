/*
 * Robolectric tests of the SDK as the game drives it, with StubServer running for the whole class.
 * Each test launches the activity and waits on background task results with waitFor. The trial
 * clock is driven by idling the main looper for set durations. The tests check forms the server
 * received, SMS sent through the shadow SmsManager, dialogs, toasts, and log lines recorded by
 * ShadowGame.
 */
package cn.allerix.badmintonRR;

import static cn.allerix.badmintonRR.ShadowGame.logged;
import static cn.allerix.badmintonRR.ShadowGame.waitFor;
import static cn.allerix.badmintonRR.ShadowGame.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;

import com.meltavex.games.sms.RenRenJavaGame;
import com.meltavex.games.sms.db.DatabaseHelper;
import com.meltavex.games.sms.utils.GlobalSettings;
import com.meltavex.games.sms.utils.SharedData;

import example.StubServer;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The billing SDK's jobs, started from the game as it starts them, against the billing server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGame.class)
public class BillingSdkTest {
  private static StubServer server;
  /**
   * Shadow of the main looper; idleFor advances its clock, which is how trial minutes pass.
   */
  private final ShadowLooper main = shadowOf(Looper.getMainLooper());

  @BeforeClass
  public static void startServer() throws Exception {
      server = StubServer.start();
  }

  @AfterClass
  public static void stopServer() {
      StubServer.stop();
  }

  private static ActivityController<BaseProjectActivity> launch() {
      return Robolectric.buildActivity(BaseProjectActivity.class).setup();
  }

  /** Sets the device's network, and gives the one it had. */
  private static NetworkInfo setNetwork(Activity activity, NetworkInfo network) {
      ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo was = manager.getActiveNetworkInfo();
      // Null makes AppUtils.isNetworkAvailable report no network, and the returned value lets a
      // test restore the old network.
      shadowOf(manager).setActiveNetworkInfo(network);
      return was;
  }

  /** Whether the server got a post to that path holding every name=value pair given. */
  private static boolean posted(String path, String... pairs) {
      for (Map<String, String> form : server.received(path)) {
          boolean all = true;
          for (String pair : pairs) {
              // Each pair is split at its first '=', so a value may itself contain '='. For
              // example, record=null|42|... compares the whole tail. With no pairs given, any form
              // at the path matches.
              all &= pair.substring(pair.indexOf('=') + 1).equals(form.get(pair.substring(0, pair.indexOf('='))));
          }
          if (all) {
              return true;
          }
      }
      return false;
  }

  private static ShadowSmsManager.TextSmsParams sentSms() {
      return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
  }

  @Test
  public void startTasksReachTheirResults() throws Exception {
      // This package is installed so that the filtered settings list is expected to hold exactly
      // it.
      PackageInfo cheat = new PackageInfo();
      cheat.packageName = "com.example.speedhack";
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(cheat);
      final File image = new File(GlobalSettings.imageDir + "cn.allerix.badmintonRR.png");
      // Deleting the image and nulling the shared fields before launch means the wait sees only
      // values from this launch.
      image.delete();
      GlobalSettings.settings = null;
      SharedData.paymentConfigs = null;
      SharedData.upgradeInfo = null;
      launch();
      waitFor(new Callable<Boolean>() {
          public Boolean call() {
              // Waits for all start tasks: one installed package found, nine pay points with 001
              // of type 4, version 1.1, a saved image, and a form with action_type 1.
              return GlobalSettings.settings != null && GlobalSettings.settings.size() == 1
                  && "com.example.speedhack".equals(GlobalSettings.settings.get(0).getAppName())
                  && SharedData.paymentConfigs != null && SharedData.paymentConfigs.size() == 9
                  && "4".equals(SharedData.paymentConfigs.get("001").getPayType())
                  && "1.1".equals(SharedData.upgradeInfo) && image.length() > 0
                  && posted("/poly/repo", "action_type=1", "sdk_version=1.0");
          }
      });
      assertTrue(SharedData.isLoaded());
      assertEquals("http://api.example/poly/about/cn.allerix.badmintonRR", GlobalSettings.urlMessage);
      // Reads the first four bytes; bytes 1 to 3 of a PNG signature are the ASCII letters PNG.
      byte[] png = new byte[4];
      new FileInputStream(image).read(png);
      assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
  }

  @Test
  public void exitReportsTheSecondsPlayed() throws Exception {
      ActivityController<BaseProjectActivity> game = launch();
      // Moves the start back by 1234000 ms, which is 1234 seconds.
      GlobalSettings.startTime -= 1234000;
      game.pause().stop().destroy();
      waitFor(new Callable<Boolean>() {
          public Boolean call() {
              for (Map<String, String> form : server.received("/poly/repo")) {
                  // Accepts 1231 to 1249, which covers the 1234 seconds plus the time the run
                  // takes.
                  if ("42".equals(form.get("action_type")) && Math.abs(Long.parseLong(form.get("time")) - 1240) < 10) {
                      return true;
                  }
              }
              return false;
          }
      });
  }

  @Test
  public void offlineRecordsAreSentOnTheNextStart() throws Exception {
      ActivityController<BaseProjectActivity> first = launch();
      // With no network, the exit report is cached instead of sent.
      NetworkInfo online = setNetwork(first.get(), null);
      first.pause().stop().destroy();
      final DatabaseHelper.Database cache = DatabaseHelper.getInstance(first.get()).getDatabase();
      waitFor(new Callable<Boolean>() {
          public Boolean call() {
              return cache.loadRecords().size() == 1;
          }
      });
      final String record = cache.loadRecords().get(0).getValue();
      // Exit records have no order ID and type 42, so the row starts with null|42|.
      assertTrue(record, record.startsWith("null|42|"));
      setNetwork(first.get(), online);
      launch();
      waitFor(new Callable<Boolean>() {
          public Boolean call() {
              // The next start must post the exact cached record to the delay path and then empty
              // the cache.
              return posted("/poly/delay", "record=" + record) && cache.loadRecords().isEmpty();
          }
      });
  }

  @Test
  public void payCodeTheServerDoesNotListReports1005() throws Exception {
      BaseProjectActivity game = launch().get();
      // Pay point 010 is not among the nine pay points, so the lookup fails.
      RenRenJavaGame.chargeMoney(game, "010");
      waitFor(new Callable<Boolean>() {
          public Boolean call() {
              return logged("支付信息获取失败");
          }
      });
  }

  @Test
  public void chargingOfflineShowsTheMessageAndAsksNothing() throws Exception {
      // The flag is cleared so that the wait below only passes once this launch has requested the
      // config.
      SharedData.setLoaded(false);
      BaseProjectActivity game = launch().get();
      waitFor(new Callable<Boolean>() {
          public Boolean call() {
              return SharedData.isLoaded();
          }
      });
      setNetwork(game, null);
      // This is the request count before charging; it must not grow, so an offline charge never
      // asks the server.
      int asked = server.received("/poly/paymentConfig").size();
      RenRenJavaGame.chargeMoney(game, "002");
      waitFor(new Callable<Boolean>() {
          public Boolean call() {
              return "联不上网啦，快点检查网络！".equals(ShadowToast.getTextOfLatestToast());
          }
      });
      assertEquals(asked, server.received("/poly/paymentConfig").size());
  }

  @Test
  public void trialCountsForegroundTimeOnlyAndCancelEndsTheGame() {
      ActivityController<BaseProjectActivity> game = launch();
      // The game runs 3 minutes in the foreground, then 10 in the background that must not count,
      // then 1 second short of 2 more. That counts 4:59, so no dialog appears yet; the next second
      // completes the 5 minutes.
      main.idleFor(Duration.ofMinutes(3));
      game.pause().stop();
      main.idleFor(Duration.ofMinutes(10));
      game.restart().resume();
      main.idleFor(Duration.ofMinutes(2).minusSeconds(1));
      assertNull(ShadowAlertDialog.getLatestAlertDialog());
      main.idleFor(Duration.ofSeconds(1));
      AlertDialog trial = ShadowAlertDialog.getLatestAlertDialog();
      assertTrue(trial.isShowing());
      assertTrue(logged("试玩游戏窗口弹出返回码"));
      // Cancel reports 2002, which for level 001 finishes the game.
      trial.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
      main.idle();
      assertTrue(logged("试玩取消"));
      assertTrue(game.get().isFinishing());
  }

  @Test
  public void buyingAfterTheTrialOpensLevel001() throws Exception {
      ActivityController<BaseProjectActivity> game = launch();
      final ShadowGame natives = Shadow.extract(game.get());
      // Five foreground minutes end the trial, and the dialog's positive button starts a charge
      // for 001.
      main.idleFor(Duration.ofMinutes(5));
      ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      // The confirm text joins the name, the price and the question, taken from the pay point
      // config for 001.
      AlertDialog confirm = waitForDialog("开启完整游戏，资费6元，是否确认支付？");
      confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      main.idle();
      ShadowSmsManager.TextSmsParams sms = sentSms();
      assertEquals("1066001", sms.getDestinationAddress());
      assertEquals("cn.allerix.badmintonRR#001", sms.getText());
      // There is no gold until the send is confirmed. The ordered broadcast with RESULT_OK then
      // reaches the receiver as a successful send.
      assertEquals(0, natives.gold);
      // the carrier reports the message sent
      game.get().sendOrderedBroadcast(shadowOf(sms.getSentIntent()).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
      // Success gives one gold and an order form with action_type 3 for 001.
      waitFor(new Callable<Boolean>() {
          public Boolean call() {
              return natives.gold == 1 && posted("/poly/repo", "action_type=3", "product_id=001");
          }
      });
      game.pause().stop().destroy();
      launch();
      // After relaunch, 001 is reported as paid from the stored flag, so no trial starts and ten
      // minutes bring no new dialog.
      assertTrue(logged("游戏关卡或计费点开通"));
      main.idleFor(Duration.ofMinutes(10));
      assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void startOrderChargesTheChosenPayPoint() throws Exception {
      BaseProjectActivity game = launch().get();
      game.StartOrder();
      waitForDialog("金币500，资费2元，是否确认支付？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      main.idle();
      assertEquals("cn.allerix.badmintonRR#002", sentSms().getText());
      // the carrier reports a failure
      sentSms().getSentIntent().send();
      // A plain send carries no RESULT_OK, so the receiver reports failure and the gold stays at
      // 0.
      waitFor(new Callable<Boolean>() {
          public Boolean call() {
              return logged("支付失败");
          }
      });
      assertEquals(0, ((ShadowGame) Shadow.extract(game)).gold);
      game.StartOrder();
      // Cancelling reports 1003, which for 002 leaves the game running.
      waitForDialog("金币500，资费2元，是否确认支付？").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
      main.idle();
      assertTrue(logged("支付取消"));
      assertFalse(game.isFinishing());
  }
}
