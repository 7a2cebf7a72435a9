/*
 * Tests the AndroidGameApp methods the engine calls through JNI against Robolectric's shadows.
 * Each test launches the activity, sets shadow state such as telephony, connectivity, StatFs or
 * build fields, calls the bridge, either directly or through GameTest.engine when the method may
 * be private, and compares the result. The areas covered are config keys stored by type, folder
 * and asset lookups, file-system figures, APK installs, device, SIM and network facts, vibration,
 * dialogs, intents, exiting, analytics calls and the purchase driver's SIM reads. asksToExit turns
 * System.exit into an exception so the exit path can run inside the test JVM.
 */
package com.valvizo.SexyAppFramework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.valvizo.GameTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.security.Permission;
import java.util.Locale;

public class EngineBridgeTest extends GameTest {
	/**
	 * An asset name in the form the bridge takes, with the ASSET: prefix and a backslash
	 * separator; it has to resolve to an entry packed in the APK.
	 */
	private static final String MUSIC_ASSET = "ASSET:music\\theme";

	private TelephonyManager telephony() {
		return (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Test
	public void configKeysAreWrittenReadAndErased() {
		AndroidGameApp game = launch().getGameApp();
		// Each write is expected to report success; Config_ConfigKeyExists and
		// Config_ConfigEraseKey are public and called directly, and the rest go through engine.
		assertTrue((Boolean) engine(game, "Config_ConfigWriteString", "name", "Dave"));
		assertTrue((Boolean) engine(game, "Config_ConfigWriteInteger", "level", 12));
		assertTrue((Boolean) engine(game, "Config_ConfigWriteBoolean", "music", true));
		assertTrue(game.Config_ConfigKeyExists("name"));
		assertEquals("Dave", engine(game, "Config_ConfigReadString", "name"));
		assertEquals("the named file is the activity's own", "Dave", engine(game, "Config_ConfigReadStringEx", "name"));
		assertEquals(12, engine(game, "Config_ConfigReadInteger", "level"));
		assertEquals(true, engine(game, "Config_ConfigReadBoolean", "music"));
		game.Config_ConfigEraseKey("name");
		assertFalse(game.Config_ConfigKeyExists("name"));
		// Once a key is erased, a string read of it gives null.
		assertNull(engine(game, "Config_ConfigReadString", "name"));
	}

	@Test
	public void valuesOfAnotherTypeReadAsDefaults() {
		AndroidGameApp game = launch().getGameApp();
		engine(game, "Config_ConfigWriteInteger", "level", 12);
		engine(game, "Config_ConfigWriteString", "name", "Dave");
		// Reading a key that was stored with another type is expected to give that read's default
		// (null, 0 or false) rather than throw a ClassCastException.
		assertNull(engine(game, "Config_ConfigReadString", "level"));
		assertEquals(0, engine(game, "Config_ConfigReadInteger", "name"));
		assertEquals(false, engine(game, "Config_ConfigReadBoolean", "name"));
	}

	@Test
	public void foldersAssetsAndFileSystemFacts() throws Exception {
		AndroidGameApp game = launch().getGameApp();
		String files = activity.getFilesDir().getAbsolutePath();
		// Every data folder the engine asks for is expected to be the app's internal files
		// directory; only the caches directory differs.
		assertEquals(files, engine(game, "Resources_GetResourceFolder"));
		assertEquals(files, engine(game, "Resources_GetUserDataFolder"));
		assertEquals(files, engine(game, "Resources_GetCacheDataFolder"));
		assertEquals(files, engine(game, "Resources_GetAppSupportDataFolder"));
		assertEquals(activity.getCacheDir().getAbsolutePath(), engine(game, "Device_GetCachesDir"));

		long[] info = new long[2];
		// info receives the asset's byte offset inside the APK and its length, so reading that
		// range straight from the APK file must give the asset's bytes, which means the entry is
		// stored uncompressed.
		String apk = (String) engine(game, "Resources_GetAssetFileInfo", MUSIC_ASSET, info);
		assertEquals(activity.getPackageResourcePath(), apk);
		byte[] stored = new byte[(int) info[1]];
		try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
			file.seek(info[0]);
			file.readFully(stored);
		}
		assertTrue(new String(stored, "UTF-8").startsWith("Plain bytes that stand in"));
		assertEquals(info[1], engine(game, "Resources_GetAssetFileSize", MUSIC_ASSET));
		// A missing asset gives null from the info call and -1 from the size call.
		assertNull(engine(game, "Resources_GetAssetFileInfo", "ASSET:missing", new long[2]));
		assertEquals(-1L, engine(game, "Resources_GetAssetFileSize", "ASSET:missing"));

		// Registers 1000 blocks in total, 300 free and 200 available; the bridge's "free" count is
		// expected to equal the available figure, and 4096 is the block size ShadowStatFs reports.
		ShadowStatFs.registerStats(files, 1000, 300, 200);
		assertEquals(1000L, engine(game, "Resources_GetFileSystemBlockCount", files));
		assertEquals(200L, engine(game, "Resources_GetFileSystemBlocksFree", files));
		assertEquals(4096L, engine(game, "Resources_GetFileSystemBlockSize", files));

		assertEquals(false, engine(game, "Resources_InstallApk", files + "/missing.apk"));
		File apkFile = new File(files, "update.apk");
		new FileOutputStream(apkFile).close();
		assertEquals(true, engine(game, "Resources_InstallApk", apkFile.getPath()));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + apkFile, install.getDataString());
	}

	@Test
	public void deviceAndBuildFacts() {
		// The hardware model is expected to be the manufacturer and the model joined by one space.
		ShadowBuild.setManufacturer("Acme");
		ShadowBuild.setModel("X1");
		AndroidGameApp game = launch().getGameApp();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
		// The leading digits of this subscriber ID are expected to select MobileCard_Unicom, and
		// this SIM serial is expected to give province 37.
		shadowOf(telephony()).setSubscriberId("460011234567890");
		shadowOf(telephony()).setDeviceId("356938035643809");
		shadowOf(telephony()).setSimSerialNumber("89860012370000000000");
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 123456789L;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network with the UMTS subtype is expected to read as "3G", while the
		// proxy only tells Wi-Fi from mobile.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED));

		// Only a non-null result is required, since the MAC address depends on the host.
		assertNotNull(engine(game, "Diag_GetPrimaryMACAddress"));
		assertEquals("abc123", engine(game, "Diag_GetDeviceID"));
		assertEquals(Build.VERSION.RELEASE, game.Diag_GetOSVersion());
		assertEquals("Acme X1", game.Diag_GetHardwareModel());
		// Used memory is only checked to be non-negative; available memory has to match the
		// shadow's MemoryInfo exactly.
		assertTrue(game.Diag_GetUsedMemory() >= 0);
		assertEquals(123456789L, game.Diag_GetAvailMemory());
		assertEquals(AndroidGameApp.MobileCard_Unicom, game.Diag_GetMobileCardType());
		assertEquals(37, game.Diag_GetSimProvince());
		assertEquals("3G", game.Diag_GetNetworkType());
		assertEquals(AndroidHttpProxy.NETWORK_MOBILE, new AndroidHttpProxy(activity).GetNetworkStatus());
		assertEquals("460011234567890", game.Diag_GetDeviceIMSI());
		assertEquals("356938035643809", game.Diag_GetDeviceIMEI());

		// The version code is expected as the string "1" and the version name as "1.0".
		assertEquals("1", engine(game, "Info_SysGetProductVersion"));
		assertEquals("1.0", game.Info_SysGetProductVersionString());
		assertEquals("com.valvizo.pvz2mmhd", engine(game, "Info_SysGetPackageName"));
		assertEquals("com.valvizo.pvz2mmhd", game.Util_GetPackageName());
		// Robolectric's default locale has a country and is expected to give "$"; a locale without
		// a country gives "" (see simNetworkAndLocaleRules).
		assertEquals("$", engine(game, "Info_SysGetUserCurrencySymbol"));
		// A random UUID in its 36-character lowercase form, with hex digits and dashes.
		assertTrue(game.Util_GetUUIDString().matches("[0-9a-f-]{36}"));
		assertTrue(game.Util_GetElapsedRealtime() >= 0);
		// Orientations 1 to 4 inclusive are expected to be supported, and 0, 5 and 6 are not.
		for (int orientation = 0; orientation <= 6; orientation++)
			assertEquals(orientation >= 1 && orientation <= 4, engine(game, "Device_IsSupportedUIOrientation", orientation));
		// At Robolectric's default mdpi density the scale is 1.0, so 10 dip is 10 px.
		assertEquals(10, engine(game, "UI_Dip2Pixels", 10));
	}

	@Test
	public void simNetworkAndLocaleRules() {
		AndroidGameApp game = launch().getGameApp();
		shadowOf(telephony()).setSubscriberId("46003000000000");
		// A different leading code gives MobileCard_Telecom, and a subscriber ID with an unlisted
		// code gives MobileCard_Null.
		assertEquals(AndroidGameApp.MobileCard_Telecom, game.Diag_GetMobileCardType());
		shadowOf(telephony()).setSubscriberId("31000000000000");
		assertEquals(AndroidGameApp.MobileCard_Null, game.Diag_GetMobileCardType());
		shadowOf(telephony()).setSimSerialNumber("4412345678901234");
		// A 16-digit serial is expected to give 44, and a 5-digit one gives 0.
		assertEquals(44, game.Diag_GetSimProvince());
		shadowOf(telephony()).setSimSerialNumber("12345");
		assertEquals(0, game.Diag_GetSimProvince());

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
		// EDGE maps to "2G"; Wi-Fi has no mobile subtype, so the network type reads "UNKNOWN"
		// while the proxy reports NETWORK_WIFI, and no active network gives NETWORK_NONE.
		assertEquals("2G", game.Diag_GetNetworkType());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("UNKNOWN", game.Diag_GetNetworkType());
		assertEquals(AndroidHttpProxy.NETWORK_WIFI, new AndroidHttpProxy(activity).GetNetworkStatus());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(AndroidHttpProxy.NETWORK_NONE, new AndroidHttpProxy(activity).GetNetworkStatus());

		Locale locale = Locale.getDefault();
		// The JVM's default locale is process-wide, so it is restored in finally even when the
		// assertion fails.
		Locale.setDefault(new Locale("en"));
		try {
			assertEquals("a locale without a country has no currency", "", engine(game, "Info_SysGetUserCurrencySymbol"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** Runs the action with System.exit refused, and returns whether exit was asked for. */
	@SuppressWarnings("removal")
	private static boolean asksToExit(Runnable action) {
		// A local exception type lets the catch below tell the refused exit apart from any other
		// SecurityException the action throws.
		class ExitRefused extends SecurityException {
		}
		// From Java 18 on, setSecurityManager throws unless the JVM is started with
		// java.security.manager=allow; checkPermission allows everything else, including resetting
		// the manager to null in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new ExitRefused();
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			action.run();
			return false;
		} catch (ExitRefused e) {
			return true;
		} finally {
			// Cleared in finally so that later code runs without the manager, even when the action
			// throws something else.
			System.setSecurityManager(null);
		}
	}

	@Test
	public void deviceActions() {
		AndroidGameApp game = launch().getGameApp();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		engine(game, "Device_Vibrate", 300L);
		assertEquals(300L, shadowOf(vibrator).getMilliseconds());
		long[] pattern = {0, 100, 50, 100};
		// A repeat index of -1 means the pattern plays once; the shadow records the pattern as it
		// was passed.
		engine(game, "Device_VibrateWithPattern", pattern, -1);
		assertArrayEquals(pattern, shadowOf(vibrator).getPattern());
		engine(game, "Device_CancelVibrate");
		assertTrue(shadowOf(vibrator).isCancelled());

		// The last argument chooses what confirming does: false only closes the dialog, while true
		// (below) finishes the activity, kills the process and asks for System.exit.
		engine(game, "UI_ShowAlertDialog", "Title", "Saved", "OK", false);
		// The dialog is expected to be posted to the main looper, so the looper is idled before
		// the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Saved", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isShowing());
		assertFalse(activity.isFinishing());

		engine(game, "Web_SysOpenURL", "http://www.example.com/help");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.com/help", view.getDataString());
		game.Util_OpenSystemSetting();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		engine(game, "Device_ExitToHome");
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		// With false passed in, the call is expected to report that no keyboard is showing.
		assertEquals(false, engine(game, "Device_IsKeyboardShowing", false));

		engine(game, "UI_ShowAlertDialog", "Title", "Bye", "OK", true);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog exitAlert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(asksToExit(() -> {
			exitAlert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}));
		assertTrue(activity.isFinishing());
		// ShadowProcess records killProcess on the test's own pid rather than ending the JVM.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void analyticsEventsReachTheSdk() {
		launch();
		// Clears what launch logged, so only the calls below can match.
		ShadowLog.clear();
		TalkingGameHelper.setTDGAAccount("player-1");
		TalkingGameHelper.setTDGAGameServer("s2");
		TalkingGameHelper.TDGAsetLevel(7);
		TalkingGameHelper.onPay("pay-1", "gems_100", 6.0, 100, "alipay");
		TalkingGameHelper.onPaySuccess("pay-1");
		TalkingGameHelper.onReward(5, "daily");
		TalkingGameHelper.onSpendGem("shovel", 1, 20);
		TalkingGameHelper.onSpendItem("shovel", 1);
		TalkingGameHelper.beginLevel("1-1");
		TalkingGameHelper.completeLevel("1-1");
		TalkingGameHelper.failLevel("1-2", "eaten");
		TalkingGameHelper.getGold("sun", 50);
		TalkingGameHelper.useGold("seed", 25);
		TalkingGameHelper.stayPointGold("shop");
		// Each helper call is expected to log one line under the SDK's tag; the account and server
		// set first carry into later lines, and amounts appear as doubles, with CNY as the charge
		// currency.
		String[] expected = {"setAccount player-1", "setGameServer player-1 s2", "setLevel player-1 7 on s2",
				"onChargeRequest pay-1 gems_100 6.0 CNY 100.0 alipay", "onChargeSuccess pay-1", "onReward 5.0 daily",
				"onPurchase shovel 1 20.0", "onUse shovel 1", "onBegin 1-1", "onCompleted 1-1", "onFailed 1-2 eaten",
				"onEvent Gold {sun=50.0}", "onEvent Golduse {seed=25.0}", "onEvent LeaveRate {shop=leaverate}"};
		for (String call : expected)
			assertTrue(call, logged("TalkingDataGA", call));
	}

	@Test
	public void purchaseDriverReadsTheSim() {
		launch();
		shadowOf(telephony()).setSubscriberId("460001234567890");
		shadowOf(telephony()).setSimSerialNumber("89860012345678901234");
		// The driver's IMSI and SIM serial are expected to come straight from the telephony shadow
		// values set just above.
		ThirdpartyPurchaseDriver driver = new ThirdpartyPurchaseDriver(42L);
		assertEquals("460001234567890", driver.GetIMSI());
		assertEquals("89860012345678901234", driver.GetSimSerialNumber());
	}
}
