/*
 * Tests crash reporting. An uncaught exception should send one pipe-separated line to a local
 * crash-log server, pass the exception on to the handler that was there before, and open
 * CrashHandler. A native crash should send a second line, and ErrorLogSender should keep retrying
 * an unreachable server. The CrashHandler screen's report button should save stack lines to a file
 * named by the time or close without storage, its close button should close it, and a report that
 * never finishes should show a failure dialog.
 */
package com.valvizo.SexyApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.valvizo.GameTest;
import com.valvizo.Host;
import com.valvizo.SexyAppFramework.AndroidHttpProxy;
import com.valvizo.SexyAppFramework.ErrorLogSender;
import com.valvizo.pvz2mmhd.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubs.CrashLogServer;

public class CrashReportTest extends GameTest {
	/**
	 * Only the first test starts a server; it is stopped after each test only if it was started.
	 */
	private CrashLogServer server;

	@After
	public void stopServer() throws Exception {
		if (server != null)
			server.stop();
	}

	@Test
	public void uncaughtExceptionSendsTheDeviceLineAndOpensTheCrashScreen() throws Exception {
		server = new CrashLogServer();
		// Collects what the handler that was installed before the game receives, showing that the
		// game's handler passes the exception on.
		List<Throwable> endedByTheSystem = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> endedByTheSystem.add(e));
		launch();
		IllegalStateException boom = new IllegalStateException("boom");
		// Calls whichever handler is the default after launch, which is expected to be the game's,
		// chained to the one set above.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
		assertEquals("the handler before the game's still ends the process", List.of(boom), endedByTheSystem);
		// Waits up to 10 s for one line; splitting on '|' with limit -1 keeps trailing empty
		// fields, so the field indices stay fixed.
		List<String> lines = server.lines(1, 10000);
		assertEquals(1, lines.size());
		String[] fields = lines.get(0).split("\\|", -1);
		assertEquals("12crash_1", fields[0]);
		assertEquals("320x470", fields[3]);
		assertEquals("com.valvizo.pvz2mmhd", fields[7]);
		assertEquals("1.0", fields[8]);
		// Field 9 joins the network type name and the proxy's 0/1/2 status with '-'.
		assertEquals(activity.getGameApp().Diag_GetNetworkType() + "-" + new AndroidHttpProxy(activity).GetNetworkStatus(), fields[9]);
		assertEquals("java.lang.IllegalStateException: boom", fields[10]);
		Intent crashScreen = shadowOf(activity).getNextStartedActivity();
		assertEquals(CrashHandler.class.getName(), crashScreen.getComponent().getClassName());

		activity.getGameApp().Util_CallNativeCrashed("signal 11");
		// The native message fills the error field, and the line ends with an empty last field
		// after it.
		assertTrue(server.lines(2, 10000).get(1).endsWith("|signal 11|"));
	}

	@Test
	public void unreachableLogServerIsTriedThreeTimesThenNothingIsSent() throws Exception {
		// No server is running in this test, so every try fails; the test only requires the call
		// to block for at least 14 s in total.
		long start = System.currentTimeMillis();
		new ErrorLogSender().SendErroLog("lost");
		assertTrue("three tries, five seconds apart", System.currentTimeMillis() - start >= 14000);
	}

	private String expectedLogPath() {
		Calendar c = Calendar.getInstance();
		// Calendar months start at 0, hence the +1, and no field is zero-padded: for example 3
		// March at 14:05 gives crash-3_3_14_5.log.
		return Environment.getExternalStorageDirectory() + "/crash/crash-" + (c.get(Calendar.MONTH) + 1) + "_"
				+ c.get(Calendar.DAY_OF_MONTH) + "_" + c.get(Calendar.HOUR_OF_DAY) + "_" + c.get(Calendar.MINUTE) + ".log";
	}

	private CrashHandler reportAndWait() {
		CrashHandler screen = Robolectric.buildActivity(CrashHandler.class).setup().get();
		// Logs an exception whose stack includes this method, so the report has a known frame to
		// save.
		Log.e("Boom", "failed", new IllegalStateException("boom"));
		screen.findViewById(R.id.report).performClick();
		// Each poll runs pending main-looper work so the report's result can post back and finish
		// the screen; the wait gives up after 10 s.
		assertTrue(Host.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return screen.isFinishing();
		}, 10000));
		return screen;
	}

	@Test
	public void reportSavesTheStackLinesOfTheLogAndCloses() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String path = expectedLogPath();
		CrashHandler screen = Robolectric.buildActivity(CrashHandler.class).setup().get();
		// The expected label has no space between "to" and the path.
		assertEquals("crash info will save to" + path, ((TextView) screen.findViewById(R.id.txtView)).getText().toString());
		reportAndWait();
		List<String> saved = Files.readAllLines(new File(path).toPath());
		// The saved file is expected to hold only stack-frame lines (Java "at " or native "pc 00")
		// and blank lines, including a frame from reportAndWait.
		assertTrue(saved.stream().anyMatch(line -> line.contains("at com.valvizo.SexyApp.CrashReportTest.reportAndWait")));
		for (String line : saved)
			assertTrue(line, line.isEmpty() || line.contains("at ") || line.contains("pc 00"));
	}

	@Test
	public void withoutStorageNothingIsSavedButTheScreenCloses() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		reportAndWait();
		// With storage removed, reportAndWait still sees the screen finish, but no file is
		// written.
		assertFalse(new File(expectedLogPath()).exists());
	}

	@Test
	public void closeClosesTheScreen() {
		CrashHandler screen = Robolectric.buildActivity(CrashHandler.class).setup().get();
		screen.findViewById(R.id.close).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void reportNotDoneInTwentySecondsShowsTheFailure() {
		// A paused executor never runs the report task on its own, so the save never completes.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		CrashHandler screen = Robolectric.buildActivity(CrashHandler.class).setup().get();
		screen.findViewById(R.id.report).performClick();
		// runOneTask moves the paused clock to each queued task's time, so a delayed failure
		// callback runs without real waiting; the loop stops once the progress dialog is no longer
		// the newest dialog, or after 10000 tasks.
		for (int task = 0; task < 10000 && ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog; task++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
		// The failure dialog takes the place of the progress dialog and leaves the screen open.
		assertEquals("The log could not be saved. Please write to support@example.com.", shadowOf(failure).getMessage().toString());
		assertFalse(screen.isFinishing());
		assertTrue(failure.isShowing());
	}
}
