package cn.telvenia.zdstob.update;

import d.a.a.a.c.n;

import org.lzh.framework.updatepluginlib.model.Update;

/**
 * Fixed answers: a() is false, a(Update) and b() are true, whatever the update.
 */
public class UpdateOptions extends n {
  @Override
  public boolean a() {
    return false;
  }

  @Override
  public boolean a(Update update) {
    return true;
  }

  @Override
  public boolean b() {
    return true;
  }
}
