/*
 * Downloads one URL into a file with several threads, each writing its own byte range, and resumes
 * from per-thread progress that DbService stores under the URL. download works on a new thread: a
 * GET reads the length and file name, saved progress is loaded or reset, and the ranges are
 * computed. startdown then sizes the file, starts a DownloadThread for each unfinished range and
 * polls until all finish, restarting any that report -1. append and update are the synchronized
 * points where per-thread counts enter shared state, and the saved progress is deleted once the
 * total matches the file size.
 */
package com.ai.ipu.mobile.common.multhddownload.service;

import android.content.Context;
import android.util.SparseIntArray;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Downloader {
	
	private DbService dbService;
	private String downloadUrl;
	private int fileSize = 0;
	private int downloadedSize;
	public int getFileSize() {
		return fileSize;
	}
	/**
	 * Synchronized because += on the shared total is not atomic across threads.
	 */
	protected synchronized void append(int size) {
		downloadedSize += size;
	}
	
	/**
	 * Thread ids run from 1; the position is kept in memory and in the database so a later run can
	 * resume.
	 */
	protected synchronized void update(int threadId, int pos){
		childDownloadedSizeArr.put(threadId,pos);
		dbService.update(downloadUrl, threadId, pos);
	}
	
	private DownloadThread[] threads;
	private File fileStorageLoc;
	private File fileSaveDir;
	private SparseIntArray childDownloadedSizeArr;
	private boolean exitFlag;

	/**
	 * Range length for threads 1 to n-1; endblock is the remainder given to the last thread.
	 */
	private int block;
	private int endblock;

	public int getCurThdSize() {
		return threads.length;
	}
	public int getLastThdSize(){
		return dbService.countThread(downloadUrl);
	}
	public void exit(){
		this.exitFlag = true;
	}
	public boolean getExitFlag() {
		return exitFlag;
	}
	public Downloader(Context context, String downloadUrl, File fileSaveDir, int threadNum) {
		this.downloadUrl = downloadUrl;
		dbService = new DbService(context);
		this.fileSaveDir = fileSaveDir;
		if (!fileSaveDir.exists())
			fileSaveDir.mkdirs();
		// threadNum must be positive, since the range size divides by it and startdown indexes the
		// last slot.
		threads = new DownloadThread[threadNum];
	}
	
	private String getFileName(HttpURLConnection conn) {
		String filename = lastSegment(this.downloadUrl.substring(this.downloadUrl.lastIndexOf('/') + 1));
		if (filename == null || "".equals(filename.trim())) {
			// Headers are read by index until one is null; the value is lowercased before
			// matching, so a name taken from content-disposition comes back in lowercase, and a
			// random .tmp name is used when no name is found.
			for (int i = 0;; i++) {
				String mine = conn.getHeaderField(i);
				if (mine == null)
					break;
				// 状态行的键为null
				if ("content-disposition".equalsIgnoreCase(conn.getHeaderFieldKey(i))) {
					Matcher m = Pattern.compile(".*filename=(.*)").matcher(mine.toLowerCase());
					if (m.find()) {
						String name = lastSegment(m.group(1));
						if (name != null && !"".equals(name.trim()))
							return name;
					}
				}
			}
			filename = UUID.randomUUID() + ".tmp";
		}
		return filename;
	}

	private static String lastSegment(String name) {
		if (name == null)
			return null;
		// Keeps the text after the last '/' or '\\' ("a/b\\c.zip" gives "c.zip") and rejects "."
		// and "..", so the name never resolves to the save directory or its parent.
		String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		if (".".equals(base.trim()) || "..".equals(base.trim()))
			return null;
		return base;
	}

	public void download(MulDownloadListener listener) throws Exception {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					URL url = new URL(downloadUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Accept",
							"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
					conn.setRequestProperty("Accept-Language", "zh-CN");
					conn.setRequestProperty("Referer", downloadUrl);
					conn.setRequestProperty("Charset", "UTF-8");
					conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.connect();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// getContentLength gives -1 when the server sends no length, so zero or
						// negative sizes stop here.
						Downloader.this.fileSize = conn.getContentLength();// 根据响应获取文件大小
						if (Downloader.this.fileSize <= 0) {
							RuntimeException re = new RuntimeException("Unkown file size ");
							listener.onReadyErr(re, fileStorageLoc, downloadUrl);
							listener.onErr(re, fileStorageLoc, downloadUrl);
							return;
						}
						String filename = getFileName(conn);// 获取文件名称
						Downloader.this.fileStorageLoc = new File(fileSaveDir, filename);// 构建保存文件
						SparseIntArray logdata = dbService.getDownloadedLength(downloadUrl);// 读取数据库中的下载信息
						// Saved progress is reused only when the thread count matches; otherwise
						// every range restarts at 0.
						if (getCurThdSize() == logdata.size()) {//检验当前线程大小与上回存取的是否一致
							childDownloadedSizeArr = logdata;
							for (int i = 0; i < getCurThdSize(); i++) {
								downloadedSize += childDownloadedSizeArr.get(i + 1);
							}
						} else {
							childDownloadedSizeArr = new SparseIntArray();
							for (int i = 0; i < getCurThdSize(); i++) {
								childDownloadedSizeArr.put(i + 1, 0);
							}
							downloadedSize = 0;
						}

						// 把要下载的文件分成多小块，平均小块
						block = (fileSize % getCurThdSize()) == 0 ? fileSize / getCurThdSize() : fileSize / getCurThdSize() + 1;
						// 最后一个线程大小
						endblock = fileSize - (getCurThdSize() - 1) * block;
						conn.disconnect();
						listener.onReady(getFileSize());
						startdown(listener);
					} else {
						RuntimeException re = new RuntimeException("server no response ");
						listener.onReadyErr(re, fileStorageLoc, downloadUrl);
						listener.onErr(re, fileStorageLoc, downloadUrl);
					}
				} catch (Exception e) {
					listener.onReadyErr(e, fileStorageLoc, downloadUrl);
					listener.onErr(e, fileStorageLoc, downloadUrl);
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		};
		Thread th = new Thread(runnable);
		th.start();
	}

	private int startdown(MulDownloadListener listener) {
		try {
			try (RandomAccessFile randOut = new RandomAccessFile(fileStorageLoc, "rw")) {
				// The file is sized up front so each thread can write at its own offset.
				if (randOut.length() != fileSize) {
					randOut.setLength(fileSize);
				}
			}
			URL url = new URL(downloadUrl);

			for (int i = 0; i < getCurThdSize() - 1; i++) {
				int downLength = childDownloadedSizeArr.get(i + 1);
				// A range is started only if its saved position is short of its length.
				if (downLength < block && downloadedSize < fileSize) {
					threads[i] = new DownloadThread(this, url, fileStorageLoc, block, childDownloadedSizeArr.get(i + 1), i + 1);
					threads[i].setPriority(7);
					threads[i].start();
				} else {
					threads[i] = null;
				}
			}
			if (childDownloadedSizeArr.get(getCurThdSize()) < endblock && downloadedSize < fileSize) {
				threads[getCurThdSize() - 1] = new DownloadThread(this, url, fileStorageLoc, endblock, childDownloadedSizeArr.get(getCurThdSize()), getCurThdSize());
				threads[getCurThdSize() - 1].setPriority(7);
				threads[getCurThdSize() - 1].start();
			} else {
				threads[getCurThdSize() - 1] = null;
			}
			// 保存url下载进度到数据库
			dbService.saveDownloadedLength(downloadUrl, childDownloadedSizeArr);
			// 等待子线程下载完
			boolean notFinish = true;
			// 让线程睡眠300毫秒
			Thread.sleep(300);
			// 循环判断所有线程是否完成下载 
			while (notFinish) {
				Thread.sleep(200);
				notFinish = false;
				for (int i = 0; i < getCurThdSize()-1; i++) {
					if (threads[i] != null && !threads[i].isFinish()) {
						notFinish = true;
						// A length of -1 marks a failed thread; its replacement resumes from the
						// last position recorded through update.
						if (threads[i].getDownloadedLength() == -1) {
							threads[i] = new DownloadThread(this, url, fileStorageLoc, block, childDownloadedSizeArr.get(i + 1), i + 1);
							threads[i].setPriority(7);
							threads[i].start();
						}
					}
				}
				if (threads[getCurThdSize()-1] != null && !threads[getCurThdSize()-1].isFinish()) {
					notFinish = true;
					if (threads[getCurThdSize()-1].getDownloadedLength() == -1) {
						threads[getCurThdSize()-1] = new DownloadThread(this, url, fileStorageLoc, endblock, childDownloadedSizeArr.get(getCurThdSize()), getCurThdSize());
						threads[getCurThdSize()-1].setPriority(7);
						threads[getCurThdSize()-1].start();
					}
				}
				if (listener != null)
					listener.onDownloading(downloadedSize);
			}
			// Only an exact total clears the saved progress; otherwise the rows stay for a later
			// resume.
			if (downloadedSize == fileSize) {
				dbService.delete(downloadUrl);
				exit();
			}
		} catch (Exception e) {
			listener.onDownloadErr(e, fileStorageLoc, downloadUrl);
			listener.onErr(e, fileStorageLoc, downloadUrl);
		}
		return downloadedSize;
	}

	/**
	 * Keeps header order; the status line has a null key and is stored under the null key.
	 */
	public static Map<String, String> getHttpResponseHeader(HttpURLConnection http) {
		Map<String, String> header = new LinkedHashMap<String, String>();
		for (int i = 0;; i++) {
			String mine = http.getHeaderField(i);
			if (mine == null)
				break;
			header.put(http.getHeaderFieldKey(i), mine);
		}
		return header;
	}
}
