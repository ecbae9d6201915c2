package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.engine.input.PartsCatalog;
import app.entity.FinishFlag;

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

/** The game's jobs past the menu, each through AndroidLauncher as it starts (GameHost), as a returning player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.QUALIFIERS)
public class PlayJobsTest {

	private GameHost host;

	/** Starts the game with Play leading to the level select (no first-run shortcut into level 0) and taps Play. */
	private LevelSelectScreen startAtLevelSelect() {
		RuntimeEnvironment.getApplication().getSharedPreferences("settingsSpace", Context.MODE_PRIVATE).edit()
				.putBoolean("firstRun", false).commit();
		host = new GameHost();
		assertTrue(host.framesUntil(MenuScreen.class, 600));
		host.frames(30); // the buttons grow in
		host.tap(400, 240); // Play
		assertTrue(host.framesUntil(LevelSelectScreen.class, 60));
		host.frames(30);
		return (LevelSelectScreen) host.top();
	}

	/** From the level select, taps the first level's cell and the level's start tap. */
	private LevelBuilder startFirstLevel() {
		LevelSelectScreen levels = startAtLevelSelect();
		tapCentre(levels.levelCells[0].sprite.getBoundingRectangle());
		assertTrue(host.framesUntil(LevelBuilder.class, 60));
		host.frames(30);
		host.tap(400, 240); // a tap starts the level
		host.frames(5);
		return (LevelBuilder) host.top();
	}

	/** Taps the screen where the centre of a rectangle in the game's 853-high view lies. */
	private void tapCentre(Rectangle r) {
		float x = r.x + r.width / 2, y = r.y + r.height / 2;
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
		flags.setAccessible(true);
		FinishFlag flag = (FinishFlag) ((Array<?>) flags.get(level)).get(0);
		float dx = flag.getX() / 100f - level.leftBody.getPosition().x, dy = flag.getY() / 100f + 0.3f - level.leftBody.getPosition().y;
		for ( JointEdge edge : level.leftBody.getJointList() ) move(edge.other, dx, dy); // the player on the ball
		move(level.leftBody, dx, dy);
		host.frames(2);
		RunnerScreen runner = level.runner;
		assertTrue(runner.isBallCompleted(0));
		assertTrue(runner.getBallStar(0) >= 1);
		// The next start reads the record back from the save files.
		RunnerScreen next = new GameHost().top().runner;
		assertEquals(runner.getBallScore(0), next.getBallScore(0));
		assertEquals(runner.getBallStar(0), next.getBallStar(0));
	}

	private static void move(Body body, float dx, float dy) {
		body.setTransform(body.getPosition().x + dx, body.getPosition().y + dy, body.getAngle());
	}

	@Test
	public void fallCostsALife() {
		LevelBuilder level = startFirstLevel();
		assertEquals(5, level.runner.numLives);
		level.leftBody.setTransform(level.leftBody.getPosition().x, -50f, 0); // below the level
		host.frames(2);
		assertEquals(4, level.runner.numLives);
	}

	@Test
	public void livesComeBackOverTime() {
		LevelSelectScreen levels = startAtLevelSelect();
		// A life a second instead of a minute; the level select's clock starts itself.
		levels.runner.regenInterval = 1000;
		levels.runner.numLives = 3;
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
		int price = runner.atlasData.getPrice(PartsCatalog.BOOTS, 1);
		runner.totalScore = price + 100;
		host.frames(30);
		host.tap(400, 434); // the menu's shop button, bottom centre
		assertTrue(host.framesUntil(SpaceShopScreen.class, 30));
		host.frames(10);
		SpaceShopScreen shop = (SpaceShopScreen) host.top();
		tapCentre(shop.pageItems[1].buyButton.getBoundingRectangle()); // the second boots
		assertEquals(100, runner.totalScore);
		assertEquals(1, runner.atlasData.getActiveIndex(PartsCatalog.BOOTS));
		assertEquals(0, runner.atlasData.getPrice(PartsCatalog.BOOTS, 1));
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
