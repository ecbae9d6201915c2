/*
 * Checks, under Robolectric, the rules beneath the game screens: RunnerScreen's per-level records
 * and their save files, TextLoader's sections per language, the contact handler's hit direction in
 * a Box2D world, and the price text built from billing information. Each test makes its own
 * RunnerScreen, so records pass between two instances only through the local save files, which the
 * save test reads back through a second instance. The texts tests replace Gdx.files with a proxy
 * that answers every file request with one temporary file.
 */
package com.raldavik.mkenin.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.engine.input.ContactHandler;
import app.engine.input.TextLoader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/** The rules the game's jobs rest on: records, save files, texts per language, price text. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

	/**
	 * Runs before every test and resets Gdx.files, so a proxy that an earlier test installed
	 * through textsOf does not carry over into the next test.
	 */
	@Before
	public void files() {
		Application app = RuntimeEnvironment.getApplication();
		Gdx.files = new DefaultAndroidFiles(app.getAssets(), app, false); // the app's assets and files folder
	}

	/**
	 * Level 3 is recorded three times. Score and stars keep the highest values, 120 and 3, and the
	 * totals count only that best record. The total score of 15 is 10 + 5 + 0, so the last
	 * argument is summed on every call rather than kept as a best. The time kept is 40, which is
	 * both the third call's time and the lowest of 50, 70 and 40.
	 */
	@Test
	public void recordKeepsBestScoreStarsAndTime() throws IOException {
		RunnerScreen runner = new RunnerScreen(null);
		runner.updateBallRecord(3, 120, (byte) 2, 50f, 10);
		runner.updateBallRecord(3, 80, (byte) 3, 70f, 5);
		runner.updateBallRecord(3, 100, (byte) 1, 40f, 0);
		assertEquals(120, runner.getBallScore(3));
		assertEquals(3, runner.getBallStar(3));
		assertEquals(120, runner.totalDistance);
		assertEquals(3, runner.totalBallStars);
		assertEquals(15, runner.totalScore);
		// The time is kept only in its save file: an int count, then a float per level.
		try ( DataInputStream in = new DataInputStream(Gdx.files.local("ballLevelsTime.stn").read()) ) {
			// Skips 4 + 3 * 4 = 16 bytes, the count and the floats of levels 0 to 2, so the next
			// read is level 3's float.
			in.skipBytes(4 + 3 * 4);
			assertEquals(40f, in.readFloat(), 0f);
		}
	}

	/**
	 * A fresh instance must rebuild its totals from the loaded records: 300 + 90 distance, 3 + 1
	 * stars and 20 + 7 score. Level 1 was never written, so it reads as not completed.
	 */
	@Test
	public void saveFilesReadBackWhatWasWritten() {
		RunnerScreen runner = new RunnerScreen(null);
		runner.updateBallRecord(0, 300, (byte) 3, 42.5f, 20);
		runner.updateBallRecord(5, 90, (byte) 1, 100f, 7);
		RunnerScreen next = new RunnerScreen(null);
		next.loadBallLevels();
		next.loadBallTimes();
		assertEquals(300, next.getBallScore(0));
		assertEquals(3, next.getBallStar(0));
		assertEquals(90, next.getBallScore(5));
		assertEquals(1, next.getBallStar(5));
		assertEquals(27, next.totalScore);
		assertEquals(390, next.totalDistance);
		assertEquals(4, next.totalBallStars);
		assertTrue(next.isBallCompleted(0) && next.isBallCompleted(5));
		assertFalse(next.isBallCompleted(1));
	}

	@Test
	public void textSectionsPerLanguage() {
		// Reads the real texts asset, where language 0 gives the Russian title and language 1 the
		// English one. One section's text may span several lines, and each line becomes one list
		// entry.
		assertEquals(Arrays.asList("Настройки"), new TextLoader(0).getLines("settingsStr"));
		assertEquals(Arrays.asList("Remove ads", "and get 5 lives"), new TextLoader(1).getLines("premiumText"));
	}

	/** The text loader of a language, reading the given texts file. */
	private TextLoader textsOf(String text, int lang) throws IOException {
		// Each call writes a new temporary file, so a loader never sees the texts of an earlier
		// call.
		File texts = File.createTempFile("texts", ".txt");
		Files.write(texts.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// Every Files method of the proxy returns a handle on that one file, whatever path is
		// asked for. A Files method whose return type is not FileHandle would fail with a
		// ClassCastException.
		Gdx.files = (com.badlogic.gdx.Files) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {com.badlogic.gdx.Files.class}, (proxy, method, args) -> new FileHandle(texts));
		return new TextLoader(lang);
	}

	/**
	 * Language 2 is asked for, and the fallback is language 1 even though language 0 comes first
	 * in section a.
	 */
	@Test
	public void aLanguageMissingFromOneSectionFallsBackWithinThatSection() throws IOException {
		// Section a lacks language 2, which section b has: a takes its own English text.
		TextLoader loader = textsOf("@a\n&0\nA0\n&1\nA1\n@b\n&1\nB1\n&2\nB2\n@end\n", 2);
		assertEquals(Arrays.asList("A1"), loader.getLines("a"));
		assertEquals(Arrays.asList("B2"), loader.getLines("b"));
	}

	@Test
	public void aTextsFileReadsToItsLastLineWhateverSurroundsIt() throws IOException {
		// The last line before the final newline, and a file that starts with blank space.
		assertEquals(Arrays.asList("A1", "A2"), textsOf("@a\n&1\nA1\nA2\n", 1).getLines("a"));
		// Blank space before the first @ marker must not shift the sections.
		assertEquals(Arrays.asList("A1"), textsOf(" \n@a\n&1\nA1\n@end\n", 1).getLines("a"));
		// A language whose first line is empty has no lines; the next section still reads.
		TextLoader loader = textsOf("@a\n&1\n\n@b\n&1\nB1\n@end\n", 1);
		// An empty first line yields an empty list, not a list holding one empty string.
		assertEquals(Collections.emptyList(), loader.getLines("a"));
		assertEquals(Arrays.asList("B1"), loader.getLines("b"));
	}

	/**
	 * Adds one box body with a single fixture of density 1, whose user data is the tag string. The
	 * shape is disposed right away, since Box2D copies it into the fixture.
	 */
	private static void box(World world, BodyDef.BodyType type, float x, float y, float halfWidth, float halfHeight, String tag) {
		BodyDef def = new BodyDef();
		def.type = type;
		def.position.set(x, y);
		Body body = world.createBody(def);
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(halfWidth, halfHeight);
		body.createFixture(shape, 1).setUserData(tag);
		shape.dispose();
	}

	/**
	 * The player is a 1 x 1 box centred at (0, 0.5), so its bottom rests on the ground's top at y
	 * 0. Its right edge at x 0.5 meets the spikes' left edge, which lies at 0.6 - 0.1 = 0.5. Ten
	 * steps of 1/60 s with gravity -10 keep both contacts going.
	 */
	@Test
	public void aHitKeepsTheDirectionOfWhatHitTheBallWhileOtherContactsGoOn() {
		// Loads the Box2D native library, which must happen before the World is made.
		Box2D.init();
		World world = new World(new Vector2(0, -10), false);
		ContactHandler contacts = new ContactHandler(null, new HashMap<>());
		world.setContactListener(contacts);
		box(world, BodyDef.BodyType.StaticBody, 0, -1, 5, 1, "grass"); // the ground the player stands on
		box(world, BodyDef.BodyType.StaticBody, 0.6f, 1, 0.1f, 1, "shipi"); // spikes at its right side
		box(world, BodyDef.BodyType.DynamicBody, 0, 0.5f, 0.5f, 0.5f, "player");
		for ( int i = 0; i < 10; i++ ) world.step(1 / 60f, 8, 3);
		assertTrue(contacts.isHit());
		// Sideways, as the spikes lie; the ground's contact, handled on every step, does not turn it.
		assertEquals(1f, Math.abs(contacts.getHitDirection().x), 0.01f);
		assertEquals(0f, contacts.getHitDirection().y, 0.01f);
		world.dispose();
	}

	/**
	 * The localized price uses no-break spaces as group and currency separators. Only the digits
	 * and the comma, 1234,50, are kept, followed by a plain space and the currency code, and the
	 * currency sign is dropped.
	 */
	@Test
	public void priceTextIsTheDigitsAndTheCurrency() {
		RunnerScreen runner = new RunnerScreen(null);
		assertNull(runner.getPriceText("com.ads.space.5000")); // no billing
		// The proxy answers any call by comparing its first argument with the one known
		// identifier. Any other identifier gets Information.UNAVAILABLE, which must come back from
		// getPriceText as null.
		runner.billing = (PurchaseManager) Proxy.newProxyInstance(PurchaseManager.class.getClassLoader(),
				new Class<?>[] {PurchaseManager.class}, (proxy, method, args) -> args[0].equals("com.ads.space.5000")
						? Information.newBuilder().localPricing("1\u00a0234,50\u00a0₽").priceCurrencyCode("RUB").build()
						: Information.UNAVAILABLE);
		assertEquals("1234,50 RUB", runner.getPriceText("com.ads.space.5000"));
		assertNull(runner.getPriceText("com.ads.space.unknown"));
	}
}
