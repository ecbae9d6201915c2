package game.level;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.TextureMapObject;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.raldavik.mkenin.runner.RunnerScreen;
import app.entity.BaseEntity;
import app.entity.BodyVectorPair;
import app.entity.StarPickup;
import app.entity.SpacemanPlayer;
import app.entity.SpawnConfig;
import app.entity.SpikeTrap;
import app.engine.input.ContactHandler;
import app.engine.input.InputState;
import game.scene.EnergyMeter;
import ui.BitmapLabel;
import java.util.HashMap;
import java.util.Map;

public class LevelBuilder extends BaseScreen
{
	
	ContactHandler effects;
	Sprite backSprite;
	Sprite menuButton;
	Sprite exitSprite;
	Group group;
	Rectangle boundsRect;
	Rectangle adButton;
	BitmapLabel scoreLabel;
	Sprite[] sprites;
	private SpacemanPlayer player;
	Sprite moveLeftSprite;
	Sprite moveRightSprite;
	Sprite endSprite;
	Sprite attackButton;
	TextureRegion[] frameRegions;
	Sprite[] decorSprites;
	Body groundBody;
	private World world;
	Sprite bottomSpriteB;
	Sprite bottomSpriteC;
	Anchor[] anchors;
	private Array[] layers;
	Body leftBody;
	BitmapLabel infoLabel;
	BitmapLabel statusLabel;
	Rectangle fastButton;
	Vector2 lastPosition;
	Sprite buttonSprite;
	Sprite lampSprite;
	boolean finished2 = false;
	boolean restartPending = false;
	boolean jumpQueued = false;
	boolean finished3 = false;
	int stepCount = 0;
	boolean dragging = false;
	int levelIndex = 0;
	boolean finished = false;
	boolean clampRight = false;
	int displayedTime = 0;
	float elapsedTime = 0f;
	private Array collectedGems = new Array();
	// object id -> entity
	Map bodyIdToBody = new HashMap<>();
	EnergyMeter energyMeter = null;
	boolean dying = false;
	boolean idle = false;
	boolean attackIdle = false;
	float ballSize = 45f;
	float leftMargin = 55.0f;
	int deaths = 0;
	int score = 0;
	int frameIndex = 4;
	float cameraX = 0f;
	/**
	 * While > 0 the player cannot move.
	 */
	float boostTime = 0f;
	boolean canAdvance = false;
	boolean bonusClaimed = false;
	float cooldown = 0;
	Vector2 lastPoint = new Vector2();
	// object id -> anchor pair
	Map anchorBodies = new HashMap<>();
	// object id -> body
	Map bodiesById = new HashMap<>();
	// object id -> joint
	Map jointsById = new HashMap<>();
	Map actorsById = new HashMap<>();
	private int checkpointIdx = 0;
	boolean canMove = true;
	boolean falling = false;
	boolean paused = false;
	float attackCooldown = 0f;
	boolean canDrag = false;
	boolean inputLocked = false;
	boolean autoRun = true;
	float timeLeft;
	
	public void handleInput(int playerId, float delta)
	{
		// Input 3 is handled before every menu state. Once inputLocked is set, later presses of it
		// return here without effect.
		if( InputState.isJustPressed(playerId, 3) )
		{
			if( inputLocked )
				return;
			
			inputLocked = true;
			
			// During a boost the press still sets inputLocked but changes nothing else.
			if( boostTime > 0 )
				return;
			
			if( canMove == true )
			{
				canMove = false;
				runner.hideBanner();
			}
			else
			if( falling == true )
				game.popScreen();
			else
			{
				autoRun = !autoRun;
				if( autoRun )
				{
					RunnerScreen.assets.getModel("reactive").stop();
					runner.pauseMusic();
					runner.onReady();
				}
				else
				{
					runner.resumeMusic(clampRight);
					runner.hideBanner();
					if( player.isGrounded() )
						RunnerScreen.assets.getModel("reactive").loop(0.05f);
				}
			}
			RunnerScreen.playSoundWithVolume("changescreen", 0.5f);
			return;
		}
		
		// The states are checked in order: canMove, dying, falling, autoRun (pause), then play.
		// Each returns, so only one state's handler runs per frame.
		if( canMove )
		{
			if( InputState.isJustPressed(playerId, 4) )
			{
				runner.hideBanner();
				if( deaths > 0 && !dragging )
				{
					deaths = 0;
					// After a death, score and level reset only when advancing is allowed and
					// either no checkpoint is reached or the bonus is unclaimed.
					if( canAdvance == true && ( checkpointIdx == 0 || !bonusClaimed ) )
					{
						score = 0;
						resetLevel();
					}
				}
				
				dragging = false;
				
				// decorSprites is indexed by stage - 1, so stage must be at least 1 wherever it is
				// indexed.
				if( runner.numLives == 1 ) // reset the first decor sprite frame
					decorSprites[runner.numLives -1].setRegion(frameRegions[4]);
				
				runner.resumeMusic(clampRight);
				leftBody.setAngularVelocity(0); // stop spinning
				leftBody.setLinearVelocity(0, 0); // ensure no lingering velocity
				canMove = false;
				return;
			}
			return;
		}
		
		if( dying )
		{
			if( InputState.isJustPressed(playerId, 4) )
			{
				final Vector2 pos = InputState.getPosition(playerId);
				
				if( bottomSpriteB.getBoundingRectangle().contains(pos) )
				{
					runner.pauseMusic();
					autoRun = true;
					canDrag = false;
					dying = false;
					runner.showRewardVideo();
					if( falling )
						finished2 = true;
					return;
				}
				else
				if( bottomSpriteC.getBoundingRectangle().contains(pos) )
				{
					dying = false;
					if( falling )
						finished2 = true;
					return;
				}
			}
			return;
		}
		
		if( falling ) // fall menu
		{
			if( InputState.isJustPressed(playerId, 4) )
			{
				final Vector2 pos = InputState.getPosition(playerId);
				
				if( runner.numLives <= 0 && canDrag )
				{
					if( boundsRect.contains(pos) )
					{
						runner.pauseMusic();
						runner.showRewardVideo();
						return;
					}
					else
					if( adButton.contains(pos) )
					{
						runner.pauseMusic();
						canDrag = false;
						dying = false;
						runner.showRewardVideo();
						finished2 = true;
						return;
					}
				}
				
				if( !finished3 && coinCount > 0 && runner.numLives > 0 && fastButton.contains(pos) )
				{
					// canDrag is cleared before opening the reward panel. If it is still false
					// afterwards, the no-video toast is shown instead of restarting.
					canDrag = false;
					runner.openRewardPanel();
					
					if( canDrag )
					{
						runner.pauseMusic();
						canDrag = false;
						finished3 = true;
						runner.showRewardVideo();
						return;
						
					}
					else
					{
						runner.showToast(runner.getFirstText("noVideoStr"));
						return;
					}
				}
				
				if( runner.numLives > 0 && sprites[1].getBoundingRectangle().contains(pos) ) // retry
				{
					// The abandoned attempt's time is taken back out of the running total.
					timeLeft -= elapsedTime;
					
					runner.onReady();
					runner.pauseMusic();
					frameIndex = 4;
					score = 0;
					checkpointIdx = 0;
					deaths = 0;
					resetLevel();
					canMove = true;
					falling = false;
					decorSprites[runner.numLives -1].setRegion(frameRegions[frameIndex]);
					return;
				}
				else
				if( sprites[0].getBoundingRectangle().contains(pos) ) // exit
				{
					runner.onReady();
					game.popScreen();
					RunnerScreen.playSoundWithVolume("changescreen", 0.5f);
					return;
				}
				
				if( sprites[2].getBoundingRectangle().contains(pos) )
				{
					// The second test already implies the third. The last level has no next one:
					// with 3 levels, levelIndex may go 0 to 1 to 2 and then stops.
					if( runner.numLives > 0 && levelIndex + 1 < runner.getBallCount() && levelIndex < runner.getBallCount() )
					{
						levelIndex ++;
						restartPending = true;
						runner.openRewardPanel();
						finished2 = true;
						return;
					}
				}
			}
			return;
		}
		
		if( autoRun ) // pause menu
		{
			if( InputState.isJustPressed(playerId, 4) )
			{
				final Vector2 pos = InputState.getPosition(playerId);
				
				if( lampSprite.getBoundingRectangle().contains(pos) ) // resume
				{
					autoRun = false;
					if( player.isGrounded() )
						RunnerScreen.assets.getModel("reactive").loop(0.05f);
					runner.hideBanner();
					runner.resumeMusic(clampRight);
					return;
				}
				else
				if( menuButton.getBoundingRectangle().contains(pos) ) // quit to menu
				{
					game.popScreen();
					RunnerScreen.playSoundWithVolume("changescreen", 0.5f);
					runner.onReady();
					return;
				}
				
				if( backSprite.getBoundingRectangle().contains(pos) )
				{
					if( runner.numLives > 0 ) // restart level
					{
						timeLeft -= elapsedTime;
						runner.pauseMusic();
						frameIndex = 4;
						score = 0;
						checkpointIdx = 0;
						deaths = 0;
						resetLevel();
						canMove = true;
						falling = false;
						autoRun = false;
						decorSprites[runner.numLives -1].setRegion(frameRegions[frameIndex]);
						return;
					}
				}
			}
		}
		else
		if( boostTime > 0 )
			return;
		else
		{
			if( InputState.isJustPressed(playerId, 4) )
			{
				final Vector2 pos = InputState.getPosition(playerId);
				
				// pause
				if( buttonSprite.getBoundingRectangle().contains(pos) && boostTime == 0f )
				{
					autoRun = true;
					RunnerScreen.assets.getModel("reactive").stop();
					runner.pauseMusic();
					runner.onReady();
					return;
				}
			}
			
			handleGameplayInput(playerId, delta);
		}
		
		
	}
	
	/**
	 * Joins the object's body to the body named by its "connectto" property.
	 */
	void createRope(MapObject wardObj)
	{
		Integer wardObjectId   = (Integer) wardObj.getProperties().get("id");
		Body childBody = (Body) bodiesById.get(wardObjectId);
		// Parent body:
		if( wardObj.getProperties().containsKey("connectto") )
		{
			Integer parentKey = (Integer) wardObj.getProperties().get("connectto");
			// Only ids above 0 are joined; createMotor also accepts 0.
			if( parentKey > 0 )
			{
				Body parentBody = (Body) bodiesById.get(parentKey);
				// If the parent is not built yet, no joint is made, so parents must be created
				// first.
				if( parentBody != null )
				{
					WeldJointDef dj = new WeldJointDef();
					dj.collideConnected = false;
					dj.initialize(childBody, parentBody, childBody.getWorldCenter());
					world.createJoint(dj);
				}
			}
		}
	}
	
	/**
	 * Builds a spike trap body from a map object and registers it on the given layer.
	 */
	void createSpike(MapObject spik, int layerIndex)
	{
		float angle = 0f;
		
		BodyDef spikeBodyDef = new BodyDef();
		FixtureDef spikeShapeDef = new FixtureDef();
		
		// tile objects carry a rotation
		if( spik.getClass() == TiledMapTileMapObject.class )
		{
			TextureMapObject t = (TiledMapTileMapObject) spik;
			t.getTextureRegion();
			angle = t.getRotation();
		}
		
		// Get size	// convert and scale the positions
		float posX     = (Float) spik.getProperties().get("x") / 100f;
		float posY     = (Float) spik.getProperties().get("y") / 100f;
		float width    = (Float) spik.getProperties().get("width")  / 2f;
		float height   = (Float) spik.getProperties().get("height") / 2f;
		// optional user properties
		boolean metal = false;
		if( spik.getProperties().containsKey("metal") )
			metal = (Boolean) spik.getProperties().get("metal");
		
		float spikeScale = 0.9f;
		if( metal )
			spikeScale = 0.7f;
		
		float startDx = 0, endDx = 0;
		if( spik.getProperties().containsKey("startdx") )
			startDx = (float) spik.getProperties().get("startdx");
		if( spik.getProperties().containsKey("enddx") )
			endDx   = (float) spik.getProperties().get("enddx");
		
		// A spike with "connectto" is dynamic so a joint can move it; otherwise it is kinematic,
		// which Box2D never moves by forces or contacts.
		if( spik.getProperties().containsKey("connectto") )
			spikeBodyDef.type = BodyDef.BodyType.DynamicBody;
		else
			spikeBodyDef.type = BodyDef.BodyType.KinematicBody;
		
		// collision box based on spike positions
		float smallSize = width * 0.6f;
		float hardness      = width * 0.75f;
		
		float weightFactor = 1;
		if( spik.getProperties().containsKey("weightMul") )
			weightFactor = (Float) spik.getProperties().get("weightMul");
		
		float halfW = width / 100f;
		float halfH = ( spikeScale * height ) / 100f;
		
		PolygonShape spikeShape = new PolygonShape();
		// The box is narrower than the sprite: 1.0 - 0.3 - 0.375 leaves a half-width of 0.325 m
		// for width 100. Its half-height is 0.9 m, or 0.7 m for metal spikes, at height 100.
		spikeShape.setAsBox(halfW - ( smallSize / 2f ) / 100f - hardness / 2f / 100f, halfH);
		spikeShapeDef.shape = spikeShape;
		spikeShapeDef.filter.categoryBits = 32; // spike
		
		spikeShapeDef.friction = 0.1f;
		// Density grows with sprite area: 100 * 100 / 9000 = 1.11, then times weightMul.
		float boxDensity = ( width * height ) / 9000f * weightFactor;
		spikeShapeDef.density = boxDensity;
		spikeShapeDef.restitution = 0.1f;
		
		// spike body/fixture
		Body sBox = world.createBody(spikeBodyDef);
		sBox.createFixture(spikeShapeDef).setUserData("spike");
		sBox.setFixedRotation(false);
		sBox.setAwake(false);
		
		placeBodyRotated(sBox, posX, posY, halfW, halfH, angle);
		
		// shapes are no longer needed
		spikeShape.dispose();
		// create the spike entity
		SpikeTrap entity = new SpikeTrap(sBox, posX * 100f, posY * 100f, width, height, angle);
		
		// Optional timing/state properties
		
		float timeToLaunch = 0f;
		if( spik.getProperties().containsKey("delay") )
			timeToLaunch = (Float) spik.getProperties().get("delay");
		
		float autoTime = 0f;
		if( spik.getProperties().containsKey("autotime") )
			autoTime = (Float) spik.getProperties().get("autotime");
		
		boolean turnedOn = false;
		if( spik.getProperties().containsKey("on") )
			turnedOn = (Boolean) spik.getProperties().get("on");
		
		if( spik.getProperties().containsKey("metal") )
			metal = (Boolean) spik.getProperties().get("metal");
		// Apply configuration to the entity
		
		entity.setup(metal, turnedOn, autoTime, timeToLaunch);
		entity.visible = spik.isVisible();
		layers[layerIndex].add(entity);
		
		sBox.setUserData(entity);
		// Both maps are keyed by the same object id. Joint builders look bodies up here, so a
		// spike must be built before any rope or hinge that names it.
		bodiesById.put((Integer) spik.getProperties().get("id"), sBox);
		bodyIdToBody.put((Integer) spik.getProperties().get("id"), entity);
	}
	
	public void handleGameplayInput(int playerId, float delta)
	{
		// && binds tighter than ||, so key 0 counts anywhere, while a touch counts only inside the
		// jump button.
		if( InputState.isJustPressed(playerId, 0) ||
		InputState.isJustPressed(playerId, 4) &&
		endSprite.getBoundingRectangle().contains(InputState.getPosition(playerId)) )
		if( jumpQueued )
		{
			jumpQueued = false;
			if( effects.isTouchingGround() )
			{
				// Vertical speed is zeroed so each ground jump starts from rest, whatever the fall
				// speed was.
				leftBody.setLinearVelocity(leftBody.getLinearVelocity().x, 0);
				lastPoint.y = 0.7f;
				cooldown = 0;
				player.release();
			}
		}
		
		if( InputState.isHeld(playerId, 0) ||
		InputState.isHeld(playerId, 4) &&
		endSprite.getBoundingRectangle().contains(InputState.getPosition(playerId)) )
		if( jumpQueued )
		{
			jumpQueued = false;
			if( effects.isTouchingGround() == false && energyMeter.hasEnergy() )
			{
				if( leftBody.getLinearVelocity().y < 2f )
					lastPoint.y = 3.8f * delta;
				
				energyMeter.drain(delta);
				player.release();
			}
		}
		
		if( InputState.isJustReleased(playerId, 0) ||
		InputState.isJustReleased(playerId, 4) &&
		endSprite.getBoundingRectangle().contains(InputState.getPosition(playerId)) )
		cooldown = 100f;
		
		cameraX += delta;
		
		if( InputState.isJustPressed(playerId, 5) ||
		InputState.isJustPressed(playerId, 4) && attackButton.getBoundingRectangle().contains(InputState.getPosition(playerId)) )
		if( attackCooldown <= 0f )
		{
			player.shoot();
			attackIdle = false;
		}
		
		if( InputState.isJustPressed(playerId, 1) ||
		InputState.isJustPressed(playerId, 4) &&
		moveLeftSprite.getBoundingRectangle().contains(InputState.getPosition(playerId)) )
		{
			cameraX = 0.01f;
			idle = false;
		}
		
		if( InputState.isJustPressed(playerId, 2) ||
		InputState.isJustPressed(playerId, 4) &&
		moveRightSprite.getBoundingRectangle().contains(InputState.getPosition(playerId)) )
		{
			cameraX = 0.01f;
			idle = false;
		}
		
		if( InputState.isHeld(playerId, 1) ||
		InputState.isHeld(playerId, 4) &&
		moveLeftSprite.getBoundingRectangle().contains(InputState.getPosition(playerId)) )
		{
			player.setEffect(true);
			if( effects.isTouchingGround() )
			{
				if( leftBody.getAngularVelocity() < 8.2f )
					leftBody.setAngularVelocity(8.2f);
				final float xAxis = leftBody.getLinearVelocity().x;
				
				
			}
			if( effects.isTouchingGround() == false && leftBody.getLinearVelocity().x > -3.5f )
				lastPoint.x += ( -2f ) * delta;
		}
		
		if( InputState.isHeld(playerId, 2) ||
		InputState.isHeld(playerId, 4) &&
		moveRightSprite.getBoundingRectangle().contains(InputState.getPosition(playerId)) )
		{
			player.setEffect(false);
			if( effects.isTouchingGround() )
			{
				if( leftBody.getAngularVelocity() > -8.2f )
					leftBody.setAngularVelocity(-8.2f);
			}
			if( effects.isTouchingGround() == false && leftBody.getLinearVelocity().x < 3.5f )
				lastPoint.x += delta * 2f;
		}
	}
	
	void updateBodies()
	{
	
		// Fire pending contact triggers
		final Array pendingList = effects.getTriggerEvents();
		if( pendingList.size > 0 )
		{
			int i = 0;
			while( i < pendingList.size )
			{
				final ContactHandler.PendingTrigger cfg = (ContactHandler.PendingTrigger) pendingList.get(i);
				
				// skip triggers whose body is not the one registered under that id
				if( cfg.trigger.level >= 0 &&
				bodiesById.containsKey(cfg.trigger.level) &&
				cfg.body != bodiesById.get(cfg.trigger.level) )
				{
					i ++;
					continue;
				}
				// one-shot triggers fire only once
				if( cfg.trigger.flagB && cfg.trigger.flagA )
				{
					i ++;
					continue;
				}
				
				
				if( cfg.body != null )
					cfg.body.setAwake(true);
				activateEvent(cfg.trigger);
				releaseTrigger(cfg.trigger.nextIndex);
				// This is set after firing, so a one-shot config queued twice in the same list
				// fires only once.
				cfg.trigger.flagB = true;
				
				i ++;
			}
		}
		// Every queued trigger is cleared, skipped ones included; they are not retried next frame.
		effects.clearTriggers();
	}
	
	void createPin(MapObject motor)
	{
		Integer objectId = (Integer) motor.getProperties().get("id");
		
		// Position (pixels->meters)
		float posX = (Float) motor.getProperties().get("x") / 100f;
		float posY = (Float) motor.getProperties().get("y") / 100f;
		
		// Parents may be null (static ground or not yet built)
		Body parent1 = null, parent2 = null;
		
		// A negative or missing "body1" means no joint is built.
		if( motor.getProperties().containsKey("body1") )
		{
			Integer p1 = (Integer) motor.getProperties().get("body1");
			if( p1.intValue() < 0 )
				return;
			parent1 = (Body) bodiesById.get(p1);
		}
		if( parent1 == null )
			return; // no valid base body
		if( motor.getProperties().containsKey("body2") )
		{
			Integer p2 = (Integer) motor.getProperties().get("body2");
			parent2 = (Body) bodiesById.get(p2);
		}
		// Without a "body2", a static pivot body is created at the object's position to hold the
		// rope.
		if( parent2 == null )
		{
			BodyDef pivotDef = new BodyDef();
			FixtureDef pivotFx = new FixtureDef();
			
			pivotDef.type  = BodyDef.BodyType.StaticBody;
			pivotDef.position.set(posX, posY);
			parent2 = world.createBody(pivotDef);
			Shape pivot2 = new CircleShape();
			pivot2.setRadius(( ballSize / 2f ) / 100f);
			
			pivotFx.shape = pivot2;
			pivotFx.isSensor = true; // pure logical pivot
			
			parent2.setFixedRotation(true);
			parent2.setAwake(false);
			pivot2.dispose();
		}
		
		DistanceJointDef rope = new DistanceJointDef();
		rope.collideConnected = false;
		if( motor.getProperties().containsKey("length") )
			rope.length = (Float) motor.getProperties().get("length") / 100f;
		else
			rope.length = 0;// default separation
		// A 0.5 Hz spring with damping ratio 1 is soft and critically damped, so the rope
		// stretches and settles without bouncing.
		rope.frequencyHz = 0.5f;
		rope.dampingRatio = 1.0f;
		rope.bodyA = parent1;
		rope.bodyB = parent2;
		
		parent1.setAwake(true);
		parent2.setAwake(true);
		world.createJoint(rope);
	}
	
	void updateCounter()
	{
		// The cast truncates, so 12.9 s shows as 12. The label is rewritten only when the whole
		// second changes.
		int roundedTime = (int) elapsedTime;
		if( displayedTime != roundedTime )
		{
			displayedTime = roundedTime;
			timerLabel.setText(formatTime(roundedTime));
		}
	}
	
	void createMotor(MapObject motor)
	{
		Integer objectId = (Integer) motor.getProperties().get("id");
		Body parentA = (Body) bodiesById.get(objectId);
		// Resolve the body to hinge against: anchor pair, built body, then ground
		Body parentB = null;
		if( motor.getProperties().containsKey("connectto") )
		{
			Integer p2 = (Integer) motor.getProperties().get("connectto");
			if( p2.intValue() >= 0 )
			{
				// An anchor pair registered under the same id takes precedence over a built body
				// with that id.
				final BodyVectorPair anchorPair = (BodyVectorPair) anchorBodies.get(p2);
				if( anchorPair != null )
					parentB = anchorPair.getBody();
				// else a body we've already built
				if( parentB == null )
					parentB = (Body) bodiesById.get(p2);
				if( parentB == null )
					parentB = groundBody;
			}
		}
		
		if( parentB != null )
		{
			RevoluteJointDef rest = new RevoluteJointDef();
			
			// When falling back to the ground, the ground is passed as the first body.
			if( parentB == groundBody )
				rest.initialize(parentB, parentA, parentA.getWorldCenter());
			else
				rest.initialize(parentA, parentB, parentA.getWorldCenter());
			rest.collideConnected = false;
			if( motor.getProperties().containsKey("motor") )
				rest.enableMotor = (Boolean) motor.getProperties().get("motor");
			if( motor.getProperties().containsKey("motorspeed") )
				rest.motorSpeed = (Float) motor.getProperties().get("motorspeed");
			if( motor.getProperties().containsKey("motorpower") )
				rest.maxMotorTorque = (Float) motor.getProperties().get("motorpower");
			if( rest.enableMotor )
				parentA.setAwake(true);
			// Limits
			if( motor.getProperties().containsKey("enablelimit") )
				rest.enableLimit = (Boolean) motor.getProperties().get("enablelimit");
			// Box2D reads these as radians. With "enablelimit" set and no limits given, both stay
			// 0 and the hinge is locked.
			float lowerLimit = 0, upperLimit = 0;
			if( motor.getProperties().containsKey("uplimit") )
				upperLimit = (Float) motor.getProperties().get("uplimit");
			if( motor.getProperties().containsKey("downlimit") )
				lowerLimit = (Float) motor.getProperties().get("downlimit");
			
			rest.upperAngle = upperLimit;
			rest.lowerAngle = lowerLimit;
			
			rest.collideConnected = false;
			Joint rj = world.createJoint(rest);
			// The joint is stored by the motor object's id for later lookup.
			jointsById.put((Integer) motor.getProperties().get("id"), rj);
		}
	}
	
	/**
	 * Builds a kinematic lamp sensor body from a map object and registers it on the given layer.
	 */
	void createLamp(MapObject lampObj, int layerIndex)
	{
		BodyDef lampBodyDef = new BodyDef();
		FixtureDef lampFixtureDef = new FixtureDef();
		lampBodyDef.type = BodyDef.BodyType.KinematicBody;
		// Adding the 0.4 m radius moves the object's corner to the circle's centre: x = 300 px
		// gives 3.4 m.
		float posX = (Float) lampObj.getProperties().get("x") / 100f + 0.4f;
		float posY = (Float) lampObj.getProperties().get("y") / 100f + 0.4f;
		lampBodyDef.position.set(posX, posY);
		Shape lampShape = new CircleShape();
		lampShape.setRadius(0.4f);
		lampFixtureDef.shape = lampShape;
		Filter lampFilter = lampFixtureDef.filter;
		// Category 16 with mask 8: the lamp collides only with fixtures whose category includes
		// bit 8.
		lampFilter.categoryBits = 16;
		lampFilter.maskBits = 8;
		Body lampBody = world.createBody(lampBodyDef);
		lampBody.createFixture(lampFixtureDef).setUserData("lamp");
		lampShape.dispose();
		BaseEntity lamp = new StarPickup(lampBody, 40f, 40f);
		layers[layerIndex].add(lamp);
		lamp.layer = (Integer) lampObj.getProperties().get("id");
		lampBody.setUserData(lamp);
		// Lamps are kept in collectedGems as well as in their draw layer.
		collectedGems.add(lamp);
	}
	
}
