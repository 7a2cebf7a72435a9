/*
 * Tests for the push daemon. The game asks for the daemon service, which fetches notification
 * lists, SKU lists and time strategies from a stub push server and posts notifications; its binder
 * records last-use times in the "PushService" preferences. serviceForEvents builds the service
 * without a start command and registers it with NtfUtil, so event objects can post and read
 * preferences without a running round. Dates are stored as "yyyy-MM-dd HH:mm:ss" strings, which
 * the date helper writes relative to now. The push server reads its fixture from the push.data
 * system property, and the After method stops it after each test that started one.
 */
package com.valvizo.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.valvizo.GameTest;
import com.valvizo.Host;
import com.valvizo.SexyApp.SexyAppActivity;
import com.valvizo.events.IEventTick;
import com.valvizo.events.RewardEvent.SendUserRewardEventsFactory;
import com.valvizo.events.SkuListMgr;
import com.valvizo.network.PCPNetWork;
import com.valvizo.notifications.GLobaleNtfMgr;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubs.PushServer;

public class PushDaemonTest extends GameTest {
	private static final String PACKAGE = "com.valvizo.pvz2mmhd";
	/**
	 * One hour in milliseconds, used both for the ages of stored dates and for expected intervals.
	 */
	private static final long HOUR = 3600 * 1000L;
	private PushServer push;

	@After
	public void stopPushServer() {
		if (push != null)
			push.stop();
	}

	private Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private SharedPreferences pushPrefs() {
		return app().getSharedPreferences("PushService", Context.MODE_PRIVATE);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static String date(long msAgo) {
		// Formats the moment msAgo before now in the pattern of the stored preference dates.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - msAgo));
	}

	/** The engine's Util_StartPNS on the running game, then the host starts the service it asked for. */
	private ServiceController<ValviZoDaemonService> startDaemon() {
		// Util_StartPNS(2) only records a start intent. The test checks that intent and runs the
		// service itself with startCommand, flags 0 and start id 1.
		launch().getGameApp().Util_StartPNS(2);
		Intent start = shadowOf(app()).getNextStartedService();
		assertEquals(PACKAGE + "_DAEMON_SERVICE", start.getAction());
		assertEquals(PACKAGE, start.getPackage());
		assertEquals(2, start.getIntExtra("version", 0));
		assertEquals(PACKAGE, start.getStringExtra("pck"));
		return Robolectric.buildService(ValviZoDaemonService.class, start).create().startCommand(0, 1);
	}

	private ValviZoDaemonService serviceForEvents() {
		// Only create runs, with no start command, so no fetch round begins.
		ValviZoDaemonService service = Robolectric.buildService(ValviZoDaemonService.class).create().get();
		NtfUtil.SetPCPService(service);
		return service;
	}

	@Test
	public void startPnsRunsTheDaemonAndItsFirstRoundPostsTheServersNotifications() throws Exception {
		push = new PushServer(new File(System.getProperty("push.data")));
		// Seeds the last-use date for SKU 7 two days back, before the round reads it.
		pushPrefs().edit().putString("ulstOpt7", date(48 * HOUR)).commit(); // last played two days ago
		startDaemon();
		// The round runs off the test thread, so the test polls for up to 20 seconds until four
		// notifications are up.
		assertTrue(Host.waitFor(() -> notifications().size() >= 4, 20000));

		// The ids come from the fixture data: 3 names the package but no component, 4 opens the
		// game activity, 5 opens a URL, and 9 is a reward that cancels itself when tapped.
		Notification text = notifications().getNotification(3);
		assertEquals("A new level is out.", text.tickerText.toString());
		Intent textClick = shadowOf(text.contentIntent).getSavedIntent();
		assertEquals(PACKAGE, textClick.getPackage());
		assertNull(textClick.getComponent());
		Intent gameClick = shadowOf(notifications().getNotification(4).contentIntent).getSavedIntent();
		assertEquals(SexyAppActivity.class.getName(), gameClick.getComponent().getClassName());
		Intent urlClick = shadowOf(notifications().getNotification(5).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, urlClick.getAction());
		assertEquals("http://www.example.com/week", urlClick.getDataString());
		Notification reward = notifications().getNotification(9);
		assertEquals("Collect your daily reward.", reward.tickerText.toString());
		assertEquals(Notification.FLAG_AUTO_CANCEL, reward.flags);

		List<Map<String, String>> requests = push.requests();
		// The round sends I2, then I1, then I3; I1 carries the SKU list as JSON and l as "0".
		assertEquals(List.of("I2", "I1", "I3"), requests.stream().map(r -> r.get("req")).collect(Collectors.toList()));
		assertEquals("[{\"s\":7,\"v\":\"1.0\"}]", requests.get(1).get("s"));
		assertEquals("0", requests.get(1).get("l"));
	}

	@Test
	public void pauseReachesTheDaemonBinderWhichSavesTheLastUse() throws Exception {
		ServiceController<ValviZoDaemonService> daemon = startDaemon();
		Intent bind = new Intent(PACKAGE + "_DAEMON_SERVICE").setPackage(PACKAGE);
		IBinder binder = daemon.get().onBind(bind);
		// Registers the bind intent with the shadow, so a bindService call for it gets the
		// daemon's own binder.
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app(), ValviZoDaemonService.class), binder);
		// Maps SKU 7 to the package, so the binder also updates "ulstOpt7".
		PCPLocalGameMgr.Instance().AddPackId(7, PACKAGE);
		String longAgo = "2020-01-01 00:00:00";
		pushPrefs().edit().putString("ulstOpt", longAgo).putString("ulstOpt7", longAgo).commit();

		// The pause goes through the binder once the main looper runs: both dates change, and one
		// connection ends up unbound.
		controller.pause();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(longAgo, pushPrefs().getString("ulstOpt", "none"));
		assertNotEquals(longAgo, pushPrefs().getString("ulstOpt7", "none"));
		assertEquals(1, shadowOf(app()).getUnboundServiceConnections().size());

		// The other calls, marshalled across the binder as from another process.
		IRemoteService remote = IRemoteService.Stub.asInterface(new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return binder.transact(code, data, reply, flags);
			}
		});
		assertEquals(2.0f, remote.GetServiceVerion(), 0);
		assertTrue(remote.sendNotification(1, 0));
		assertTrue(remote.setCoinReamins(1, 5));
		assertTrue(remote.setCoinSettings(1, 100, 2));
		remote.SetUserLastOpt();
		remote.SetSkuUserLastOpt(PACKAGE);
		// StopService makes the daemon stop itself.
		remote.StopService();
		assertTrue(shadowOf(daemon.get()).isStoppedBySelf());
	}

	@Test
	public void notificationConfigComesFromThePrivateFileElseTheBundledAsset() {
		ValviZoDaemonService service = serviceForEvents();
		// No private file exists yet, so the bundled asset gives its one entry of type 16 and the
		// default server URL.
		ArrayList<ValviZoNotificationAbstract> bundled = ValviZoNotificationConfigManger.fillNotificationList(service);
		assertEquals(1, bundled.size());
		assertEquals(16, bundled.get(0).type);
		assertEquals("http://push.example/index.php?", ValviZoNotificationConfigManger.getServerUrl());

		String title = "\u82b1\u56ed".repeat(200); // three bytes a character: some cross the 1024-byte reads
		ValviZoNotificationConfigManger.writeConfigToPrivateFile("<config><server_url>http://push.example/v2?</server_url>"
				+ "<notification><id>5</id><type>16</type><title>" + title + "</title><last_send_time>1000</last_send_time></notification>"
				+ "<notification><id>6</id><type>16</type><text>B</text></notification></config>", service);
		ArrayList<ValviZoNotificationAbstract> saved = ValviZoNotificationConfigManger.fillNotificationList(service);
		assertEquals(List.of(5, 6), saved.stream().map(ValviZoNotificationAbstract::getId).collect(Collectors.toList()));
		assertEquals(title, saved.get(0).title);
		assertEquals(1000, saved.get(0).lastSendTime);
		assertNull("an omitted child takes nothing from the entry before", saved.get(1).title);
		// An omitted last_send_time reads back as -1.
		assertEquals(-1, saved.get(1).lastSendTime);
		assertEquals("http://push.example/v2?", ValviZoNotificationConfigManger.getServerUrl());
		ValviZoNotificationConfigManger.updateNotificationList(saved, new ArrayList<>(List.of(new ValviZoNotificationForPlay(99, "X", "Y", 1, 3))));
		ValviZoNotificationForCoin coin = new ValviZoNotificationForCoin(7, "Coins", "Full", -1, 3);
		coin.resetCoinSettings(200, 4);
		// 200 coins at 4 a minute fill in 50 minutes, which is 3,000,000 ms.
		assertEquals("200 coins at 4 a minute", 50 * 60000L, coin.interval);

		// A config whose id is not a number is rejected as a whole: both the bundled entry and the
		// default URL come back.
		ValviZoNotificationConfigManger.writeConfigToPrivateFile("<config><server_url>http://bad.example/</server_url>"
				+ "<notification><id>five</id><type>16</type></notification></config>", service);
		assertEquals(1, ValviZoNotificationConfigManger.fillNotificationList(service).size());
		assertEquals("http://push.example/index.php?", ValviZoNotificationConfigManger.getServerUrl());
	}

	@Test
	public void intervalsFollowTheServersTimeStrategy() throws Exception {
		TimeStrategy strategy = TimeStrategy.Instance();
		// Before any strategy is loaded, the interval is 8 hours.
		assertEquals(8 * HOUR, strategy.GetNotficationSkedulTime(0));
		// The entries are not sorted; the one chosen has the largest l that does not exceed the
		// hours away: 1 h takes l 0 and gives 8 h, 30 h takes l 24 and gives 12 h, 100 h takes l
		// 48 and gives 24 h.
		strategy.LoadServerTimeStrage(new JSONArray("[{\"l\":48,\"d\":24},{\"l\":0,\"d\":8},{\"l\":24,\"d\":12}]"));
		assertEquals(8 * HOUR, strategy.GetNotficationSkedulTime(HOUR));
		assertEquals(12 * HOUR, strategy.GetNotficationSkedulTime(30 * HOUR));
		assertEquals(24 * HOUR, strategy.GetNotficationSkedulTime(100 * HOUR));
		assertEquals(24 * HOUR, strategy.GetSkuSkeduTime());
		long reward = strategy.GetRewardSkudualTime();
		// The reward interval is a week, within a window from 9 minutes under to 29 minutes over.
		assertTrue(reward >= 7 * 24 * HOUR - 9 * 60000 && reward <= 7 * 24 * HOUR + 29 * 60000);

		serviceForEvents();
		GLobaleNtfMgr global = new GLobaleNtfMgr();
		// Thirty hours since last use picks the 12-hour entry of the strategy loaded above.
		pushPrefs().edit().putString("ulstOpt", date(30 * HOUR)).commit();
		global.SetSkedulDisTime();
		assertEquals(12 * HOUR, field(global, "mGetNtfDisTime"));
		// A one-hour strategy is raised to the eight-hour floor.
		strategy.LoadServerTimeStrage(new JSONArray("[{\"l\":0,\"d\":1}]"));
		global.SetSkedulDisTime();
		assertEquals("never under eight hours", 8 * HOUR, field(global, "mGetNtfDisTime"));
	}

	@Test
	public void missingOrUnreadableFetchDatesFetchAtOnceAndRecentOnesWait() throws Exception {
		push = new PushServer(new File(System.getProperty("push.data")));
		serviceForEvents();
		PCPNetWork.SetURl(ValviZoNotificationConfigManger.Debug_URL);
		// Three saved fetch dates: "none", a string that does not parse, and one hour ago; a new
		// manager ticks once for each.
		for (String saved : new String[] {"none", "yesterday-ish", date(HOUR)}) {
			SkuListMgr skus = new SkuListMgr();
			skus.SetLastGetSkuListTime(saved);
			skus.SetSkuDisTime();
			skus.Tick();
		}
		// The date from one hour ago is too recent, so only two requests reach the server.
		assertEquals("only the missing and the unreadable date fetch", 2, push.requests().size());
		assertEquals(PACKAGE, PCPLocalGameMgr.Instance().GetPackage(7));
		assertNull("a package that is not installed is not mapped", PCPLocalGameMgr.Instance().GetPackage(8));
	}

	@Test
	public void rejectedOrBrokenRepliesPostAndChangeNothing() {
		serviceForEvents();
		SkuListMgr skus = new SkuListMgr();
		// The accepted reply maps SKU 7. The reply with r 3 and the cut-off JSON are both ignored
		// and leave that mapping alone.
		skus.FillSkuList("{\"r\":0,\"d\":{\"sl\":[{\"si\":\"7\",\"pn\":\"" + PACKAGE + "\"}]}}");
		skus.FillSkuList("{\"r\":3,\"d\":{\"sl\":[]}}");
		skus.FillSkuList("{\"r\":0,\"d\":");
		assertEquals(PACKAGE, PCPLocalGameMgr.Instance().GetPackage(7));

		String entry = "{\"i\":\"News\",\"c\":\"Hello\",\"s\":\"7\",\"t\":\"0\",\"u\":\"\",\"p\":\"3\"}";
		GLobaleNtfMgr global = new GLobaleNtfMgr();
		// A reply with r 1 is rejected, and the cut-off one below fails to parse, so neither
		// posts.
		global.FillData("{\"r\":1,\"d\":{\"nl\":[" + entry + "]}}");
		global.FillData("{\"r\":0,\"d\":{\"nl\":[" + entry);
		assertEquals(0, notifications().size());
		global.FillData("{\"r\":0,\"d\":{\"nl\":[" + entry + "]}}");
		// The accepted entry is posted under id 3, equal to its p, and 3 is saved as maxNtfIndex.
		assertEquals("Hello", notifications().getNotification(3).tickerText.toString());
		assertEquals("3", pushPrefs().getString("maxNtfIndex", "none"));
	}

	@Test
	public void eachGameNotificationOpensTheGameWithItsOwnUrl() {
		ValviZoNotificationThread thread = ValviZoNotificationThread.Instance(serviceForEvents());
		PCPLocalGameMgr.Instance().AddPackId(7, PACKAGE);
		// Two game notifications with different ids and URLs go out through the same thread; each
		// click intent must keep its own URL as rwdKey.
		for (int id = 1; id <= 2; id++) {
			ValviZoNotificationForPlay game = new ValviZoNotificationForPlay(id, "Gift", "Open", -1, 3);
			game.SetSkuId(7);
			game.setNtType(1);
			game.setUrl("http://www.example.com/gift" + id);
			thread.PlayNotification(game);
		}
		for (int id = 1; id <= 2; id++)
			assertEquals("http://www.example.com/gift" + id,
					shadowOf(notifications().getNotification(id).contentIntent).getSavedIntent().getStringExtra("rwdKey"));
	}

	@Test
	public void dueRewardsArePostedOnceADay() {
		serviceForEvents();
		PCPLocalGameMgr.Instance().AddPackId(7, PACKAGE);
		// Last use was 30 hours ago, and rewards are listed at r 48, 24 and 2. Of the two that are
		// due, the one at 24 ("Now") is the one expected to post.
		pushPrefs().edit().putString("ulstOpt7", date(30 * HOUR)).putString("lstRwdTime", date(0))
				.putString("rwdData", "{\"r\":0,\"d\":{\"rnl\":["
						+ "{\"t\":\"0\",\"u\":\"\",\"i\":\"Gift\",\"c\":\"Soon\",\"r\":\"48\",\"s\":\"7\",\"p\":\"2\"},"
						+ "{\"t\":\"0\",\"u\":\"\",\"i\":\"Gift\",\"c\":\"Now\",\"r\":\"24\",\"s\":\"7\",\"p\":\"1\"},"
						+ "{\"t\":\"0\",\"u\":\"\",\"i\":\"Gift\",\"c\":\"Early\",\"r\":\"2\",\"s\":\"7\",\"p\":\"0\"}]}}")
				.commit();
		IEventTick rewards = new SendUserRewardEventsFactory().CreteEvent();
		rewards.Tick();
		assertEquals(1, notifications().size());
		assertEquals("the latest reward that is due", "Now", notifications().getNotification(1).tickerText.toString());
		// After posting, the preference "7_1" holds 1.
		assertEquals(1, pushPrefs().getInt("7_1", -1));
		notifications().getAllNotifications();
		((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// A second tick on the same day posts nothing, even after all notifications were
		// cancelled.
		rewards.Tick();
		assertEquals("not again the same day", 0, notifications().size());
	}
}
