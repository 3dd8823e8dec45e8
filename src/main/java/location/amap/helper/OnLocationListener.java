/*
 * Callback type that receives a single location fix as an AMapLocation.
 */
package location.amap.helper;

import com.amap.api.location.AMapLocation;

/**
 * 单次定位结果回调
 */
public interface OnLocationListener {

    void setLocation(AMapLocation location);
}
