/*
 * Plays the game under Robolectric through GameHost, stepping frames and tapping or pressing keys
 * as a player would, then checks the fields of the screens and of RunnerScreen. startAtLevelSelect
 * stores the preference and creates the host, startLevel builds on it to open a level, and
 * tapCentre turns a view rectangle into a screen tap. The physics checks move the ball's Box2D
 * body straight to a spot rather than steering it there.
 */
package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;

import app.engine.input.PartsCatalog;
import app.entity.FinishFlag;

import game.scene.StarProgress;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.utils.Array;
import com.raldavik.mkenin.runner.GameHost;
import com.raldavik.mkenin.runner.RunnerScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** The game's jobs past the menu, each through AndroidLauncher as it starts (GameHost), as a returning player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.QUALIFIERS)
public class PlayJobsTest {

	/**
	 * Null until a test creates it, either directly or through startAtLevelSelect; tap, frames and
	 * rollRight all need it.
	 */
	private GameHost host;

	/** Starts the game with Play leading to the level select (no first-run shortcut into level 0) and taps Play. */
	private LevelSelectScreen startAtLevelSelect() {
		// commit writes synchronously, so the flag is stored before the GameHost below starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("settingsSpace", Context.MODE_PRIVATE).edit()
				.putBoolean("firstRun", false).commit();
		host = new GameHost();
		assertTrue(host.framesUntil(MenuScreen.class, 600));
		host.frames(30); // the buttons grow in
		// Taps take screen pixels, not the game's 853-high view, as tapCentre's conversion shows.
		host.tap(400, 240); // Play
		assertTrue(host.framesUntil(LevelSelectScreen.class, 60));
		host.frames(30);
		return (LevelSelectScreen) host.top();
	}

	/** From the level select, taps the first level's cell and the level's start tap. */
	private LevelBuilder startFirstLevel() {
		return startLevel(0);
	}

	/** As startFirstLevel, for the level at index, the levels before it done. */
	private LevelBuilder startLevel(int index) {
		LevelSelectScreen levels = startAtLevelSelect();
		if ( index > 0 ) {
			// Gives each earlier level a record, since a level stays locked until the one before
			// it is done.
			for ( int i = 0; i < index; i++ ) levels.runner.updateBallRecord(i, 100, (byte) 1, 30f, 0);
			// The cells were built before these records existed, so they are rebuilt; otherwise
			// the tap would land on a locked cell.
			levels.buildLevelCells();
			host.frames(30); // the cells grow in
		}
		tapCentre(levels.levelCells[index].sprite.getBoundingRectangle());
		assertTrue(host.framesUntil(LevelBuilder.class, 60));
		host.frames(30);
		host.tap(400, 240); // a tap starts the level
		host.frames(5);
		return (LevelBuilder) host.top();
	}

	/** Taps the screen where the centre of a rectangle in the game's 853-high view lies. */
	private void tapCentre(Rectangle r) {
		float x = r.x + r.width / 2, y = r.y + r.height / 2;
		// x scales from the view's width to the screen's; y also flips, because the view's y grows
		// upward and the screen's grows downward: a centre at y 853 taps row 0, and one at 426.5
		// taps half the screen height.
		host.tap(Math.round(x * GameHost.WIDTH / RunnerScreen.viewWidth), Math.round(GameHost.HEIGHT - y * GameHost.HEIGHT / 853f));
	}

	@Test
	public void levelSelectOpensTheTappedLevel() {
		LevelSelectScreen levels = startAtLevelSelect();
		tapCentre(levels.levelCells[0].sprite.getBoundingRectangle());
		assertTrue(host.framesUntil(LevelBuilder.class, 60));
		assertEquals(0, ((LevelBuilder) host.top()).levelIndex);
	}

	@Test
	public void levelPlayedToItsFinishSavesRecordAndStars() throws ReflectiveOperationException {
		LevelBuilder level = startFirstLevel();
		// Rolling the whole level by taps takes too many frames: the ball's body is moved onto the
		// finish flag, and the screen's own finish check wins the level on the next frame.
		Field flags = LevelBuilder.class.getDeclaredField("finishList");
		// Lets the reflective read succeed whatever finishList's access modifier is.
		flags.setAccessible(true);
		FinishFlag flag = (FinishFlag) ((Array<?>) flags.get(level)).get(0);
		// The flag's coordinates are divided by 100 to match the body's units, and 0.3 puts the
		// ball a little above the flag's point: a flag at (1500, 200) gives the target (15, 2.3).
		float dx = flag.getX() / 100f - level.ballBody.getPosition().x, dy = flag.getY() / 100f + 0.3f - level.ballBody.getPosition().y;
		// Jointed bodies move by the same offset, so the joints keep their length and don't drag
		// the ball back.
		for ( JointEdge edge : level.ballBody.getJointList() ) move(edge.other, dx, dy); // the player on the ball
		move(level.ballBody, dx, dy);
		host.frames(2);
		RunnerScreen runner = level.runner;
		assertTrue(runner.isBallCompleted(0));
		assertTrue(runner.getBallStar(0) >= 1);
		// The next start reads the record back from the save files.
		RunnerScreen next = new GameHost().top().runner;
		assertEquals(runner.getBallScore(0), next.getBallScore(0));
		assertEquals(runner.getBallStar(0), next.getBallStar(0));
	}

	/**
	 * Shifts a body by an offset and keeps its angle; setTransform leaves its velocity as it was.
	 */
	private static void move(Body body, float dx, float dy) {
		body.setTransform(body.getPosition().x + dx, body.getPosition().y + dy, body.getAngle());
	}

	/** Moves the ball, and the player on it, to (x, y). */
	private static void place(LevelBuilder level, float x, float y) {
		float dx = x - level.ballBody.getPosition().x, dy = y - level.ballBody.getPosition().y;
		for ( JointEdge edge : level.ballBody.getJointList() ) move(edge.other, dx, dy);
		move(level.ballBody, dx, dy);
	}

	/** Holds the right key, through the activity's window, until done or maxFrames pass; then lets it go. */
	private void rollRight(int maxFrames, BooleanSupplier done) {
		host.launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// done is checked before each frame, so the key is held for at most maxFrames frames and
		// is released as soon as done holds.
		for ( int i = 0; i < maxFrames && !done.getAsBoolean(); i++ ) host.frames(1);
		host.launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		host.frames(1);
	}

	@Test
	public void coinsAndStarsCountOnce() {
		LevelBuilder level = startFirstLevel();
		// Stops once the ball passes x 15.5, or after 900 frames.
		rollRight(900, () -> level.ballBody.getPosition().x > 15.5f); // through the level's 3 coins and its star
		assertEquals(30, level.coinCount); // +10 a coin
		// Worked: 3 coins at 5 plus 5 for the star is 20, and 3 coins at 10 is 30; one coin
		// counted twice would make 40.
		assertEquals(20, level.score); // +5 a coin and +5 the star
	}

	@Test
	public void starGaugeShowsItsMarkerOnceFull() {
		StarProgress gauge = startFirstLevel().starProgress;
		gauge.setRates(0, 200); // small steps, the fill catching up after each
		for ( int i = 0; i < 200; i++ ) {
			gauge.step();
			gauge.animate(1);
		}
		int[] draws = {0};
		// This draw overload only counts its calls, so the gauge's pieces are counted without
		// rendering.
		gauge.draw(new SpriteBatch() {
			@Override public void draw(Texture texture, float[] vertices, int offset, int count) { draws[0]++; }
		});
		// Two caps plus the middle, the fill, the marker and the icon make 6.
		assertEquals(6, draws[0]); // the caps, the middle, the fill, the full gauge's marker and the icon
	}

	@Test
	public void springLaunchesThePlayerAboveWhereItFellFrom() {
		LevelBuilder level = startLevel(7);
		Body spring = level.bodiesById.get(3);
		float dropY = spring.getPosition().y + 1.9f; // 1.2 m above the spring, jump not held
		place(level, spring.getPosition().x, dropY);
		float peak = 0;
		for ( int i = 0; i < 120; i++ ) {
			host.frames(1);
			// Keeps the highest point over the 120 frames, whenever the bounce comes.
			peak = Math.max(peak, level.ballBody.getPosition().y);
		}
		// Falling on its own, the ball could not rise above where it was let go, so a peak more
		// than one unit higher shows the spring launched it.
		assertTrue(peak > dropY + 1);
	}

	@Test
	public void leverPushedOverSwitchesItsPlatform() {
		LevelBuilder level = startLevel(14);
		Body platform = level.bodiesById.get(3);
		assertFalse(platform.isActive());
		rollRight(600, platform::isActive); // into the lever
		assertTrue(platform.isActive());
	}

	@Test
	public void gearTurnsTheOtherWheel() {
		LevelBuilder level = startLevel(16);
		Body motor = level.bodiesById.get(6), geared = level.bodiesById.get(7);
		host.frames(120);
		// More than a radian of turn is required first, so the match below cannot pass with both
		// wheels still.
		assertTrue(Math.abs(motor.getAngle()) > 1);
		assertEquals(-motor.getAngle(), geared.getAngle(), 0.05f); // ratio 1
	}

	@Test
	public void backKeyGoesBackInTheGameAndClosesTheAppOnTheMenu() {
		LevelBuilder level = startFirstLevel();
		host.back();
		assertFalse(host.launcher.isFinishing());
		assertTrue(level.autoRun); // paused
		host.tap(340, 210); // the pause menu's menu button: the level select
		assertTrue(host.framesUntil(LevelSelectScreen.class, 60));
		host.back();
		assertTrue(host.framesUntil(MenuScreen.class, 60));
		assertFalse(host.launcher.isFinishing());
		host.tap(400, 240); // Play: the level select again, whose back key still works
		assertTrue(host.framesUntil(LevelSelectScreen.class, 60));
		host.back();
		assertTrue(host.framesUntil(MenuScreen.class, 60));
		host.back();
		assertTrue(host.launcher.isFinishing());
	}

	@Test
	public void fallCostsALife() {
		LevelBuilder level = startFirstLevel();
		assertEquals(5, level.runner.numLives);
		level.ballBody.setTransform(level.ballBody.getPosition().x, -50f, 0); // below the level
		host.frames(2);
		assertEquals(4, level.runner.numLives);
	}

	@Test
	public void livesComeBackOverTime() {
		LevelSelectScreen levels = startAtLevelSelect();
		// A life a second instead of a minute; the level select's clock starts itself.
		levels.runner.regenInterval = 1000;
		levels.runner.numLives = 3;
		// Stops at the first change, so asserting 4 shows that one life came back, not several.
		for ( int i = 0; i < 300 && levels.runner.numLives == 3; i++ ) host.frames(1);
		assertEquals(4, levels.runner.numLives);
	}

	@Test
	public void shopBuysAPartWithGoldAndSetsItActive() {
		RuntimeEnvironment.getApplication().getSharedPreferences("settingsSpace", Context.MODE_PRIVATE).edit()
				.putBoolean("firstShowMasks", false).commit();
		host = new GameHost();
		assertTrue(host.framesUntil(MenuScreen.class, 600));
		RunnerScreen runner = host.top().runner;
		int price = runner.partsCatalog.getPrice(PartsCatalog.BOOTS, 1);
		// Gold is set to the price plus 100, so one purchase leaves exactly 100.
		runner.totalScore = price + 100;
		host.frames(30);
		host.tap(400, 434); // the menu's shop button, bottom centre
		assertTrue(host.framesUntil(SpaceShopScreen.class, 30));
		host.frames(10);
		SpaceShopScreen shop = (SpaceShopScreen) host.top();
		tapCentre(shop.pageItems[1].buyButton.getBoundingRectangle()); // the second boots
		assertEquals(100, runner.totalScore);
		// Buying also makes boots index 1 the active ones.
		assertEquals(1, runner.partsCatalog.getActiveIndex(PartsCatalog.BOOTS));
		assertEquals(0, runner.partsCatalog.getPrice(PartsCatalog.BOOTS, 1));
		host.back(); // leaves the shop, not the app
		assertTrue(host.framesUntil(MenuScreen.class, 30));
		assertFalse(host.launcher.isFinishing());
	}

	@Test
	public void aLevelOpensOnceTheOneBeforeIsDone() {
		LevelSelectScreen levels = startAtLevelSelect();
		levels.runner.updateBallRecord(0, 100, (byte) 1, 30f, 0);
		levels.buildLevelCells();
		assertNull(levels.levelCells[1].lockSprite);
		assertNotNull(levels.levelCells[2].lockSprite);
		// Without ads, nothing is locked.
		levels.runner.adsDisabled = false;
		levels.buildLevelCells();
		assertNull(levels.levelCells[2].lockSprite);
	}
}
