/*
 * Checks the plugin actions that point the app at another resource server. Each test serves a
 * temporary res folder through a local resource server and points the template base path at a
 * second temporary folder, so downloaded files can be read back from it. The restarting actions
 * are judged by the next activity they start. The no-restart actions are judged by the callback
 * answer, the files written locally and the progress or retry dialog. Values kept in static
 * configuration (the page host, the settings request_host) are set and restored inside the tests.
 */
package com.ai.ipu.mobile.plugin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.config.ServerConfig;
import com.ai.ipu.mobile.frame.jsconfig.JsMobileConfig;
import com.ai.ipu.mobile.frame.template.TemplateManager;
import com.ai.ipu.mobile.ui.activity.IpuUrlActivity;
import com.ai.ipu.stub.ResourceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MobileJsConfigTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ResourceServer server;
	private String host;
	private Page page;
	private File served;

	@Before
	public void setUp() throws Exception {
		served = folder.newFolder("res");
		write(new File(served, "index.html"), "<p>home</p>");
		write(new File(served, "js/app.js"), "var v = 1;");
		write(new File(served, "server-config.properties"), "title=v1");
		// Three files are served: index.html, js/app.js and server-config.properties, which is why
		// the progress dialog later counts to 3.
		server = new ResourceServer(folder.getRoot(), 0);
		host = "http://127.0.0.1:" + server.getPort();
		// The trailing separator lets paths built on getBasePath join without another separator.
		TemplateManager.initBasePath(folder.newFolder("local").getPath() + File.separator);
		page = new Page();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	private static String local(String name) throws Exception {
		return new String(Files.readAllBytes(new File(TemplateManager.getBasePath(), name).toPath()), "UTF-8");
	}

	/**
	 * Posted work runs first, so a restart requested by the call has already produced its intent,
	 * or null when nothing was started.
	 */
	private Intent restarted() {
		page.pump();
		return shadowOf(page.activity).getNextStartedActivity();
	}

	@Test
	public void setMobileConfigRestartsOnlyWhenSomethingChanged() {
		page.call("setMobileConfig", host, "ipu", "res", "data");
		assertEquals(IpuUrlActivity.class.getName(), restarted().getComponent().getClassName());
		// Repeating identical values starts nothing, and the same holds for a second reset once
		// the first has cleared them.
		page.call("setMobileConfig", host, "ipu", "res", "data");
		assertNull(restarted());
		page.call("resetMobileConfig");
		assertNotNull(restarted());
		page.call("resetMobileConfig");
		assertNull(restarted());
	}

	@Test
	public void noRestartDownloadsTheChangedFilesAndCountsThem() throws Exception {
		page.call("setMobileConfigNoRestart", host, "ipu", "res", "data");
		assertEquals("0", page.result());
		assertEquals("var v = 1;", local("js/app.js"));
		assertEquals("<p>home</p>", local("index.html"));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Max and progress both equal 3, so every served file was downloaded once, and the
		// properties file was loaded into ServerConfig.
		assertEquals(3, progress.getMax());
		assertEquals(3, progress.getProgress());
		assertEquals("v1", ServerConfig.getInstance().getConfigValue("title"));

		// Only app.js changes on the server; index.html, deleted locally, stays absent, so only
		// files that changed on the server are downloaded again.
		new File(TemplateManager.getBasePath(), "index.html").delete();
		write(new File(served, "js/app.js"), "var v = 2;");
		page.call("setMobileConfigNoRestart", host, "ipu2", "res", "data");
		assertEquals("0", page.result());
		assertEquals("var v = 2;", local("js/app.js"));
		assertFalse(new File(TemplateManager.getBasePath(), "index.html").exists());

		// Calling again with nothing changed answers 1.
		page.call("setMobileConfigNoRestart", host, "ipu2", "res", "data");
		assertEquals("1", page.result());
	}

	@Test
	public void unreachableServerAnswersTwoAndForgetsThePageValues() {
		// Nothing listens on port 1, so the request fails: the answer is 2, the progress dialog is
		// closed and the page host is cleared.
		page.call("setMobileConfigNoRestart", "http://127.0.0.1:1", "ipu", "res", "data");
		assertEquals("2", page.result());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(JsMobileConfig.getJsReqHost());
	}

	@Test
	public void failedFileShowsTheRetryDialogAndRetryDownloadsIt() throws Exception {
		page.call("setMobileConfigNoRestart", host, "ipu", "res", "data");
		File script = new File(served, "js/app.js");
		// The script is removed while the download runs, so its fetch fails.
		script.delete();
		// ProgressDialog is itself an AlertDialog, so the wait skips it to find the retry dialog.
		Page.await(page, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(retry.isShowing());
		assertEquals("重试", retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// No callback has run yet: the answer waits for the retry.
		assertTrue(page.ranNothing());

		write(script, "var v = 3;");
		retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("0", page.result());
		assertEquals("var v = 3;", local("js/app.js"));
	}

	@Test
	public void resetNoRestartChecksTheSettingsServerWhenThereWasSomethingToClear() throws Exception {
		// With no page values set, the reset answers 1 without contacting a server; once a host is
		// set it checks the settings server, and because that is not reachable in the test it
		// answers 2.
		page.call("resetMobileConfigNoRestart");
		assertEquals("1", page.result());
		JsMobileConfig.setJsReqHost(host);
		page.call("resetMobileConfigNoRestart");
		assertEquals("2", page.result());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The private settings are reached by reflection so the settings server can point at the
		// local one; the finally block puts the default back because MobileConfig is one shared
		// instance.
		Field field = MobileConfig.class.getDeclaredField("config");
		field.setAccessible(true);
		Properties settings = (Properties) field.get(MobileConfig.getInstance());
		String defaultHost = settings.getProperty("request_host");
		settings.setProperty("request_host", host);
		try {
			JsMobileConfig.setJsReqHost("http://127.0.0.1:1");
			page.call("resetMobileConfigNoRestart");
			// With the settings server reachable the reset answers 0 and downloads the files
			// again.
			assertEquals("0", page.result());
			assertEquals("<p>home</p>", local("index.html"));
		} finally {
			settings.setProperty("request_host", defaultHost);
		}
	}
}
