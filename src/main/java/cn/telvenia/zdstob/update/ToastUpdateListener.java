package cn.telvenia.zdstob.update;

import android.app.Activity;
import android.widget.Toast;

import cn.telvenia.zdstob.log.LoggerProvider;
import cn.telvenia.zdstob.ui.activity.CaseIndexActivity;

import d.a.a.a.c.a_2;
import d.a.a.a.c.d_2;

import java.io.File;
import java.text.DecimalFormat;

import org.lzh.framework.updatepluginlib.model.Update;

/**
 * Toasts appear only while enabled is true; it starts false and nothing here sets it, so most
 * output is log only.
 */
public class ToastUpdateListener implements a_2,
    d_2 {
  private boolean enabled = false;
  Activity activity;

  Toast toast;

  public ToastUpdateListener(Activity context) {
    // One Toast is reused, so a new message replaces the shown text instead of stacking.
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
  public void a(Update update) {

  }

  @Override
  public void b(Update update) {

  }

  @Override
  public void b(Throwable t) {
    showToast("更新检查失败：" + t.getMessage());
  }

  @Override
  public void a() {

  }

  @Override
  public void b() {

  }

  @Override
  public void c() {
    if (!(activity instanceof CaseIndexActivity)) {
      showToast("当前已是最新的版本");
    }
  }

  @Override
  public void d() {
    showToast("开始下载");
  }

  @Override
  public void a(File path) {
    LoggerProvider.getLogger().debug((Object) ("下载完成 path:" + path.getAbsolutePath()));
  }

  DecimalFormat percentFormat = new DecimalFormat("#.#");

  @Override
  public void a(long cur, long total) {
    // Example: cur 512, total 2048 logs pro:25%; a total of -1 gives a negative value.
    LoggerProvider.getLogger().debug((Object) ("pro:" + percentFormat.format(cur / (float) total * 100) + "%"));
  }

  @Override
  public void a(Throwable error) {
    LoggerProvider.getLogger().debug((Object) ("下载失败 Throwable:" + error));
    error.printStackTrace();
    showToast("下载失败");
  }
}
