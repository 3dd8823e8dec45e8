package cn.telvenia.zdstob.config;

public class ApiUrls {

    public static String appBaseUrl = "https://portal.example";

    public static String appBaseUrlBackup = "https://portal.example";

    public static String insuranceBaseUrl = "https://policy.example";

    public static String insuranceBaseUrlBackup = "https://policy.example";

}
