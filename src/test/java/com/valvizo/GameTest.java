/*
 * Serves as the base for the game's Robolectric tests. launch keeps the set-up controller and
 * activity in fields for subclasses to use. engine and field reach private methods and fields by
 * reflection, and logged searches Robolectric's captured log. After each test, endProcess stops
 * the daemon and then resets every static the app keeps, so the next test starts as a fresh
 * process would.
 */
package com.valvizo;

import com.valvizo.SexyApp.SexyAppActivity;
import com.valvizo.SexyAppFramework.AndroidSplashScreen;
import com.valvizo.events.RewardEvent.SkuRewardsMgr;
import com.valvizo.network.PCPNetWork;
import com.valvizo.notifications.WeekNtfMgr;
import com.valvizo.util.NtfAction;
import com.valvizo.util.NtfUtil;
import com.valvizo.util.PCPLocalGameMgr;
import com.valvizo.util.TimeStrategy;
import com.valvizo.util.UserOpt;
import com.valvizo.util.ValviZoPushNotificationService;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Launches the game as Robolectric hosts it, plays the engine's part by calling the bridge's
 * private methods, and clears the process-wide state that the app keeps in statics after each
 * test, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected ActivityController<SexyAppActivity> controller;
	protected SexyAppActivity activity;

	protected SexyAppActivity launch() {
		controller = Robolectric.buildActivity(SexyAppActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	/** Calls a method as the engine does through JNI, whatever its access. */
	public static Object engine(Object target, String method, Object... args) {
		// Searches from the runtime class up to Object and invokes the first declared method whose
		// name and argument count match; argument types are not compared, and getDeclaredMethods
		// guarantees no order among same-count overloads.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					try {
						return m.invoke(target, args);
					} catch (InvocationTargetException e) {
						// An unchecked exception thrown by the called method comes out unchanged,
						// so tests can assert on it; checked exceptions and errors are wrapped in
						// a RuntimeException.
						throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
					} catch (IllegalAccessException e) {
						throw new AssertionError(e);
					}
				}
			}
		}
		throw new AssertionError("no method " + method);
	}

	public static Object field(Object target, String name) throws Exception {
		// Only fields declared on the runtime class itself are found; an inherited field raises
		// NoSuchFieldException.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	public static boolean logged(String tag, String text) {
		// Matches when any message logged under the tag contains the text, not only when it is
		// equal to it.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
	}

	@After
	public void endProcess() throws Exception {
		// Runs after every test: the daemon thread is stopped first, and then the statics are
		// cleared.
		Host.stopDaemon();
		// Tests and the game both install default handlers; clearing the handler keeps one test's
		// handler from receiving another test's exceptions.
		Thread.setDefaultUncaughtExceptionHandler(null);
		AndroidSplashScreen.mStartShowProgressBarFlag = false;
		AndroidSplashScreen.mFinishShowProgressBarFlag = false;
		AndroidSplashScreen.mIsFirstInit = false;
		// m_Notification is private, so it is cleared through reflection; the statics after it are
		// assigned directly.
		Field service = ValviZoPushNotificationService.class.getDeclaredField("m_Notification");
		service.setAccessible(true);
		service.set(null, null);
		NtfUtil.mPcpService = null;
		NtfUtil.valvizoLog = null;
		PCPNetWork.sUrl = null;
		PCPLocalGameMgr.m_PcpLocalGameMgr = null;
		UserOpt.sUserOpt = null;
		TimeStrategy.m_sTimeStrategy = null;
		SkuRewardsMgr.sSkuRwMgr = null;
		WeekNtfMgr.mWeekNtfMgr = null;
		NtfAction.s_NtfAction = null;
	}
}
