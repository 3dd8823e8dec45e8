package location.amap.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.location.AMapLocation;

/**
 * 单次定位：有缓存的位置就直接返回，否则等待下一次定位
 */
public class LocationHelper {

    private static final String TAG = "LocationHelper";
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private static LocationHelper instance;

    private final Context context;
    private final LocationManager locationManager;

    private LocationHelper(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Keeps the application context. The instance is rebuilt only if that context changes, which
     * happens when a new Application is created in the same process, as in tests.
     */
    public static synchronized LocationHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new LocationHelper(appContext);
        }
        return instance;
    }

    /**
     * Delivers one fix on the main thread: the last known fix of the GPS or network provider
     * (GPS first), or else the first update from whichever enabled provider answers first. When
     * no provider is enabled, or the permission is missing, the listener is never called.
     */
    public void requestLocation(final OnLocationListener listener) {
        try {
            for (String provider : PROVIDERS) {
                final Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.setLocation(new AMapLocation(last));
                        }
                    });
                    return;
                }
            }
            LocationListener single = new LocationListener() {
                private boolean delivered;

                @Override
                public void onLocationChanged(Location location) {
                    // Updates come on the main looper. Other providers may still deliver one
                    // queued update after removeUpdates, so only the first is passed on.
                    locationManager.removeUpdates(this);
                    if (!delivered) {
                        delivered = true;
                        listener.setLocation(new AMapLocation(location));
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            for (String provider : PROVIDERS) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, 0, 0, single, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "location permission not granted", e);
        }
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
