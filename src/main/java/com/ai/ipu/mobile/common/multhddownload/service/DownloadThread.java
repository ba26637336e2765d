package com.ai.ipu.mobile.common.multhddownload.service;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one part of the file with an HTTP Range request and writes it at the part's offset.
 * Parts are block bytes long; the last one, whose block is what is left of the file, ends at the
 * file's end. It stops when the Downloader's exit flag is set; after a failure its downloaded
 * length is -1, so the Downloader starts it again.
 */
public class DownloadThread extends Thread {

	private final Downloader downloader;
	private final URL url;
	private final File file;
	private final int block;
	private final int threadId;
	private volatile int downLength;
	private volatile boolean finish;

	public DownloadThread(Downloader downloader, URL url, File file, int block, int downLength, int threadId) {
		this.downloader = downloader;
		this.url = url;
		this.file = file;
		this.block = block;
		this.downLength = downLength;
		this.threadId = threadId;
	}

	@Override
	public void run() {
		boolean last = threadId == downloader.getCurThdSize();
		int partStart = last ? downloader.getFileSize() - block : block * (threadId - 1);
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestProperty("Range", "bytes=" + (partStart + downLength) + "-" + (partStart + block - 1));
			out.seek(partStart + downLength);
			try (InputStream in = conn.getInputStream()) {
				byte[] buffer = new byte[8192];
				int count;
				while (!downloader.getExitFlag() && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					downLength += count;
					downloader.update(threadId, downLength);
					downloader.append(count);
				}
			} finally {
				conn.disconnect();
			}
			finish = true;
		} catch (Exception e) {
			downLength = -1;
		}
	}

	public boolean isFinish() {
		return finish;
	}

	/** The bytes of this part written so far, or -1 after a failure. */
	public int getDownloadedLength() {
		return downLength;
	}
}
