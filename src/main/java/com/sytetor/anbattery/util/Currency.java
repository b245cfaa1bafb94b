/*
 * Static members hold app-wide state that screens read and overwrite directly, with no instances:
 * server base addresses, version strings, the logged-in user, the selected vehicle and
 * track-playback choices. A few helpers do dp-to-pixel conversion, two-digit formatting and
 * password checking. Values live only as long as the process; nothing here saves them.
 */
package com.sytetor.anbattery.util;

import android.content.Context;
import android.util.TypedValue;

import com.sytetor.anbattery.entity.BatteryBean;
import com.sytetor.anbattery.entity.Content;
import com.sytetor.anbattery.entity.K100B;
import com.sytetor.anbattery.entity.LocationListBean;
import com.sytetor.anbattery.entity.LoginDataBean;
import com.sytetor.anbattery.entity.TrickCountBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 全局变量
 */

public class Currency {
    public static int versionCode = 24;//安装包版本
    public static boolean VEH_SAVE_STATUTE = false;
    public static String VEH_SAVE = "veh";
    public static String WARN_BEAN = "bean";
    public static boolean REQUEST_UPDATE=false;
    public static String APP_VERSION = "1.7.6";
    public static final String DOWLOADURL = "http://api.batteryhub.example/app/";
    public static final String ORDERURL = "http://order.batteryhub.example:8008/";
    public static BatteryBean.data myBatteryBeanData;
    /**
     * Logged-in user; the battery fragment reads its role without a null check, so it must be set
     * before that fragment is clicked.
     */
    public static LoginDataBean myLoginDataBean;
    public static String LOGIN_PASS = "";
    public static String UPLOAD_ATATE = "已是最新版本";
    public static List<LocationListBean> myLocationList = new ArrayList<>();
    public static boolean QUERRY_REPAIR = false;
    public static int TYPE_MY = 0;
    public static int addDataPage = 2;
    public static boolean OIL_WARN = true;
    public static boolean SOCKET_CUTOFF=false;//socket中断
    public static String HEART_BEAT_JSON="";//普通心跳包
    public static int MODIFY_TYPE=0;//修改车辆界面类型
    /**
     * Selected vehicle; the battery fragment uses its id to fetch batteries and its terminal ID
     * for sync orders, and skips both while this is null.
     */
    public static LocationListBean myLocationListBean;//当前选择的车
    public static TrickCountBean myTrickCountBean;//返回综合查询数据
    public static K100B myKORDERBEN;//回放数据
    public static int CURRENTID = 0;
    public static List<Content> myTrackContent = new ArrayList<>();//当前显示的列表信息
    public static String TRACK_TYPE="Bds";//默认轨迹回放
    public static String DATE_S_E="date";//默认时间选择 大时间选择控件
    public static String TRACK_START_TIME="";//轨迹开始时间
    public static String TRACK_OVER_TIME="";//轨迹结束时间
    public static boolean COME_FROM_VEH=false;
    public static int FRAG_TYPE=0;
    public static boolean ENTER_FROM_FUN=true;
    public static String SAVE_LOGIN_TIMES="isFirstIn";
    public static int FIND_MY_POS=0;//轨迹定位返回选择位置

   public static  int INFO_TRACK_LIST=0;//轨迹回放下一步骤选择,0表示正常显示声明，1表示选择隐藏
    /**
     * 轨迹时间选择
     */
    public static long LONG_START_TIME;
    public static long LONG_OVER_TIME;
    public static String BASE_URL = "http://api.powertrack.example/Ch_manage_controller/";//正式库

    /**
     * 设备注册请求地址
     */
    public static String VERSION_URL="http://api.batteryhub.example/Ch_manage_controller/";

    /**
     * 格式化为两位整数字符串
     * @param data
     * @return
     */
    public static String formatFloadt(float data){
        // The pattern "00" gives at least two integer digits and no fraction, rounding half-even:
        // 5f gives "05", 7.6f gives "08", 2.5f gives "02", 123f gives "123".
        DecimalFormat df=new DecimalFormat("00");
        return df.format(data);
    }
    /**
     * dp转换像素
     * @param context
     * @param value
     * @return
     */
    public static int dp2px(Context context, int value){
        // applyDimension multiplies by the screen density and the cast truncates: at density 2.75,
        // 10 dp gives 27.5, returned as 27.
        return (int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                        context.getResources().getDisplayMetrics());
    }
    /**
     * 判断密码
     */
    public static boolean rexCheckPassword(String str){
        // matches() must cover the whole string, so every one of 6 to 20 characters must be an
        // ASCII letter, a digit or one of the listed ASCII or full-width symbols; spaces fail.
        String regEx = "^([A-Z]|[a-z]|[0-9]|[`~!@#$%^&*()+=|{}':;',\\\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]){6,20}$";
        return str.matches(regEx);
    }

    //根据手机的分辨率从 dp 的单位 转为 px(像素)
    public static int dip2px(Context context, float dpValue) {
            // Adding 0.5 before the cast rounds instead of truncating: at density 2.75, 10 dp
            // gives 27.5 + 0.5, returned as 28, where dp2px returns 27.
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
    }
}
