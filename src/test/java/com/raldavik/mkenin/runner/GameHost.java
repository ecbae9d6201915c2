// The game's host under Robolectric, shared by the start example and the tests: builds AndroidLauncher, does the GL thread's part and feeds taps and the back key as a device does.
package com.raldavik.mkenin.runner;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.velvovik.exchange.AdExchangeServer;
import com.velvovik.internal.mediation.AdNetwork;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

import app.engine.input.ScreenManager;
import game.level.BaseScreen;

public class GameHost {
	/** A landscape phone screen of WIDTH x HEIGHT pixels; use with @Config(qualifiers = QUALIFIERS). */
	public static final String QUALIFIERS = "w800dp-h480dp-land-mdpi";
	/**
	 * At mdpi one dp is one pixel, so these match the qualifiers' 800 by 480 dp.
	 */
	public static final int WIDTH = 800, HEIGHT = 480;
	/**
	 * About 16,666,666 ns; the integer division drops the remainder.
	 */
	private static final long FRAME_NANOS = 1_000_000_000L / 60;

	public final ActivityController<AndroidLauncher> controller;
	public final AndroidLauncher launcher;
	private final AndroidGraphics graphics;
	// The device's GL: its version string, and zero, false or null for everything else.
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> {
				if ( method.getName().equals("glGetString") ) return args[0].equals(GL10.GL_EXTENSIONS) ? "" : "OpenGL ES 2.0";
				Class<?> type = method.getReturnType();
				// A new one-element array of a primitive type holds that type's default, so
				// element 0 is 0, 0.0 or false. Void and object returns get null.
				return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
			});
	/**
	 * nanoTime of the last drawn frame. It is 0 at first, so the first frame never waits.
	 */
	private long lastFrame;
	/**
	 * Count of ShadowLog entries that newLogs has already returned.
	 */
	private int logsSeen;
	/** The ad exchange the SDK's bidder calls: the stand-in on this machine (it fills no bid), one for every host. */
	private static AdExchangeServer exchange;

	/** Starts the activity, then creates and sizes the GL surface, which creates the game. */
	public GameHost() {
		// No run calls the exchange host that the code names: the exchange bidder (network 8) is pointed here.
		try {
			// Created only by the first host; later hosts reuse the static one.
			if ( exchange == null ) exchange = new AdExchangeServer(-1);
		} catch ( IOException e ) {
			throw new UncheckedIOException(e);
		}
		// Set before the activity is built, so the endpoint is in place while the game starts up.
		AdNetwork.Companion.getAdapters().get(8).getConfig().setParameter("endpoint", exchange.endpoint());
		// The device's media player: every audio file opens and plays for a second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		launcher = controller.get();
		graphics = (AndroidGraphics) launcher.getGraphics();
		// Called here in the order a GL thread would call them: created first, then sized to WIDTH
		// by HEIGHT.
		graphics.onSurfaceCreated(gl, null);
		graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
		// Runs the main-thread tasks posted while the game was being created.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws n frames at 60 per second; the main thread runs what falls due between them. */
	public void frames(int n) {
		for ( int i = 0; i < n; i++ ) {
			// Example: 10 ms after the last frame, wait is about 6,666,666 ns, which sleep takes
			// as 6 ms plus 666,666 ns.
			long wait = lastFrame + FRAME_NANOS - System.nanoTime();
			if ( wait > 0 ) {
				try {
					Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
				} catch ( InterruptedException e ) {
					Thread.currentThread().interrupt();
				}
			}
			lastFrame = System.nanoTime();
			graphics.onDrawFrame(gl);
			// Advances the paused main looper's clock by one frame, so delayed posts fall due at
			// game speed.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(FRAME_NANOS));
		}
	}

	/** Draws frames until the screen on top is a screenClass; false if maxFrames pass first. */
	public boolean framesUntil(Class<?> screenClass, int maxFrames) {
		// The check comes before each frame, so a screen already on top returns true with no frame
		// drawn.
		for ( int i = 0; i < maxFrames && !screenClass.isInstance(top()); i++ ) {
			frames(1);
		}
		return screenClass.isInstance(top());
	}

	/** A finger down at (x, y) in screen pixels for about a tenth of a second. */
	public void tap(int x, int y) {
		long downTime = SystemClock.uptimeMillis();
		// Down and up share downTime so the view reads them as one gesture; six frames at 60 per
		// second make the hold.
		touch(downTime, MotionEvent.ACTION_DOWN, x, y);
		frames(6);
		touch(downTime, MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	private void touch(long downTime, int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		graphics.getView().dispatchTouchEvent(event);
		// Returned to the pool once dispatched; the event must not be used after this.
		event.recycle();
	}

	/** The back key held for about a tenth of a second, through the activity's window (which may finish it). */
	public void back() {
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frames(6);
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// No further frame is drawn once the back key has finished the activity.
		if ( !launcher.isFinishing() ) frames(1);
	}

	/** The screen on top of the game's ScreenManager stack, or null before the game is created. */
	public BaseScreen top() {
		ScreenManager screens = launcher.game == null ? null : launcher.game.screens;
		if ( screens == null ) return null;
		try {
			// Reads the private field named screens; renaming it there makes this throw
			// IllegalStateException.
			Field stack = ScreenManager.class.getDeclaredField("screens");
			stack.setAccessible(true);
			Stack<?> s = (Stack<?>) stack.get(screens);
			return s.isEmpty() ? null : (BaseScreen) s.peek();
		} catch ( ReflectiveOperationException e ) {
			throw new IllegalStateException(e);
		}
	}

	/** What was logged (android.util.Log, so Gdx.app.log too) since the last call, one "L/tag: message" a line. */
	public List<String> newLogs() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		List<String> lines = new ArrayList<>();
		// logsSeen advances with each entry, so the next call returns only newer ones.
		for ( ; logsSeen < logs.size(); logsSeen++ ) {
			ShadowLog.LogItem item = logs.get(logsSeen);
			// The priority picks a letter: Log.w is 5, giving index 3 and W. Values outside 2..7
			// are clamped to V or A.
			lines.add("VDIWEA".charAt(Math.max(0, Math.min(5, item.type - 2))) + "/" + item.tag + ": " + item.msg
					+ (item.throwable == null ? "" : " " + item.throwable));
		}
		return lines;
	}
}
