/*
 * Streams a download into a temporary file, then renames it to its final name and reports start,
 * progress, failure and finish to a TaskListener. download or saveFile first resolve the save
 * directory, the resume offset and an optional preset temp path, and then hand off to the worker.
 * start picks a sanitized, unique name from the Content-Disposition, the save name or the URL,
 * with an extension checked against the MIME type, and opens the temp file for appending.
 * writeData appends each chunk, and complete renames the file. The cancelled flag set by stop is
 * rechecked between steps so that callbacks return -2.
 */
package com.iflytek.autoupdate.download;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.webkit.MimeTypeMap;

import com.iflytek.autoupdate.config.Constants;
import com.iflytek.autoupdate.listener.TaskListener;
import com.iflytek.autoupdate.task.DownloadTask;
import com.iflytek.autoupdate.util.Logger;
import com.iflytek.autoupdate.util.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件下载
 * */
public class FileDownloadTask implements DownloadCallback, DownloadTask {
	// 匹配Content-Disposition中的文件名
	// e.g. attachment; filename="fname.ext"
	private static final Pattern CONTENT_DISPOSITION_PATTERN = Pattern.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");
	/**
	 * 用于计算下载进度的粒度。
	 */
	private long progressStepBytes;
	/**
	 * 上一次汇报进度时的下载字节数
	 */
	private long lastReportedBytes;
	/**
	 * 上一次汇报进度的时间戳
	 */
	private long lastProgressTime;
	/**
	 * 已下载与共需下载的字节数
	 */
	private long downloadedBytes, totalBytes;
	/**
	 * 文件输出流
	 */
	private FileOutputStream outputStream;
	/**
	 * 包含路径在内的文件名
	 */
	private String targetPath;
	/**
	 * 目录名
	 */
	private String saveDirectory;
	/**
	 * When resuming, this is the existing partial file; otherwise start sets it to the unique
	 * target name plus ".tmp". closeOutputStream resets it to null.
	 */
	private String tempFilePath;
	/**
	 * 远端文档的扩展名
	 */
	private String fileExtension;
	/**
	 * 是否已经取消
	 */
	private boolean cancelled;
	/**
	 * When true, complete renames the temp file to targetPath as given, rather than to a name
	 * derived from the temp path.
	 */
	private boolean resumeSupported;
	private long taskId;
	private int type;
	private String errorMessage;
	private TaskListener listener;
	private DownloadWorker worker;
	/**
	 * Supplies the random gaps between the numeric suffixes tried by findUniqueFilePath.
	 */
	private static Random random = new Random(SystemClock.uptimeMillis());
	private Context context;
	public FileDownloadTask() {		
		this(System.currentTimeMillis(), 0, null);
	}
	public FileDownloadTask(long id, int type, Context context) {
		this.taskId = id;
		this.type = type;
		this.context = context;
		worker = new DownloadWorker(context, this);
	}

	private static String parseFileNameFromContentDisposition(String disposition) {
		try {
			// find searches anywhere in the header, and group 1 is the text inside the quotes. For
			// example, attachment; filename="a.apk" yields a.apk.
			Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(disposition);
			if (m.find()) {
				return m.group(1);
			}
		}
		catch (IllegalStateException ex) {
			// This function is defined as returning null when it can't parse the header
		}
		return null;
	}

	/**
	 * 根据文件名与MimeType决定扩展名：
	 * 文件名的扩展名与mimeType不符时，使用mimeType对应的扩展名，否则保留文件名中的扩展名
	 */
	private static String resolveFileNameWithMime(String mimeType , String fileName, int index) {
		String extension = null;
		/* 根据Mime Type判断扩展名是否正确 */
		if (mimeType != null) {
			// Callers pass a name that contains a dot, so the text after the last dot is the
			// extension. If that extension maps to no MIME type, or to a different one than the
			// server's, the server type's extension replaces it. If the server type has no
			// extension, the name's own suffix, such as ".apk", is kept.
			int dotIndex = fileName.lastIndexOf('.');
			// 根据扩展名获取MimeType
			String typeFromExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dotIndex + 1));
			if (typeFromExt == null || !typeFromExt.equalsIgnoreCase(mimeType))
				extension = getExtensionFromMimeType(mimeType, false);
		}		
		return (extension != null ? extension : fileName.substring(index));
	}

	/**
	 * 通过url、disposition决定文件名
	 * 1.disposition存在时，优先选用disposition中的文件名；
	 * 2.否则依次尝试第三个参数与url的最后一部分
	 */
	private static String resolveFileName(String url, String disposition, String saveFileName) {
		String fileName = null;
		if (fileName == null && disposition != null) {
			fileName = parseFileNameFromContentDisposition(disposition);
			if (fileName != null) {
				// Keeps only the part after the last '/', so "dir/a.apk" becomes "a.apk".
				int index = fileName.lastIndexOf('/') + 1;
				if (index > 0) {
					fileName = fileName.substring(index);
				}
			}
		}
		// 没有在disposition中找到文件名，使用第三个参数的最后一部分作为文件名
		if (fileName == null && saveFileName != null) {
			String decoded = Uri.decode(saveFileName);
			// Names that end in '/' or still contain '?' after decoding are skipped, and the URL
			// is tried next.
			if (decoded != null && decoded.endsWith("/") == false
					&& decoded.indexOf('?') < 0) {
				// 取得最后一个'/'
				int index = decoded.lastIndexOf('/') + 1;
				if (index > 0) {
					decoded = decoded.substring(index);
				}
				fileName = decoded;
			}
		}
		// 取URL的最后一部分作为文件名
		if (fileName == null) {
			String decoded = Uri.decode(url);
			if (decoded != null//
					&& decoded.endsWith("/") == false //
					&& decoded.indexOf('?') < 0) {
				int index = decoded.lastIndexOf('/') + 1;
				// A URL with no '/' yields no name here, so the default name is used.
				if (index > 0) {
					fileName = decoded.substring(index);
				}
			}
		}
		// 找不到合适的文件名，尝试使用默认的文件名
		if (fileName == null) {
			fileName = "downloadfile";
		}

		// 校验文件名
		fileName = fileName.replaceAll("[^a-zA-Z0-9\\.\\-_]+", "_");
		return fileName;
	}

	private static String getExtensionFromMimeType(String mimeType, boolean defaultByType) {
		String extension = null;
		if (mimeType != null) {
			// The map's extension has no dot, so one is prepended. When the map returns nothing,
			// text/html falls back to ".html". Other text types get ".txt" and non-text types get
			// ".bin", but only when defaultByType is true; otherwise the result stays null.
			extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
			if (extension != null)
				extension = "." + extension;
		}
		if (extension == null) {
			if (mimeType != null && mimeType.toLowerCase().startsWith("text/")) {
				if (mimeType.equalsIgnoreCase("text/html"))
					extension = ".html";
				else if (defaultByType)
					extension = ".txt";
			}
			else if (defaultByType)
				extension = ".bin";
		}
		return extension;
	}

	/**
	 * 决定一个文件的名字，分别得到文件夹，主文件名、扩展名
	 */
	private static String[] resolveTargetAndExtension(String savePath, String url,
			String disposition, String saveFileName, String mimeType, String tmpExt) {
		// 先从disposition或url中尝试获取文件名，没有的话使用默认的
		String fileName = resolveFileName(url, disposition, saveFileName);
		// A name with no dot gets its extension from the MIME type with defaults, so it is never
		// null. Otherwise the extension is split off the base name.
		int index = fileName.lastIndexOf('.');

		String extension = null;
		// 文件名没有扩展名时，使用mimeType来猜测扩展名
		if (index < 0) {
			extension = getExtensionFromMimeType(mimeType, true);
		} else {			
			extension = resolveFileNameWithMime(mimeType, fileName, index);
			fileName = fileName.substring(0, index);
		}

		// 自动重命名并存储
		String targetFilePath = findUniqueFilePath(
				(savePath.endsWith(File.separator) ? savePath : savePath + File.separator) + fileName,
				extension, tmpExt);

		// The path carries no extension; start appends ".tmp" to form the temp file.
		return new String[] { targetFilePath, extension };
	}

	// 文件已存在时追加随机递增的序号，找不到可用名字时返回null
	private static String findUniqueFilePath(String path, String extension, String tmpExt) {
		// Both the final name and the temp name are checked, so an unfinished download with the
		// same base name is never reused.
		boolean exist = new File(path + extension).exists();
		if (!exist) {
			exist = new File(path + tmpExt).exists();
			if (!exist)
				return path;
		}
		path = path + "-";
		int n = 1;
		// Tries nine names at each of nine magnitudes, 81 in all, before giving up with null. Each
		// step adds a random 1 to m to n. The first pass tries "-1" through "-9", and later passes
		// make wider jumps.
		for (int m = 1; m < 1000000000; m *= 10) {
			for (int i = 0; i < 9; ++i) {
				String newPath = path + n;
				exist = new File(newPath + extension).exists();
				if (!exist) {
					exist = new File(newPath + tmpExt).exists();
					if (!exist)
						return newPath;
				}
				n += (random.nextInt(m) + 1);
			}
		}
		return null;
	}

	// 关闭文件输出流
	private void closeOutputStream() {
		if (outputStream != null) {
			try {
				outputStream.close();
			}
			catch (IOException e) {
			}
			outputStream = null;
		}
		// Clearing this makes the next start choose a fresh temp name unless download presets one
		// again.
		tempFilePath = null;
	}

	public int start(long contentLength, String contentType, String contentUrl,
			String contentDisposition, String saveFileName, String cookieString) {
		if (cancelled) {// 取消下载
			return -2;
		}

		// Names are resolved even when resuming, but then only the extension is used, because the
		// preset tempFilePath is kept.
		String[] names = resolveTargetAndExtension(saveDirectory, contentUrl,
				contentDisposition, saveFileName, contentType, ".tmp");
		
		// 存储为临时文件
		if (tempFilePath == null) {
			tempFilePath = names[0];
			if (tempFilePath == null) {
				errorMessage = "file name is null";
				return 20216;
			}
			tempFilePath = tempFilePath.concat(".tmp");
		}
		fileExtension = names[1];

		// 检查存储空间是否充足
		long availableSpace = -1;
		if (StorageUtils.isExternalStorageAvailable()) {
			availableSpace = StorageUtils.getAvailableSpace(StorageUtils.getExternalStoragePath());
		} else {
			availableSpace = StorageUtils.getAvailableSpace(context);
		}		
		
		// Free space is compared with contentLength minus the bytes already on disk. For example,
		// a 10 MB length with 4 MB resumed needs 6 MB free.
		if (availableSpace < contentLength - downloadedBytes) {
			errorMessage = "availableSpace is " + availableSpace + ", while left size is "
					+ (contentLength - downloadedBytes);
			return 20202;
		}

		File dir = new File(saveDirectory);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		if (cancelled) {// 取消下载
			return -2;
		}

		try {
			totalBytes = contentLength;
			// A step of one percent of the total. Below 100 bytes the step is 0, so every chunk
			// qualifies and only the 40 ms throttle limits reports.
			progressStepBytes = totalBytes / 100;

			lastProgressTime = SystemClock.elapsedRealtime();
			lastReportedBytes = 0;

			// Opened in append mode, so resumed data follows the bytes already in the file.
			outputStream = new FileOutputStream(tempFilePath, true);

			if (cancelled) {// 取消下载
				return -2;
			}
			if (null != listener) {
				listener.onSuccess(contentLength, contentType, tempFilePath, contentDisposition, this);
			}
			return 0;
		}
		catch (FileNotFoundException e) {
			Logger.error(Constants.TAG, "onStart, create file error", e);
			errorMessage = e.getMessage();
			return 20203;
		}
	}

	public int writeData(byte[] contentData, int dataLength) {
		if (cancelled) {// 取消下载
			return -2;
		}
		try {
			// Cancellation is rechecked after the write and after the flush, so a stop during slow
			// I/O is noticed promptly.
			outputStream.write(contentData, 0, dataLength);

			if (cancelled) {// 取消下载
				return -2;
			}
			outputStream.flush();

			if (cancelled) {// 取消下载
				return -2;
			}
			downloadedBytes += dataLength;
			if (null != listener && downloadedBytes - lastReportedBytes >= progressStepBytes) {
				// 超过了进度的粒度，并且距上次回调超过40毫秒，执行一次进度回调
				long now = SystemClock.elapsedRealtime();
				if (now - lastProgressTime >= 40) {
					// For example, 2,500,000 of 10,000,000 bytes gives 25. downloadedBytes
					// includes any resume offset.
					int progress = (int) (downloadedBytes * 100 / totalBytes);
					listener.onProgress(downloadedBytes, progress, this);
					lastReportedBytes = downloadedBytes;
					lastProgressTime = now;
				}
			}
			return 0;

		} catch(IOException err) {
			errorMessage = err.getMessage();
			return 20215;
		}

	}

	@Override
	public synchronized void stop() {
		cancelled = true;
		worker.cancel();
	}

	@Override
	public void reportError(int errorCode, String reason) {
		Logger.info(Constants.TAG, "onError errorCode = " + errorCode);
		if (!cancelled && null != listener) {
			listener.onFailure(errorCode, reason, this);
		}
		// The stream is closed even when the failure was not reported because the task was
		// stopped.
		closeOutputStream();
	}

	@Override
	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	@Override
	public void download(String url, String fileName, String savePath, boolean resume, String cookie) {
		errorMessage = null;
		long offset = 0;
		tempFilePath = null;
		// targetPath keeps the savePath argument as given. A non-null fileName then replaces
		// savePath for resolving the directory and the resume file.
		targetPath = savePath;
		if (fileName != null) {
			savePath = fileName;
		}
		
		File savePathFile = new File(savePath);
		if (savePathFile.exists()) {
			if (savePathFile.isDirectory()) {
				saveDirectory = savePath;
			} else {
				saveDirectory = savePathFile.getParentFile().getAbsolutePath();
				// 即将使用的文件名存在，且传递进来的全部下载路径中包含文件名的时候，将其设置为临时文件路径
				if (fileName != null) {
					offset = savePathFile.length();
					tempFilePath = savePath;
				}
			}
		} else  {
			if (savePath.endsWith(File.separator)) {
				saveDirectory = savePath;	
			} else {
				// A path without a trailing separator is treated as a file, and everything before
				// its last separator becomes the directory.
				saveDirectory = savePath.substring(0, savePath.lastIndexOf(File.separator));
			}
		}

		resumeSupported = resume;
		downloadedBytes = offset;
		// Resets downloadedBytes to the offset so progress and the space check account for the
		// bytes already saved.
		worker.download(url, offset, cookie, 4096);
	}

	@Override
	public void saveFile(String url, byte[] data, String savePath, boolean resume) {
		errorMessage = null;
		tempFilePath = null;

		targetPath = savePath;
		File savePathFile = new File(targetPath);
		if (savePathFile.exists()) {
			saveDirectory = (savePathFile.isDirectory() ? targetPath : savePathFile.getParentFile()
					.getAbsolutePath());
		} else {
			if (targetPath.endsWith(File.separator)) {
				saveDirectory = targetPath;
			} else {
				saveDirectory = targetPath.substring(0, targetPath.lastIndexOf(File.separator));
			}
		}

		resumeSupported = resume;
		// saveFile always starts from zero and never reuses an existing partial file.
		downloadedBytes = 0;

		worker.saveBytes(url, data, 4096);
	}

	@Override
	public long getTaskId() {
		return taskId;
	}
	@Override
	public void complete() {
		String realPath = null;
		// Without resume, ".tmp" is stripped and the resolved extension is appended, so
		// "/sd/dl/app.tmp" becomes "/sd/dl/app.apk".
		if (resumeSupported) {
			realPath = targetPath;
		} else {
			realPath = tempFilePath.substring(0, tempFilePath.lastIndexOf('.')).concat(fileExtension);
		}

		File file = new File(realPath);
		// Any existing file at the destination is deleted first, so the temp file can be renamed
		// into its place.
		if (file.exists())
			file.delete();
		new File(tempFilePath).renameTo(file);

		if (!cancelled && null != listener) {
			listener.onFinish(realPath, this);
		}
		// The stream is closed only after the rename and the listener call. Closing also clears
		// tempFilePath.
		closeOutputStream();		
	}
	@Override
	public int getType() {
		return type;
	}
	@Override
	public void cancel() {
		Logger.info(Constants.TAG, "onCancel");
		// Only the stream is closed. The temp file stays on disk, and the listener is not told.
		closeOutputStream();
	}
	@Override
	public String getErrorMessage() {
		return errorMessage;
	}
}
