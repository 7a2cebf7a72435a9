/*
 * Robolectric tests that run the game activity through its lifecycle and check what reaches the
 * engine side: the start URL, the wake lock, focus and orientation, splash drawing, key and touch
 * events and the soft keyboard. Engine entry points are called by name through engine(...), and
 * private state is read through field(...), both from GameTest. Queued input is read back by
 * drainEvents, which fills a buffer through UI_ProcessEvents and decodes its count-prefixed
 * records. A launch already queues a got-focus event, so tests that count events either drain it
 * first or include it in what they expect.
 */
package com.valvizo.SexyAppFramework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.valvizo.GameTest;
import com.valvizo.Host;
import com.valvizo.SexyApp.SexyAppActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class GameActivityTest extends GameTest {
	/**
	 * Colours the splash test samples at fixed pixels, as ARGB ints with full alpha; they must
	 * match what the splash screen paints for its first image, its main image, the filled bar and
	 * the bar background.
	 */
	private static final int FIRST_SPLASH = 0xff1e3a8a, MAIN_SPLASH = 0xff14532d, BAR = 0xfff59e0b, BAR_BG = 0xff4b5563;

	/** Drains the engine's event queue as the engine does; each event as {type, action, code, extra, x, y}. */
	private List<int[]> drainEvents(int capacity) {
		// The buffer is direct and in native byte order so that getInt and getFloat read back the
		// layout UI_ProcessEvents writes.
		ByteBuffer buffer = ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
		List<int[]> events = new ArrayList<>();
		// A false return gives an empty list without reading the buffer at all.
		if (!(Boolean) engine(activity.getGameApp(), "UI_ProcessEvents", buffer))
			return events;
		// flip makes the written position the limit, so reading starts at offset zero.
		buffer.flip();
		// Layout: one int count, then per event four ints and two floats; the floats are cut to
		// ints, so a touch at 10.7 reads back as 10.
		for (int count = buffer.getInt(); count > 0; count--)
			events.add(new int[] {buffer.getInt(), buffer.getInt(), buffer.getInt(), buffer.getInt(), (int) buffer.getFloat(), (int) buffer.getFloat()});
		return events;
	}

	private List<Integer> drainTypes() {
		List<Integer> types = new ArrayList<>();
		for (int[] event : drainEvents(4096))
			types.add(event[0]);
		return types;
	}

	private AndroidSplashScreen splash() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Takes the last child of the content view, so this works only while the splash is added
		// above the game layout.
		return (AndroidSplashScreen) content.getChildAt(content.getChildCount() - 1);
	}

	private Bitmap draw(AndroidSplashScreen splash) {
		// An off-screen ARGB_8888 bitmap of the view's laid-out size, so single pixels can be
		// compared with the colour constants; it needs a non-zero size, which the layout from
		// setup gives.
		Bitmap bitmap = Bitmap.createBitmap(splash.getWidth(), splash.getHeight(), Bitmap.Config.ARGB_8888);
		splash.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void launchRunsTheGameAndHandsItsLifecycleToTheEngine() throws Exception {
		// A deep link, so the test can check that the URL goes to the engine and is cleared from
		// the activity's intent.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sexyapp://open?level=2"))
				.setClass(RuntimeEnvironment.getApplication(), SexyAppActivity.class);
		controller = Robolectric.buildActivity(SexyAppActivity.class, intent).setup();
		activity = controller.get();
		// The first content child is the game layout, with the surface at index 0 and the text
		// field at index 1.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertSame(activity.getSurfaceView(), layout.getChildAt(0));
		assertTrue(layout.getChildAt(1) instanceof SexyEditText);
		assertTrue(activity.SplashScreenShowing());
		assertTrue(activity.getGameApp().mbNativeInitialized);
		assertNull("the start URL was handed to the engine", activity.getIntent().getData());
		assertTrue(logged("Game", "setStartUrl"));
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		assertTrue(logged("TalkingDataGA", "onResume") && logged("MobileAgent", "onResume"));

		// Once frames are drawn, the pause waits for one more frame of the GL thread.
		activity.getSurfaceView().onDrawFrame(null);
		// renderWhile keeps frames coming on the surface while pause runs, so the pause's wait for
		// one more frame can end.
		Host.renderWhile(activity.getSurfaceView(), () -> controller.pause());
		assertTrue(logged("Game", "synchron wait obj over"));
		assertFalse(lock.isHeld());
		assertTrue(logged("TalkingDataGA", "onPause") && logged("MobileAgent", "onPause"));
		// Stopping after frames have been drawn keeps the activity alive, unlike stopping before
		// the first frame in the next test.
		controller.stop();
		assertFalse(activity.isFinishing());
		controller.destroy();
		assertTrue(logged("Game", "Native_applicationWillTerminate"));
		// destroy clears the static instance, so a later launch does not find this activity.
		assertNull(SexyAppFrameworkActivity.instance());
	}

	@Test
	public void stopBeforeTheFirstFrameEndsTheGame() {
		launch();
		// No frame was ever drawn, so pause then stop finishes the activity.
		controller.pause().stop();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void focusAlternatesAndOrientationChangesReachTheEngine() throws Exception {
		launch();
		assertEquals(List.of(AndroidUIEventManager.EVENT_GOT_FOCUS), drainTypes());
		controller.windowFocusChanged(true);
		controller.windowFocusChanged(false);
		controller.windowFocusChanged(true);
		// The first true repeats the focus the launch already gave and queues nothing. The false,
		// the true and the pause then give lost, got, lost.
		controller.pause();
		assertEquals(List.of(AndroidUIEventManager.EVENT_LOST_FOCUS, AndroidUIEventManager.EVENT_GOT_FOCUS,
				AndroidUIEventManager.EVENT_LOST_FOCUS), drainTypes());

		assertEquals(1, field(activity.getGameApp(), "mCurrentOrientation")); // portrait
		// New qualifiers alone do not reach the activity; configurationChange delivers the new
		// configuration to it.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
		assertEquals(4, field(activity.getGameApp(), "mCurrentOrientation")); // landscape
	}

	@Test
	public void splashShowsFirstImageThenLoadingProgressUntilRemoved() {
		launch();
		AndroidSplashScreen splash = splash();
		// Samples the horizontal centre: the bar row is four fifths down and the image sample one
		// third down, e.g. rows 640 and 266 at a height of 800.
		int x = splash.getWidth() / 2, barRow = splash.getHeight() * 4 / 5;
		assertEquals(FIRST_SPLASH, draw(splash).getPixel(x, splash.getHeight() / 3));

		// Switches the splash to the main image with a bar that has just begun, so the centre of
		// the bar row still shows the background.
		engine(activity.getGameApp(), "UI_StartShowProgressbar");
		Bitmap loading = draw(splash);
		assertEquals(MAIN_SPLASH, loading.getPixel(x, splash.getHeight() / 3));
		assertEquals("the bar has only started", BAR_BG, loading.getPixel(x, barRow));
		// Once loading finishes, the bar covers the centre of its row.
		engine(activity.getGameApp(), "UI_FinishShowProgressBar");
		assertEquals(BAR, draw(splash).getPixel(x, barRow));

		// Removal detaches the view from its parent rather than only hiding it.
		activity.RemoveSplashScreen();
		assertFalse(activity.SplashScreenShowing());
		assertNull(splash.getParent());
	}

	@Test
	public void keysAndTouchesAreQueuedForTheEngineWhileFocused() throws Exception {
		launch();
		// Throws away the launch's focus event, so only the three inputs below are drained.
		drainTypes();
		SexyEditText edit = (SexyEditText) ((ViewGroup) activity.getSurfaceView().getParent()).getChildAt(1);
		AndroidSurfaceView surface = activity.getSurfaceView();
		edit.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		surface.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		// A false return leaves the volume key to the system and queues nothing; the count of
		// three below confirms this.
		assertFalse("volume keys stay with the system", surface.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		List<int[]> events = drainEvents(4096);
		assertEquals(3, events.size());
		// Key events carry the character in extra ('a' is 97) and zero coordinates. Touch events
		// carry the action and coordinates, with code and extra zero.
		assertArrayEquals(new int[] {AndroidUIEventManager.EVENT_KEY, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 'a', 0, 0}, events.get(0));
		assertArrayEquals(new int[] {AndroidUIEventManager.EVENT_TOUCH, MotionEvent.ACTION_DOWN, 0, 0, 10, 20}, events.get(1));
		assertArrayEquals(new int[] {AndroidUIEventManager.EVENT_KEY, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0, 0, 0}, events.get(2));

		// Losing focus queues a lost-focus event, and the surface then ignores the touch that
		// follows.
		controller.windowFocusChanged(false);
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		assertEquals("an unfocused surface takes no touches", List.of(AndroidUIEventManager.EVENT_LOST_FOCUS), drainTypes());
	}

	@Test
	public void eventsThatDoNotFitStayQueued() {
		launch();
		controller.windowFocusChanged(false);
		// Room for the count int, one event and 10 spare bytes. Of the launch's got-focus and this
		// lost-focus, only the first fits, and the second stays queued.
		assertEquals(1, drainEvents(4 + AndroidUIEventManager.EVENT_SIZE + 10).size());
		assertEquals(List.of(AndroidUIEventManager.EVENT_LOST_FOCUS), drainTypes());
		// Both events are out now, so the queue is empty.
		assertTrue(drainEvents(4096).isEmpty());
	}

	@Test
	public void keyboardShowsTheEngineTextAndHandsTypingBack() {
		launch();
		AndroidGameApp game = activity.getGameApp();
		SexyEditText edit = (SexyEditText) ((ViewGroup) activity.getSurfaceView().getParent()).getChildAt(1);
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// setEditText seeds the text that Device_ShowKeyboard copies into the field; the copy and
		// the keyboard happen on the main looper, hence the idle.
		game.setEditText("Dave");
		engine(game, "Device_ShowKeyboard");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Dave", edit.getText().toString());
		assertTrue(shadowOf(imm).isSoftInputVisible());
		// While the keyboard is open, each edit of the field is copied into the game's text.
		edit.append("!");
		assertEquals("Dave!", game.getEditText());

		// Done hides the keyboard and returns focus to the surface; later edits are not copied to
		// the game.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertTrue(activity.getSurfaceView().hasFocus());
		edit.append("?");
		assertEquals("closed keyboard hands nothing on", "Dave!", game.getEditText());

		engine(game, "Device_ShowKeyboard");
		shadowOf(Looper.getMainLooper()).idle();
		// Back while the keyboard shows also hides it.
		edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(imm).isSoftInputVisible());

		engine(game, "Device_ShowKeyboard");
		shadowOf(Looper.getMainLooper()).idle();
		// The engine can also hide the keyboard; this too takes effect once the main looper runs.
		engine(game, "Device_HideKeyboard");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}
}
