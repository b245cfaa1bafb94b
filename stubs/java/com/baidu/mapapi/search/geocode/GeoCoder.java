// Stand-in for the Baidu search SDK's GeoCoder: answers reverse geocoding on the main thread with an address made from the coordinates.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class GeoCoder {

    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Answers without any network lookup: the address is only the rounded coordinates, so latitude
     * 30.5928 gives 北纬30.59, where the SDK queries Baidu's service for a street address.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final OnGetGeoCoderResultListener l = listener;
        final LatLng p = option.location;
        if (l == null || p == null) {
            return false;
        }
        // 例: "北纬30.59, 东经114.30"
        final String address = String.format(Locale.US, "%s%.2f, %s%.2f",
                p.latitude >= 0 ? "北纬" : "南纬", Math.abs(p.latitude), p.longitude >= 0 ? "东经" : "西经", Math.abs(p.longitude));
        final String description = String.format(Locale.US, "坐标(%.6f, %.6f)附近", p.latitude, p.longitude);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(address, description));
            }
        });
        return true;
    }

    // 销毁后不再应答
    public void destroy() {
        listener = null;
    }
}
