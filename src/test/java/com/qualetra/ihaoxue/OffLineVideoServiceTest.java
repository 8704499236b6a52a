/*
 * Exercises OffLineVideoServiceCaiKuai, which downloads videos from the StandInServer into
 * external storage and records progress in MainDbHelper's OFFLINE_VIDEO table. setUp fakes the
 * storage size, stores a login, inserts rows v1 to v3 in state 0 and creates the service; send
 * then delivers each command through onStartCommand. In these traces a row is 1 when whole, 2
 * while queued and 3 when paused. Manager.offLineManagerDetails holds the two running downloads,
 * and finished files are compared byte by byte with StandInServer.videoByte.
 */
package com.qualetra.ihaoxue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;

import com.qualetra.ihaoxue.common.Manager;
import com.qualetra.ihaoxue.common.SharedTool;
import com.qualetra.ihaoxue.db.MainDbHelper;
import com.qualetra.ihaoxue.service.OffLineVideoServiceCaiKuai;
import com.qualetra.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OffLineVideoServiceTest extends TestSupport {
	/**
	 * Expected sizes of v1, v2 and v3, in that order; whole files match them in length and in the
	 * start and end columns.
	 */
	private static final int[] LENGTHS = { 300000, 200000, 100000 };
	private MainDbHelper db;
	private ServiceController<OffLineVideoServiceCaiKuai> service;

	@Before
	public void setUp() throws Exception {
		// 100000 blocks of ShadowStatFs's 4096 bytes leave room for all three files.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		new SharedTool().writeLoginState(app, "1001", "zhangsan", "right1");
		db = MainDbHelper.getInstance(app);
		for (int i = 1; i <= 3; i++) {
			ContentValues row = new ContentValues();
			row.put("vid", "v" + i);
			row.put("uid", "u1");
			row.put("userid", "1001");
			row.put("state", "0");
			db.getWritableDatabase().insert(MainDbHelper.OFFLINE_VIDEO, null, row);
		}
		service = Robolectric.buildService(OffLineVideoServiceCaiKuai.class).create();
	}

	private void send(int controlState, String vid) {
		Intent intent = new Intent().putExtra("controlState", controlState).putExtra("vid", vid)
				.putExtra("uid", "u1").putExtra("userid", "1001").putExtra("title", vid);
		// Resume, controlState 4, carries the offset saved in the row's start column.
		if (controlState == 4) {
			intent.putExtra("start", row(vid)[1]);
		}
		service.withIntent(intent).startCommand(0, 1);
	}

	/**
	 * {state, start, end} of the video's row.
	 */
	private String[] row(String vid) {
		Cursor cursor = db.getReadableDatabase().query(MainDbHelper.OFFLINE_VIDEO,
				new String[] { "state", "start", "end" }, "vid=?", new String[] { vid }, null, null, null);
		cursor.moveToFirst();
		String[] row = { cursor.getString(0), cursor.getString(1), cursor.getString(2) };
		cursor.close();
		return row;
	}

	private static File file(String vid) {
		return new File(Environment.getExternalStorageDirectory(), "ihaoxue/video/" + vid);
	}

	private void assertAllWhole() throws Exception {
		for (int i = 0; i < 3; i++) {
			String vid = "v" + (i + 1);
			String length = String.valueOf(LENGTHS[i]);
			assertArrayEquals(new String[] { "1", length, length }, row(vid));
			byte[] bytes = Files.readAllBytes(file(vid).toPath());
			assertEquals(LENGTHS[i], bytes.length);
			for (int k = 0; k < bytes.length; k++) {
				assertEquals(vid + " byte " + k, StandInServer.videoByte(vid, k), bytes[k]);
			}
			assertEquals("", db.getClassVerification(vid, "1001"));
		}
	}

	private void waitForRow(String vid, String state) throws Exception {
		waitFor(() -> state.equals(row(vid)[0]));
	}

	@Test
	public void twoDownloadAtOnceAndAFinishedOneStartsTheWaitingOne() throws Exception {
		send(0, "v1");
		send(0, "v2");
		send(0, "v3");
		// The first two sends fill both slots in order, and v3 waits in state 2.
		assertEquals("v1", Manager.offLineManagerDetails.get(0).getVid());
		assertEquals("v2", Manager.offLineManagerDetails.get(1).getVid());
		assertEquals("2", row("v3")[0]);

		// v2, at 200000 bytes, finishes before v1, and its freed slot takes v3 from 2 to 0.
		waitForRow("v2", "1");
		assertEquals("0", row("v3")[0]);
		waitForRow("v1", "1");
		waitForRow("v3", "1");
		assertAllWhole();
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(intent -> "com.ht.service.offlinesuccess".equals(intent.getAction())));
		assertTrue(!Manager.isOffliningBoolean);
	}

	@Test
	public void pausedDownloadsResumeFromTheirOffsetToWholeFiles() throws Exception {
		send(0, "v1");
		send(0, "v2");
		send(0, "v3");
		// Pausing once v1 is partly written puts its saved offset strictly between 0 and 300000.
		waitFor(() -> file("v1").length() > 50000);
		send(2, "v1");
		String[] paused = row("v1");
		// The pause sets v1 to 3 and frees its slot, which v3 takes, going from 2 to 0.
		assertEquals("3", paused[0]);
		assertTrue(Long.parseLong(paused[1]) > 0 && Long.parseLong(paused[1]) < LENGTHS[0]);
		assertEquals("0", row("v3")[0]);

		// Both slots are busy, so resumed v1 queues as 2. Pausing v3 next frees a slot, which v1
		// takes at once.
		send(4, "v1");
		assertEquals("2", row("v1")[0]);
		send(3, "v3");
		assertEquals("3", row("v3")[0]);
		assertEquals("0", row("v1")[0]);
		waitForRow("v2", "1");
		// Resumed after v2 is done, so a slot is free; the resumed files must still match byte for
		// byte.
		send(4, "v3");
		waitForRow("v1", "1");
		waitForRow("v3", "1");
		assertAllWhole();
	}

	@Test
	public void pauseAllAndDestructionLeaveNothingDownloading() throws Exception {
		send(0, "v1");
		send(0, "v2");
		send(0, "v3");
		// controlState 1 without a vid pauses running and queued videos alike and empties both
		// slots.
		send(1, null);
		for (String vid : new String[] { "v1", "v2", "v3" }) {
			assertEquals("3", row(vid)[0]);
		}
		assertNull(Manager.offLineManagerDetails.get(0).getVid());
		assertNull(Manager.offLineManagerDetails.get(1).getVid());

		send(4, "v2");
		assertEquals("0", row("v2")[0]);
		// handler2 is private, so reflection reads it to check that destroy removed its pending
		// message 1.
		Field tick = OffLineVideoServiceCaiKuai.class.getDeclaredField("handler2");
		tick.setAccessible(true);
		service.destroy();
		assertFalse(((Handler) tick.get(service.get())).hasMessages(1));
		assertEquals("3", row("v2")[0]);
		assertEquals("下载已暂停", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void spaceForWhatIsLeftOfBothKeepsThemGoing() throws Exception {
		send(0, "v1");
		send(0, "v2");
		waitFor(() -> file("v1").length() > 30000 && file("v2").length() > 30000);
		// 110 blocks are 450560 bytes. With over 30000 of each file written, at most 270000 +
		// 170000 = 440000 bytes remain, which fits, so both must finish.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 110, 110, 110);
		waitForRow("v2", "1");
		waitForRow("v1", "1");
	}

	@Test
	public void aFailingServerOrFullStoragePausesTheDownload() throws Exception {
		send(0, "v1");
		waitFor(() -> file("v1").length() > 50000);
		// Stopping the server mid-download pauses v1, keeping its partial offset and clearing its
		// slot.
		server.stop();
		waitForRow("v1", "3");
		assertTrue(Long.parseLong(row("v1")[1]) > 0);
		assertNull(Manager.offLineManagerDetails.get(0).getVid());

		server = server();
		// 10 blocks are 40960 bytes and cannot hold v2's 200000, so v2 is paused with a
		// storage-full toast.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10, 10, 10);
		send(0, "v2");
		waitForRow("v2", "3");
		assertEquals("存储空间不足", ShadowToast.getTextOfLatestToast());
	}
}
