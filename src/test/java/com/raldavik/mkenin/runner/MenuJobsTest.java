/*
 * Starts the launcher in GameHost and checks the logo's minimum time, that the menu follows once
 * loading ends, that settings survive a new start, that changing the language retitles the
 * settings panel, and that the no-ads purchase changes the flag only once billing reports the
 * product paid. Each test begins from a new host. Settings carry from one host to the next, so a
 * second start reads what the first one saved.
 */
package com.raldavik.mkenin.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import game.level.LogoScreen;
import game.level.MenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import ui.TextLabel;

/**
 * The start and the menu's jobs through AndroidLauncher as it starts (GameHost). Taps are in screen
 * pixels of the 800 x 480 screen, where the menu's 853-high view is scaled by 480 / 853.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.QUALIFIERS)
public class MenuJobsTest {

	private static GameHost startToMenu() {
		GameHost host = new GameHost();
		assertTrue(host.framesUntil(MenuScreen.class, 600));
		host.frames(30); // the buttons grow in
		return host;
	}

	@Test
	public void logoThenMenuOnceLoadingEnds() {
		GameHost host = new GameHost();
		assertTrue(host.top() instanceof LogoScreen);
		host.frames(60); // a second: the logo stays at least four
		assertTrue(host.top() instanceof LogoScreen);
		// Then waits at most 600 frames, ten seconds at the sixty frames per second the logo check
		// assumes, for loading to end.
		assertTrue(host.framesUntil(MenuScreen.class, 600));
		assertTrue(RunnerScreen.assets.isAllLoaded());
	}

	@Test
	public void settingsAreSavedAndReadBackOnTheNextStart() {
		GameHost host = startToMenu();
		assertEquals(1, host.launcher.game.getLanguage()); // the device's English
		host.tap(504, 240); // the gear, right of Play
		host.tap(348, 205); // sound off
		host.tap(452, 205); // music off
		host.tap(400, 303); // the flag: the next language
		host.tap(527, 92); // close, which saves
		// A second host is a second start, and its game must read the saved settings: sound and
		// music off, and language 1 moved on to 2.
		RunnerScreen next = new GameHost().launcher.game;
		assertFalse(RunnerScreen.soundEnabled);
		assertFalse(RunnerScreen.musicEnabled);
		assertEquals(2, next.getLanguage());
	}

	@Test
	public void theLanguageChangesTheTexts() throws ReflectiveOperationException {
		GameHost host = startToMenu();
		host.tap(504, 240); // the gear
		Field group = MenuScreen.class.getDeclaredField("settingsGroup");
		group.setAccessible(true);
		TextLabel title = null;
		// The title is the last TextLabel child of the private settingsGroup; if none is found,
		// the assertion fails on null.
		for ( Actor actor : ((Group) group.get(host.top())).getChildren() ) {
			if ( actor instanceof TextLabel ) title = (TextLabel) actor;
		}
		assertEquals("Settings", title.getText().toString());
		host.tap(323, 303); // the arrow left of the flag: the language before English, Russian
		assertEquals("Настройки", title.getText().toString());
	}

	@Test
	public void noAdsPurchaseIsAnsweredUnpaidUntilBillingSaysPaid() {
		GameHost host = startToMenu();
		RunnerScreen runner = host.launcher.game;
		host.frames(60); // the price arrives and No Ads shows
		host.tap(488, 434); // No Ads, right of the shop button
		host.tap(547, 386); // the dialog's buy button
		assertTrue(runner.adsDisabled); // true: ads still on
		((PurchaseManagerGoogleBilling) runner.billing).setPaid("com.ads.space.disable", true);
		host.tap(488, 434);
		host.tap(547, 386);
		assertFalse(runner.adsDisabled);
	}
}
