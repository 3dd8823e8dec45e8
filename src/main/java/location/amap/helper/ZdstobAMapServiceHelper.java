package location.amap.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.amap.api.location.AMapLocation;

/**
 * 持续定位，供后台服务使用
 */
public class ZdstobAMapServiceHelper {

    private static final String TAG = "ZdstobAMapServiceHelper";
    private static final long MIN_TIME_MS = 1000;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private static ZdstobAMapServiceHelper instance;

    private final Context context;
    private final LocationManager locationManager;
    private EventBusListener eventBusListener;

    /**
     * A single platform listener is reused, so calling start again replaces the earlier request
     * instead of adding another one.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (eventBusListener != null) {
                eventBusListener.onLocationChanged(new AMapLocation(location));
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

    private ZdstobAMapServiceHelper(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Keeps the application context. The instance is rebuilt only if that context changes, which
     * happens when a new Application is created in the same process, as in tests.
     */
    public static synchronized ZdstobAMapServiceHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new ZdstobAMapServiceHelper(appContext);
        }
        return instance;
    }

    /**
     * Requests updates, at most one a second, from the GPS and network providers that are
     * enabled now. Each fix reaches listener on the main thread. A later call moves the updates
     * to the new listener.
     */
    public void start(EventBusListener listener) {
        this.eventBusListener = listener;
        try {
            for (String provider : PROVIDERS) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, locationListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "location permission not granted", e);
        }
    }

    /** Ends the updates that start requested; the listener gets no more fixes. */
    public void stop() {
        locationManager.removeUpdates(locationListener);
        eventBusListener = null;
    }
}
