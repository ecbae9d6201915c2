/*
 * Drives the whole launcher in GameHost, frame by frame and tap by tap, to check reward callbacks,
 * banner visibility and placement, the logged revenue of ad impressions, and the crash report for
 * a screen that throws. Results are read from the launcher's fields and from the log lines the
 * host collects. Some tests replace the launcher's ad manager or push a screen straight onto
 * ScreenManager's private stack. Every wait loop has a frame limit, so a missing event fails an
 * assertion instead of hanging.
 */
package com.raldavik.mkenin.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ads.AdInfo;
import ads.AdManagerCore;
import ads.AdShowListener;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.function.Consumer;

import app.engine.input.ScreenManager;
import game.level.BaseScreen;
import game.level.LevelBuilder;
import game.level.LevelSelectScreen;
import game.level.MenuScreen;

/** The launcher's ad, analytics and crash-report jobs, through AndroidLauncher as it starts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.QUALIFIERS)
public class LauncherAdsTest {

	/** On the first run Play opens the first level; its pause menu leads to the level select. */
	private static GameHost levelThenLevelSelect(Consumer<GameHost> inLevel) {
		GameHost host = new GameHost();
		assertTrue(host.framesUntil(MenuScreen.class, 600));
		host.frames(30);
		host.tap(400, 240);
		assertTrue(host.framesUntil(LevelBuilder.class, 120));
		host.tap(400, 240);
		host.frames(60);
		// The caller's work runs while the level is on screen, before the taps that leave it.
		inLevel.accept(host);
		host.tap(770, 30);
		host.frames(30);
		host.tap(340, 210);
		assertTrue(host.framesUntil(LevelSelectScreen.class, 120));
		return host;
	}

	/**
	 * The level hands in its own reward callback. Later, the lives panel's video must refill lives
	 * to 5 without calling that callback a second time.
	 */
	@Test
	public void levelSelectVideoRefillsLivesAfterTheLevelsOwnReward() {
		// An array, so that the anonymous callback can count into it.
		int[] levelRewards = {0};
		GameHost host = levelThenLevelSelect(level -> {
			// As a level's magnet does: its own callback, handed in with the video.
			waitForVideo(level);
			level.launcher.game.openRewardPanel();
			level.launcher.game.showRewardVideoWithCallback(new PlatformBridge.RewardCallback() {
				@Override
				public void onReward(String source, int amount) {
					levelRewards[0]++;
				}
			});
			// Waits at most 120 frames and stops as soon as the reward arrives.
			for ( int i = 0; i < 120 && levelRewards[0] == 0; i++ ) level.frames(1);
		});
		RunnerScreen runner = host.launcher.game;
		assertEquals(1, levelRewards[0]);
		// Lives are set below 5 so that the loop further down can see the refill.
		runner.numLives = 2;
		waitForVideo(host);
		host.tap(687, 30);        // the lives panel
		host.frames(10);
		host.tap(281, 360);       // its watch-a-video button
		for ( int i = 0; i < 120 && runner.numLives < 5; i++ ) host.frames(1);
		assertEquals("rewards the level's callback got", 1, levelRewards[0]);
		assertEquals(5, runner.numLives);
	}

	@Test
	public void bannerHidesInPlayAndShowsAtTheTopInTheMenu() {
		// Once the level select is reached the banner is hidden. The tap at (40, 40) must lead
		// back to the menu, where two frames later the banner shows at the top centre.
		GameHost host = levelThenLevelSelect(level -> {});
		View banner = host.launcher.bannerView;
		assertEquals(View.INVISIBLE, banner.getVisibility());
		host.tap(40, 40);
		assertTrue(host.framesUntil(MenuScreen.class, 60));
		host.frames(2);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL,
				((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
	}

	@Test
	public void bannerAndRewardedImpressionsLogTheirRevenue() {
		GameHost host = new GameHost();
		assertTrue(host.framesUntil(MenuScreen.class, 600));
		// The banner's test ads pay a precise $1 CPM: 1.0 / 1000 * 0.9.
		assertEquals((1.0 / 1000.0) * 0.9f, impressionValue(host.newLogs(), "Banner"), 1e-12);
		// The rewarded ad's revenue as the launcher is told it when the ad shows.
		AdManagerCore manager = host.launcher.adManager;
		double[] shown = {-1};
		// Wraps the launcher's manager and passes every call through to it. Only the show listener
		// is replaced, by a proxy that records the expected revenue on onShown and then forwards
		// each call.
		host.launcher.adManager = new AdManagerCore() {
			@Override public String getCasId() { return manager.getCasId(); }
			@Override public boolean isReady() { return manager.isReady(); }
			@Override public void show(Activity activity, AdShowListener callback) {
				manager.show(activity, (AdShowListener) Proxy.newProxyInstance(AdShowListener.class.getClassLoader(),
						new Class<?>[] {AdShowListener.class}, (proxy, method, args) -> {
							if ( method.getName().equals("onShown") ) {
								AdInfo info = (AdInfo) args[0];
								// A revenue precision of 2 is expected to log 0.0025. Any other
								// precision is expected to log the revenue divided by 1000 and
								// multiplied by 0.9, as for the banner.
								shown[0] = info.getRevenuePrecision() == 2 ? 0.0025f : (info.getRevenue() / 1000.0) * 0.9f;
							}
							// The launcher's own listener still receives every call, so its
							// logging runs as it would without the wrapper.
							return method.invoke(callback, args);
						}));
			}
		};
		waitForVideo(host);
		host.launcher.game.showRewardVideo();
		for ( int i = 0; i < 120 && shown[0] < 0; i++ ) host.frames(1);
		host.frames(10);
		assertEquals(shown[0], impressionValue(host.newLogs(), "Rewarded"), 1e-12);
	}

	/** The rewarded ad loads in the background after the start and after each show. */
	private static void waitForVideo(GameHost host) {
		// Polls for at most 300 frames and returns quietly if the ad never becomes ready; the
		// caller's later assertions then fail.
		for ( int i = 0; i < 300 && !host.launcher.adManager.isReady(); i++ ) host.frames(1);
	}

	/** The value of the one ad_impression of the format in the logs. */
	private static double impressionValue(List<String> logs, String format) {
		List<String> lines = new ArrayList<>();
		for ( String line : logs ) {
			// The format must sit between a leading and a trailing space, so one format name
			// cannot match a longer one.
			if ( line.startsWith("I/FirebaseAnalytics: ad_impression ") && line.contains(" ad_format=" + format + " ") ) lines.add(line);
		}
		assertEquals(format + " ad_impression lines", 1, lines.size());
		// Takes the text after value= up to the next whitespace.
		return Double.parseDouble(lines.get(0).replaceFirst(".* value=(\\S+).*", "$1"));
	}

	@Test
	public void aScreenThatThrowsIsReportedToCrashReports() throws ReflectiveOperationException {
		GameHost host = new GameHost();
		assertTrue(host.framesUntil(MenuScreen.class, 600));
		ScreenManager screens = host.launcher.game.screens;
		// Reflection reaches the private screens stack, and the throwing screen is pushed on top,
		// where the next frame is expected to update it.
		Field stack = ScreenManager.class.getDeclaredField("screens");
		stack.setAccessible(true);
		@SuppressWarnings("unchecked")
		Stack<BaseScreen> s = (Stack<BaseScreen>) stack.get(screens);
		s.push(new BaseScreen(screens) {
			@Override public void dispose() {}
			@Override public void create() {}
			@Override public void render() {}
			@Override public void update(float dt) { throw new IllegalStateException("screen broke"); }
		});
		// Empties the collected logs, so the next newLogs holds only what the single frame
		// produced.
		host.newLogs();
		host.frames(1);
		// The frame itself returned without throwing, so the exception has to be found in the
		// crash-report log line.
		assertTrue(host.newLogs().contains("E/FirebaseCrashlytics: recordException java.lang.IllegalStateException: screen broke"));
	}
}
