package cn.telvenia.zdstob.update;

import org.lzh.framework.updatepluginlib.base.UpdateStrategy;
import org.lzh.framework.updatepluginlib.model.Update;

/**
 * Fixed answers: isShowDownloadDialog() is false, isShowUpdateDialog(Update) and isAutoInstall()
 * are true, whatever the update.
 */
public class UpdateOptions extends UpdateStrategy {
  @Override
  public boolean isShowDownloadDialog() {
    return false;
  }

  @Override
  public boolean isShowUpdateDialog(Update update) {
    return true;
  }

  @Override
  public boolean isAutoInstall() {
    return true;
  }
}
