/*
 * Keeps status-bar notifications in step with download records. update, updateAll, cancel and
 * markFinished sort each DownloadInfo by visibility and status into the downloading and waiting
 * maps, then rebuild notifications from those maps. Active downloads collapse into one progress
 * notification under the fixed id 1003, and waiting tasks into one under id 1001. A
 * NotificationInfo gathers title, progress and intents, and showNotification turns it into a
 * Notification through NotificationFactory and posts it through NotificationHelper under this
 * class's tag. The update methods are synchronized, while cancel and cancelAll are not.
 */
package com.iflytek.autoupdate.notification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.iflytek.autoupdate.download.DownloadInfo;
import com.iflytek.autoupdate.download.DownloadRegistry;
import com.iflytek.autoupdate.download.DownloadStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class NotificationController {
	
	private static final String TAG = NotificationController.class.getSimpleName();
	
	private Context context;
	private NotificationHelper helper;
	
	/**
	 * Visible tasks in status 0, 1 or 2, keyed by task id; they feed the single progress
	 * notification.
	 */
	private HashMap< Long, DownloadInfo > downloading;
	
	/**
	 * Visible, non-silent tasks in status 5, keyed by id; loadWaiting rebuilds this map from
	 * DownloadStore.
	 */
	private HashMap< Long, DownloadInfo > waiting;
	
	/**
	 * Holds what showAll last built, keyed by notification id; showAll clears it and refills it on
	 * each call, so it holds at most one entry.
	 */
	private HashMap< Long, NotificationInfo > notifications;
	
	/**
	 * True only when the task's notification is visible and its status is 4; hidden tasks never
	 * count as failed.
	 */
	public boolean isFailed(DownloadInfo task) {
		return task.isNotificationVisible() && task.getStatus() == 4;
	}
	
	public NotificationController(Context context) {
		this.context = context;
		this.helper = NotificationHelper.create(context);
		this.notifications = new HashMap< Long, NotificationInfo >();
		this.downloading = new HashMap< Long, DownloadInfo >();
		this.waiting = new HashMap< Long, DownloadInfo >();
	}
	
	/**
	 * A task counts as downloading only when its notification is visible and its status is 0, 1 or
	 * 2.
	 */
	private boolean isDownloading(DownloadInfo task) {
		boolean result = false;
		int status = 0;
		if (! task.isNotificationVisible()) return result;
		
		status = task.getStatus();
		if (status == 1 || status == 2 || status == 0) result = true;
		return result;
	}
	
	// The task with the highest id is taken as the latest one.
	private DownloadInfo findLatest(List< DownloadInfo > all) {
		DownloadInfo latest = null;
		if (null == all || all.size() == 0)
			return latest;
		
		// Starting at 0 means only ids above zero can be picked, so a list whose ids are all zero
		// or below yields null.
		long lastTime = 0L;
		for (DownloadInfo task : all) {
			// The strict comparison keeps the first of several tasks that share the highest id.
			if (task.getId() > lastTime) {
				lastTime = task.getId();
				latest = task;
			}
		}
		
		return latest;
	}
	
	/**
	 * Returns null for a hidden task, and showNotification ignores null. A non-null title
	 * overrides the task's own; buildGroupNotification passes its combined title this way.
	 */
	private NotificationInfo buildInfo(String title, DownloadInfo mostRecent) {
		NotificationInfo info = null;
		if (! mostRecent.isNotificationVisible()) return null;
		
		int status = 0;
		String text = null;
		boolean showProgress = false;
		String titleText = title != null ? title : mostRecent.getTitle();
		status = mostRecent.getStatus();
		// Only downloading tasks get a progress bar, and only they get status text; other visible
		// tasks produce a plain notification.
		if (isDownloading(mostRecent)) {
			text = status == 2 ? "" : (status == 1 ? "" : "");
			showProgress = true;
		}
		info = new NotificationInfo();
		// Every single-task notification uses id 1003, so each post replaces the previous one
		// rather than adding another.
		info.notificationId = 1003L;
		info.icon = NotificationFactory.getSmallIcon(context, false, true);
		info.text = text;
		info.contentIntent = new Intent();
		info.deleteIntent = null;
		info.showProgress = showProgress;
		// One entry only, so downloaded and total are this task's own counters; addEntry adds them
		// only when the total is positive.
		info.addEntry(titleText, mostRecent.getCurrentBytes(), mostRecent.getTotalBytes());
		
		return info;
	}

	private void showNotification(NotificationInfo info) {
		if (null == info) return;
		
		// The title starts with the first stored text and joins the second when there are two or
		// more entries.
		StringBuilder builder = new StringBuilder(info.texts[0]);
		Notification notification = null;
		
		if (info.count > 1) {
			builder.append("");
			builder.append(info.texts[1]);
			if (info.count > 2) {
				builder.append("");
				
			}
		}
		
		// With an unknown total the status text is replaced, and the factory then shows an
		// indeterminate bar.
		if (info.showProgress && info.total <= 0) {
			info.text = "";
		}
		
		if (info.showProgress) {
			notification = NotificationFactory.buildProgressNotification(context, info.icon, info.contentIntent,
					info.deleteIntent, builder.toString(), info.text, info.downloaded, info.total);
		} else {
			notification = NotificationFactory.buildNotification(
                context, info.icon, info.contentIntent, info.deleteIntent, builder.toString(), info.text);
		}
		
		// The helper maps TAG plus this id to a stable Android id, so reposting 1003 updates the
		// same entry.
		helper.showNotification(TAG, info.notificationId, notification);
	}
	
	/**
	 * Several tasks go through buildGroupNotification, which uses the latest task's title with the
	 * count; a single task is built directly. The result is stored under 1003 and posted, and a
	 * null result is skipped when posting.
	 */
	private void showAll(List< DownloadInfo > downloading) {
		if (downloading.isEmpty()) return;

        notifications.clear();
        NotificationInfo info = null;

        if (downloading.size() > 1) {
            info = buildGroupNotification(downloading);
        } else {
            info = buildInfo(null, downloading.iterator().next());
        }
		notifications.put(1003L, info);
		for (NotificationInfo item : notifications.values()) showNotification(item);
	}

	/**
	 * The map is filtered again on each call because statuses are read at this point. If no stored
	 * task still passes isDownloading, nothing is posted and the current notification stays as it
	 * is.
	 */
	private void refreshDownloading() {
		if (downloading.isEmpty()) return;

		ArrayList< DownloadInfo > currentDownloads = new ArrayList< DownloadInfo >();

		for (DownloadInfo task : downloading.values()) {
			if (isDownloading(task)) currentDownloads.add(task);
		}

        showAll(currentDownloads);
	}
	
	private void showWaiting(List< DownloadInfo > waiting) {
        if (waiting.isEmpty()) return;

        NotificationInfo info = buildGroupInfo(waiting);
        showNotification(info);
	}

    /**
     * Builds one plain notification under id 1001 that covers all waiting tasks, with no progress
     * bar. Its text is fixed and is not drawn from the tasks.
     */
    private NotificationInfo buildGroupInfo(List<DownloadInfo> ongoing) {
        NotificationInfo info = null;
        if (null == ongoing || ongoing.size() < 1) return null;

        long[] ids = new long[ongoing.size()];
        int countActive = 0;
        int offset = 0;
        for (offset = 0; offset < ongoing.size(); offset++) {
            ids[offset] = ongoing.get(offset).getId();
            if (ongoing.get(offset).getStatus() == 5) countActive++;
        }

        info = new NotificationInfo();
        info.notificationId = 1001L;
        info.icon = NotificationFactory.getSmallIcon(context, false, true);
        info.text = "";
        info.contentIntent = new Intent();
        info.deleteIntent = null;
        info.showProgress = false;
        info.addEntry("", 0L, 0L);

        return info;
    }

    private void refreshWaiting() {
        // When nothing is downloading, the progress notification is withdrawn first, so a state
        // with only waiting tasks leaves no progress bar behind.
        if (downloading.size() == 0) cancel(1003L);
        if (waiting.isEmpty()) return;

        ArrayList< DownloadInfo > ongoing = new ArrayList< DownloadInfo >();
        for (DownloadInfo task : waiting.values()) {
            if (isWaiting(task)) ongoing.add(task);
        }
        if (ongoing.size() > 0) showWaiting(ongoing);
    }
	
	private NotificationInfo buildGroupNotification(List<DownloadInfo> downloading) {
		NotificationInfo group = null;
		DownloadInfo mostRecent = null;
		String title = null;
		
		if (null == downloading || downloading.size() < 1) return null;
		
		mostRecent = findLatest(downloading);
		
		if (null == mostRecent) return null;

        // The count is appended only when several tasks run; with three downloads, the title is
        // the latest task's title followed by 3.
        title = downloading.size() == 1 ? ("" + mostRecent.getTitle()) : ("" + mostRecent.getTitle() + "" + downloading.size() + "");
		
		group = buildInfo(title, mostRecent);
		
		return group;
	}
	
	private void loadWaiting() {
		// Replaces the waiting map with every stored task that passes isWaiting; a null or empty
		// store leaves the map empty.
		if (waiting != null) waiting.clear();

		DownloadStore dm = DownloadStore.getInstance(context);
		ArrayList< DownloadInfo > waits = dm.getAll();

		if (null == waits || waits.size() <= 0) return;

        for (DownloadInfo w : waits) {
            if (isWaiting(w)) {
                waiting.put(w.getId(), w);
            }
        }
	}
	
	private boolean isWaiting(DownloadInfo task) {
		boolean result = false;
		int status = 0;
		if (! task.isNotificationVisible()) return result;

        status = task.getStatus();
        // Silent tasks never join the waiting notification, even when their status is 5.
        if (! task.isSilent() && status == 5) {
            result = true;
        }
		
		return result;
	}
	
	/**
	 * Removes every notification posted through the helper and forgets waiting tasks; the
	 * downloading map is kept.
	 */
	public void cancelAll() {
		helper.cancelAll();
		waiting.clear();
	}
	
	public void cancel(long id) {
		DownloadInfo task = null;

		// The three fixed ids are cancelled directly, and the maps are left untouched.
		if (id == 1003L
				|| id == 1001L || id == 1002L) {
			helper.cancelNotification(TAG, id);
			return;
		}

        // For a task id, the task leaves the downloading map and is checked through
        // DownloadRegistry before it leaves the waiting map. Both summaries are then rebuilt, and
        // 1003 is withdrawn if nothing remains downloading.
        DownloadRegistry manager = DownloadRegistry.getInstance();
        task = manager.find(id);

        downloading.remove(id);
        if (null != task && isWaiting(task)) waiting.remove(id);
        refreshDownloading();
        refreshWaiting();
	}
	
	/**
	 * Routes one task by its state. A downloading task joins the map and refreshes the progress
	 * notification; a waiting task reloads the waiting set from the store; a failed task leaves
	 * the downloading map. Any other task is cancelled if it is hidden, or shown on its own
	 * otherwise.
	 */
	public synchronized void update(DownloadInfo task) {
		if (null == task) return;

		if (isDownloading(task)) {
			downloading.put(task.getId(), task);
			this.refreshDownloading();
		} else if (isWaiting(task)) {
            // Reloading from DownloadStore, instead of adding only this task, picks up every
            // waiting task at once.
            loadWaiting();
            downloading.remove(task.getId());
            refreshDownloading();
            refreshWaiting();
        } else if (isFailed(task)) {
            downloading.remove(task.getId());
			// When the last download fails, its progress notification is withdrawn instead of
			// rebuilt.
			if (downloading.size() == 0) cancel(1003L);
            else {
                refreshDownloading();
                refreshWaiting();
            }
		} else {
			if (! task.isNotificationVisible()) {
				cancel(task.getId());
			} else {
				this.refreshDownloading();
				// This notification is built under id 1003 as well, so it replaces the progress
				// notification that was just refreshed.
				NotificationInfo info = buildInfo(null, task);
				showNotification(info);
			}
		}
	}
	
	/**
	 * Batch form of update: downloading tasks are collected and shown together once, each other
	 * visible task is then posted on its own, and hidden tasks are cancelled. Because all of these
	 * posts use id 1003, the last task posted is the one that stays visible. Null or empty input
	 * does nothing.
	 */
	public synchronized void updateAll(Collection< DownloadInfo > downloads) {
		ArrayList< DownloadInfo > ongoing = null;
		if (null == downloads || downloads.isEmpty()) return;
		
		ongoing = new ArrayList< DownloadInfo >();
		
		for (DownloadInfo task : downloads) {
			if (isDownloading(task)) downloading.put(task.getId(), task);
			else if (task.isNotificationVisible()) ongoing.add(task);
			else cancel(task.getId());
		}
		
		this.refreshDownloading();
		
		for (DownloadInfo task : ongoing) {
			NotificationInfo info = buildInfo(null, task);
			showNotification(info);
		}
	}
	
	public synchronized void onStatusChanged(DownloadInfo task, int status) {

	}
	
	public synchronized void markFinished(DownloadInfo task) {
        // Status 7 is set before the refresh, so isDownloading and isWaiting reject this task when
        // the summaries are rebuilt; it is then posted as a plain notification.
        task.setStatus(7);
		this.refreshDownloading();
        this.refreshWaiting();
		NotificationInfo info = buildInfo(null, task);
		showNotification(info);
	}
	
	
	
	/**
	 * Carries what one posted notification needs; addEntry fills in the texts, the count and the
	 * progress totals.
	 */
	static class NotificationInfo {
		long notificationId;
		int icon;
		
		String text;
		
		long downloaded = 0L;
		long total = 0L;
		
		int count = 0;
        /**
         * Holds at most the first two distinct texts, while count can grow past two.
         */
        String[] texts = new String[ 2 ];
        String extra = null;
		
		boolean showProgress;
		
		Intent contentIntent;
		Intent deleteIntent;
		
		// Sums the progress and keeps at most two distinct texts, while counting every entry.
		void addEntry(String newText, long downloaded, long total) {
			if (total > 0) {
				this.total += total;
				this.downloaded += downloaded;
			}

			if (count < 2) {

				// A second text equal to the first, ignoring case, returns without raising count,
				// although its bytes were already added above; adding "a" and then "A" leaves
				// count at 1.
				if (count > 0 && texts[0].equalsIgnoreCase(newText)) return;

                texts[count] = newText;
			}
			
			count += 1;
		}
	}

}
