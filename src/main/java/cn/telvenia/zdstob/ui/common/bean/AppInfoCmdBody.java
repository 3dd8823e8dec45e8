/*
 * Plain data holder pairing a case id with one snapshot of device and app state, such as battery,
 * network quality, versions, device model and timestamps; all fields are public and set directly.
 */
package cn.telvenia.zdstob.ui.common.bean;

public class AppInfoCmdBody {

    public String caseId;
    public AppInfo detailInfo;


    public static class AppInfo{

        public String createdOn;
        public Integer battery;
        public Integer agoraQuality; //上一次声网通道的网络质量
        public String networkAccess; //自己的网络环境
        public String appVersion;
        public String operation;
        public String sendOn; //现场端系统时间
        public String osVersion;
        public String deviceBrand;
        public String deviceModel;

    }
}
