/*
 * Calls the page's download and image methods through Page against a local FileServer. It checks
 * the answer each call leaves, the toasts shown, the files written and how many requests reached
 * the server. Answers are strings: "0" when the file was saved and "1" when it was not. Each test
 * gets a fresh server holding /img/a.png and a fresh page.
 */
package com.ai.ipu.mobile.plugin;

import android.net.Uri;
import android.os.AsyncTask;

import com.ai.ipu.mobile.app.IpuAppInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DownloadPluginsTest {

	private static final byte[] IMAGE = "image bytes".getBytes(StandardCharsets.UTF_8);
	private FileServer server;
	private Page page;

	@Before
	public void setUp() throws Exception {
		server = new FileServer();
		server.files.put("/img/a.png", IMAGE);
		page = new Page();
	}

	@After
	public void tearDown() {
		server.close();
	}

	private static byte[] read(String path) throws Exception {
		return Files.readAllBytes(new File(path).toPath());
	}

	@Test
	public void downloadFileSavesUnderTheFolderKeepsExistingFilesAndRefusesParentPaths() throws Exception {
		server.files.put("/files/report.txt", "v1".getBytes());
		page.call("downloadFile", server.url("/files/report.txt"), "docs");
		assertEquals("0", page.result());
		String saved = IpuAppInfo.getSdcardAppPath() + "/docs/report.txt";
		assertEquals("v1", new String(read(saved)));

		// The server now holds new content, but the existing file is kept; the call still answers
		// 0 and shows a toast.
		server.files.put("/files/report.txt", "v2".getBytes());
		page.call("downloadFile", server.url("/files/report.txt"), "docs");
		assertEquals("0", page.result());
		assertEquals("文件已存在", ShadowToast.getTextOfLatestToast());
		assertEquals("v1", new String(read(saved)));

		// A folder that climbs above the app's folder is refused, as are a missing file and the
		// /cut/ file, which leaves no file behind.
		page.call("downloadFile", server.url("/files/report.txt"), "docs/../..");
		assertEquals("1", page.result());
		page.call("downloadFile", server.url("/files/missing.txt"), "docs");
		assertEquals("1", page.result());
		server.files.put("/cut/cut.txt", "v1".getBytes());
		page.call("downloadFile", server.url("/cut/cut.txt"), "docs");
		assertEquals("1", page.result());
		assertFalse(new File(saved.replace("report", "cut")).exists());
	}

	@Test
	public void downloadFileRefusesASecondCallWhileOneRuns() {
		server.files.put("/files/big.bin", new byte[4096]);
		// Holds AsyncTask's serial executor, so the first download has not started yet.
		Semaphore busy = new Semaphore(0);
		AsyncTask.execute(busy::acquireUninterruptibly);
		page.call("downloadFile", server.url("/files/big.bin"), "docs");
		// Sent while the first download is still queued, so it is refused with a toast.
		page.call("downloadFile", server.url("/files/big.bin"), "other");
		busy.release();
		assertEquals("正在下载中", ShadowToast.getTextOfLatestToast());
		assertEquals("0", page.result());
		assertTrue(page.ranNothing());
		// Only the first download's request reaches the server.
		assertEquals(1, server.hits.get());
	}

	@Test
	public void setImageWithUrlAnswersTheCachedFileAndForcesANewDownload() throws Exception {
		page.call("setImageWithURL", server.url("/img/a.png"));
		String path = page.result();
		assertArrayEquals(IMAGE, read(Uri.parse(path).getPath()));
		// Without forcing, the second call answers with the cached file and makes no request, so
		// hits stays 1.
		page.call("setImageWithURL", server.url("/img/a.png"));
		assertEquals(path, page.result());
		assertEquals(1, server.hits.get());

		// true forces a fresh download, so hits goes to 2.
		page.call("setImageWithURL", server.url("/img/a.png"), true);
		assertArrayEquals(IMAGE, read(Uri.parse(page.result()).getPath()));
		assertEquals(2, server.hits.get());

		// Clearing answers null and deletes the file that was cached first.
		page.call("clearImageCache");
		assertNull(page.result());
		assertFalse(new File(Uri.parse(path).getPath()).exists());
	}

	@Test
	public void setImageWithUrlsSendsOneEventPerUrl() throws Exception {
		server.files.put("/img/it's.png", IMAGE);
		// The apostrophe checks that the URL survives inside the generated script's quoted
		// argument.
		String good = server.url("/img/it's.png");
		String bad = server.url("/img/none.png");
		page.call("setImageWithURLs", new org.json.JSONArray().put(good).put(bad));
		Map<String, String> paths = new HashMap<>();
		for (int i = 0; i < 2; i++) {
			String js = page.next();
			assertTrue(js, js.contains("WadeMobile.triggerEvent('ipuImgDownload'"));
			JSONObject event = new JSONObject(Page.arg(js));
			paths.put(event.getString("url"), event.getString("path"));
		}
		assertArrayEquals(IMAGE, read(Uri.parse(paths.get(good)).getPath()));
		// A failed URL still gets its own event, with an empty path.
		assertEquals("", paths.get(bad));
	}

	@Test
	public void saveImageToAlbumAnswersZeroWhenSavedAndOneWhenNot() throws Exception {
		page.call("saveImageToAlbum", server.url("/img/a.png"));
		assertEquals("0", page.result());
		File[] saved = new File(IpuAppInfo.getSdcardAppPath(), "image").listFiles();
		// Saved images go to the image folder under the app's external folder, as one file whose
		// name ends in .png.
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png"));
		assertArrayEquals(IMAGE, read(saved[0].getPath()));

		page.call("saveImageToAlbum", server.url("/img/none.png"));
		assertEquals("1", page.result());
	}
}
