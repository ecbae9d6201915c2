package game.level;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.raldavik.mkenin.runner.RunnerScreen;
import com.badlogic.gdx.physics.box2d.joints.GearJointDef;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import app.entity.FoldingPlatform;
import app.entity.EnemyBehavior;
import app.entity.JumpSpring;
import app.entity.MovingSprite;
import app.entity.SpacemanPlayer;
import app.entity.SpawnConfig;
import app.entity.TriggerLink;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import ui.BitmapLabel;
import ui.TextLabel;
import java.util.HashMap;
import java.util.Map;

public class LevelBuilder extends BaseScreen {
	Sprite coinSprite;
	Sprite background;
	Sprite exitSprite;
	Image[] images;
	Sprite flagSprite;
	Group group;
	Group nextGroup;
	MovingSprite[] backgroundLayers;
	Sprite[] bannerGlows;
	BitmapLabel timerLabel;
	Sprite[] sprites;
	private SpacemanPlayer player;
	Sprite bgSprite;
	Sprite[] decorSprites;
	private World world;
	BitmapLabel layoutLabel;
	private Array[] layers;
	BitmapLabel background2;
	BitmapLabel dangerActor;
	Body leftBody;
	BitmapLabel scoreLabel;
	Body rightBody;
	BitmapLabel coinLabel;
	BitmapLabel bestLabel;
	Group effectGroup;
	TextLabel cameraActor;
	Vector2 gravity;
	Sprite panelSprite;
	int coinCount = 0;
	boolean finished3 = false;
	float elapsedTime = 0.0f;
	private Array enemies = new Array();
	private Array collectedCoins = new Array();
	Map dynamicObjects = new HashMap();
	Map bodyIdToBody = new HashMap();
	Map entityMap = new HashMap();
	private Array springs = new Array();
	byte phase = 0;
	int balloonCount = 0;
	int score = 0;
	float boostTime = 0.0f;
	float touchTime = 0.0f;
	Map bodiesById = new HashMap();
	Map jointsById = new HashMap();
	Map triggerById = new HashMap();
	Map actorsById = new HashMap();
	private Array checkPoints = new Array();
	private int checkPointCount = 0;
	private Array finishPoints = new Array();
	boolean enabled = true;
	private Array actionQueue = new Array();
	private Map actorsByKey = new HashMap();
	boolean falling = false;
	boolean finished = false;
	int levelIndex = 0;
	boolean canDrag = false;
	float timeLeft;

	void winLevel() {
		// The phase is taken before the score is added, and the record below uses both.
		phase = getState();
		score += computeScore();
		RunnerScreen.playSound("checkpoint");
		// The recorded score is at least 1, even when the computed score is 0 or negative.
		runner.updateBallRecord(levelIndex, Math.max(1, score), phase, elapsedTime, coinCount);
		scoreLabel.setText(String.valueOf(score));
		coinLabel.setText(String.valueOf(coinCount));
		cameraActor.showText("+" + String.valueOf(coinCount));
		bestLabel.setText(String.valueOf(runner.getBallScore(levelIndex)));
		runner.reportEvent("runnerball2", "level_win", "level_win_" + levelIndex);
		boostTime = 3.0f;
	}

	void createFoldingPlatform(MapObject object, int layer) {
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		// x, y, width, height and id must be present and hold a Float or an Integer, or unboxing
		// or the casts throw.
		float x = (Float) object.getProperties().get("x") / 100.0f;
		float y = (Float) object.getProperties().get("y") / 100.0f;
		float halfWidth = (Float) object.getProperties().get("width") / 2.0f;
		float halfHeight = (Float) object.getProperties().get("height") / 2.0f;
		float thickness = 0.2f * halfHeight;
		bodyDef.type = BodyDef.BodyType.StaticBody;
		PolygonShape shape = new PolygonShape();
		float boxHalfWidth = halfWidth / 100.0f;
		shape.setAsBox(boxHalfWidth, thickness / 100.0f);
		// Map coordinates are divided by 100 to get world units. For a 200 by 100 object: half
		// extents are 1.0 by 0.1, and the centre is at y + 1.0 - 0.2 = y + 0.8. The slab's top is
		// then one thickness below the object's top.
		bodyDef.position.set(boxHalfWidth + x, halfHeight * 2.0f / 100.0f + y - thickness * 2.0f / 100.0f);
		fixtureDef.shape = shape;
		fixtureDef.filter.categoryBits = 2;
		fixtureDef.friction = 0.8f;
		fixtureDef.restitution = 0.1f;
		Body body = world.createBody(bodyDef);
		body.createFixture(fixtureDef).setUserData("grass");
		body.setFixedRotation(false);
		body.setAwake(false);
		shape.dispose();
		FoldingPlatform platform = new FoldingPlatform(body, x, y, halfWidth, halfHeight, FoldingPlatform.TYPE_NONE);
		// The object must be a TiledMapTileMapObject, or this cast throws.
		if (((TiledMapTileMapObject) object).isFlipHorizontally()) {
			platform.flipped = true;
		}
		float delay = object.getProperties().containsKey("delay") ? ((Float) object.getProperties().get("delay")).floatValue() : 0.0f;
		float autoTime = object.getProperties().containsKey("autotime") ? ((Float) object.getProperties().get("autotime")).floatValue() : 0.0f;
		boolean on = object.getProperties().containsKey("on") ? ((Boolean) object.getProperties().get("on")).booleanValue() : false;
		boolean stone = object.getProperties().containsKey("stone") ? ((Boolean) object.getProperties().get("stone")).booleanValue() : false;
		platform.init(stone, on, autoTime, delay);
		platform.visible = object.isVisible();
		layers[layer].add(platform);
		body.setUserData(platform);
		bodiesById.put((Integer) object.getProperties().get("id"), body);
		entityMap.put((Integer) object.getProperties().get("id"), platform);
	}

	void markStarted(boolean instant) {
		// The elapsed time is subtracted from timeLeft only on the first call; later calls just
		// set falling again.
		if (!falling) {
			timeLeft -= elapsedTime;
		}
		falling = true;
		runner.onReady();
	}

	void createHingedPlatform(MapObject object, int layer) {
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		float x = (Float) object.getProperties().get("x") / 100.0f;
		float y = (Float) object.getProperties().get("y") / 100.0f;
		float halfWidth = (Float) object.getProperties().get("width") / 2.0f;
		float halfHeight = (Float) object.getProperties().get("height") / 2.0f;
		float thickness = 0.2f * halfHeight;
		BodyDef.BodyType bodyType = bodyDef.type = BodyDef.BodyType.StaticBody;
		PolygonShape shape = new PolygonShape();
		float boxHalfWidth = halfWidth / 100.0f;
		float boxHalfHeight = thickness / 100.0f;
		shape.setAsBox(boxHalfWidth, boxHalfHeight);
		float thicknessOffset = thickness * 2.0f / 100.0f;
		bodyDef.position.set(boxHalfWidth + x, halfHeight * 2.0f / 100.0f + y - thicknessOffset);
		fixtureDef.shape = shape;
		fixtureDef.filter.categoryBits = 2;
		fixtureDef.friction = 0.8f;
		fixtureDef.restitution = 0.1f;
		Body body = world.createBody(bodyDef);
		body.createFixture(fixtureDef).setUserData("grass");
		body.setFixedRotation(false);
		body.setAwake(false);
		shape.dispose();
		byte type = ((TiledMapTileMapObject) object).isFlipHorizontally() ? FoldingPlatform.TYPE_TRIGGERED : FoldingPlatform.TYPE_SIMPLE;
		FoldingPlatform platform = new FoldingPlatform(body, x, y, halfWidth, halfHeight, type);
		float delay = object.getProperties().containsKey("delay") ? ((Float) object.getProperties().get("delay")).floatValue() : 0.0f;
		float autoTime = object.getProperties().containsKey("autotime") ? ((Float) object.getProperties().get("autotime")).floatValue() : 0.0f;
		boolean on = object.getProperties().containsKey("on") ? ((Boolean) object.getProperties().get("on")).booleanValue() : false;
		boolean stone = object.getProperties().containsKey("stone") ? ((Boolean) object.getProperties().get("stone")).booleanValue() : false;
		platform.visible = object.isVisible();
		layers[layer].add(platform);
		body.setUserData(platform);
		bodiesById.put((Integer) object.getProperties().get("id"), body);
		entityMap.put((Integer) object.getProperties().get("id"), platform);

		// upright hinge part on the left or right side of the platform
		BodyDef hingeDef = new BodyDef();
		FixtureDef hingeFixtureDef = new FixtureDef();
		hingeDef.type = bodyType;
		PolygonShape hingeShape = new PolygonShape();
		// The upright's half height comes from the platform width, not its height. For halfWidth
		// 100 it has half height 0.7 and a centre at y + 0.9, so it spans y + 0.2 to y + 1.6.
		hingeShape.setAsBox(boxHalfHeight, 0.7f * halfWidth / 100.0f);
		// A horizontally flipped tile puts the upright at the right end, inset by twice the slab
		// thickness; otherwise it goes at the left end.
		if (type == FoldingPlatform.TYPE_TRIGGERED) {
			hingeDef.position.set(x + halfWidth * 2.0f / 100.0f - thicknessOffset, y + halfWidth * 0.9f / 100.0f);
		} else {
			hingeDef.position.set(x + thicknessOffset, y + halfWidth * 0.9f / 100.0f);
		}
		hingeFixtureDef.shape = hingeShape;
		hingeFixtureDef.filter.categoryBits = 2;
		// The upright has no friction, unlike the slab's 0.8.
		hingeFixtureDef.friction = 0.0f;
		hingeFixtureDef.restitution = 0.1f;
		(platform.body2 = world.createBody(hingeDef)).createFixture(hingeFixtureDef).setUserData("grass");
		platform.body2.setUserData(platform);
		hingeShape.dispose();
		// Unlike createFoldingPlatform, init runs only after body2 has been assigned.
		platform.init(stone, on, autoTime, delay);
	}

	void createPrismaticJoint(Body body, int id, Body anchorBody, Vector2 anchor, float axisX, float axisY, boolean motor, float speed) {
		PrismaticJointDef jointDef = new PrismaticJointDef();
		jointDef.initialize(body, anchorBody, anchor, new Vector2(axisX, axisY));
		// Travel is limited to between 0 and 0.15 world units along the axis.
		jointDef.enableLimit = true;
		jointDef.upperTranslation = 0.15f;
		jointDef.lowerTranslation = 0.0f;
		jointDef.collideConnected = false;
		jointDef.enableMotor = motor;
		// The map speed is negated and scaled down, so a speed of 5 gives a motor speed of -0.5.
		jointDef.motorSpeed = speed * -0.1f;
		jointDef.maxMotorForce = 0.5f;
		if (motor) {
			body.setAwake(true);
		}
		body.setFixedRotation(true);
		Joint joint = world.createJoint(jointDef);
		jointsById.put(id, joint);
	}

	void createGearJoint(MapObject object) {
		if (object.getProperties().containsKey("body1") && object.getProperties().containsKey("body2")) {
			Integer firstId = (Integer) object.getProperties().get("body1");
			int first = firstId;
			Integer secondId = (Integer) object.getProperties().get("body2");
			int second = secondId;
			// Both ids must be zero or more and name known bodies; otherwise no gear joint is made
			// and nothing is stored.
			if (first >= 0 && second >= 0) {
				Body body = (Body) bodiesById.get(firstId);
				Body body1 = (Body) bodiesById.get(secondId);
				if (body != null && body1 != null) {
					body.setAwake(true);
					body1.setAwake(true);
					GearJointDef jointDef = new GearJointDef();
					// Joints are looked up under the body ids, so each body's own joint must have
					// been stored in jointsById under that same id, as createPrismaticJoint does
					// with its id argument.
					jointDef.joint1 = (Joint) jointsById.get(firstId);
					jointDef.joint2 = (Joint) jointsById.get(secondId);
					jointDef.bodyA = body;
					jointDef.bodyB = body1;
					jointDef.collideConnected = true;
					if (object.getProperties().containsKey("ratio")) {
						jointDef.ratio = (Float) object.getProperties().get("ratio");
					}
					Joint joint = world.createJoint(jointDef);
					jointsById.put((Integer) object.getProperties().get("id"), joint);
				}
			}
		}
	}

	// Removes the object from the first layer that holds it and returns that layer's index, or -1.
	int indexOfGroup(EnemyBehavior object) {
		Array[] layers = this.layers;
		int index = 0;
		for (Array layer : layers) {
			// Objects are compared by identity, so an equal but distinct object is not removed.
			if (layer.removeValue(object, true)) {
				return index;
			}
			index++;
		}
		return -1;
	}

	void createRevoluteJoint(MapObject object) {
		float x = (Float) object.getProperties().get("x") / 100.0f;
		float y = (Float) object.getProperties().get("y") / 100.0f;
		Vector2 anchor = new Vector2(x, y);
		if (object.getProperties().containsKey("body1")) {
			Integer firstId = (Integer) object.getProperties().get("body1");
			// A negative or unknown body1 means no joint is made.
			if (firstId.intValue() >= 0) {
				Body body = (Body) bodiesById.get(firstId);
				if (body != null) {
					Body body1;
					if (object.getProperties().containsKey("body2")) {
						body1 = (Body) bodiesById.get((Integer) object.getProperties().get("body2"));
					} else {
						body1 = null;
					}
					// With no body2, or an unknown one, an anchor body is created at the object's
					// position and the anchor is then read from that body.
					if (body1 == null) {
						body1 = createStaticCircle(x, y);
						anchor = body1.getWorldCenter();
					} else {
						body1.setAwake(true);
					}
					RevoluteJointDef jointDef = new RevoluteJointDef();
					jointDef.initialize(body, body1, anchor);
					jointDef.collideConnected = false;
					body.setAwake(true);
					if (object.getProperties().containsKey("motor")) {
						jointDef.enableMotor = (Boolean) object.getProperties().get("motor");
					}
					if (object.getProperties().containsKey("motorspeed")) {
						jointDef.motorSpeed = (Float) object.getProperties().get("motorspeed");
					}
					if (object.getProperties().containsKey("motorpower")) {
						jointDef.maxMotorTorque = (Float) object.getProperties().get("motorpower");
					}
					if (object.getProperties().containsKey("enablelimit")) {
						jointDef.enableLimit = (Boolean) object.getProperties().get("enablelimit");
					}
					// Missing limits default to 0; they only take effect when enablelimit is set.
					float upLimit = object.getProperties().containsKey("uplimit") ? ((Float) object.getProperties().get("uplimit")).floatValue() : 0.0f;
					float downLimit = object.getProperties().containsKey("downlimit") ? ((Float) object.getProperties().get("downlimit")).floatValue() : 0.0f;
					jointDef.upperAngle = upLimit;
					jointDef.lowerAngle = downLimit;
					Joint joint = world.createJoint(jointDef);
					// The joint is stored under this map object's own id, not under a body id.
					jointsById.put((Integer) object.getProperties().get("id"), joint);
				}
			}
		}
	}

	void drawLevel(SpriteBatch sb) {
		panelSprite.draw(sb);
		int n = 1;
		// Two buttons are shown on the last level and three otherwise.
		int buttonCount = levelIndex + 1 >= runner.getBallCount() ? 2 : 3;
		// With no lives left, only the first button is drawn, and group and nextGroup are drawn
		// only when canDrag is set.
		if (runner.numLives <= 0) {
			dangerActor.draw(sb);
			if (canDrag) {
				group.draw(sb, 1.0f);
				if (levelIndex + 1 < runner.getBallCount()) {
					nextGroup.draw(sb, 1.0f);
				}
			}
		} else {
			background2.draw(sb);
			for (int i = 0; i < 3; i++) {
				bannerGlows[i].draw(sb);
				// The first phase slots get an overlay. For example, phase 2 draws overlays 0 and
				// 1 over the three banners.
				if (i < phase) {
					backgroundLayers[i].draw(sb);
				}
			}
			coinSprite.draw(sb);
			background.draw(sb);
			exitSprite.draw(sb);
			flagSprite.draw(sb);
			scoreLabel.draw(sb);
			coinLabel.draw(sb);
			if (!finished3 && coinCount > 0) {
				effectGroup.draw(sb, 1.0f);
			}
			n = buttonCount;
		}
		for (int i = 0; i < n; i++) {
			sprites[i].draw(sb);
		}
	}

	void createJumpSpring(MapObject object, int layer) {
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		if (object.getProperties().containsKey("static")) {
			if ((Boolean) object.getProperties().get("static")) {
				bodyDef.type = BodyDef.BodyType.StaticBody;
			} else {
				bodyDef.type = BodyDef.BodyType.DynamicBody;
			}
		} else {
			bodyDef.type = BodyDef.BodyType.StaticBody;
		}
		float x = (Float) object.getProperties().get("x") / 100.0f;
		float y = (Float) object.getProperties().get("y") / 100.0f;
		float halfWidth = (Float) object.getProperties().get("width") / 2.0f;
		float halfHeight = (Float) object.getProperties().get("height") / 2.0f;
		float boxHalfWidth = 0.8f * halfWidth;
		// The box height is taken from the width, so the object's height only affects the
		// vertically flipped position.
		float boxHalfHeight = halfWidth * 0.3f;
		float weightMul = object.getProperties().containsKey("weightMul") ? ((Float) object.getProperties().get("weightMul")).floatValue() : 1.0f;
		fixtureDef.friction = 0.3f;
		// Density uses pixel half extents and the map's weightMul. For width 100: boxHalfWidth 40
		// and boxHalfHeight 15, so density is 600 / 7000, about 0.086.
		fixtureDef.density = boxHalfWidth * boxHalfHeight / 7000.0f * weightMul;
		TiledMapTileMapObject tileObject = (TiledMapTileMapObject) object;
		// A vertically flipped spring sits against the top of the object area; otherwise it sits
		// on its bottom edge.
		if (tileObject.isFlipVertically()) {
			bodyDef.position.set(x + boxHalfWidth / 100.0f, y + halfHeight * 2.0f / 100.0f - boxHalfHeight / 100.0f);
		} else {
			bodyDef.position.set(x + boxHalfWidth / 100.0f, y + boxHalfHeight / 100.0f);
		}
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(boxHalfWidth / 100.0f, boxHalfHeight / 100.0f);
		fixtureDef.shape = shape;
		fixtureDef.isSensor = false;
		fixtureDef.filter.categoryBits = 32;
		Body body = world.createBody(bodyDef);
		body.createFixture(fixtureDef).setUserData("jump");
		body.setFixedRotation(true);
		shape.dispose();
		RunnerScreen.assets.queueTexture("jumpAnimation.png", "jump");
		RunnerScreen.assets.queueModel("sounds/jumpspring.mp3", "jumpspring");
		JumpSpring spring;
		if (tileObject.isFlipVertically()) {
			spring = new JumpSpring(body, halfWidth, boxHalfHeight * 3.5f, halfWidth * 0.6f, 30.0f, "jump", true);
		} else {
			spring = new JumpSpring(body, halfWidth, boxHalfHeight * 3.5f, halfWidth * 0.6f, 30.0f, "jump", false);
		}
		// Every spring is kept in springs and bodiesById, but only visible ones are added to a
		// layer for drawing.
		springs.add(spring);
		if (object.isVisible()) {
			layers[layer].add(spring);
		}
		if (object.getProperties().containsKey("powerMul")) {
			spring.setPowerMul((Float) object.getProperties().get("powerMul"));
		}
		body.setUserData(spring);
		bodiesById.put((Integer) object.getProperties().get("id"), body);
	}

	void drawHud(SpriteBatch sb) {
		// decorSprites must hold at least five sprites.
		for (int i = 0; i < 5; i++) {
			decorSprites[i].draw(sb);
		}
		if (runner.mode > 0) {
			// images must hold at least ballCount entries.
			for (int i = 0; i < runner.mode; i++) {
				images[i].draw(sb, 1.0f);
			}
		}
	}

	void createJumpMushroom(MapObject object, int layer) {
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		if (object.getProperties().containsKey("static")) {
			if ((Boolean) object.getProperties().get("static")) {
				bodyDef.type = BodyDef.BodyType.StaticBody;
			} else {
				bodyDef.type = BodyDef.BodyType.DynamicBody;
			}
		} else {
			bodyDef.type = BodyDef.BodyType.StaticBody;
		}
		float x = (Float) object.getProperties().get("x") / 100.0f;
		float y = (Float) object.getProperties().get("y") / 100.0f;
		float halfWidth = (Float) object.getProperties().get("width") / 2.0f;
		float halfHeight = (Float) object.getProperties().get("height") / 2.0f;
		// The mushroom's physics box covers only the lower 45% of the object's half height and
		// sits on its bottom edge.
		float capHalfHeight = halfHeight * 0.45f;
		float weightMul = object.getProperties().containsKey("weightMul") ? ((Float) object.getProperties().get("weightMul")).floatValue() : 1.0f;
		fixtureDef.friction = 0.3f;
		fixtureDef.density = halfWidth * capHalfHeight / 7000.0f * weightMul;
		float boxHalfWidth = halfWidth / 100.0f;
		float boxHalfHeight = capHalfHeight / 100.0f;
		bodyDef.position.set(x + boxHalfWidth, y + boxHalfHeight);
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(boxHalfWidth, boxHalfHeight);
		fixtureDef.shape = shape;
		fixtureDef.isSensor = false;
		fixtureDef.filter.categoryBits = 32;
		Body body = world.createBody(bodyDef);
		body.createFixture(fixtureDef).setUserData("jump");
		body.setFixedRotation(true);
		shape.dispose();
		RunnerScreen.assets.queueTexture("jumpMushroom.png", "jumpmushroom");
		RunnerScreen.assets.queueModel("sounds/jumpspring.mp3", "jumpspring");
		JumpSpring spring = new JumpSpring(body, halfWidth, halfHeight, capHalfHeight, 20.0f, "jumpmushroom", false);
		springs.add(spring);
		if (object.isVisible()) {
			layers[layer].add(spring);
		}
		if (object.getProperties().containsKey("powerMul")) {
			spring.setPowerMul((Float) object.getProperties().get("powerMul"));
		}
		body.setUserData(spring);
		bodiesById.put((Integer) object.getProperties().get("id"), body);
	}

	void drawOverlay(SpriteBatch sb) {
		updateCounter();
		timerLabel.draw(sb);
	}

	void createTriggerLink(MapObject object) {
		int connectTo;
		if (object.getProperties().containsKey("connectto")) {
			connectTo = (Integer) object.getProperties().get("connectto");
		} else {
			connectTo = -1;
		}
		int trigger = -1;
		if (object.getProperties().containsKey("trigger")) {
			trigger = (Integer) object.getProperties().get("trigger");
		}
		// Both ids must be positive, so 0 counts as unset here. When no SpawnConfig is stored for
		// the trigger, no link is created.
		if (connectTo > 0 && trigger > 0) {
			SpawnConfig config = (SpawnConfig) triggerById.get(trigger);
			if (config != null) {
				TriggerLink link = new TriggerLink(config);
				actorsById.put(connectTo, link);
			}
		}
	}

	void destroyWalls() {
		world.destroyBody(leftBody);
		world.destroyBody(rightBody);
		createPlayer();
	}
}
