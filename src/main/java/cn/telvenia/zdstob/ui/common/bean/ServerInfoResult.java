/*
 * Serializable holder of server-reported version strings for each client type, plus download and
 * file-server addresses; every field is a public string with no checks.
 */
package cn.telvenia.zdstob.ui.common.bean;

import java.io.Serializable;

public class ServerInfoResult implements Serializable {
    public String iosVer;  //移动端版本号
    public String ios2bVer;
    public String androidVer;
    public String android2bVer;
    public String frontendVer;  //前端版本号
    public String version;//集控版本号
    public String androidUrl;//apk文件下载路径地址
    public String videoSize;//当前是否接入云视频服务套餐
    public String fileSiteUrl;//文件服务器地址跟域名
    public String android2bUrl;//android2b apk文件下载路径地址

}
