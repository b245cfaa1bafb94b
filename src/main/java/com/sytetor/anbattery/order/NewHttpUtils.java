/*
 * Static facade over Retrofit for the app's server calls. Each public method builds a fresh
 * service proxy against the address current at call time, wraps the JSON string in a body and
 * passes the Call to enqueue. enqueue registers the call in CALLS and removes it on completion. It
 * converts raw ResponseBody replies to text or to a Gson type and reports results on the main
 * thread. All calls share CLIENT and its in-memory cookie jar, so the login session carries to
 * later requests here and in RetrofitHelper. cancelCall cancels every pending call and keeps their
 * failure callbacks from firing.
 */
package com.sytetor.anbattery.order;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sytetor.anbattery.agent.AgentlistBean;
import com.sytetor.anbattery.entity.AllRepairBean;
import com.sytetor.anbattery.entity.BatteryBean;
import com.sytetor.anbattery.entity.CommandResponse;
import com.sytetor.anbattery.entity.EditResultBean;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.warn.DeleteAllService;
import com.sytetor.anbattery.warn.DeleteIdService;
import com.sytetor.anbattery.warn.PostReadService;
import com.sytetor.anbattery.warn.QuerryWarnService;

import java.lang.reflect.Type;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.CookieJar;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求工具. 地址在调用时读取 (Currency.BASE_URL, 版本检查用 Currency.VERSION_URL),
 * 回调都在主线程: TaskCallBack 拿到解析后的对象或响应文本, FailCallBack 拿到错误文本.
 */
public class NewHttpUtils {

    /**
     * Content type for every body built by body(). The charset makes OkHttp encode the string as
     * UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * 登录应答设置的会话 cookie, 保存在内存中 (注销据此结束本会话)
     */
    private static final CookieJar COOKIES = new JavaNetCookieJar(new CookieManager());
    /**
     * 带会话 cookie 的客户端, 与 RetrofitHelper 共用
     */
    public static final OkHttpClient CLIENT = new OkHttpClient.Builder().cookieJar(COOKIES).build();
    /**
     * One Gson instance is shared by enqueue's parsing and checkPassword's map. Gson instances can
     * be used from several threads.
     */
    private static final Gson GSON = new Gson();
    /**
     * 进行中的请求, cancelCall 全部取消
     */
    private static final List<Call<?>> CALLS = new ArrayList<>();

    /**
     * 回调切到主线程 (Retrofit 在普通 JVM 上不会自己切换)
     */
    private static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Posts each callback to the main looper, so ResponseCallback code may touch views
            // directly.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /**
     * Builds a new Retrofit and proxy on every call, so a changed address takes effect on the next
     * request. There is no RxJava adapter here, so the services return plain Calls.
     * Retrofit.Builder rejects a base URL whose path does not end in '/'.
     */
    private static <T> T create(String baseUrl, Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(CLIENT)
                .callbackExecutor(MAIN_THREAD)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }

    private static CurrentOrderService order() {
        // The main-server service, resolved against Currency.BASE_URL at each call.
        return create(Currency.BASE_URL, CurrentOrderService.class);
    }

    private static RequestBody body(String json) {
        return RequestBody.create(JSON, json);
    }

    /**
     * 发出请求. 返回 ResponseBody 的接口: type 为 null 时回调响应文本, 否则按 type 解析.
     * callback 可为 null (不关心结果).
     */
    private static <T> void enqueue(Call<T> call, final Type type, final ResponseCallback callback) {
        // Registered before enqueue, so a cancelCall that arrives in between still finds it. The
        // list is locked on its own monitor because callers, callbacks and cancelCall may run on
        // different threads.
        synchronized (CALLS) {
            CALLS.add(call);
        }
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Removed first, so the call leaves the list even when no callback is given.
                remove(call);
                // A null callback ends handling here, and the reply is not read.
                if (callback == null) {
                    return;
                }
                // Codes outside 2xx report 'HTTP ' plus the code, for example 'HTTP 500', and
                // never reach the parser.
                if (!response.isSuccessful()) {
                    callback.FailCallBack("HTTP " + response.code());
                    return;
                }
                // Bodies typed by the service interface were already converted by
                // GsonConverterFactory. Only raw ResponseBody replies are converted below.
                Object result = response.body();
                try {
                    if (result instanceof ResponseBody) {
                        String text = ((ResponseBody) result).string();
                        // With a null type, the text itself is passed on, for example 'true' for
                        // checkPassword. Otherwise Gson parses it into the given type, for example
                        // CommandResponse for sendOrder.
                        result = type == null ? text : GSON.fromJson(text, type);
                    }
                } catch (Exception e) {
                    // Read failures and JSON syntax errors both arrive as the exception's
                    // toString, which starts with its class name.
                    callback.FailCallBack(e.toString());
                    return;
                }
                // 维修点只交出列表
                if (result instanceof AllRepairBean) {
                    // Checked after parsing, so the unwrap applies whether the wrapper came from
                    // the converter or from the type argument.
                    result = ((AllRepairBean) result).getData();
                }
                // result may be null, for example on a reply with no body or when Gson is given
                // empty text.
                callback.TaskCallBack(result);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                remove(call);
                // 被 cancelCall 取消的请求不再回调
                if (callback != null && !call.isCanceled()) {
                    // The text passed on is the throwable's class name and message.
                    callback.FailCallBack(t.toString());
                }
            }
        });
    }

    /**
     * Called from both completion paths, so finished calls do not remain in CALLS.
     */
    private static void remove(Call<?> call) {
        synchronized (CALLS) {
            CALLS.remove(call);
        }
    }

    /**
     * 取消所有进行中的请求
     */
    public static void cancelCall() {
        synchronized (CALLS) {
            // Cancelling makes the call fail. onFailure then sees isCanceled and stays silent.
            for (Call<?> call : CALLS) {
                call.cancel();
            }
            // Cleared at once. The remove in each failing callback then finds nothing to do.
            CALLS.clear();
        }
    }

    /**
     * 用户登录, 回调 LoginDataBean
     */
    public static void userLogin(String json, Context context, ResponseCallback callback) {
        // A null type means the callback receives whatever the service method declares after Gson
        // conversion, or plain text if that method declares ResponseBody.
        enqueue(order().userLogin(body(json)), null, callback);
    }

    /**
     * 车辆列表, 回调 List<LocationListBean>
     */
    public static void querrLoocation(String json, Context context, ResponseCallback callback) {
        enqueue(order().findAllDevice(body(json)), null, callback);
    }

    /**
     * 代理商列表, 回调 List<AgentlistBean>
     */
    public static void querrAgent(String json, Context context, ResponseCallback callback) {
        // An anonymous TypeToken subclass keeps the generic List<AgentlistBean> type, which a
        // class literal cannot express, so the text can be parsed into the list.
        enqueue(order().findAgent(body(json)), new TypeToken<List<AgentlistBean>>() {
        }.getType(), callback);
    }

    /**
     * 上报代理商对应的终端, 不关心结果
     */
    public static void psotAgent(String json) {
        // Both type and callback are null, so the result and any failure are ignored.
        enqueue(order().psotAgent(body(json)), null, null);
    }

    /**
     * 电池信息, 回调 BatteryBean
     */
    public static void findAllBattery(String id, Context context, ResponseCallback callback) {
        // The BatteryBean type is used only if the service returns a raw ResponseBody. Otherwise
        // the body was already converted.
        enqueue(order().findAllBattery(id), BatteryBean.class, callback);
    }

    /**
     * 同步电池数据 (发送 bms,status# 指令), 回调 CommandResponse
     */
    public static void sysOrder(String json, Context context, ResponseCallback callback) {
        // Same endpoint and handling as sendOrder. Only the caller's command text differs.
        sendOrder(json, context, callback);
    }

    /**
     * 发送设备指令 {terminalID, deviceProtocol, content}, 回调 CommandResponse
     */
    public static void sendOrder(String json, Context context, ResponseCallback callback) {
        // BaseOrderActivity casts the callback object to CommandResponse. That object comes from
        // this type argument or from the service's own return type.
        enqueue(order().trackerCmdSend(body(json)), CommandResponse.class, callback);
    }

    /**
     * 查询设备指令设置, 回调响应文本 (K100B JSON)
     */
    public static void findCommand(String json, Context context, ResponseCallback callback) {
        // Text is passed on unparsed, so the caller decides how to read the K100B JSON.
        enqueue(order().findCommand(body(json)), null, callback);
    }

    /**
     * 验证断电密码, 回调响应文本 ("true"/"false")
     */
    public static void checkPassword(String password, String terminalID, Context context, ResponseCallback callback) {
        // The body is built here from two fields rather than passed in as JSON. HashMap gives no
        // fixed key order, which JSON readers do not need.
        Map<String, String> map = new HashMap<>();
        map.put("terminalID", terminalID);
        map.put("password", password);
        enqueue(order().checkPassword(body(GSON.toJson(map))), null, callback);
    }

    /**
     * 保存指令记录, 回调响应文本
     */
    public static void postCommand(String json, Context context, ResponseCallback callback) {
        // BaseOrderActivity passes a null callback here, so its log result is dropped.
        enqueue(order().commandInsert(body(json)), null, callback);
    }

    /**
     * 修改个人信息/密码/账号, 回调 EditResultBean
     */
    public static void modifyMessage(String json, Context context, ResponseCallback callback) {
        enqueue(order().modifyInformation(body(json)), EditResultBean.class, callback);
    }

    /**
     * 附近维修点, 回调 List<Data>
     */
    public static void findAllRepair(int remark, double lat, double lon, Context context, ResponseCallback callback) {
        // The values go as method parameters, not a JSON body. The AllRepairBean unwrap in enqueue
        // applies to this reply.
        enqueue(order().findAllRepair(remark, lat, lon), null, callback);
    }

    /**
     * 提交维修点, 回调 EditResultBean
     */
    public static void postRepair(String json, Context context, ResponseCallback callback) {
        // Unlike modifyMessage, no type is given, so the callback object is whatever the service
        // method itself returns.
        enqueue(order().postRepair(body(json)), null, callback);
    }

    /**
     * 版本检查 (Currency.VERSION_URL), 回调 AppVersion
     */
    public static void getAppVersion(String appName, Context context, ResponseCallback callback) {
        // Uses Currency.VERSION_URL instead of BASE_URL, yet still shares CLIENT and its cookies.
        enqueue(create(Currency.VERSION_URL, QuerryWarnService.class).getAppVersion(appName), null, callback);
    }

    /**
     * 注销
     */
    public static void loginOut(Context context) {
        // No callback, so the outcome is never reported, and CLIENT's stored cookies are not
        // cleared here.
        enqueue(order().loginOut(), null, null);
    }

    /**
     * 设备报警列表, 回调响应文本 (JSON 数组)
     */
    public static void findWarn(String json, Context context, ResponseCallback callback) {
        // The alarm services are built per call against BASE_URL. findWarn and findBatWarn share
        // one service interface and differ only in the method called.
        enqueue(create(Currency.BASE_URL, QuerryWarnService.class).getMessage(body(json)), null, callback);
    }

    /**
     * 电池报警列表, 回调响应文本 (JSON 数组)
     */
    public static void findBatWarn(String json, Context context, ResponseCallback callback) {
        enqueue(create(Currency.BASE_URL, QuerryWarnService.class).getbatAlarms(body(json)), null, callback);
    }

    /**
     * 报警标记已读, 回调响应文本
     */
    public static void readWarn(String json, Context context, ResponseCallback callback) {
        // readWarn, deleteWarn and deleteAllWarn each use their own service interface and pass a
        // null type. If that interface returns a raw ResponseBody, the caller gets text to check.
        enqueue(create(Currency.BASE_URL, PostReadService.class).getMessage(body(json)), null, callback);
    }

    /**
     * 删除单条报警, 回调响应文本
     */
    public static void deleteWarn(String json, Context context, ResponseCallback callback) {
        enqueue(create(Currency.BASE_URL, DeleteIdService.class).getMessage(body(json)), null, callback);
    }

    /**
     * 删除全部报警, 回调响应文本
     */
    public static void deleteAllWarn(String json, Context context, ResponseCallback callback) {
        // Builds its own service per call, so a changed BASE_URL applies here too.
        enqueue(create(Currency.BASE_URL, DeleteAllService.class).getMessage(body(json)), null, callback);
    }
}
