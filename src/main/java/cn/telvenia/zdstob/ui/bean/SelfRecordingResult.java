/*
 * Result holding just the videoRecordId string.
 */
package cn.telvenia.zdstob.ui.bean;

public class SelfRecordingResult {
  /**
   * 视频录制ID
   */
  public String videoRecordId;
}
