/*
 * Downloads an update package on the service's worker thread through the system DownloadManager,
 * then polls the download's status. On success it sends a local broadcast with status "OK" and
 * asks FunctionActivity to install the file. On failure or an exception it stops without
 * broadcasting.
 */
package com.sytetor.anbattery.util;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.sytetor.anbattery.FunctionActivity;

import java.io.File;

public class DownloadService extends IntentService {
    private String TAG = DownloadService.class.getSimpleName();
    public static final String BROADCAST_ACTION = "com.sytetor.anbattery.BROADCAST";
    public static final String EXTENDED_DATA_STATUS ="com.sytetor.anbattery.STATUS";
    private LocalBroadcastManager mLocalBroadcastManager;
    public DownloadService() {
        super("DownloadService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // The download address arrives as the starting intent's data URI.
        String url = intent.getDataString();
        Log.i(TAG, url);
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The file always goes to the same fixed path under external storage, so installApk can
        // find it there.
        request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "download/AutoUpdate/anbattery.apk")));
        Log.e("下载所在的位置",Environment.getExternalStorageDirectory().getPath());
        // Wi-Fi only and not while roaming, so on mobile data the download waits and the loop
        // below keeps polling.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle("下载");
        request.setDescription("应用正在下载");
        request.setAllowedOverRoaming(false);//漫游网络是否可以下载
        long sendID = downloadManager.enqueue(request);
        Log.e("sendID",sendID+"  有吗");
        /**
         * 发广播通知主界面，广播写下载完成状态
         */
        Intent localIntent = new Intent(BROADCAST_ACTION);
        // Built once before polling; it is sent only in the successful branch, so its status is
        // always "OK".
        localIntent.putExtra(EXTENDED_DATA_STATUS, "OK");
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(sendID);
        boolean downloading=true;
        // Re-queries by the enqueued id with no delay until the status becomes successful or
        // failed; paused, pending and running states fall through and loop again.
        while (downloading){
            try {
                Cursor cursor = downloadManager.query(query);
                if(cursor != null && cursor.moveToFirst()){
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (status) {
                        case DownloadManager.STATUS_PAUSED:
                            break;
                        case DownloadManager.STATUS_PENDING:
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            break;
                        // Order matters: receivers are told of completion first, then installation
                        // starts through the activity's static instance, which must exist at that
                        // moment.
                        case DownloadManager.STATUS_SUCCESSFUL:
                            downloading =false;//下载完成
                            mLocalBroadcastManager =LocalBroadcastManager.getInstance(this);
                            mLocalBroadcastManager.sendBroadcast(localIntent);
                            FunctionActivity.instance.installApk();
                            break;
                        case DownloadManager.STATUS_FAILED:
                            downloading =false;//下载失败，停止轮询
                            break;

                    }
                }
                // Each pass opens a new cursor, so it is closed every iteration.
                if(cursor != null){
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception ends polling, with no broadcast and no install.
                break;
            }
        }
    }
}
