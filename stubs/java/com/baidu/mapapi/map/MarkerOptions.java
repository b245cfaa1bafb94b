// Stand-in for the Baidu map SDK's MarkerOptions: builder that BaiduMap.addOverlay turns into a Marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        // 替身不分层绘制
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        // 替身不支持拖动
        return this;
    }
}
