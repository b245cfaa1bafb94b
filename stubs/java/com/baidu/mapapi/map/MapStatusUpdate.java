// Stand-in for the Baidu map SDK's MapStatusUpdate: a new centre and/or zoom (absolute or a step), applied by BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

    private final LatLng target;
    private final float zoom;
    private final float zoomBy;

    MapStatusUpdate(LatLng target, float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    // 缩放级别限定在 3..21
    MapStatus apply(MapStatus status) {
        float z = Float.isNaN(zoom) ? status.zoom + zoomBy : zoom;
        return new MapStatus(target != null ? target : status.target, Math.max(3f, Math.min(21f, z)));
    }
}
