/*
 * Receives update-check and download callbacks from the update library. Check errors, the start of
 * a download and a no-update result become toasts, while progress and completion are only logged.
 * The toasts reuse one Toast object and appear only while enabled is true.
 */
package cn.telvenia.zdstob.update;

import android.app.Activity;
import android.widget.Toast;

import cn.telvenia.zdstob.log.LoggerProvider;
import cn.telvenia.zdstob.ui.activity.CaseIndexActivity;

import java.io.File;
import java.text.DecimalFormat;

import org.lzh.framework.updatepluginlib.base.CheckCallback;
import org.lzh.framework.updatepluginlib.base.DownloadCallback;
import org.lzh.framework.updatepluginlib.model.Update;

public class ToastUpdateListener implements DownloadCallback,
    CheckCallback {
  private boolean enabled = false;
  Activity activity;

  Toast toast;

  public ToastUpdateListener(Activity context) {
    // One Toast is made up front and only its text is swapped, so a new message replaces the one
    // showing instead of queuing behind it.
    this.toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    this.activity = context;
  }

  private void showToast(String msg) {
    if (enabled) {
      toast.setText(msg);
      toast.show();
    }
  }

  @Override
  public void hasUpdate(Update update) {

  }

  @Override
  public void onCheckIgnore(Update update) {

  }

  @Override
  public void onCheckError(Throwable t) {
    showToast("更新检查失败：" + t.getMessage());
  }

  @Override
  public void onCheckStart() {

  }

  @Override
  public void onUserCancel() {

  }

  @Override
  public void noUpdate() {
    // The no-update toast is skipped when the listener belongs to a CaseIndexActivity.
    if (!(activity instanceof CaseIndexActivity)) {
      showToast("当前已是最新的版本");
    }
  }

  @Override
  public void onDownloadStart() {
    showToast("开始下载");
  }

  @Override
  public void onDownloadComplete(File path) {
    LoggerProvider.getLogger().debug("下载完成 path:" + path.getAbsolutePath());
  }

  DecimalFormat percentFormat = new DecimalFormat("#.#");

  @Override
  public void onDownloadProgress(long cur, long total) {
    // For example, cur 512 of total 2048 logs 25%; the float cast keeps the fraction from
    // truncating to zero.
    LoggerProvider.getLogger().debug("pro:" + percentFormat.format(cur / (float) total * 100) + "%");
  }

  @Override
  public void onDownloadError(Throwable error) {
    LoggerProvider.getLogger().debug("下载失败 Throwable:" + error);
    // The stack trace is printed in addition to the debug log line.
    error.printStackTrace();
    showToast("下载失败");
  }
}
