package game.level;

import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import com.raldavik.mkenin.runner.PlatformBridge;
import com.raldavik.mkenin.runner.RunnerScreen;

import app.engine.input.ContactHandler;

import app.entity.BaseEntity;
import app.entity.Checkpoint;
import app.entity.Coin;
import app.entity.DestroyEffect;
import app.entity.EnemyBehavior;
import app.entity.TriggerLink;
import app.entity.Explosion;
import app.entity.FadingLabel;
import app.entity.FinishFlag;
import app.entity.LaserSpark;
import app.entity.Magnet;
import app.entity.DecorSprite;
import app.entity.MovingSprite;
import app.entity.SmokeEffect;
import app.entity.SpacemanPlayer;
import app.entity.SparkleEffect;
import app.entity.Spawn;
import app.entity.StarPickup;
import app.entity.WaterRipple;

import ui.BitmapLabel;

import game.scene.EnergyMeter;
import game.scene.StarProgress;

import com.badlogic.gdx.audio.Sound;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.badlogic.gdx.maps.tiled.TiledMap;

/**
 * Level screen. Each call to update advances one frame of play, or one frame of the star reveal,
 * restart or life-loss blink state.
 */
public class LevelBuilder extends BaseScreen {

    // =========================================================================
    // Fields
    // =========================================================================

    // Core Box2D / game references
    private World world;
    private TiledMap levelLoader;
    private SpacemanPlayer player;
    private com.badlogic.gdx.physics.box2d.Box2DDebugRenderer contactListener;

    // Body references
    Body leftBody;
    Body rightBody;
    Body playerBody;

    // UI
    BitmapLabel scoreLabel;
    BitmapLabel timerLabel;
    BitmapLabel backLayer;

    // UI pools
    Image[] images;

    MovingSprite[] backgroundLayers;

    // Effects
    Group effectGroup;

    ShaderProgram mainShader;
    ShaderProgram displacementShader;

    // Sprites
    Sprite bgSprite;
    Sprite ballSprite;
    Sprite buttonSprite;
    Sprite bodySprite;
    Sprite endSprite;
    Sprite[] decorSprites;
    Sprite[] bgSprites;

    // Animation frames
    TextureRegion[] frameRegions;

    OrthographicCamera camera;

    // Managers
    ContactHandler effects;

    // Animation state
    float scaleFactor;
    float spinAngle = 0.0f;
    float spinSpeed = 1.0f;
    float elapsed;

    int bonusLevel = 0;
    int clickCount = 0;
    int coinCount = 0;
    int deaths = 0;
    int score = 0;
    int ballCount = 0;
    int ballLayer = -1;
    int activeBallId = -1;
    /**
     * Health frame index into frameRegions, where 4 is full and 0 is empty.
     */
    int frameIndex = 4;
    /**
     * Index into checkpoints of the last checkpoint reached.
     */
    private int checkpointIdx = 0;
    int activeIndex = -1;
    int balloonCount = 0;

    float cameraScale = 2.1f;
    float elapsedTime = 0.0f;
    float levelWidth = 0.0f;
    float ballSize = 45.0f;
    float leftMargin = 55.0f;
    float screenWidth = 1280.0f;
    float countdown = 0.0f;
    float idleCountdown = 4.0f;
    /**
     * Timer for the star reveal; at or below -1000000 the reveal is off.
     */
    float fadeAlpha = -1.0f;
    float fallDelay = 0.0f;
    float pulseScale = 1.0f;
    float pulseSpeed = -2.0f;
    float cooldown = 0.0f;
    float boostTime = 0.0f;
    Vector2 lastPoint = new Vector2();

    // Flags
    boolean hasSpawned = false;
    boolean falling = false;
    boolean canDrag = false;
    boolean canMove = true;
    boolean hasCheckpoint = true;
    boolean finished = false;
    boolean restartPending = false;
    boolean jumpQueued = false;
    boolean paused = false;
    boolean dragging = false;
    /**
     * Ground contact from the previous frame.
     */
    boolean ended = false;
    boolean finished2 = false;
    boolean finished3 = false;
    /**
     * Whether the ball was in water on the previous frame.
     */
    boolean hasConnections = false;
    boolean dying = false;
    boolean clampRight = false;
    boolean autoRun = true;

    // Collections
    private Array[] layers;
    private Array checkpoints = new Array();
    private Array finishList = new Array();
    private Array collectedCoins = new Array();
    private Array collectedGems = new Array();
    private Array collectedMagnets = new Array();
    private Array enemies = new Array();

    // Maps and entity lookups
    Map bindingsById = new HashMap();
    Map actorsById = new HashMap();

    // UI/progress objects
    StarProgress activeTrigger = null;
    EnergyMeter energyMeter = null;

    // Spawn tracking
    Spawn extraLife = null;

    // =========================================================================
    // Nested Classes
    // =========================================================================

    static class Anchor {
        Vector2 anchorA;
        Vector2 anchorB;
        float length;
    }

    // =========================================================================
    // Public API
    // =========================================================================

    @Override
    public void update(float delta) {


        // Update particle effects
        effectGroup.act(delta);

        // Spin animation for rotating decorations
        spinAngle += spinSpeed * delta * 1.5f;
        // The angle wraps to 0 and the overshoot is dropped. At spinSpeed 1 the angle grows by 1.5
        // per second.
        if (spinAngle >= 360.0f) spinAngle = 0.0f;

        // Update UI overlays
        activeTrigger.animate(delta);
        energyMeter.animate(delta);

        // Idle timeout
        if (!falling) {
            idleCountdown -= delta;
        }

        // Handle restart
        if (restartPending && !dying) {
            // A restart waits while dying is set. It refills health, zeroes score, deaths and the
            // checkpoint, and returns before any simulation this frame.
            restartPending = false;
            frameIndex = 4;
            score = 0;
            checkpointIdx = 0;
            deaths = 0;
            resetLevel();
            canMove = true;
            falling = false;
            RunnerScreen.assets.getModel("reactive").stop();
            // lives must be at least 1 here. The refilled health frame is shown on the last life
            // slot.
            decorSprites[runner.numLives - 1].setRegion(frameRegions[frameIndex]);
            return;
        }

		updatePhysics(delta);

        if (falling && boostTime == 0.0f && runner.numLives > 0) {
            fadeAlpha -= delta;
            // fadeAlpha doubles as the timer between star reveals. Values at or below -1000000
            // mark the reveal as done; the winner branch sets such a value so the reveal never
            // restarts.
            if (fadeAlpha <= 0.0f && fadeAlpha > -1000000.0f) {
                if (!finished) {
                    // Fill the earned stars one at a time
                    for (int i = 0; i < 3; i++) {
                        if (backgroundLayers[i].travelTime != 0.0f) {
                            backgroundLayers[i].update(delta);
                            if (backgroundLayers[i].travelTime == 0.0f) {
                                if (i == getState() - 1) {
                                    finished = true;
                                }
                                RunnerScreen.playSound("star");
                                fadeAlpha = 0.5f;
                            }
                            break;
                        }
                    }
                } else {
                    // All earned stars are shown
                    RunnerScreen.playSound("winner");
                    fadeAlpha = -100000000.0f;
                    finished = false;
                }
            }
        }

        // The simulation runs only when canMove, falling and autoRun are all false, dying is false
        // and no life-loss delay is pending. Setting any of them, as the Spawn branch does with
        // autoRun, stops physics from the next frame on.
        if (!canMove && !falling && !autoRun && !dying && !(fallDelay > 0.0f)) {
            if (boostTime > 0.0f) {
                // This is read before the decrement so the drop below 2 s is seen on exactly one
                // frame. On that frame an airborne player is stopped.
                boolean recentlyAttacked = boostTime >= 2.0f;
                boostTime -= delta;

                // When the countdown runs out, the state is saved and the level is reset. Returning
                // skips the rest of this frame.
                if (boostTime <= 0.0f) {
                    // Countdown expired — restart level
                    runner.saveSettings();
                    reset();
                    return;
                }

                if (recentlyAttacked && boostTime < 2.0f && !player.isGrounded()) {
                    player.stopMoving();
                }
            }

            elapsedTime += delta;
            handleJumpContacts();
            updateBodies();
            applyMovement();

            // Clamp delta for the physics step
            if (delta > 0.05f) delta = 0.05f;

            // --- Process pickup contacts (coins, stars, magnets, spawns, other entities) ---
            Array contacts = effects.getAmmoBodies();
            for (int i = 0; i < contacts.size; i++) {
                Body contactBody = (Body) contacts.get(i);
                Class entityClass = null;

                if (contactBody.getUserData() != null) {
                    entityClass = contactBody.getUserData().getClass();
                }

                // This is an exact class comparison, not instanceof. A subclass of Coin,
                // StarPickup, Magnet or Spawn falls through to the generic branch and is cast to
                // BaseEntity.
                if (entityClass != null && entityClass == Coin.class) {
                    // Coin pickup
                    Coin coin = (Coin) contactBody.getUserData();
                    int coinLayer = coin.layer;
                    collectedCoins.removeValue(coin, true);

                    int groupIdx = indexOfGroup(coin);
                    if (groupIdx >= 0) {
                        Array groupLayer = this.layers[groupIdx];
                        // Positions are multiplied by 100 to convert meters to pixels; for
                        // example, 3.2 m becomes 320 px.
                        groupLayer.add(new SparkleEffect(contactBody.getPosition().x * 100.0f, contactBody.getPosition().y * 100.0f, 50.0f, 50.0f, 0.0f));
                        FadingLabel coinLabel = new FadingLabel(RunnerScreen.arialFont, "+" + 10);
                        coinLabel.setScale(0.6f);
                        coinLabel.setPosition(contactBody.getPosition().x * 100.0f, contactBody.getPosition().y * 100.0f);
                        coinLabel.startFade(0.5f);
                        coinLabel.setDrift(60.0f);
                        coinLabel.setColor(Color.GOLDENROD);
                        groupLayer.add(coinLabel);
                    }

                    // A coin adds 10 to coinCount, matching the "+10" label, and 5 to score.
                    coinCount += 10;
                    score += 5;
                    RunnerScreen.playSound("moneta");
                    contactBody.setActive(false);

                } else if (entityClass != null && entityClass == StarPickup.class) {
                    // Star pickup
                    StarPickup star = (StarPickup) contactBody.getUserData();
                    int starLayer = star.layer;
                    collectedGems.removeValue(star, true);
                    activeTrigger.step();

                    int groupIdx = indexOfGroup(star);
                    if (groupIdx >= 0) {
                        this.layers[groupIdx].add(new SparkleEffect(contactBody.getPosition().x * 100.0f, contactBody.getPosition().y * 100.0f, 50.0f, 50.0f, 0.0f));
                    }
                    score += 5;
                    RunnerScreen.playSound("moneta");
                    contactBody.setActive(false);

                } else if (entityClass != null && entityClass == Magnet.class) {
                    // Magnet pickup — offer video reward to continue
                    Magnet magnet = (Magnet) contactBody.getUserData();
                    indexOfGroup(magnet);
                    magnet.getBody().setActive(false);

                    // With a video, the mode advances only inside the reward callback, which runs
                    // later and may never run. Without one it advances at once. Both paths first
                    // record the current mode as selectedLevel and cap mode at 5.
                    if (magnet.needsVideo()) {
                        runner.openRewardPanel();
                        if (canDrag) {
                            runner.showRewardVideoWithCallback(new PlatformBridge.RewardCallback() {
                                @Override
                                public void onReward(String id, int State) {
                                    runner.reportEvent("runnerball2", "take_magnet", "take_magnet");
                                    runner.reportEvent("runnerball2", "take_magnet_" + runner.mode, "take_magnet_" + runner.mode);
                                    runner.selectedLevel = runner.mode;
                                    if (runner.mode < 5) {
                                        RunnerScreen currentMode = runner;
                                        currentMode.mode++;
                                    }
                                    dragging = true;
                                    canMove = true;
                                    runner.saveSettings();
                                    // This is qualified because it runs inside the anonymous
                                    // callback.
                                    LevelBuilder.this.pause2();
                                }
                            });
                        } else {
                            runner.showToast(runner.getFirstText("noVideoStr"));
                        }
                    } else {
                        runner.selectedLevel = runner.mode;
                        if (runner.mode < 5) {
                            RunnerScreen currentMode = runner;
                            RunnerScreen nextMode = runner;
                            int bumpedMode = currentMode.mode + 1;
                            nextMode.mode = bumpedMode;
                        }
                    }

                } else if (entityClass != null && entityClass == Spawn.class) {
                    // Respawn point pickup
                    if (runner.numLives < 5 && runner.adsDisabled && canDrag) {
                        Spawn spawn = (Spawn) contactBody.getUserData();
                        int spawnLayer = spawn.layer;
                        collectedMagnets.removeValue(spawn, true);
                        int spawnIdx = indexOfGroup(spawn);
                        spawn.getBody().setActive(false);

                        if (spawn.needsVideo()) {
                            // This is kept for the continue dialog. autoRun = true halts the
                            // simulation branch until something clears it.
                            extraLife = spawn;
                            runner.showInterstitial();
                            autoRun = true;
                            canDrag = false;
                            dying = false;
                            runner.showRewardVideo();
                        } else {
                            addLives(1);
                        }
                    }

                } else if (contactBody.getUserData() != null) {
                    // Generic entity hit
                    BaseEntity entity = (BaseEntity) contactBody.getUserData();
                    int entityLayer = entity.layer;

                    if (entity.isDying()) {
                        // Collectible entity — collect it and play its clip
                        activeTrigger.tap();
                        entity.destroy();
                        balloonCount--;
                        score += 15;
                        Sound clip = entity.getBehavior();
                        if (clip != null) {
                            RunnerScreen.playClip(clip);
                        }
                    } else {
                        int groupIdx = indexOfGroup(entity);

                        if (groupIdx >= 0) {
                            Array groupLayer = this.layers[groupIdx];

                            // Unflagged entities are popped for 15 points and counted off
                            // balloonCount. Flagged solid ones produce a laser spark and flagged
                            // non-solid ones an explosion, and neither of these scores.
                            if (!entity.flagged) {
                                score += 15;
                                entity.paused = true;
                                RunnerScreen.playSound("balloon");
                                balloonCount--;
                                activeTrigger.tap();

                                // Spawn explosion
                                groupLayer.add(new DestroyEffect(contactBody.getPosition().x * 100.0f, contactBody.getPosition().y * 100.0f, 64.0f, 64.0f));

                                float explosionX = contactBody.getPosition().x;
                                float explosionY = contactBody.getPosition().y;
                                // This is the ball position minus the blast position, in meters.
                                // Only when the distance is under 1 m (100 px) is the direction
                                // normalized, scaled by 1.5 × entity.scale and stored in
                                // lastPoint; for example, scale 2 gives a length of 3.
                                Vector2 blastDir = this.leftBody.getPosition().sub(explosionX, explosionY);

                                if (blastDir.len() < 1.0f) {
                                    // Very close explosion — store a push away from it
                                    blastDir = blastDir.nor().scl(entity.scale * 1.5f);
                                    Vector2 pushVec = this.lastPoint;
                                    pushVec.x = blastDir.x;
                                    pushVec.y = blastDir.y;
                                }
                            } else if (entity.solid) {
                                float sprayOriginX;
                                float sprayAngle;

                                if (contactBody.getLinearVelocity().x < 0.0f) {
                                    sprayOriginX = 32.0f;
                                    sprayAngle = 180.0f;
                                } else {
                                    sprayOriginX = -32.0f;
                                    sprayAngle = 0.0f;
                                }

                                // Laser spark effect
                                groupLayer.add(new LaserSpark(contactBody.getPosition().x * 100.0f + sprayOriginX, contactBody.getPosition().y * 100.0f, 32.0f, 32.0f, sprayAngle, 0, 0.2f));
                                RunnerScreen.playSound("laserOver");
                            } else {
                                // Big explosion
                                groupLayer.add(new Explosion(contactBody.getPosition().x * 100.0f, contactBody.getPosition().y * 100.0f, 64.0f, 64.0f));
                                RunnerScreen.playSound("explose");
                            }
                        }
                    }

                    contactBody.setActive(false);

                    // Fire entity event
                    if (entityLayer >= 0 && this.actorsById.containsKey(entityLayer)) {
                        TriggerLink actor = (TriggerLink) this.actorsById.get(entityLayer);
                        activateEvent(actor.getEvent());
                    }
                }
            }
            // The list is cleared so the same hits are not processed again next frame.
            contacts.clear();

            // --- Process water contacts ---
            Array waterHits = effects.getWaterBodies();
            boolean inWater = false;
            // waterForce applies only to bodies listed after a WaterRipple in this same list;
            // bodies listed before it use 1.0. A force of 0 turns off all lift for the bodies it
            // applies to.
            float waterForce = 1.0f;

            for (int i = 0; i < waterHits.size; i++) {
                Body waterBody = (Body) waterHits.get(i);
                EnemyBehavior entity = findObject(waterBody);

                if (entity instanceof WaterRipple) {
                    waterForce = ((WaterRipple) entity).getScale();
                } else {
                    if (waterBody == this.leftBody) {
                        inWater = true;
                    }
                    if (waterForce != 0.0f) {
                        if (waterBody == this.leftBody) {
                            waterBody.applyForceToCenter(0.0f, 2.9f * waterForce, true);
                        } else {
                            // Lift and the speed cap both shrink as the body rises. At a height of
                            // 2 m the force is 2.28 / 4 × 12 = 6.84 and the upward speed cap is
                            // 1.28 / 4 × 0.5 = 0.16.
                            waterBody.applyForceToCenter(0.0f, (2.28f / (waterBody.getPosition().y * 2.0f)) * 12.0f, true);
                            float maxSpeed = (1.28f / (waterBody.getPosition().y * 2.0f)) * 0.5f;
                            if (waterBody.getLinearVelocity().y > maxSpeed) {
                                waterBody.setLinearVelocity(waterBody.getLinearVelocity().x, maxSpeed);
                            }

                            // The dead-zone test uses the value read before the clamps. A value
                            // under 0.001 in magnitude is zeroed, and anything else is held within
                            // ±0.01.
                            float horizVelocity = waterBody.getAngularVelocity();
                            if (waterBody.getAngularVelocity() > 0.01f) waterBody.setAngularVelocity(0.01f);
                            if (waterBody.getAngularVelocity() < -0.01f) waterBody.setAngularVelocity(-0.01f);
                            if (Math.abs(horizVelocity) < 0.001f) waterBody.setAngularVelocity(0.0f);
                        }
                    }
                }
            }

            // hasConnections holds last frame's in-water state, so the sound plays only on the
            // frame the ball enters water.
            if (inWater && !hasConnections) {
                RunnerScreen.playSound("water");
            }
            hasConnections = inWater;
            attachCollected();
            updateCounter();

            float playerX = this.leftBody.getPosition().x;
            float cameraX = font.position.x;
            updateCamera(delta);

            // Update every object on each layer
            Array[] bgLayersList = this.layers;
            int numBgLayers = bgLayersList.length;
            for (int i = 0; i < numBgLayers; i++) {
                Array layer = bgLayersList[i];
                Iterator iter = layer.iterator();
                while (iter.hasNext()) {
                    EnemyBehavior behavior = (EnemyBehavior) iter.next();
                    behavior.update(delta);
                }
            }

            // Remove finished effects (destroy, smoke)
            Array[] allLayers = this.layers;
            int numAllLayers = allLayers.length;
            for (int i = 0; i < numAllLayers; i++) {
                Array layer = allLayers[i];
                Iterator iter = layer.iterator();
                while (iter.hasNext()) {
                    EnemyBehavior behavior = (EnemyBehavior) iter.next();
                    if (behavior.getClass() == DestroyEffect.class) {
                        if (((DestroyEffect) behavior).isFinished()) {
                            layer.removeValue(behavior, true);
                            break;
                        }
                    } else if (behavior.getClass() == SmokeEffect.class) {
                        if (((SmokeEffect) behavior).isAnimating()) {
                            layer.removeValue(behavior, true);
                            break;
                        }
                    }
                }
            }

            // Joint actions, triggers and listeners run before the world step, so anything they
            // change on bodies is simulated in this step.
            processJointActions();
            updateTriggers();
            updateTimedEvents(delta);

            // Step Box2D world
            this.world.step(delta, 10, 10);

            // Update bound actors
            Collection actors = this.bindingsById.values();
            Iterator actorIter = actors.iterator();
            while (actorIter.hasNext()) {
                DecorSprite actor = (DecorSprite) actorIter.next();
                actor.update(delta);
            }

            // Update the player
            if (this.player != null) {
                this.player.tick(delta);
                // ballLayer is the map index of the "ball" layer, which every map must have.
                this.player.fireQueued(this.world, this.layers[this.ballLayer], this.runner);
            }

            // ended holds last frame's ground contact, so spawnDust runs once per
            // touchdown rather than on every grounded frame.
            if (!ended && effects.isTouchingGround()) {
                spawnDust(effects.getGroundNormal());
            }

            if (!ended && effects.isOnFoot() && player.isGrounded() && leftBody.getLinearVelocity().y <= 0.0f) {
                player.end();
            }

            ended = effects.isTouchingGround();

            // Hit: push the ball back and lose health
            if (effects.isHit() && boostTime == 0.0f) {
                leftBody.applyLinearImpulse(-effects.getHitPoint().x * 0.5f, -effects.getHitPoint().y * 0.5f,
                        leftBody.getPosition().x, leftBody.getPosition().y, true);

                // Health is stored in frameIndex, which is 4 when full. The first hit drops it by
                // two (4 to 2) and later hits drop it by one, so from full health the third hit
                // reaches 0 and costs a life.
                if (frameIndex == 4) {
                    frameIndex--;
                }
                frameIndex--;

                if (runner.numLives > 0

                        && frameIndex >= 0) {
                    this.decorSprites[runner.numLives - 1].setRegion(this.frameRegions[frameIndex]);
                }

                effects.clearHit();

                // A life is lost at 0. On desktop lives never stay at 0, so the game-over path is
                // never reached there. Setting fallDelay to 2 s sends the next frames to the
                // blinking branch below.
                if (frameIndex <= 0) {
                    // Health gone — lose a life
                    if (runner.numLives > 0) {
                        RunnerScreen rs1 = runner;
                        rs1.numLives--;
                    } else {
                        runner.numLives = 0;
                    }
                    if (Gdx.app.getType() == Application.ApplicationType.Desktop &&
                            runner.numLives ==0
                            ) {
                        runner.numLives = 1;
                    }

                    runner.saveSettings();
                    RunnerScreen.playSound("failround");
                    pulseScale = 1.0f;
                    pulseSpeed = -2.0f;
                    fallDelay = 2.0f;
                } else {
                    RunnerScreen.playSound("ups");
                }
            }

            // Clamp player X to level bounds
            if (leftBody.getPosition().x * 100.0f - leftMargin * 1.0f < 0.0f) {
                leftBody.setTransform((leftMargin * 1.0f) / 100.0f, leftBody.getPosition().y, leftBody.getAngle());
            } else if (leftBody.getPosition().x * 100.0f + leftMargin * 1.0f > levelWidth) {
                leftBody.setTransform((levelWidth - leftMargin * 1.0f) / 100.0f, leftBody.getPosition().y, leftBody.getAngle());
            } else if (clampRight && leftBody.getPosition().x * 100.0f + ballSize * 1.0f > RunnerScreen.viewWidth * 1.0f) {
                leftBody.setTransform((RunnerScreen.viewWidth * 1.0f - ballSize * 1.0f) / 100.0f, leftBody.getPosition().y, leftBody.getAngle());
            }

            // Fell off-screen — check lives
            if (leftBody.getPosition().y * 100.0f < screenWidth - ballSize * 2.0f) {
                // A fall during the win countdown ends the frame here without costing a life.
                if (boostTime > 0.0f) return;

                RunnerScreen.assets.getModel("reactive").stop();
                if (runner.numLives > 0) {
                    runner.numLives--;
                } else {
                    runner.numLives = 0;
                }
                if (Gdx.app.getType() == Application.ApplicationType.Desktop &&
                        runner.numLives == 0) {
                    runner.numLives = 1;
                }

                deaths++;
                runner.saveSettings();
                // After the decrement, lives indexes the slot just lost, so decorSprites needs more
                // than lives entries.
                this.decorSprites[runner.numLives].setRegion(this.frameRegions[0]);
                runner.saveSettings();

                // With lives left, the ball respawns now. With none left, the round ends with
                // markStarted(false) and the idle countdown restarts at 4 s.
                if (runner.numLives > 0) {
                    RunnerScreen.playSound("failround");
                    canMove = true;
                    runner.showInterstitial();
                    destroyWalls();
                } else {
                    RunnerScreen.playSound("fail");
                    runner.showInterstitial();
                    markStarted(false);
                    idleCountdown = 4.0f;
                }
            }

            // Checkpoint detection — walk list in reverse, find nearest unactivated
            float playerX1 = leftBody.getPosition().x * 100.0f;
            float playerY = leftBody.getPosition().y * 100.0f;
            Vector2 tmpVec = new Vector2();

            // This walks back from the last checkpoint and takes the first one within 256 px that
            // the ball has passed, that lies right of the current checkpoint and that is inactive.
            // As a result checkpointIdx only moves right.
            for (int i = this.checkpoints.size - 1; i >= 0; i--) {
                Checkpoint cp = (Checkpoint) this.checkpoints.get(i);
                tmpVec.x = cp.getX() - playerX1;
                tmpVec.y = cp.getY() - playerY;
                float dist = tmpVec.len();

                if (dist < 256.0f && playerX1 > cp.getX() && cp.getX() > ((Checkpoint) this.checkpoints.get(checkpointIdx)).getX() && !cp.isActivated()) {
                    checkpointIdx = i;
                    cp.activate();
                    RunnerScreen.playSound("checkpoint");
                    break;
                }
            }

            // Level end detection
            if (!falling && boostTime == 0.0f && hasCheckpoint) {
                for (int i = this.finishList.size - 1; i >= 0; i--) {
                    FinishFlag finish = (FinishFlag) this.finishList.get(i);
                    tmpVec.x = finish.getX() - playerX1;
                    tmpVec.y = finish.getY() - playerY;
                    float distF = tmpVec.len();
                    if (distF < 256.0f && (ballSize + playerX1) > finish.getX()) {
                        finish.trigger();
                        winLevel();
                        break;
                    }
                }
            }

            // Let objects react to touching the ball
            for (int layerIdx = 0; layerIdx < this.layers.length; layerIdx++) {
                Array layer2 = this.layers[layerIdx];
                Iterator iter = layer2.iterator();
                while (iter.hasNext()) {
                    EnemyBehavior behavior = (EnemyBehavior) iter.next();
                    if (behavior.onCollide(this.leftBody, this.world, this.layers[layerIdx])) {
                        behavior.beforeStep(this.world, this.layers[layerIdx]);
                    }
                }
            }

        } else if (!canMove && !falling && !autoRun && !dying) {
            // Life-loss delay running — blink pulse effect
            fallDelay = fallDelay - delta;
            pulseScale = pulseScale + pulseSpeed * delta;
            if (pulseScale < 0.1f) {
                pulseScale = 0.1f;
                pulseSpeed = 2.0f;
            } else if (pulseScale > 1.0f) {
                pulseScale = 1.0f;
                pulseSpeed = -2.0f;
            }

            if (fallDelay <= 0.0f) {
                // Delay over — lose life and reset
                frameIndex = 4;
                deaths++;
                RunnerScreen.assets.getModel("reactive").stop();

                runner.saveSettings();
                if (runner.numLives > 0) {
                    canMove = true;
                    effects.reset();
                    destroyWalls();
                    runner.showInterstitial();
                } else {
                    runner.showInterstitial();
                    RunnerScreen.playSound("fail");
                    runner.openRewardPanel();
                    markStarted(false);
                    idleCountdown = 4.0f;
                }
                fallDelay = 0.0f;
            }
        }
    }

}
