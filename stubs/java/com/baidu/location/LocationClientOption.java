// Stand-in for the Baidu location SDK's LocationClientOption: the request settings; LocationClient uses the scan span.
package com.baidu.location;

public class LocationClientOption {

    int scanSpan;

    // 坐标总是 bd09ll；地址、GPS 和定位模式不影响替身
    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setLocationMode(LocationMode locationMode) {
    }

    /** 0: one fix per start; more: a fix every scanSpan ms. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public enum LocationMode {
        Hight_Accuracy
    }
}
