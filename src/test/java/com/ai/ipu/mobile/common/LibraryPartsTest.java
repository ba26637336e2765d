/*
 * Exercises library parts under Robolectric: the multi-part resumable downloader against local
 * HTTP servers, the bound audio player service, the audio recorder, and the ordered SMS receiver.
 * Listeners append to the shared events list, and each test checks it in order to see which
 * callbacks ran. The FileServer belongs to one test instance and is closed after each test.
 */
package com.ai.ipu.mobile.common;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsMessage;
import android.util.SparseIntArray;

import com.ai.ipu.mobile.common.multhddownload.service.DbService;
import com.ai.ipu.mobile.common.multhddownload.service.Downloader;
import com.ai.ipu.mobile.common.multhddownload.service.MulDownloadListener;
import com.ai.ipu.mobile.common.simplemedia.media.SAudioPlayer;
import com.ai.ipu.mobile.common.simplemedia.media.SimpleAudioPlayer;
import com.ai.ipu.mobile.common.simplemedia.media.SimpleAudioRecorder;
import com.ai.ipu.mobile.common.sms.listener.OnSmsReceiveListener;
import com.ai.ipu.mobile.common.sms.receiver.SmsReceiver;
import com.ai.ipu.mobile.plugin.FileServer;
import com.ai.ipu.mobile.plugin.Page;
import com.ai.ipu.stub.ResourceServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private final FileServer server = new FileServer();
	/**
	 * Synchronized because the downloader calls its listener from worker threads while the test
	 * thread reads the list.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<>());

	public LibraryPartsTest() throws Exception {
	}

	@After
	public void tearDown() {
		server.close();
	}

	private final MulDownloadListener listener = new MulDownloadListener() {
		public void onReady(int size) { events.add("ready " + size); }
		public void onReadyErr(Exception e, File f, String url) { events.add("readyErr"); }
		public void onErr(Exception e, File f, String url) { events.add("err"); }
		public void onDownloading(int size) { events.add("at " + size); }
		public void onDownloadErr(Exception e, File f, String url) { events.add("downloadErr"); }
	};

	@Test
	public void downloaderWritesTheExactBytesAndResumesFromSavedParts() throws Exception {
		// The odd length, 100001, splits into three unequal parts of 33334, 33334 and 33333 bytes.
		// Seed 7 gives the same bytes on every run.
		byte[] data = new byte[100001];
		new Random(7).nextBytes(data);
		File dir = folder.newFolder();
		File served = folder.newFolder("res");
		Files.write(new File(served, "data.bin").toPath(), data);
		// Port 0 takes any free port, and files are served from the folder root, which matches the
		// /res/data.bin URL.
		ResourceServer resources = new ResourceServer(folder.getRoot(), 0);
		Downloader fresh = new Downloader(app, "http://127.0.0.1:" + resources.getPort() + "/res/data.bin", dir, 3);
		fresh.download(listener);
		Page.await(null, fresh::getExitFlag);
		resources.stop();
		assertArrayEquals(data, Files.readAllBytes(new File(dir, "data.bin").toPath()));
		// The first event reports the full length and the last the full count, so progress ends at
		// exactly 100001.
		assertEquals("ready 100001", events.get(0));
		assertEquals("at 100001", events.get(events.size() - 1));

		// Parts of 33334, 33334 and 33333 bytes: the second is done, the others resume.
		String url = server.url("/f/part.bin");
		server.files.put("/f/part.bin", data);
		// Writes what a stopped download would leave on disk: 1000 bytes of part one at offset 0,
		// and from offset 33334 all of part two plus 5 bytes of part three.
		try (RandomAccessFile part = new RandomAccessFile(new File(dir, "part.bin"), "rw")) {
			part.write(data, 0, 1000);
			part.seek(33334);
			part.write(data, 33334, 33334 + 5); // the second part and 5 bytes of the third
		}
		// Saved lengths are keyed by part number, counting from 1, and stored for this URL so the
		// new Downloader resumes from them.
		SparseIntArray saved = new SparseIntArray();
		saved.put(1, 1000);
		saved.put(2, 33334);
		saved.put(3, 5);
		new DbService(app).saveDownloadedLength(url, saved);
		// Cleared so only the resumed download's range requests are checked.
		server.ranges.clear();
		Downloader resumed = new Downloader(app, url, dir, 3);
		resumed.download(listener);
		Page.await(null, resumed::getExitFlag);
		assertArrayEquals(data, Files.readAllBytes(new File(dir, "part.bin").toPath()));
		// Parts start at 0, 33334 and 66668. Part one resumes at 1000 and part three at 66668 + 5
		// = 66673, while part two is already 33334 long and asks for nothing. The TreeSet sorts
		// the requests and drops repeats, whatever order the threads sent them in.
		assertEquals(Arrays.asList("bytes=1000-33333", "bytes=66673-100000"), new ArrayList<>(new TreeSet<>(server.ranges)));
		// Once the file is whole, no saved part lengths remain for the URL.
		assertEquals(0, new DbService(app).countThread(url));

		events.clear();
		server.files.put("/chunked/x.bin", data);
		// The /chunked/ file and a missing file both fail before downloading, each giving readyErr
		// and then err. The waits count events, so the second download starts only after the first
		// has reported.
		new Downloader(app, server.url("/chunked/x.bin"), dir, 3).download(listener);
		Page.await(null, () -> events.size() == 2);
		new Downloader(app, server.url("/f/none.bin"), dir, 3).download(listener);
		Page.await(null, () -> events.size() == 4);
		assertEquals(Arrays.asList("readyErr", "err", "readyErr", "err"), events);
	}

	private SAudioPlayer player;

	/**
	 * Binds the player service, then idles the main looper so the connection callback runs and
	 * player is set before this returns.
	 */
	private SAudioPlayer.MediaConnection bind(final boolean autoRelease) {
		SAudioPlayer.MediaConnection connection = SAudioPlayer.init(app, new SAudioPlayer.InitListener() {
			public void onInited(SAudioPlayer p) { player = p; }
			public boolean isAutoRelese() { return autoRelease; }
			public void onReleasing() { events.add("releasing"); }
		});
		shadowOf(Looper.getMainLooper()).idle();
		return connection;
	}

	/**
	 * Advances the main looper's clock by millis so the shadow player moves on, then reads its
	 * position.
	 */
	private int playFor(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return player.getCurrentPosition();
	}

	@Test
	public void audioPlayerServicePlaysPausesKeepsOnStopsAndReleases() throws Exception {
		File song = folder.newFile("song.mp3");
		// Registers the song as 1000 ms of media with no preparing delay, so the shadow player can
		// open and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Makes binding SimpleAudioPlayer in this app return a real service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SimpleAudioPlayer.class),
				Robolectric.setupService(SimpleAudioPlayer.class).onBind(null));
		SAudioPlayer.MediaConnection connection = bind(false);
		assertTrue(player.setFile(song));
		player.play();
		int at = playFor(200);
		assertTrue(at > 0);
		player.pause();
		// While paused, the position stays the same after 200 more ms.
		assertEquals(at, playFor(200));
		player.keepOn();
		// keepOn resumes from the paused position rather than from the start.
		assertTrue(playFor(200) > at);
		player.stop();
		player.play();
		// After stop, play starts again from the beginning, so the position 100 ms in is short of
		// the earlier one.
		assertTrue(playFor(100) < at);
		SAudioPlayer.relese(app, connection);
		// relese unbinds the connection that init returned.
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));

		SAudioPlayer.MediaConnection auto = bind(true);
		player.play(0, song);
		// 1500 ms runs past the 1000 ms end, so with autoRelease true the player releases itself:
		// onReleasing runs once and the connection is unbound.
		playFor(1500);
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(auto));
		assertEquals(Arrays.asList("releasing"), events);
	}

	@Test
	public void recorderRecordsOnceUntilStoppedAndOpensThePlayer() throws Exception {
		File dir = new File(folder.getRoot(), "records");
		SimpleAudioRecorder recorder = new SimpleAudioRecorder(dir);
		recorder.start();
		File file = recorder.getCurrentFile();
		assertEquals(dir, file.getParentFile());
		assertTrue(file.getName(), file.getName().matches("sr\\d+\\.3gp"));
		// Reads the private recorder by reflection to show that a second start reuses it instead
		// of making another.
		Field field = SimpleAudioRecorder.class.getDeclaredField("mediaRecorder");
		field.setAccessible(true);
		MediaRecorder media = (MediaRecorder) field.get(recorder);
		recorder.start();
		assertSame(media, field.get(recorder));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(media).getState());
		recorder.stop();
		// stop leaves the recorder released, not just stopped.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(media).getState());

		recorder.openPlayer(app);
		// openPlayer starts an ACTION_VIEW intent for the file with the 3GPP audio type.
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(file), view.getData());
		assertEquals("audio/3gpp", view.getType());
	}

	@Test
	public void smsReceiverHandsEachMessageOnAbortsAndUnregisters() {
		final String action = "android.provider.Telephony.SMS_RECEIVED";
		// One SMS PDU in hex; the text and sender it holds are the ones asserted below.
		byte[] pdu = new java.math.BigInteger("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07", 16).toByteArray();
		SmsReceiver receiver = new SmsReceiver(new OnSmsReceiveListener() {
			public void setSmsMessage(SmsMessage sms) { events.add("sms"); }
			public boolean isAbortBroadcast(String content, String sender, long time) { return true; }
			public boolean onSmsReceive(String content, String sender, long time) {
				events.add(content + " " + sender + " " + (time > 0));
				return true;
			}
		});
		IntentFilter first = new IntentFilter(action);
		// Priority 10 puts this receiver ahead of the second one, which has default priority, in
		// the ordered broadcast.
		first.setPriority(10);
		app.registerReceiver(receiver, first);
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) { events.add("later"); }
		}, new IntentFilter(action));
		// Two copies of the same PDU, so one broadcast carries two messages.
		Intent sms = new Intent(action).putExtra("pdus", new Object[]{pdu, pdu}).putExtra("format", "3gpp");
		app.sendOrderedBroadcast(sms, null);
		shadowOf(Looper.getMainLooper()).idle();
		// Each PDU gives a setSmsMessage call and then an onSmsReceive call. Because
		// isAbortBroadcast answers true, the broadcast is aborted and the later receiver adds
		// nothing.
		assertEquals(Arrays.asList("sms", "How are you? +31641600986 true", "sms", "How are you? +31641600986 true"), events);
		app.sendOrderedBroadcast(sms, null);
		shadowOf(Looper.getMainLooper()).idle();
		// On the second broadcast only the later receiver runs, which shows the SMS receiver is no
		// longer registered.
		assertEquals(Arrays.asList("later"), events.subList(4, events.size()));
	}
}
