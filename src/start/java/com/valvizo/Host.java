package com.valvizo;

import com.valvizo.SexyAppFramework.AndroidSurfaceView;
import com.valvizo.util.ValviZoNotificationManager;
import com.valvizo.util.ValviZoNotificationThread;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * The parts of the Android host that Robolectric leaves out, for the start and the tests: the GL
 * thread that draws frames, and the end of the daemon's process.
 */
public final class Host {
	private Host() {
	}

	/**
	 * Draws frames on another thread, as the GL thread does, while the action runs.
	 */
	public static void renderWhile(AndroidSurfaceView view, Runnable action) throws InterruptedException {
		AtomicBoolean done = new AtomicBoolean();
		Thread glThread = new Thread(() -> {
			while (!done.get()) {
				view.onDrawFrame(null);
				sleep(2);
			}
		}, "GLThread");
		glThread.start();
		try {
			action.run();
		} finally {
			done.set(true);
			glThread.join();
		}
	}

	/**
	 * Ends the daemon's notification thread, as the end of its process would.
	 */
	public static void stopDaemon() throws Exception {
		Field manager = ValviZoNotificationManager.class.getDeclaredField("_thisInstance");
		manager.setAccessible(true);
		if (manager.get(null) != null)
			((ValviZoNotificationManager) manager.get(null)).stopNotifications();
		ValviZoNotificationThread thread = ValviZoNotificationThread.m_sNotificationThread;
		if (thread != null) {
			thread.stopThread();
			// Interrupt until it ends: a round's preference commits swallow an interrupt.
			while (thread.isAlive()) {
				thread.interrupt();
				thread.join(50);
			}
			ValviZoNotificationThread.m_sNotificationThread = null;
		}
	}

	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			sleep(20);
		}
		return true;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
