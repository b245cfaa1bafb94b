// Stand-in for the Baidu location SDK's LocationClient: while started, delivers fixes from a setting (static fields or -Dbaidu.location=lat,lon) on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    /** The position every fix reports (BD-09), unless the system property baidu.location = "lat,lon" is set. */
    public static double latitude = 30.5928;
    public static double longitude = 114.3055;
    public static float radius = 30f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = fix();
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(location);
            }
            // 回调中可能换了选项或停止了定位
            if (started && option.scanSpan > 0) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(tick);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }

    /**
     * Every fix comes from the static fields or the baidu.location property here, not from GPS,
     * Wi-Fi or cell data as in the SDK.
     */
    private static BDLocation fix() {
        String setting = System.getProperty("baidu.location");
        if (setting != null && setting.contains(",")) {
            String[] p = setting.split(",");
            return new BDLocation(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()), radius);
        }
        return new BDLocation(latitude, longitude, radius);
    }
}
