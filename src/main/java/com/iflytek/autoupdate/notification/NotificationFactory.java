/*
 * Builds the Notification objects that NotificationController posts. Plain notifications use the
 * legacy Notification constructor and setLatestEventInfo. Progress notifications use
 * NotificationCompat from Ice Cream Sandwich on, and a RemoteViews layout below it. Each builder
 * wraps its content and delete intents in immutable activity PendingIntents and sets
 * FLAG_AUTO_CANCEL.
 */
package com.iflytek.autoupdate.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.iflytek.autoupdate.util.AppUtil;
import com.iflytek.autoupdate.util.ResourceUtil;

public class NotificationFactory {
	
	/**
	 * Starts from the sync icon, switches to the download icon when downloadingIcon is set, and
	 * lets a non-zero app icon override both when preferApplicationIcon is set; the arguments
	 * (false, true) give stat_sys_download.
	 */
	@SuppressWarnings("deprecation")
	public static int getSmallIcon(Context context, boolean preferApplicationIcon,
                                   boolean downloadingIcon) {
		int resourceId = android.R.drawable.stat_notify_sync_noanim;
		int value = 0;
		
		if (downloadingIcon) {
			resourceId = android.R.drawable.stat_sys_download;
		}
		
		if (preferApplicationIcon) {
			value = AppUtil.getAppIcon(context);
			if (value != 0) resourceId = value;
		}
		
		return resourceId;
	}
	
	public static Notification buildNotification(Context context, int iconResourceId,
	                                             Intent pendingIntent, Intent deleteIntent, 
	                                             String title, String text) {
		Notification notification = null;
		String titleText = title;
		String contentText = text;
		Intent intent = pendingIntent;
		@SuppressWarnings("deprecation")
		ResourceUtil mapping = ResourceUtil.getInstance(context);

		// An empty title falls back to the app_name string resolved through ResourceUtil.
		if (TextUtils.isEmpty(titleText)) {
			titleText = context.getString(mapping.getStringId("app_name"));
		}
		
		// A null content intent becomes an empty Intent, so a PendingIntent can still be made for
		// the tap action.
		if (intent == null) {
			intent = new Intent();
		}
		
		// The text doubles as the ticker, and the timestamp is 0.
		notification = new Notification(iconResourceId, text, 0L);
		notification.setLatestEventInfo(context, titleText, contentText,
				PendingIntent.getActivity(context.getApplicationContext(),
						0, intent, PendingIntent.FLAG_IMMUTABLE));
		if (deleteIntent != null) {
			notification.deleteIntent = PendingIntent.getActivity(context.getApplicationContext(),
                    0, deleteIntent, PendingIntent.FLAG_IMMUTABLE);
		}
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		return notification;
	}
	
	public static Notification buildProgressNotification(Context context, int iconResourceId,
                                                         Intent pendingIntent, Intent deleteIntent,
                                                         String title, String text,
                                                         long current, long total) {
		// Chooses by platform level: the custom RemoteViews layout below ICE_CREAM_SANDWICH,
		// NotificationCompat otherwise.
		return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
				buildRemoteNotification(context, iconResourceId, pendingIntent, deleteIntent, 
						title, text, current, total) : 
				buildCompatNotification(context, iconResourceId, pendingIntent, deleteIntent, 
						title, text, current, total);
	}

	private static Notification buildCompatNotification(Context context, int iconResourceId,
                                                        Intent pendingIntent, Intent deleteIntent,
                                                        String title, String text,
                                                        long current, long total) {
		Notification notification = null;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(title);
		if (total > 0) {
			// The percent is computed in long before the cast, so current times 100 is not limited
			// to int range; 512 of 2048 bytes gives 25.
			int completed = (int) ((current * 100) / total);
			builder.setContentText(completed + "%");
			builder.setProgress(100, completed, false);
		} else {
			// A zero or unknown total shows an indeterminate bar with no percent text, which also
			// avoids dividing by zero.
			builder.setProgress(100, 0, true);
		}
		builder.setTicker(text);
		builder.setSmallIcon(iconResourceId);
		builder.setWhen(0);
		
		notification = builder.build();
		
		Intent contentIntent = pendingIntent;
		if (contentIntent == null) {
			contentIntent = new Intent();
		}
		// The content intent is attached after build, so it is set on the built notification
		// itself.
		notification.contentIntent = PendingIntent.getActivity(
            context.getApplicationContext(), 0, contentIntent, PendingIntent.FLAG_IMMUTABLE);

		if (deleteIntent != null) {
			notification.deleteIntent = PendingIntent.getActivity(context.getApplicationContext(),
                0, deleteIntent, PendingIntent.FLAG_IMMUTABLE);
		}
		
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		return notification;
	}
	
	@SuppressLint("NewApi")
	private static Notification buildRemoteNotification(Context context, int iconResourceId,
                                                        Intent pendingIntent, Intent deleteIntent,
                                                        String title, String text,
                                                        long current, long total) {
		Notification notification = null;
		@SuppressWarnings("deprecation")
		ResourceUtil mapping = ResourceUtil.getInstance(context);
		
		// Fills the download notification layout that ResourceUtil resolves by name; the view ids
		// are looked up the same way.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				mapping.getLayoutId("iflytek_download_notification"));
		
		remoteViews.setTextViewText(mapping.getId("title"), title);
		// NotificationHelper.getInstance returns null until create has run;
		// NotificationController's constructor calls create. The first color request reads both
		// default colors.
		remoteViews.setTextColor(mapping.getId("title"),
			NotificationHelper.getInstance().getTitleColor());
		remoteViews.setImageViewResource(mapping.getId("appIcon"), iconResourceId);
		
		if (total > 0) {
			int completed = (int) ((current * 100) / total);
			remoteViews.setTextViewText(mapping.getId("showProgress"), completed + "%");
			remoteViews.setProgressBar(mapping.getId("progress_bar"), 100, completed, false);
		} else {
			remoteViews.setProgressBar(mapping.getId("progress_bar"), 100, 0, true);
		}
		remoteViews.setTextColor(mapping.getId("showProgress"),
			NotificationHelper.getInstance().getContentColor());
		
		// The base notification supplies the status-bar icon and the ticker, and its contentView
		// is replaced by the custom layout below.
		notification = new Notification(iconResourceId, text, 0L);
		
		Intent contentIntent = pendingIntent;
		if (contentIntent == null) {
			contentIntent = new Intent();
		}
		notification.contentIntent = PendingIntent.getActivity(
            context.getApplicationContext(), 0, contentIntent, PendingIntent.FLAG_IMMUTABLE);
		notification.contentView = remoteViews;

		if (deleteIntent != null) {
			notification.deleteIntent = PendingIntent.getActivity(context.getApplicationContext(),
                0, deleteIntent, PendingIntent.FLAG_IMMUTABLE);
		}
		
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		return notification;
	}
	
}
