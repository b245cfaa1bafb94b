/*
 * Singleton wrapper over NotificationManager that posts and cancels notifications under
 * string-keyed ids and supplies default notification text colors. getNotificationId maps a key
 * plus a long id to an int, reusing the id unless it is already taken, and keeps the mapping until
 * it is removed or cleared. The colors come from inflating a placeholder notification once and
 * matching its text views by their placeholder strings. create must run before getInstance returns
 * a helper.
 */
package com.iflytek.autoupdate.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Random;

public class NotificationHelper {
	
	public final int defaultId = 0;
	
	private static final String TAG = NotificationHelper.class.getSimpleName();
	
	/**
	 * These placeholder strings serve only to find the title and content views in the inflated
	 * layout.
	 */
	private final String titleText = "TEST_TITLE";
	private final String contentText = "TEST_CONTENT";
	
	/**
	 * Set once by create; later calls to create return it and ignore their context.
	 */
	private static NotificationHelper instance = null;
	
	private Context context = null;
	private NotificationManager manager = null;
	private Random random = null;
	/**
	 * Maps the joined key and id strings to the int ids actually passed to NotificationManager.
	 */
	private HashMap< String, Integer > idMap = null;
	
	private boolean colorsLoaded = false;
	private int titleColor;
	private int contentColor;
	
	public static NotificationHelper getInstance() {
		return instance;
	}
	
	public static NotificationHelper create(Context context) {
		if (instance == null) instance = new NotificationHelper(context);
		return instance;
	}
	
	private NotificationHelper(Context context) {
		this.context = context;
		this.random = new Random();
		this.idMap = new HashMap< String, Integer >();
		manager = (NotificationManager) context.getSystemService(
			Context.NOTIFICATION_SERVICE
		);
	}
	
	/**
	 * Walks the view tree depth-first and takes the default color of the text views that show the
	 * placeholder strings; a color stays 0 if its view is not found.
	 */
	private void readColors(ViewGroup group) {
		View child = null;
		TextView text = null;
		String content = null;
		int count = group.getChildCount();
		for (int index = 0; index < count; index += 1) {
			child = group.getChildAt(index);
			if (child instanceof TextView) {
				text = (TextView) child;
				content = text.getText().toString();
				if (titleText.equals(content)) {
					titleColor = text.getTextColors().getDefaultColor();
				} else if (contentText.equals(content)) {
					contentColor = text.getTextColors().getDefaultColor();
				}
			} else if (child instanceof ViewGroup) {
				readColors((ViewGroup) child);
			}
		}
	}

	// Inflates a placeholder system notification to read its default text colors.
	private void loadDefaultColors() {
		// Any failure is swallowed and leaves both colors at 0; the getters still set
		// colorsLoaded, so loading is not retried.
		try {
			Notification notification = new Notification();
			notification.setLatestEventInfo(context, titleText, contentText, null);
			LinearLayout holder = new LinearLayout(context);
			View result = notification.contentView.apply(context, holder);
			readColors((ViewGroup) result);
		} catch (Exception e) {
		}
	}
	
	// Reuses the original id unless another key already holds it.
	public int getNotificationId(String key, long originalId) {
		// Key and id are joined as strings: key A with id 1003 gives A1003.
		String fullKey = key + originalId;
		Integer value = null;
		int result;
		
		value = idMap.get(fullKey);
		if (value == null) {
			// The cast keeps the low 32 bits of the id; while that value is in use, random ints
			// are drawn until one is free.
			result = (int) originalId;
			while (idMap.containsValue(result)) {
				result = random.nextInt();
			}
			
			idMap.put(fullKey, result);
		} else {
			result = value;
		}
		
		return result;
	}
	
	public void showNotification(String key, long originalId,
                                 Notification notification) {
		manager.notify(getNotificationId(key, originalId), notification);
	}
	
	public void clearIds() {
		idMap.clear();
	}
	
	public void removeId(String key, long originalId) {
		String fullKey = key + originalId;
		idMap.remove(fullKey);
	}
	
	public void cancelAll() {
		clearIds();
		manager.cancelAll();
	}
	
	public void cancelNotification(String key, long originalId) {
		// The id is resolved before the mapping is removed, so the cancel reaches the id last
		// posted for this pair; a pair with no mapping is cancelled under its own id.
		int id = getNotificationId(key, originalId);
		removeId(key, originalId);
		manager.cancel(id);
	}
	
	public int getTitleColor() {
		// Whichever getter runs first loads both colors, once.
		if (! colorsLoaded) {
			loadDefaultColors();
			colorsLoaded = true;
		}
		return titleColor;
	}
	
	public int getContentColor() {
		if (! colorsLoaded) {
			loadDefaultColors();
			colorsLoaded = true;
		}
		return contentColor;
	}
}
