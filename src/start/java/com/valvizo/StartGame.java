/*
 * Runs one launch of the game under Robolectric and prints each step to standard out. The engine's
 * Util_StartPNS call only records a service intent, so the test builds and starts that service by
 * hand. It then polls with Host.waitFor for the push server's requests and the posted
 * notifications, and finally pauses, stops and destroys the activity before shutting down the
 * daemon and the server.
 */
package com.valvizo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.valvizo.SexyApp.SexyAppActivity;
import com.valvizo.SexyAppFramework.SexyAppFrameworkActivity;
import com.valvizo.util.ValviZoDaemonService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;

import stubs.PushServer;

/**
 * Starts the game with Robolectric as its host: the launcher activity, the engine's request for
 * the push daemon, the daemon's first round against the push-server stand-in, then the end of
 * the activity. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	/**
	 * Prints the view tree depth first, one line per view with its class name and laid-out size,
	 * and indents each child two spaces deeper than its parent.
	 */
	private static void printViews(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
	}

	@Test
	public void start() throws Exception {
		// The server's data folder comes from the push.data system property; if the property is
		// absent, new File(null) throws NullPointerException.
		PushServer push = new PushServer(new File(System.getProperty("push.data")));
		Application app = RuntimeEnvironment.getApplication();
		// setup() takes the activity through create, start, resume and visible, so the content
		// view is laid out before its size is read below.
		ActivityController<SexyAppActivity> controller = Robolectric.buildActivity(SexyAppActivity.class).setup();
		SexyAppActivity activity = controller.get();
		System.out.println("== The game is running; its screen holds:");
		ViewGroup content = activity.findViewById(android.R.id.content);
		printViews(content, "  ");
		// The splash image is looked up for the content view's size, the same kind of lookup
		// AndroidSplashScreen.onDraw makes with its own size.
		int splash = SexyAppFrameworkActivity.GetBestFitFirstSplashImage(content.getWidth(), content.getHeight());
		System.out.println("  splash showing: " + activity.SplashScreenShowing() + ", image "
				+ app.getResources().getResourceEntryName(splash));

		System.out.println("== The engine starts the push daemon (Util_StartPNS(2))");
		activity.getGameApp().Util_StartPNS(2);
		// Robolectric records a started service's intent rather than running the service, so the
		// service is built from that intent and started by hand on the next line.
		Intent start = shadowOf(app).getNextStartedService();
		System.out.println("  service intent: " + start.getAction() + " version " + start.getIntExtra("version", 0));
		Robolectric.buildService(ValviZoDaemonService.class, start).create().startCommand(0, 1);
		// Waits up to 30 s for three requests and then up to 5 s for three notifications; the
		// results of these waits are ignored, so a slow round prints whatever had arrived by then.
		Host.waitFor(() -> push.requests().size() >= 3, 30000);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Host.waitFor(() -> notifications.size() >= 3, 5000);
		System.out.println("== Requests the push server got: " + push.requests());
		System.out.println("== Notifications posted: " + notifications.size());
		for (Notification n : notifications.getAllNotifications()) {
			// Each notification's click target is printed as its data URI when there is one,
			// otherwise as the short class name of its component, otherwise as its package.
			Intent click = shadowOf(n.contentIntent).getSavedIntent();
			System.out.println("  " + n.tickerText + " -> " + (click.getData() != null ? click.getDataString()
					: click.getComponent() != null ? click.getComponent().getShortClassName() : "package " + click.getPackage()));
		}

		// The GL thread has drawn a frame; the pause waits for its next one.
		activity.getSurfaceView().onDrawFrame(null);
		// While pause runs, renderWhile keeps drawing frames on a second thread, so the pause's
		// wait for one more frame can finish.
		Host.renderWhile(activity.getSurfaceView(), controller::pause);
		controller.stop().destroy();
		System.out.println("== Paused, stopped and destroyed; finishing: " + activity.isFinishing());
		// The daemon thread outlives the activity, so it is stopped on its own, and only then is
		// the push server it talks to shut down.
		Host.stopDaemon();
		push.stop();
	}
}
