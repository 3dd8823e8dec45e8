/*
 * Reports network details as text: the active connection's type, and the first non-loopback IPv4
 * address among the device's interfaces. The type is used for diagnostics, for instance in the
 * room's app-info report. Both methods return text for every case, "NONE" or "" when there is
 * nothing to report, instead of null.
 */
package cn.telvenia.zdstob.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络状态
 */
public class NetUtil {

    /**
     * The active network's type as text: "WIFI", "MOBILE", "ETHERNET", the platform's name for
     * any other type, or "NONE" when nothing is connected.
     */
    public static String getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is not connected also counts as "NONE".
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            default:
                // Any other type returns the platform's own name for it.
                return info.getTypeName();
        }
    }

    /**
     * 第一个非回环的 IPv4 地址，没有时返回 ""
     */
    public static String getLocalIp() {
        try {
            // The platform may return null when there are no interfaces.
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return "";
            }
            // Interfaces and addresses are scanned in the order returned, and the first match
            // wins.
            while (interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // IPv6 and loopback addresses are skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // On failure the method falls through to "".
            e.printStackTrace();
        }
        return "";
    }
}
