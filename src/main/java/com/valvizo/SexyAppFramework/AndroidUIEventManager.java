package com.valvizo.SexyAppFramework;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/**
 * Queues focus, key and touch events in arrival order until the engine drains them with
 * ProcessEvents. The UI thread adds events and the GL thread drains them, so every access is
 * synchronized.
 *
 * ProcessEvents writes, from the buffer's position on and in the buffer's byte order:
 *   int   count of the events that follow
 *   then count records of six 4-byte fields: int type, int action, int code, int extra,
 *   float x, float y
 *     EVENT_GOT_FOCUS (1), EVENT_LOST_FOCUS (2): the other fields are 0
 *     EVENT_KEY (3): action = KeyEvent action, code = key code, extra = unicode character
 *     EVENT_TOUCH (4): one record per pointer; action = masked MotionEvent action,
 *       code = pointer id, extra = id of the pointer the action is about, x and y in pixels
 * Events that do not fit in the buffer stay queued for the next call.
 */
public class AndroidUIEventManager
{
	public static final int EVENT_GOT_FOCUS = 1;
	public static final int EVENT_LOST_FOCUS = 2;
	public static final int EVENT_KEY = 3;
	public static final int EVENT_TOUCH = 4;
	public static final int EVENT_SIZE = 24;

	private static class UIEvent
	{
		int type, action, code, extra;
		float x, y;

		UIEvent(int type, int action, int code, int extra, float x, float y)
		{
			this.type = type;
			this.action = action;
			this.code = code;
			this.extra = extra;
			this.x = x;
			this.y = y;
		}
	}

	private final ArrayDeque<UIEvent> mEvents = new ArrayDeque<UIEvent>();

	public synchronized void HandleGotFocus()
	{
		mEvents.add(new UIEvent(EVENT_GOT_FOCUS, 0, 0, 0, 0, 0));
	}

	public synchronized void HandleLostFocus()
	{
		mEvents.add(new UIEvent(EVENT_LOST_FOCUS, 0, 0, 0, 0, 0));
	}

	/**
	 * Takes key downs and ups, except the volume keys, which are left to the system.
	 */
	public synchronized boolean HandleKeyEvent(KeyEvent event)
	{
		int keyCode = event.getKeyCode();
		int action = event.getAction();
		if ((action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP)
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)
		{
			return false;
		}
		mEvents.add(new UIEvent(EVENT_KEY, action, keyCode, event.getUnicodeChar(), 0, 0));
		return true;
	}

	public synchronized boolean HandleTouchEvent(MotionEvent event)
	{
		int action = event.getActionMasked();
		int actionPointerId = event.getPointerId(event.getActionIndex());
		for (int i = 0; i < event.getPointerCount(); i++)
		{
			mEvents.add(new UIEvent(EVENT_TOUCH, action, event.getPointerId(i), actionPointerId, event.getX(i), event.getY(i)));
		}
		return true;
	}

	/**
	 * Returns whether any event was written.
	 */
	public synchronized boolean ProcessEvents(ByteBuffer OutData)
	{
		int count = Math.min(mEvents.size(), (OutData.remaining() - 4) / EVENT_SIZE);
		if (count <= 0)
		{
			return false;
		}
		OutData.putInt(count);
		for (int i = 0; i < count; i++)
		{
			UIEvent e = mEvents.poll();
			OutData.putInt(e.type).putInt(e.action).putInt(e.code).putInt(e.extra);
			OutData.putFloat(e.x).putFloat(e.y);
		}
		return true;
	}
}
