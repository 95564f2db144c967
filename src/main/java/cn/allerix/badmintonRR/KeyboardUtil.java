/*
 * Shows and hides a name field together with the soft keyboard, and reads the typed text. The
 * field is held in a static, so the most recently constructed instance decides which field every
 * call works on, including the static getName; an instance must be constructed before getName is
 * called.
 */
package cn.allerix.badmintonRR;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 输入玩家名字：显示输入框和软键盘，隐藏时一起隐藏
 */
public class KeyboardUtil {
  private static EditText editName;
  private Context ctx;

  public KeyboardUtil(Activity act, Context ctx, EditText editName) {
      this.ctx = ctx;
      KeyboardUtil.editName = editName;
  }

  public void showKeyboard() {
      // The field is made visible and focused before the keyboard request, which is made for this
      // field.
      editName.setVisibility(View.VISIBLE);
      editName.requestFocus();
      InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(editName, InputMethodManager.SHOW_IMPLICIT);
  }

  public void hideKeyboard() {
      InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(editName.getWindowToken(), 0);
      editName.setVisibility(View.GONE);
  }

  //输入框中的玩家名字
  public static String getName() {
      return editName.getText().toString();
  }
}
