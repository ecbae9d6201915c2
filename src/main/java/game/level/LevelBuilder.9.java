package game.level;

import app.engine.input.ContactHandler;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.maps.MapLayers;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import ui.BitmapLabel;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.raldavik.mkenin.runner.RunnerScreen;
import app.entity.SlipperySurface;
import app.entity.Path;
import app.entity.MovingPlatform;
import app.entity.PathPlatform;
import app.entity.Rope;
import app.entity.SmokeEffect;
import app.entity.SpacemanPlayer;
import app.entity.Checkpoint;
import app.entity.BodyVectorPair;
import app.entity.RollingEnemy;
import app.entity.JumpSpring;
import app.entity.Spawn;
import java.util.HashMap;
import java.util.Map;

public class LevelBuilder extends BaseScreen {

	ShaderProgram mainShader;
	ShaderProgram displacementShader;

	private Array[] layers;
	private TiledMap levelLoader;
	
	BitmapLabel backLayer;
	BitmapLabel[] bridgeLayers;
	BitmapLabel[] midgroundLayers;
	BitmapLabel scoreLabel;
	
	Sprite[] sprites;
	Sprite[] decorSprites;
	Sprite[] extraSprites;
	Sprite bodySprite;
	Sprite buttonSprite;
	Sprite bottomSpriteC;
	Sprite helpArrow;
	Sprite attackButton;
	
	Sprite background;

	private World world;
	private SpacemanPlayer player;

	boolean finished2 = false;
	boolean restartPending = false;
	boolean jumpQueued = false;
	boolean paused = false;

	int coinCount = 0;
	int ballCount = 0;


	int dragId = -1;

	float elapsedTime = 0;

	Group group;
	Map jumpersById = new HashMap();

	ContactHandler effects;
	int activeIndex = -1;
	Body leftBody;
	Body rightBody;
	Body playerBody;
	Spawn extraLife = null;
	boolean dying = false;
	float leftMargin = 55;
	int ballLayer = -1;
	float boostTime = 0;
	float cooldown = 0;
	Vector2 lastPoint = new Vector2();
	float gravityBoost = 0;

	Map anchorBodies = new HashMap();
	Map bodiesById = new HashMap();
	Map connectorsById = new HashMap();
	Map jointsById = new HashMap();
	private Array checkpoints = new Array();
	private int checkpointIdx = 0;
	boolean falling = false;
	Anchor[] anchors;

	float idleCountdown = 4;

	boolean finished = false;

	float pulseScale = 1;

	float timeStep = 1 / 60f;

	
	int lastLayer = -1;

	long lastTrailTime = 0;

	
	public void reset() {
		runner.showInterstitial();

		markStarted(true);
		idleCountdown = 4;
		boostTime = 0;

	}

	void applyMovement() {
		// This only runs when there is some push or gravity boost to apply. All three values being
		// zero skips the speed cap too.
		if (lastPoint.y != 0 || gravityBoost != 0 || lastPoint.x != 0) {
			leftBody.applyLinearImpulse(lastPoint.x, lastPoint.y, leftBody.getPosition().x, leftBody.getPosition().y, true);
			leftBody.setAngularVelocity(leftBody.getAngularVelocity() + gravityBoost);
			// cap the vertical speed, raised for stronger jumps
			float maxSpeed = 10.82f;
			// Above a jump value of 5.5 the cap grows in proportion. For example, 11 gives 10.82 *
			// 2 = 21.64, while 5.5 or less keeps 10.82.
			if (lastPoint.y > 5.5f)
				maxSpeed = 10.82f * (lastPoint.y / 5.5f);
			if (leftBody.getLinearVelocity().y > maxSpeed)
				leftBody.setLinearVelocity(leftBody.getLinearVelocity().x, maxSpeed);
		}
	}

	void loadPolygons() {
		MapLayers layers = levelLoader.getLayers();
		for (int i = 0; i < layers.getCount(); i++) {
			for (MapObject obj : (Iterable<MapObject>) layers.get(i).getObjects()) {
				if (obj.getProperties().containsKey("type"))
					if (((String) obj.getProperties().get("type")).equals("polygon")) {
						// Only objects whose "type" property is the string "polygon" are used.
						// Objects without a "type" are skipped.
						createJoint(obj);

					}

			}
		}

	}

	void createPlayer() {

		// create player
		pulseScale = 1;

		FixtureDef playerFixture = new FixtureDef();
		playerFixture.friction = 20.1f;
		playerFixture.density = 0.07405556f;
		playerFixture.restitution = 0.2f;

		// The spawn point is the current checkpoint, or (100, 500) in map units when there are no
		// checkpoints.
		if(checkpoints.size>0){
			leftBody = createBall(((Checkpoint) checkpoints.get(checkpointIdx)).getX(),
				((Checkpoint) checkpoints.get(checkpointIdx)).getY() - leftMargin, leftMargin,
				playerFixture);
		} else {
			leftBody = createBall(100f, 500f,
				leftMargin, playerFixture);
		}

		if(checkpoints.size>0){
			// The torso sits leftMargin to the left and leftMargin * 4/3 lower in y than the body.
			// With 55 this is an offset of (-55, -73.33).
			rightBody = createPlayerBody(
				((Checkpoint) checkpoints.get(checkpointIdx)).getX() - leftMargin,
				((Checkpoint) checkpoints.get(checkpointIdx)).getY()
						- leftMargin / 3
						- leftMargin, leftMargin, leftMargin * 1.8f, playerFixture);
		} else {
			rightBody = createPlayerBody(
				100f - leftMargin,
				500f
						- leftMargin / 3
						- leftMargin, leftMargin, leftMargin * 1.8f, playerFixture);
		}
		rightBody.setFixedRotation(true);
		addRevoluteJoint(0, leftBody, rightBody, leftBody.getPosition());

		// The foot body is made only once and is kept across later calls.
		if (playerBody == null) {
			BodyDef playerConfig = new BodyDef();
			playerConfig.type = BodyType.DynamicBody;

			if(checkpoints.size>0){
				playerConfig.position.set(
					((Checkpoint) checkpoints.get(checkpointIdx)).getX()
							/ 100f,
					((Checkpoint) checkpoints.get(checkpointIdx)).getY()
							/ 100f - leftMargin
							/ 100);
			} else {
				playerConfig.position.set(1f, 5f);
			}

			playerBody = world.createBody(playerConfig);

			FixtureDef playerFixture2 = new FixtureDef();
			Shape shape2 = new CircleShape();
			// The radius is half of leftMargin in world units, 0.275 for 55.
			shape2.setRadius(leftMargin * 0.5f 
					* 1f / 100);
			playerFixture2.shape = shape2;
			// Category 64 is the one that non-colliding platforms keep in their mask, so the foot
			// sensor still registers contact with them.
			playerFixture2.filter.categoryBits = 64;
			playerFixture2.filter.maskBits = 1318;
			playerFixture2.isSensor = true;
			playerBody.createFixture(playerFixture2).setUserData("foot");
			shape2.dispose();
		}
		
		RunnerScreen.assets.queueModel("sounds/reactive.mp3", "reactive");
		player = new SpacemanPlayer(leftBody, playerBody, leftMargin
				* 1f, batch);

		leftBody.setUserData(player);

		// The lamp is created only when no lives remain.
		if (runner.numLives <= 0) {
			createStaticLamp(-1, leftBody.getPosition().x - 1.4f, leftBody.getPosition().y + 2.2f,
				ballLayer);
		}
			
	}

	void handleJumpContacts() {
		Array contacts = effects.getLandingBodies();
		if (contacts.size > 0) {
			boolean playerJumped = false;
			float power = 1;
			float direction = 1;
			for (int i = 0; i < contacts.size; i++) {
				Body body = (Body) contacts.get(i);
				// This is an exact class check, so subclasses of JumpSpring do not count as
				// springs.
				if (body.getUserData() != null && body.getUserData().getClass() == JumpSpring.class) {
					((JumpSpring) body.getUserData()).trigger();
					RunnerScreen.playSound("jumpspring");
					power = ((JumpSpring) body.getUserData()).getPower();
					direction = ((JumpSpring) body.getUserData()).inverted ? -0.5f : 1;
				} else {
					// the foot sensor counts as the player
					if (body == playerBody)
						body = leftBody;
					if (body == leftBody) {
						// The foot sensor and the main body both map to leftBody, so this guard
						// keeps a single jump per call even when both are in the list.
						if (!playerJumped) {
							body.setLinearVelocity(body.getLinearVelocity().x, 0);
							// The jump value scales with the last spring seen earlier in this
							// loop. For example, power 2 on an inverted spring gives 5.5 * 2 *
							// -0.5 = -5.5. A spring listed after the player's body does not affect
							// this jump.
							lastPoint.y = 5.5f * power * direction;
							playerJumped = true;
						}
					} else if (body.getUserData() != null && body.getUserData().getClass() == RollingEnemy.class) {
						body.applyLinearImpulse(0, 0.4f, leftBody.getPosition().x, leftBody.getPosition().y, true);
					} else if (body.getUserData() != null && body.getUserData().getClass() == SlipperySurface.class) {
						body.applyLinearImpulse(0, 0.2f, leftBody.getPosition().x, leftBody.getPosition().y, true);
					} else {
						body.applyLinearImpulse(0, 0.4f, leftBody.getPosition().x, leftBody.getPosition().y, true);
					}
				}
			}
			// The returned array is cleared after handling, so each gathered contact is processed
			// only once.
			contacts.clear();
		}
	}

	
	
	void addPlatform(MapObject obj, int i) {
		BodyDef boxBodyDef = new BodyDef();
		FixtureDef boxFixtureDef = new FixtureDef();

		boxBodyDef.type = BodyType.KinematicBody;

		// Width and height are halved but stay in map units, while x and y are divided by 100. For
		// example, x 300 and width 200 give a body centre at 3 + 1 = 4.
		float w = (float) obj.getProperties().get("width") / 2;
		float h = (float) obj.getProperties().get("height") / 2;
		float x = (float) obj.getProperties().get("x") / 100;
		float y = (float) obj.getProperties().get("y") / 100;

		boxBodyDef.position.set(x + w / 100, y + h / 100);

		Shape circleShape = new PolygonShape();
		((PolygonShape) circleShape).setAsBox(w / 100, h / 100);

		boxFixtureDef.shape = circleShape;
		boxFixtureDef.filter.categoryBits = 2;

		if (obj.getProperties().containsKey("collisions")
				&& !(boolean) obj.getProperties().get("collisions")) {
			// With "collisions" set to false, the mask is reduced to 64, the category of the foot
			// sensor made in createPlayer, so only that sensor still touches this platform.
			boxFixtureDef.filter.maskBits = 64;
		}
		boxFixtureDef.friction = 0.3f * (obj.getProperties().containsKey("frictionMul") ? (float) obj
				.getProperties().get("frictionMul") : 1f);
		boxFixtureDef.density = 0.1f;
		boxFixtureDef.restitution = 0.2f;

		Body boxBody = world.createBody(boxBodyDef);
		boxBody.createFixture(boxFixtureDef).setUserData("platform");
		boxBody.setFixedRotation(false);
		boxBody.setAwake(false);
		float angle = 0;

		// This is an exact class check, so subclasses of TiledMapTileMapObject give no rotation or
		// texture.
		if (obj.getClass() == TiledMapTileMapObject.class) {
			angle = ((TiledMapTileMapObject) obj).getRotation();
		}
		this.placeBodyRotated(boxBody, x, y, 
				w / 100, h / 100, angle);

		// setupPlatformPath, addDistanceJoint and setupMover look bodies up by this id, so they
		// must run after the body is registered. A repeated id replaces the earlier body.
		bodiesById.put((Integer) obj.getProperties().get("id"),
				boxBody);
		circleShape.dispose();

		TextureRegion texture = null;
		if (obj.getClass() == TiledMapTileMapObject.class) {
			texture = ((TiledMapTileMapObject) obj).getTextureRegion();
		}
		boolean roundCorners = obj.getProperties().containsKey("oneway") ? ((boolean) obj
				.getProperties().get("oneway")) : false;
		PathPlatform plat = new PathPlatform(boxBody, w, h, texture);
		plat.oneWay = roundCorners;
		float mx = obj.getProperties().containsKey("movex") ? (float) obj
				.getProperties().get("movex") / 100 : 0;
		float my = obj.getProperties().containsKey("movey") ? (float) obj
				.getProperties().get("movey") / 100 : 0;
		float time = 1;
		if (obj.getProperties().containsKey("time"))
			time = (float) obj.getProperties().get("time");
		if (obj.getProperties().containsKey("on"))
			plat.active = (boolean) obj.getProperties().get("on");
		// Movement is set only for a positive time and a non-zero offset.
		if (time > 0 && (mx != 0 || my != 0)) {
			plat.setMovement(mx, my, time);
		}
		layers[i].add(plat);
		boxBody.setUserData(plat);
	}

	void setupPlatformPath(MapObject obj) {
		if (obj.getProperties().containsKey("path")) {
			int path = (int) obj.getProperties().get("path");
			if (path >= 0) {
				Path path2 = (Path) jumpersById.get(path);
				if (path2 != null) {
					float speed = obj.getProperties().containsKey("pathspeed") ? (float) obj
							.getProperties().get("pathspeed") : 1;
					boolean startback = obj.getProperties().containsKey(
							"pathstartback") ? (boolean) obj
							.getProperties().get("pathstartback") : false;
					boolean reset = obj.getProperties().containsKey("pathoneway") ? (boolean) obj
							.getProperties().get("pathoneway") : false;
					int startIndex = obj.getProperties().containsKey("pathstart") ? (int) obj
							.getProperties().get("pathstart") : 0;
					// A zero or negative speed falls back to 1.
					if (speed <= 0)
						speed = 1;
					// The cast assumes the body under this id was built by addPlatform.
					PathPlatform plat = (PathPlatform) this
							.findObject((Body) bodiesById.get((Integer) obj
									.getProperties().get("id")));
					
					plat.setPath(path2, speed, startIndex, startback);
				}
			}
		}
	}

	void addDistanceJoint(MapObject obj) {
		Body source = (Body) bodiesById.get((Integer) obj.getProperties()
				.get("id"));

		if (obj.getProperties().containsKey("connectto")) {

			int id = (int) obj.getProperties().get("connectto");

			// Ids of zero or below never connect, whereas a path id of 0 is accepted.
			if (id > 0) {
				Body target = (Body) bodiesById.get(id);
				if (target != null) {
					DistanceJointDef config = new DistanceJointDef();

					config.collideConnected = false;
					config.initialize(source, target, source.getWorldCenter(), source.getWorldCenter());
					world.createJoint(config);
				}

			}

		}

	}

	void setupMover(MapObject obj) {
		if (obj.getProperties().containsKey("path")) {
			int path = (int) obj.getProperties().get("path");
			if (path >= 0) {
				Path path2 = (Path) jumpersById.get(path);
				if (path2 != null) {
					float speed = obj.getProperties().containsKey("pathspeed") ? (float) obj
							.getProperties().get("pathspeed") : 1;
					boolean startback = obj.getProperties().containsKey(
							"pathstartback") ? (boolean) obj
							.getProperties().get("pathstartback") : false;
					int startIndex = obj.getProperties().containsKey("pathstart") ? (int) obj
							.getProperties().get("pathstart") : 0;
					if (speed <= 0)
						speed = 1;

					MovingPlatform plat = (MovingPlatform) findObject((Body) bodiesById.get((Integer) obj.getProperties()
							.get("id")));
					
					plat.setPath(path2, speed, startIndex, startback);
				}
			}
		} else if (obj.getProperties().containsKey("connectto")) {
			Body source = (Body) bodiesById.get((Integer) obj.getProperties()
					.get("id"));

			int id = (int) obj.getProperties().get("connectto");
			if (id > 0) {
				// An anchor registered under the id takes precedence over a body with the same id.
				BodyVectorPair pair = (BodyVectorPair) this.anchorBodies
						.get(id);
				Body target = null;
				if (pair != null) {
					target = pair.getBody();
				}
				if (target == null) {
					target = (Body) bodiesById.get(id);
				}
				if (target != null) {
					RevoluteJointDef config = new RevoluteJointDef();

					config.initialize(source, target, source.getWorldCenter());

					config.collideConnected = false;
					if (obj.getProperties().containsKey("motor"))
						config.enableMotor = (boolean) obj.getProperties().get(
								"motor");
					if (obj.getProperties().containsKey("motorspeed"))
						config.motorSpeed = (float) obj
								.getProperties().get("motorspeed");
					if (obj.getProperties().containsKey("motorpower"))
						config.maxMotorTorque = (float) obj
								.getProperties().get("motorpower");
					if (config.enableMotor) {
						source.setAwake(true);
					}
					if (obj.getProperties().containsKey("enablelimit"))
						config.enableLimit = (boolean) obj
								.getProperties().get("enablelimit");
					// If enablelimit is set without uplimit or downlimit, both limits are 0 and
					// the joint cannot rotate.
					float up = obj.getProperties().containsKey("uplimit") ? (float) obj
							.getProperties().get("uplimit") : 0;
					float down = obj.getProperties().containsKey("downlimit") ? (float) obj
							.getProperties().get("downlimit") : 0;
					config.upperAngle = up;
					config.lowerAngle = down;
					config.collideConnected = false;
					Joint j = world.createJoint(config);
					this.jointsById.put((Integer) obj.getProperties()
							.get("id"), j);

				}
			}

		}

	}

	void spawnDust(Vector2 point) {
		long now = System.currentTimeMillis();
		// Dust is spawned at most once every 500 ms. Because lastTrailTime starts at 0, the first
		// call always spawns.
		if (now - lastTrailTime > 500) {
			float dir = point.scl(leftMargin / 1.2f).angle(
					new Vector2(0, 1));
			// With no player layer, smoke goes to the last layer.
			if (ballLayer < 0)
				layers[layers.length - 1]
						.add(new SmokeEffect(leftBody
								.getPosition().x * 100 - point.x,
								leftBody.getPosition().y * 100
										- point.y, 65, 30, dir));
			else {
				layers[ballLayer]
						.add(new SmokeEffect(leftBody
								.getPosition().x * 100 - point.x,
								leftBody.getPosition().y * 100
										- point.y, 65, 30, dir));
			}

			lastTrailTime = System.currentTimeMillis();
			if (player.isGrounded()) {
				if (!falling && !(boostTime > 0)) {
					player.end();
				}
				else {
					player.landBoosted();
				}
			}
		}

	}
	
	/**
	 * Finishing before 600 seconds scores the remaining time times the state, scaled by 0.8 for
	 * state 1, 1 for state 2 and 1.2 otherwise. For example, 100 seconds at state 2 gives 500 * 2
	 * = 1000. Finishing later gives a flat 10 times the state.
	 */
	int computeScore() {
		int score;
		
		int timeLimit = 600;
		byte difficulty = this.getState();
		if((int) elapsedTime < timeLimit) {
			
			float t = timeLimit - elapsedTime;
			
			if(difficulty == 1) {
				score = (int) (t * this.getState() * 0.8f);
			}
			else if(difficulty == 2) {
				score = (int) (t * this.getState());
			}
			else {		
				score = (int) (t * this.getState() * 1.2f);
			}
			
		}
		else {
			
			score = 10 * this.getState();
		}
		
		

		return score;
	}

	void addCircle(MapObject obj, int index) {
		BodyDef circleBodyDef = new BodyDef();
		FixtureDef circleFixtureDef = new FixtureDef();

		boolean connectTo = obj.getProperties().containsKey("connectto");
		// A body with connectto becomes dynamic and any other becomes kinematic.
		if (connectTo)
			circleBodyDef.type = BodyType.DynamicBody;
		else
			circleBodyDef.type = BodyType.KinematicBody;

		// Only the width is read, so the circle's radius comes from half the width. Density grows
		// with its square. For example, width 100 gives w 50 and density 0.25 times weightMul.
		float w = (float) obj.getProperties().get("width") / 2;
		float x = (float) obj.getProperties().get("x") / 100;
		float y = (float) obj.getProperties().get("y") / 100;

		circleBodyDef.position.set(x + w / 100, y + w / 100);

		Shape circleShape = new CircleShape();
		((CircleShape) circleShape).setRadius(w / 100);

		circleFixtureDef.shape = circleShape;
		circleFixtureDef.filter.categoryBits = 2;

		float weightMultiplier = 1;
		if (obj.getProperties().containsKey("weightMul"))
			weightMultiplier = (float) obj.getProperties().get("weightMul");
		circleFixtureDef.friction = 0.6f;
		circleFixtureDef.density = w * w
				/ 10000 * weightMultiplier;
		circleFixtureDef.restitution = 0.4f;

		Body circleBody = world.createBody(circleBodyDef);
		circleBody.createFixture(circleFixtureDef).setUserData("pila");
		circleBody.setFixedRotation(false);
		circleBody.setAwake(false);
		circleShape.dispose();

		TextureRegion texture = null;
		if (obj.getClass() == TiledMapTileMapObject.class) {
			texture = ((TiledMapTileMapObject) obj).getTextureRegion();
		}
		boolean on = obj.getProperties().containsKey("on") ? ((boolean) obj
				.getProperties().get("on")) : true;
		boolean rotate = obj.getProperties().containsKey("rotate") ? ((boolean) obj
				.getProperties().get("rotate")) : false;
		boolean roundCorners = obj.getProperties().containsKey("oneway") ? ((boolean) obj
				.getProperties().get("oneway")) : false;
		MovingPlatform plat = new MovingPlatform(circleBody, w, w, on, rotate, texture);
		plat.oneWay = roundCorners;

		if (obj.getProperties().containsKey("connectto"))
			plat.connected = true;

		float time = 1;
		if (obj.getProperties().containsKey("time"))
			time = (float) obj.getProperties().get("time");
		plat.setMovement(
				obj.getProperties().containsKey("movex") ? (float) obj.getProperties().get(
						"movex") / 100 : 0,
				obj.getProperties().containsKey("movey") ? (float) obj.getProperties().get(
						"movey") / 100 : 0, time);

		bodiesById.put((Integer) obj.getProperties().get("id"),
				circleBody);
		layers[index].add(plat);

		circleBody.setUserData(plat);

	}


	void createRope(MapObject obj, int index) {

		float cx = (float) obj.getProperties().get("x") / 100;
		float cy = (float) obj.getProperties().get("y") / 100;
		float w = (float) obj.getProperties().get("width") / 2;
		float height = (float) obj.getProperties().get("height");
		float h = height / 1.5f;
		// Each part is about 17 map units of two thirds of the height. For example, height 300
		// gives h 200, then parts (int)(11.76 + 0.5) = 12, then h about 16.67. The height must be
		// at least 12.75 for parts to be one or more.
		int parts = (int) (h / 17 + 0.5f);
		h /= parts;
		boolean selfCollision = false;
		if ((boolean) obj.getProperties().containsKey("collisions"))
			selfCollision = (boolean) obj.getProperties().get(
					"collisions");
		float weightMultiplier = 1;
		if (obj.getProperties().containsKey("weightMul"))
			weightMultiplier = (float) obj.getProperties().get("weightMul");
		float damping = 0.5f;
		if (obj.getProperties().containsKey("damping"))
			damping = (float) obj.getProperties().get("damping");
		
		// The cast requires every rope object to be a TiledMapTileMapObject.
		float angle = ((TiledMapTileMapObject) obj).getRotation();
		RunnerScreen.assets.queueTexture("ropePart.png", "rope");
		RunnerScreen.assets.queueTexture("ropeEnd.png", "ropeEnd");
		Body[] bodies = createRopeChain(cx, cy, height / 100, w / 100,
				h / 100, angle, parts, selfCollision,
				weightMultiplier, damping);

		Rope playerRope = new Rope(bodies, w, h);

		layers[index].add(playerRope);

		connectorsById.put((Integer) obj.getProperties().get("id"),
				playerRope);
	}

	public void pause2() {
		runner.pause();
	}

}
