/*
 * Callback type for continuous location that receives each new fix as an AMapLocation.
 */
package location.amap.helper;

import com.amap.api.location.AMapLocation;

/**
 * 持续定位回调，每次定位成功都会调用
 */
public interface EventBusListener {

    void onLocationChanged(AMapLocation location);
}
