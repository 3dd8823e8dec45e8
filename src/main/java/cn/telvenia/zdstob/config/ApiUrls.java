/*
 * Mutable static base addresses for the backends, read when clients and URLs are built.
 * MyApplication.onCreate may overwrite insuranceBaseUrl with appBaseUrl, so anything reading it
 * earlier sees the original value.
 */
package cn.telvenia.zdstob.config;

public class ApiUrls {

    public static String appBaseUrl = "https://portal.example";

    public static String appBaseUrlBackup = "https://portal.example";

    public static String insuranceBaseUrl = "https://policy.example";

    public static String insuranceBaseUrlBackup = "https://policy.example";

    public static String appServerUrl = "https://app-server.example";

    public static String ownServerUrl = "https://backend.example";

    public static String defaultBaseUrl = "https://partner.example";

    public static String surveyDefaultBaseUrl = "https://survey.insurer.example";

    public static String socketIoUrl = "https://realtime.example";

}
