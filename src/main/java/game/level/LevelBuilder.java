/*
 * Turns a tiled map into a playable level and runs it frame by frame. resetLevel disposes any
 * previous world and calls initLevel. initLevel loads the map layer by layer: loadLayer hands each
 * typed object to a builder, which creates a Box2D body and an entity in layers[i] and, for most
 * kinds, registers the body in bodiesById under the object's map id. Later passes
 * (loadConnectPoints, createTriggers, loadPolygons, loadObjects() and processTriggers) look those
 * ids up to add joints, triggers, timers and gears, so every builder must have run before any
 * joiner. Each play frame, update drains contactHandler's lists, applies pickups, hits, water and
 * triggers through activateTarget, steps the world and updates every entity. render draws map
 * layers, entities, the player and a UI chosen by the flags canMove, falling, autoRun, dying,
 * boostTime and fallDelay; handleInput and ReviveListener change those flags.
 */
package game.level;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RopeJoint;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.raldavik.mkenin.runner.RunnerScreen;
import app.engine.input.ContactHandler;
import app.engine.input.ScreenManager;
import app.entity.BeachBall;
import app.entity.LazerAlien;
import app.entity.MovingSprite;
import app.entity.SpacemanPlayer;
import app.entity.Spawn;
import app.entity.SpawnConfig;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.RopeJointDef;
import com.badlogic.gdx.maps.MapObject;
import game.scene.Background;
import game.scene.EnergyMeter;
import game.scene.StarProgress;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import ui.BitmapLabel;
import ui.TextLabel;
import com.badlogic.gdx.utils.viewport.Viewport;
import java.util.HashMap;
import java.util.Map;
import app.entity.BaseEntity;
import app.entity.BeeEnemy;
import app.entity.BodyVectorPair;
import app.entity.ButtonTrigger;
import app.entity.EnemyBehavior;
import app.entity.GlowSprite;
import app.entity.TileEntity;
import app.entity.WaterRipple;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.maps.MapObjects;
import java.util.Iterator;
import app.entity.FinishFlag;
import app.entity.Flame;
import app.entity.FlyingBomber;
import app.entity.RollingEnemy;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.maps.MapLayers;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.joints.GearJointDef;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import app.entity.FoldingPlatform;
import app.entity.JumpSpring;
import app.entity.TriggerLink;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.maps.objects.TextureMapObject;
import app.entity.Magnet;
import app.entity.Coin;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import app.entity.SlipperySurface;
import app.entity.Path;
import app.entity.CircleEnemy;
import app.entity.DecorSprite;
import app.entity.MovingPlatform;
import app.entity.PathPlatform;
import app.entity.AngleTrigger;
import app.entity.SpikeTrap;
import app.entity.RepeatTimer;
import app.entity.AnimatedEnemy;
import java.util.Collection;
import com.raldavik.mkenin.runner.PlatformBridge;
import app.entity.Checkpoint;
import app.entity.DestroyEffect;
import app.entity.Explosion;
import app.entity.FadingLabel;
import app.entity.LaserSpark;
import app.entity.SmokeEffect;
import app.entity.SparkleEffect;
import app.entity.StarPickup;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.Application;
import app.entity.Rope;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import app.engine.input.InputState;
import java.util.concurrent.TimeUnit;
import app.entity.AlienEnemy;

/**
 * Builds Box2D bodies and their entities from map objects. Collision categories used here: 2 for
 * static pieces, 8 for the player, 32 for movable objects.
 *
 * Builds the physics bodies, sprites and map layers of a level from its tiled map objects,
 * and loads and resets level state.
 *
 * Level screen. Each call to update advances one frame of play, or one frame of the star reveal,
 * restart or life-loss blink state.
 *
 * Builds a level's physics bodies, joints, checkpoints, enemies and timers from map objects, and
 * handles reward callbacks. Map pixels become world units by dividing by 100, so 100 px is 1 unit.
 */
@SuppressWarnings("ALL")
public class LevelBuilder extends BaseScreen {
    /**
     * Layout record for one results-panel star. createGameOverPanel uses anchorA as the star's
     * centre in UI pixels, anchorB as the width and height it grows to, and length as its rotation
     * in degrees. resetLevel regrows each star to its anchorB size.
     */
    static class Anchor {
        Vector2 anchorA;
        Vector2 anchorB;
        float length;
    }
    /**
     * Created anew by each initLevel and set as the world's contact listener. update drains its
     * hit, landing, water and trigger lists once per play frame, and resetLevel clears its state
     * before the old world is disposed.
     */
    ContactHandler contactHandler;
    Sprite coinBar;
    Sprite ballSprite;
    Sprite helpArrow;
    Sprite backSprite;
    Image[] magnetIcons;
    Sprite scoreIcon;
    Group group;
    Group nextGroup;
    Rectangle boundsRect;
    Rectangle fastButton;
    /**
     * Three star overlays for the results panel. Each starts at size zero and is set to grow to
     * its anchor size. update's reveal loop advances one star at a time, and drawLevel shows only
     * the first earnedStars of them.
     */
    MovingSprite[] starSprites;
    BitmapLabel scoreLabel;
    /**
     * Replaced by loadMap on each level load and disposed in resetLevel and dispose. render walks
     * its layers in the same order as layers[].
     */
    private TiledMap tiledMap;
    Sprite[] panelButtons;
    private OrthogonalTiledMapRenderer mapRenderer;
    private SpacemanPlayer player;
    Background backdrop;
    Sprite buttonSprite;
    Sprite reviveButton;
    Sprite skipButton;
    Sprite bodySprite;
    /**
     * Row 0 of the "health" texture, cut into 128 px cells. The code uses index 4 for a full
     * heart, 0 for an empty one, and heartFrame for the current, possibly damaged, heart.
     */
    TextureRegion[] heartRegions;
    /**
     * Five life slots drawn by drawHud. Slot numLives - 1 is the current life and shows
     * heartFrame; the hit, fall and restart code index it directly.
     */
    Sprite[] heartSprites;
    Sprite[] starSlots;
    /**
     * Static box made by createGround. raisePivot uses it as the fixed body of each lift's
     * prismatic joint, and createMotor falls back to it when a wheel's connectto names nothing
     * that was built.
     */
    Body groundBody;
    private World world;
    Sprite attackButton;
    private Box2DDebugRenderer debugRenderer;
    Sprite jumpButton;
    Sprite scoreBar;
    Viewport viewport;
    BitmapLabel[] reviveButtonLabels;
    Anchor[] anchors;
    BitmapLabel bestLabel;
    /**
     * One Array of EnemyBehavior entities per map layer, indexed exactly like tiledMap's layers.
     * loadLayer creates an entry even for tile layers, so render can interleave tile drawing with
     * entity drawing, and builders can add to the layer their object came from.
     */
    private Array[] layers;
    BitmapLabel coinLabel;
    /**
     * Foot-sensor body of the player. createPlayer builds it only while this is null, so
     * recreatePlayer keeps the old one. resetLevel nulls it, so a new level gets a fresh body in
     * the new world.
     */
    Body playerBody;
    BitmapLabel[] helpLabels;
    BitmapLabel winnerLabel;
    BitmapLabel levelNumberLabel;
    BitmapLabel loadingLabel;
    BitmapLabel pauseLabel;
    TextLabel coinGainLabel;
    Sprite menuButton;
    Sprite coinIcon;
    Sprite panelSprite;
    /**
     * While set, render draws loadingLabel. It is set when a reward video or a level change is
     * pending and cleared at the end of initLevel.
     */
    boolean showLoading = false;
    /**
     * Set once the next level has been chosen, after levelIndex has already been advanced. update
     * performs the reset on the first frame in which dying is false.
     */
    boolean restartPending = false;
    /**
     * Jump-release timer used by updatePhysics. It is set to 1 on the first frame without jump
     * input and counted down to 0 on the frames without jump input that follow.
     */
    float countdown = 0.0f;
    /**
     * Set true at the start of each updatePhysics. The first jump press or hold handled in that
     * frame clears it, so at most one jump action runs per frame across all input sources, and a
     * press frame skips the hold branch.
     */
    boolean jumpQueued = false;
    /**
     * After updatePhysics, true when no jump input consumed jumpQueued this frame. It is read
     * before being overwritten, so at that point it tells whether the previous frame also lacked
     * jump input.
     */
    boolean paused = false;
    // Set while the player rises from a spring's launch, which letting go of jump does not stop.
    boolean springLaunch = false;
    int ballCount = 0;
    /**
     * Set by the magnet reward callback. The next start tap then keeps deaths instead of resetting
     * them and possibly restarting the level; that tap clears the flag again.
     */
    boolean magnetRewarded = false;
    /**
     * Coins gathered this level, 10 per coin. winLevel records it and ReviveListener can double
     * it. resetLevel zeroes it only when a previous world existed.
     */
    int coinCount = 0;
    /**
     * Once the coin-doubling video has been taken, drawLevel hides effectGroup and handleInput
     * ignores fastButton for the rest of the results panel.
     */
    boolean coinVideoTaken = false;
    /**
     * Map index of the object layer named "buttonback", or -1 if there is none. With an index,
     * render draws ButtonTrigger bases when it reaches that layer instead of before all layers.
     */
    int buttonBackLayer = -1;
    /**
     * Map index of the layer named "ball". The player is drawn there, and shots and dust puffs are
     * added to it.
     */
    int ballLayer = -1;
    /**
     * When set, render draws the physics outlines through the metre-based camera and returns
     * without drawing the level or the UI.
     */
    boolean debugMode = false;
    boolean wasOnGround = false;
    /**
     * Value of the map property "enemyminus". loadMap subtracts it from balloonCount when it
     * passes the enemy rate to StarProgress.
     */
    int bonusLevel = 0;
    boolean wasInWater = false;
    /**
     * Passed to runner.resumeMusic. When set, update also keeps the ball inside the view width.
     * loadMap clears it for every level.
     */
    boolean clampRight = false;
    /**
     * Seconds of play, advanced only in update's play branch. It feeds the timer label,
     * computeScore, the level record and the timeLeft deductions.
     */
    float elapsedTime = 0.0f;
    /**
     * Also the first rate of EnergyMeter; loadMap passes a third of it as the second rate.
     */
    float energyDrainTime = 2.1f;
    /**
     * Coins still in the level. attachCollected hands each of them the ball body every frame, and
     * a coin leaves this list when it is picked up.
     */
    private Array collectedCoins = new Array();
    /**
     * StarPickup entities still in the level, handled like collectedCoins; picking one also steps
     * starProgress.
     */
    private Array collectedGems = new Array();
    Map dynamicObjects = new HashMap<>();
    /**
     * FoldingPlatform entities by map id, so that activateTarget can refresh one when a trigger or
     * timer names it.
     */
    Map foldingPlatformsById = new HashMap<>();
    /**
     * Flames by map id; activateTarget toggles the flame a trigger or timer names.
     */
    Map flamesById = new HashMap<>();
    /**
     * Path outlines from "path" objects, keyed by map id. setupPlatformPath and setupMover look
     * them up in the second pass.
     */
    Map pathsById = new HashMap<>();
    /**
     * Holds the Spawn (extra life) entities built by addExtraLive; a Spawn that is picked up is
     * removed from it.
     */
    private Array collectedMagnets = new Array();
    /**
     * Name of the most recent connect point. loadBody, createLever and raisePivot create a new
     * point named activeIndex + 1000 and then read it back through this field. From the starting
     * value -1 the first generated name is 999, then 1999, and so on.
     */
    int activeIndex = -1;
    private Array enemies = new Array();
    /**
     * Created by the first loadMap and reused across levels with new rates. update animates it,
     * and winLevel reads the star count from it.
     */
    StarProgress starProgress = null;
    EnergyMeter energyMeter = null;
    /**
     * Count of "star" objects in the map, used as StarProgress's second rate. resetLevel zeroes it
     * before the map is read again.
     */
    int loadedCount = 0;
    /**
     * Spawn whose reward video is playing. ReviveListener.onReward adds a life and clears it,
     * which keeps this reward apart from the revive and coin-doubling rewards.
     */
    Spawn extraLife = null;
    /**
     * While set, update runs neither the play branch nor the blink branch, render draws the
     * continue dialog, and handleInput reacts only to the revive and skip buttons.
     */
    boolean dying = false;
    boolean playing = false;
    /**
     * Pixel size shared by several checks. Connect points and static pivots get radius ballSize/2
     * (0.225 m), the right clamp keeps the ball 45 px inside the view, and the ball counts as
     * fallen below floorY - 90.
     */
    float ballSize = 45.0f;
    /**
     * Ball radius in pixels (createPlayer passes it to createBall, giving 0.55 m) and the margin
     * the ball keeps from the left and right level edges.
     */
    float leftMargin = 55.0f;
    /**
     * Lives lost since the last start tap. A start tap while this is above zero may restart the
     * whole level when canAdvance is set.
     */
    int deaths = 0;
    byte earnedStars = 0;
    /**
     * Enemies left in the level. It is incremented for each ejik, alien_fly, alien_lazer, alien,
     * pauk and bee object and decremented when one is destroyed.
     */
    int balloonCount = 0;
    /**
     * Level score. Coin and star pickups add 5, destroyed enemies 15, and winLevel adds
     * computeScore; restarts zero it.
     */
    int score = 0;
    /**
     * The last heart starts at frame 4, the same frame as a live heart.
     * Health frame index into heartRegions, where 4 is full and 0 is empty.
     * Starts at 4, the same frame that onReward restores on revive.
     */
    int heartFrame = 4;
    /**
     * While > 0 the player cannot move.
     */
    float boostTime = 0.0f;
    /**
     * Value of the map property "fullrestart". With it set, a start tap after a death resets the
     * whole level when the player is still at the first checkpoint or bonusClaimed is false.
     */
    boolean canAdvance = false;
    /**
     * Results-panel size in UI pixels. create sets it before createGameOverPanel, and createHud
     * and createSprites size their parts from it.
     */
    Vector2 panelSize = new Vector2();
    // Tracker map: from anchor index to body and anchor point.
    // object id -> anchor pair
    Map anchorBodies = new HashMap<>();
    // Tracker map: from level object id to rope.
    Map connectorsById = new HashMap<>();
    // Tracker map: from level object id to connector.
    Map bindingsById = new HashMap<>();
    /**
     * RepeatTimer objects by map id. updateTimedEvents ticks them, and activateTarget toggles the
     * one whose id it is given.
     */
    Map timersById = new HashMap<>();
    /**
     * Keyed by the map id of an entity (the killtrigger's connectto). When that entity is hit,
     * update fires the linked trigger's event.
     */
    Map triggerLinksById = new HashMap<>();
    /**
     * Checkpoints kept sorted by x by addSpawnRect. createPlayer spawns at the one at
     * checkpointIdx, which is why restarts set the index back to 0.
     */
    private Array checkpoints = new Array();
    private int checkpointIdx = 0;
    private Array finishList = new Array();
    boolean hasCheckpoint = true;
    /**
     * AngleTrigger entries from createLever, polled in order by processJointActions on every play
     * frame.
     */
    private Array actionQueue = new Array();
    /**
     * Start gate. While set, update's play branch is skipped and render draws bodySprite.
     * handleInput only waits for a tap, or input 3, that clears it; deaths, pauses and restarts
     * set it again.
     */
    boolean canMove = true;
    /**
     * Set by markStarted once the level has ended in a win or a loss. handleInput then serves the
     * results panel, render draws it through drawLevel, and update runs the star reveal.
     */
    boolean falling = false;
    /**
     * Seconds left to show the level number. It counts down only while the results panel is not
     * up, and render passes it to drawWithAlpha while it is above zero.
     */
    float idleCountdown = 4.0f;
    /**
     * Timer of the star reveal. Each star starts growing once this falls to 0, and it is set back
     * to 0.5 after each star. After the final sound it is parked at -100000000, outside the >
     * -1000000 test, so the reveal stops.
     */
    float fadeAlpha = -1.0f;
    boolean finished = false;
    /**
     * Map number. loadMap reads maps/space_<levelIndex>.tmx, and the next-level paths increment it
     * before restartPending triggers the reload.
     */
    int levelIndex = 0;
    /**
     * Seconds of the life-loss blink, set to 2 when health runs out. While it is above 0, update
     * runs the blink branch instead of play.
     */
    float fallDelay = 0.0f;
    float blinkAlpha = 1.0f;
    float blinkSpeed = -2.0f;
    /**
     * Set by ReviveListener.onAdReady when a reward video can be shown and cleared whenever one is
     * started. Extra-life pickups, the rescue and skip panels and coin doubling all require it.
     */
    boolean videoReady = false;
    /**
     * Right edge of the level in pixels: map width in tiles times the tile width, so 200 tiles of
     * 64 px give 12800. addFinishPos may lower it, and updateCamera and the ball clamp stop there.
     */
    float levelWidth = 0;
    float maxY = 0;
    /**
     * Lowest filled tile edge seen, in pixels. resetLevel sets it to 10280 so that updateBounds
     * and createTileBodies can lower it. The camera stays above it, and the ball counts as fallen
     * below floorY - 90.
     */
    float floorY = 1280.0f;
    /**
     * Degrees of a slow spin that wraps at 360. render passes it to the water and displacement
     * shaders as the uniform "timedelta".
     */
    float spinAngle = 0.0f;
    float spinSpeed = 1.0f;
    /**
     * Cleared at the start of each updatePhysics and set by the first press of input 3 that is
     * handled, so a second input source cannot toggle pause again in the same frame.
     */
    boolean inputLocked = false;
    /**
     * Index of the level loaded last. resetLevel disposes the late-loaded assets only when the
     * level number changes, so restarting the same level keeps them.
     */
    int lastLayer = -1;
    /**
     * Wall-clock milliseconds of the last dust puff; spawnDust adds at most one every 500 ms.
     */
    long lastTrailTime = 0;
    /**
     * Pause-menu flag. While set, update's play branch is skipped, render draws the pause buttons
     * and labels, and handleInput serves that menu.
     */
    boolean autoRun = true;
    /**
     * Seconds of play still allowed, seeded from runner.timeLimit. markStarted and each restart
     * subtract the elapsed time of the attempt.
     */
    float timeLeft;
    public LevelBuilder(ScreenManager screenManager) {
        super(screenManager);
        timeLeft = runner.timeLimit;

        levelIndex = runner.counter;
        // ReviveListener becomes the runner's reward callback, so its onAdReady and onReward calls
        // set videoReady and apply revives, extra lives and coin doubling on this screen.
        runner.rewardCallback = new ReviveListener();
        runner.openRewardPanel();

        // autoRun starts false, so the level does not open in the pause menu; canMove still starts
        // true, so play waits for a first tap.
        autoRun = false;
    }
    // Puts the body at (px + w, py + h), turns it by -angle degrees and shifts it so that
    // getWorldPoint of its local point (-w, -h) stays where it was before the turn
    private void placeBodyRotated(Body body, float px, float py,float w,float h, float angle) {
        // First the centre goes to (px + w, py + h) at angle 0, which puts the local corner (-w,
        // -h) exactly on the map origin (px, py).
        body.setTransform(px+w, py+h, 0);

        Vector2 aLocal = new Vector2(-w, -h);

        Vector2 aWorldOld = body.getWorldPoint(aLocal).cpy();

        // Box2D angles are counterclockwise radians, so the map's degree rotation is negated and
        // converted; 90 becomes -π/2.
        float rad = (float)Math.toRadians(-angle);
        body.setTransform(body.getPosition(),rad);

        Vector2 aWorldNew = body.getWorldPoint(aLocal).cpy();
        // Moving the body by the old corner position minus the new one brings the corner back to
        // (px, py), so the body turns about the object's origin. Example: w = h = 0.5 at (0, 0)
        // with angle 90. The corner lands at (0, 1), the shift is (0, -1), and the centre ends at
        // (0.5, -0.5).
        body.setTransform(body.getPosition().add(aWorldOld).sub(aWorldNew),rad);
    }
    private void createGround() {
        // The body centre is at (viewWidth / 2, 0.5), and the same pair is passed to
        // groundShape.setAsBox. For example, viewWidth 1280 gives x 640.
        float levelHeight = RunnerScreen.viewWidth;
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        bodyDef.position.set(levelHeight * 0.5f, 0.5f);

        groundBody = world.createBody(bodyDef);

        PolygonShape groundShape = new PolygonShape();
        // setAsBox takes half extents, so the box spans x from 0 to viewWidth and y from 0 to 1 in
        // world units.
        groundShape.setAsBox(levelHeight * 0.5f, 0.5f);

        // Density 0 on a static body. The fixture keeps FixtureDef's default filter.
        groundBody.createFixture(groundShape, 0.0f);
        groundShape.dispose();
    }
    private PolygonShape buildPolygonShape(PolygonMapObject obj) {
        PolygonShape shape = new PolygonShape();
        float[] v = readScaledVertices(obj);
        // PolygonShape.set needs a convex outline of at most eight vertices, Box2D's default
        // limit. The vertices are already in world metres, so the shape lands in place on a body
        // left at the origin.
        shape.set(v);
        return shape;
    }
    private Vector2[] readPoints(PolygonMapObject obj) {
        // getTransformedVertices applies the object's position (and any scale or rotation) and
        // returns flat x, y pairs. Each pair becomes one point divided by 100, so (250, 120) px
        // becomes (2.5, 1.2).
        float[] v = obj.getPolygon().getTransformedVertices();
        Vector2[] ret = new Vector2[v.length / 2];
        for (int i = 0; i < v.length / 2; i++) {

            ret[i] = new Vector2();
            ret[i].x = v[i * 2] / 100.0f;
            ret[i].y = v[i * 2 + 1] / 100.0f;
        }
        return ret;
    }
    private float[] readScaledVertices(PolygonMapObject obj) {
        float[] shapeVerticies = obj.getPolygon().getTransformedVertices();
        float[] shapeScaled = new float[shapeVerticies.length];
        // The same conversion as readPoints, kept flat because PolygonShape.set takes a flat
        // array.
        for (int i = 0; i < shapeScaled.length; i++) {
            float v = shapeVerticies[i];
            shapeScaled[i] = v / 100.0f;
        }
        return shapeScaled;
    }
    private ChainShape buildChainShape(PolylineMapObject obj) {
        ChainShape shape = new ChainShape();
        // The chain keeps the polyline open between its first and last point, using the metre
        // points from readChainPoints.
        shape.createChain(readChainPoints(obj));
        return shape;
    }
    /**
     * Builds count dynamic link bodies from a start point and ties each neighbouring pair with a
     * revolute joint and a rope joint; the links are returned in creation order. Inputs are in
     * metres: createRope passes the full height as length and one link's size as linkWidth and
     * linkHeight.
     */
    private Body[] createRopeChain(float x, float y, float length, float linkWidth, float linkHeight, float angleDeg, int count, boolean hinge, float densityScale, float damping) {
        Body[] links = new Body[count];
        int jointCount = count - 1;
        RevoluteJoint[] pivots = new RevoluteJoint[jointCount];
        RopeJoint[] leashes = new RopeJoint[jointCount];

        // Direction of the chain, turned by -angleDeg
        Vector2 direction = new Vector2(linkWidth, 1).rotate(-angleDeg);
        // Opposite of the direction
        Vector2 normal = direction.cpy().scl(-1);
        // Start point is moved along the direction by length
        x += direction.x * length;
        // The direction vector's x component is linkWidth and its y is 1. For angle 0 and
        // linkWidth 0.1, the start moves 0.1 × length right and length up. Each later link then
        // steps by -1.5 × linkHeight times that vector, so the chain hangs downward from there.
        y += direction.y * length;

        BodyDef bodyDef = new BodyDef();
        bodyDef.angularDamping = damping;
        // Linear damping is half the angular damping; createRope's default damping of 0.5 gives
        // 0.25.
        bodyDef.linearDamping = damping / 2;

        PolygonShape linkShape = new PolygonShape();
        linkShape.setAsBox(linkWidth / 2.0f, linkHeight / 2.0f);


        // The last link is larger: with linkWidth 0.1 it is 0.142 m wide and about 0.303 m tall.
        float endLinkW = 1.42f * linkWidth;
        float endLinkH = endLinkW * 2.1333f;

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = linkShape;
        // Density scales with densityScale, so 0 makes massless-density links.
        fixtureDef.density = 80.0f * densityScale;
        fixtureDef.friction = 0.1f;
        fixtureDef.restitution = 0.0f;

        Vector2 delta = normal.cpy().scl(linkHeight * 1.5f);
        // Moves the first link down by linkHeight/1.3 before the loop starts.
        y -= linkHeight / 1.3f;
        for (int i = 0; i < count; i++) {
            bodyDef.type = BodyDef.BodyType.DynamicBody;
            links[i] = world.createBody(bodyDef);
            // i == jointCount is the last link. The shape is resized before that link's fixture is
            // created, and Box2D copies the shape into each fixture, so earlier links keep the
            // small size.
            if (i == jointCount) {
                linkShape.setAsBox(endLinkW / 2.0f, endLinkH / 2.0f);
            }
            // Every link, the end one included, is placed with the small link's half sizes, so its
            // corner lies at (x, y) and the link is turned by angleDeg about that corner.
            placeBodyRotated(links[i], x, y, linkWidth, linkHeight, angleDeg);

            // With hinge set, links use category 32 with the default mask and carry "box" user
            // data like other movable pieces. Otherwise they use category 64 with mask 0x800, so
            // they collide only with fixtures in that category.
            if (hinge) {
                fixtureDef.filter.categoryBits = 0x0020;
                links[i].createFixture(fixtureDef).setUserData("box");
            } else {
                fixtureDef.filter.categoryBits = 0x0040;
                fixtureDef.filter.maskBits = 0x0800;
                links[i].createFixture(fixtureDef);
            }

            x += delta.x;
            y += delta.y;

        }
        linkShape.dispose();

        RevoluteJointDef jd = new RevoluteJointDef();
        // connect bodies[i] to bodies[i+1] through the vertical anchors
        jd.localAnchorA.y = -linkHeight / 1.35f;
        jd.upperAngle = (float) Math.toRadians(8);
        jd.lowerAngle = (float) Math.toRadians(-8);
        // Anchors sit linkHeight/1.35 below link i's centre and the same distance above link i+1's
        // centre, so neighbouring links overlap a little at each joint.
        jd.localAnchorB.y = linkHeight / 1.35f;

        for (int i = 0; i < jointCount; ++i) {
            // The last joint uses the end link's taller size for its anchor on that link.
            if (i == count - 2) {
                jd.localAnchorB.y = endLinkH / 1.30f;
            }
            jd.bodyA = links[i];
            jd.bodyB = links[i + 1];
            pivots[i] = (RevoluteJoint) world.createJoint(jd);
        }

        RopeJointDef rd = new RopeJointDef();
        // connect bodies[i] to bodies[i+1] through the vertical anchors
        rd.localAnchorA.set(0.0f, -linkHeight / 1.35f);
        rd.localAnchorB.set(0.0f, linkHeight / 1.35f);
        // The rope joints cap each pair's anchor separation at linkHeight/3.5.
        rd.maxLength = linkHeight / 3.5f;
        for (int i = 0; i < jointCount; ++i) {
            if (i == count - 2) {
                rd.localAnchorB.set(0.0f, endLinkH / 1.3f);
            }
            rd.bodyA = links[i];
            rd.bodyB = links[i + 1];
            leashes[i] = (RopeJoint) world.createJoint(rd);
        }
        // With count 1 no joints are made, and the single link already has the end size.
        return links;
    }
    private Vector2[] readChainPoints(PolylineMapObject obj) {
        // Same conversion as readPoints but for polylines; createChain and Path both take these
        // metre points.
        float[] v = obj.getPolyline().getTransformedVertices();
        Vector2[] ret = new Vector2[v.length / 2];
        for (int i = 0; i < v.length / 2; ++i) {
            ret[i] = new Vector2();
            ret[i].x = v[i * 2] / 100.0f;
            ret[i].y = v[i * 2 + 1] / 100.0f;
        }
        return ret;
    }
    private PolygonShape buildBoxShape(RectangleMapObject obj) {
        Rectangle area = obj.getRectangle();
        PolygonShape shape = new PolygonShape();
        // The box is offset from the body origin to the rectangle's centre, so it lands in place
        // on a body left at (0, 0). Example: x 200, y 100, 64 by 32 px gives centre (2.32, 1.16)
        // and half extents (0.32, 0.16).
        Vector2 center = new Vector2((area.x + area.width * 0.5f) / 100.0f, (area.y + area.height * 0.5f) / 100.0f);
        shape.setAsBox(area.width * 0.5f / 100.0f, area.height * 0.5f / 100.0f, center, 0);
        return shape;
    }
    /**
     * Builds an "alien_lazer" enemy. Only the object's height sets its size; the box is 0.4 times
     * as wide as it is tall.
     */
    void spawnEnemy(MapObject _item,int i) {
        BodyDef def = new BodyDef();
        FixtureDef fixDef = new FixtureDef();
        def.type = BodyDef.BodyType.DynamicBody;
        float x = ((Float) _item.getProperties().get("x") / 100);
        float y = ((Float) _item.getProperties().get("y") / 100);
        // Height 100 px gives enemyH 50 and enemyW 20, so the box is 0.4 m by 1.0 m with its
        // bottom-left corner at the map position.
        float enemyH = ((Float) _item.getProperties().get("height"))/ 2;
        float enemyW = 0.4f * enemyH;
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(enemyW/100.0f,enemyH/100.0f);

        fixDef.shape = shape;
        fixDef.filter.categoryBits = 512;
        // 302 has bits 2, 4, 8, 32 and 256 set, so this category-512 body collides with static
        // pieces, the player and movable objects but not with other category-512 enemies.
        fixDef.filter.maskBits = 302;
        fixDef.friction =0.01f;
        fixDef.density=0.2f;
        fixDef.restitution = 0.0f;
        def.position.set(x + enemyW/100.0f, y + enemyH/100.0f);
        Body body = world.createBody(def);
        body.createFixture(fixDef).setUserData("enemy");
        body.setFixedRotation(true);
        body.setAwake(true);
        // With gravity scale 0 the body does not fall, so only LazerAlien's own movement and
        // contacts move it.
        body.setGravityScale(0);
        shape.dispose();
        // The animation is queued with the asset loader. The laser textures and sounds below are
        // queued only for enemies that shoot.
        RunnerScreen.assets.queueAnimation("Enemy/alienLazer/alienLazer.scml","alienLazer");
        LazerAlien es = new LazerAlien(body,enemyW,enemyH);
        if (_item.getProperties().containsKey("color")) {
            es.animFrame = (Integer)_item.getProperties().get("color");
        }
        float moveX = 0;
        if (_item.getProperties().containsKey("movex"))moveX = ((Float)_item.getProperties().get("movex"))/ 100;

        // The "time" property defaults to 1 when absent; movex arrives in pixels and is divided by
        // 100.
        es.init(moveX,0,_item.getProperties().containsKey("time")?(float)_item.getProperties().get("time"):1.0f, batch);
        if (_item.getProperties().containsKey("shoot"))
        {
            // "shoot" sets active. The optional shoottime sets shotInterval, and shootlength is
            // divided by 100 to give attackRange in metres.
            es.active = (Boolean)_item.getProperties().get("shoot");
            RunnerScreen.assets.queueTexture("Enemy/alienLazer/laser_beam.png","lazer");
            RunnerScreen.assets.queueTexture("Enemy/alienLazer/laser_beam_end_1.png","laserOver0");
            RunnerScreen.assets.queueTexture("Enemy/alienLazer/laser_beam_end_2.png","laserOver1");
            RunnerScreen.assets.queueSound("sounds/laserShoot.mp3","laserShoot");
            RunnerScreen.assets.queueSound("sounds/laserOver.mp3","laserOver");
            if (_item.getProperties().containsKey("shoottime"))
                es.shotInterval = (Float)_item.getProperties().get("shoottime");
            if (_item.getProperties().containsKey("shootlength"))
                es.attackRange = (Float)_item.getProperties().get("shootlength")/100;
        }
        // canSit is set only for visible objects that have no horizontal movement. The
        // cast throws if the object is not a TiledMapTileMapObject.
        if (((TiledMapTileMapObject) _item).isVisible() && moveX == 0)es.canSit = true;


        layers[i].add(es);
        body.setUserData(es);
        // Registered by map id so that joints and triggers can reach this body; the body carries
        // the entity as its user data.
        bodiesById.put((Integer)_item.getProperties().get("id"),body);
    }
    /**
     * Builds a sensor body and a SpawnConfig for each object on the layer named "triggers";
     * nothing happens when the layer is missing.
     */
    void createTriggers() {
        MapLayer layerItem = tiledMap.getLayers().get("triggers");
        if (layerItem!=null) {
            BodyDef def = new BodyDef();
            FixtureDef fixDef = new FixtureDef();
            for (MapObject _item : layerItem.getObjects()) {
                def.type = BodyDef.BodyType.StaticBody;
                float x = (((Float) _item.getProperties().get("x")) / 100);
                float y = (((Float) _item.getProperties().get("y")) / 100);
                // A local ballSize shadows the field here: it is half the object width in pixels.
                float ballSize = ((Float) _item.getProperties().get("width")) / 2;
                boolean hasConnect = _item.getProperties().containsKey("connectto");
                // connectto names the id that activateTarget acts on when this trigger fires; -1
                // means none.
                int connectTo = hasConnect ? (Integer) _item.getProperties().get("connectto") : -1;
                // The circle's radius is half the width, and its centre sits that far right of and
                // above the map position, so a 64 px object has radius 0.32 m.
                def.position.set(x + ballSize / 100, y + ballSize / 100);
                Body body = world.createBody(def);
                Shape shape = new CircleShape();
                shape.setRadius(ballSize / 100);
                fixDef.filter.categoryBits = 32;
                fixDef.shape = shape;
                // A sensor reports contacts without pushing bodies; the fixture is tagged
                // "trigger".
                fixDef.isSensor = true;

                body.createFixture(fixDef).setUserData("trigger");
                body.setFixedRotation(true);
                body.setAwake(false);
                boolean oneClick = _item.getProperties().containsKey("oneclick") ? (Boolean)_item.getProperties().get("oneclick") : false;
                boolean reverse = _item.getProperties().containsKey("reverse") ? (Boolean)_item.getProperties().get("reverse") : false;
                // limitcontact names a body id; updateBodies then fires the trigger only for
                // contacts with that body. The default -1 accepts any body.
                int limitContact = _item.getProperties().containsKey("limitcontact") ? (Integer)_item.getProperties().get("limitcontact") : -1;
                SpawnConfig trigger = new SpawnConfig(connectTo,oneClick,reverse,limitContact);
                // activateTarget releases unclicktrigger after this trigger's action, and
                // updateBodies releases unclicktrigger2 after the trigger fires.
                if (_item.getProperties().containsKey("unclicktrigger")) {
                    trigger.unclickTrigger = (Integer)_item.getProperties().get("unclicktrigger");
                }
                if (_item.getProperties().containsKey("unclicktrigger2")) {
                    trigger.unclickTrigger2 = (Integer)_item.getProperties().get("unclicktrigger2");
                }
                if (_item.getProperties().containsKey("defaultclick")) {
                    // defaultclick presets clicked, so a oneclick trigger marked as clicked never
                    // fires.
                    trigger.clicked = (Boolean)_item.getProperties().get("defaultclick");
                }
                if (_item.getProperties().containsKey("speedMul")) {
                    trigger.speedMul = (Float)_item.getProperties().get("speedMul");
                }
                if (_item.getProperties().containsKey("destroy")) {
                    trigger.destroy = (Boolean)_item.getProperties().get("destroy");
                }
                body.setUserData(trigger);
                shape.dispose();
                // Stored by map id for killtrigger links, timers and releaseTrigger. The body
                // itself is not put in bodiesById.
                triggerById.put((Integer)_item.getProperties().get("id"),trigger);
            }
        }
    }
    /**
     * Builds a bouncing "ball" object: a dynamic circle of radius width/2 px that uses the tile's
     * texture. The cast requires a tile object.
     */
    void spawnBall(MapObject _item,int i) {
        BodyDef def = new BodyDef();
        FixtureDef fixDef = new FixtureDef();
        def.type = BodyDef.BodyType.DynamicBody;
        float x = (((Float) _item.getProperties().get("x")) /100);
        float y = (((Float) _item.getProperties().get("y")) /100);
        float ballSize = ((Float) _item.getProperties().get("width")) / 2;
        def.position.set(x + ballSize / 100, y + ballSize / 100);
        Shape shape = new CircleShape();
        shape.setRadius(ballSize  / 100);

        fixDef.shape = shape;
        fixDef.filter.categoryBits = 32;
        fixDef.friction =0.3f;
        fixDef.density = 0.1f;
        // Restitution 0.9 keeps most of the impact speed, so these balls bounce far more than
        // boxes (0.4) or wheels (0.1).
        fixDef.restitution = 0.9f;
        Body body = world.createBody(def);
        body.createFixture(fixDef).setUserData("ball");
        body.setFixedRotation(false);
        body.setAwake(true);
        bodiesById.put((Integer)_item.getProperties().get("id"),body);

        shape.dispose();
        TextureRegion sprite = ((TiledMapTileMapObject) _item).getTextureRegion();
        BeachBall es = new BeachBall(body,ballSize ,sprite);
        layers[i].add(es);
        body.setUserData(es);
    }
    // Map coordinates are in pixels; 100 pixels make one world unit.
    void createBallBody(MapObject q, int layer){
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        bodyDef.type = BodyDef.BodyType.DynamicBody;

        float posx = (Float) q.getProperties().get("x") / 100f;
        float posy = (Float) q.getProperties().get("y") / 100f;
        // size is half the width in pixels; the radius is size/100 m.
        float size = (Float) q.getProperties().get("width") / 2;
        float sizeW = size;

        float weightMul=1;
        float frictionMul=1;
        if (q.getProperties().containsKey("weightMul")) {
            weightMul = (Float) q.getProperties().get("weightMul");
        }
        if (q.getProperties().containsKey("frictionMul")) {
            frictionMul = (Float) q.getProperties().get("frictionMul");
        }

        Shape circle = new CircleShape();
        circle.setRadius((size / 100f));

        // The key is spelled "angularDamping" here; without it the damping is 1.2.
        if(q.getProperties().containsKey("angularDamping"))
            bodyDef.angularDamping=(Float)q.getProperties().get("angularDamping");
        else
            bodyDef.angularDamping=1.2f;
        fixtureDef.shape = circle;
        fixtureDef.filter.categoryBits=32;
        fixtureDef.friction =frictionMul* 0.2f;

        // Density grows with the square of the radius: width 90 gives 45²/9000 = 0.225, before
        // weightMul.
        fixtureDef.density =(sizeW*sizeW)/9000f *weightMul;
        fixtureDef.restitution = 0.2f;

        Body b1 = world.createBody(bodyDef);
        b1.createFixture(fixtureDef).setUserData("valun");

        // The body starts asleep and stays put until a contact or a joint wakes it.
        b1.setAwake(false);

        TextureRegion tex = null;
        float rotation=0;
        // Only an exact TiledMapTileMapObject supplies a texture and rotation; other objects get
        // none and 0.
        if(q.getClass()== TiledMapTileMapObject.class){
            tex = ((TiledMapTileMapObject)q).getTextureRegion();
            rotation=((TiledMapTileMapObject) q).getRotation();
        }
        // The centre ends at (posx + r, posy + r) before the body turns about the map origin.
        placeBodyRotated(b1, posx, posy, size / 100f, size / 100f, rotation);
        circle.dispose();

        // GlowSprite receives the sizes in pixels.
        GlowSprite bs = new GlowSprite(b1, size, sizeW, tex);

        layers[layer].add(bs);
        bodiesById.put(((Integer)q.getProperties().get("id")), b1);
        b1.setUserData(bs);
    }
    /**
     * Builds a "bee": a kinematic box that BeeEnemy moves. Without movex the bee is never started.
     */
    void createMoverBody(MapObject q, int layer){
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        bodyDef.type = BodyDef.BodyType.KinematicBody;

        float posx = (Float) q.getProperties().get("x") / 100f;
        float posy = (Float) q.getProperties().get("y") / 100f;
        float sizeW = (Float) q.getProperties().get("width") / 2;
        float sizeH = (Float) q.getProperties().get("height") / 2;

        bodyDef.position.set(posx + sizeW / 100f, posy + sizeH / 100f);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(sizeW / 100f, sizeH / 100f);

        fixtureDef.shape = shape;
        fixtureDef.filter.categoryBits= 32;
        fixtureDef.friction = 0.3f;
        // A kinematic body has no mass in Box2D, so this density has no effect on its motion.
        fixtureDef.density = 9.0f / 10;
        fixtureDef.restitution = 0;

        bodyDef.position.set(posx + sizeW / 100f, posy + sizeH / 100f);
        Body b1 = world.createBody(bodyDef);

        b1.createFixture(fixtureDef).setUserData("enemy");
        b1.setFixedRotation(true);
        b1.setAwake(true);
        b1.setGravityScale(0);

        shape.dispose();
        RunnerScreen.assets.queueTexture("Monsters/bee.png", "bee");
        BeeEnemy bs = new BeeEnemy(b1, sizeW, sizeH);
        // movex is divided by 100 to give metres, and the time defaults to 1.
        if(q.getProperties().containsKey("movex"))bs.start((float)q.getProperties().get("movex")/100f, q.getProperties().containsKey("time")?(float)q.getProperties().get("time"):1);

        layers[layer].add(bs);
        // mapId lets killtrigger links find the bee. It is not added to bodiesById, so joints and
        // triggers cannot name its body.
        bs.mapId=(Integer)q.getProperties().get("id");
        b1.setUserData(bs);
    }
    void createWaterBody(MapObject q, int layer){
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        bodyDef.type = BodyDef.BodyType.StaticBody;

        float posx = (Float) q.getProperties().get("x") / 100f;
        float posy = (Float) q.getProperties().get("y") / 100f;
        float sizeW = (Float) q.getProperties().get("width") / 2;
        float sizeH = (Float) q.getProperties().get("height") / 2;

        // The sensor covers the bottom 90 percent of the object. Height 100 px gives a box 0.9 m
        // tall spanning y to y + 0.9, leaving the top 0.1 m outside it.
        bodyDef.position.set(posx + sizeW / 100f, posy + .9f*sizeH / 100f);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(sizeW / 100f, .9f*sizeH / 100f);

        fixtureDef.shape = shape;
        fixtureDef.isSensor = true;

        fixtureDef.filter.categoryBits= 32;
        // Mask 40 is 32 | 8, so only movable objects and the player report water contact.
        fixtureDef.filter.maskBits=40;

        Body b1 = world.createBody(bodyDef);

        b1.createFixture(fixtureDef).setUserData("water");

        shape.dispose();
        RunnerScreen.assets.queueSound("sounds/water.mp3", "water");
        RunnerScreen.assets.queueTexture("water.png", "water");
        RunnerScreen.assets.queueTexture("waterdisplacement.png", "waterdisplacement");
        // WaterRipple works in pixels, so the metre position is multiplied back by 100.
        WaterRipple bs = new WaterRipple(b1, posx*100f, posy*100f, sizeW, sizeH, ((TiledMapTileMapObject) q).getTextureRegion());

        // Without powermul the multiplier is 0. update reads that as no water force for the bodies
        // listed after this water in its contact list.
        if(q.getProperties().containsKey("powermul"))bs.setPowerMul((float)q.getProperties().get("powermul"));else bs.setPowerMul(0);


        layers[layer].add(bs);
        b1.setUserData(bs);

    }
    void createBoxBody(MapObject q, int layer){
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        bodyDef.type = BodyDef.BodyType.DynamicBody;

        float posx = (Float) q.getProperties().get("x") / 100f;
        float posy = (Float) q.getProperties().get("y") / 100f;
        float sizeW = (Float) q.getProperties().get("width") / 2;
        float sizeH = (Float) q.getProperties().get("height") / 2;

        float weightMul=1;
        float frictionMul=1;
        if (q.getProperties().containsKey("weightMul")) {
            weightMul = (Float) q.getProperties().get("weightMul");
        }
        if (q.getProperties().containsKey("frictionMul")) {
            frictionMul = (Float) q.getProperties().get("frictionMul");
        }

        PolygonShape shape = new PolygonShape();
        shape.setAsBox(sizeW / 100f, sizeH / 100f);

        fixtureDef.shape = shape;
        fixtureDef.filter.categoryBits=32;
        fixtureDef.friction = 0.2f * frictionMul;
        // Density is area-based in pixel half sizes: a 64 by 64 px box gives 32 × 32 / 15000 ≈
        // 0.068, times weightMul.
        fixtureDef.density = ((sizeW * sizeH)) / 15000f * weightMul;
        fixtureDef.restitution = 0.4f;

        // The key is spelled "angulardamping" here; without it the BodyDef default applies.
        if(q.getProperties().containsKey("angulardamping"))bodyDef.angularDamping=(Float)q.getProperties().get("angulardamping");

        Body b1 = world.createBody(bodyDef);

        b1.createFixture(fixtureDef).setUserData("box");

        if(q.getProperties().containsKey("gravityMul"))b1.setGravityScale((Float)q.getProperties().get("gravityMul"));
        b1.setFixedRotation(false);
        // The box stays asleep unless "awake" is true.
        if(q.getProperties().containsKey("awake"))b1.setAwake((Boolean)q.getProperties().get("awake"));else b1.setAwake(false);
        if(q.getProperties().containsKey("fixedrotation"))b1.setFixedRotation((Boolean)q.getProperties().get("fixedrotation"));

        shape.dispose();
        bodiesById.put(((Integer)q.getProperties().get("id")), b1);

        TextureRegion tex = null;
        float rotation=0;
        if(q.getClass()== TiledMapTileMapObject.class){
            tex = ((TiledMapTileMapObject)q).getTextureRegion();
            rotation=((TiledMapTileMapObject) q).getRotation();
        }

        placeBodyRotated(b1, posx, posy, sizeW / 100f, sizeH / 100f, rotation);

        // The entity is drawn 1 percent larger than the body.
        TileEntity bs = new TileEntity(b1, sizeW * 1.01f, sizeH  * 1.01f, tex);
        layers[layer].add(bs);

        b1.setUserData(bs);


    }
    /**
     * Builds a "wheel": a circle of radius width/2 with angular damping 3. "static" true makes it
     * a fixed category-2 piece; otherwise it is dynamic in category 32.
     */
    void createCircleBody(MapObject q, int layer){
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        TextureRegion tex;

        if(q.getClass()== TiledMapTileMapObject.class)
            tex = ((TiledMapTileMapObject)q).getTextureRegion();
        else tex=null;

        float posx = (Float) q.getProperties().get("x") / 100f;
        float posy = (Float) q.getProperties().get("y") / 100f;
        float size = (Float) q.getProperties().get("width") / 2;


        bodyDef.position.set(posx +(size / 100f), posy + (size / 100f));
        Shape circle = new CircleShape();
        circle.setRadius(size / 100f);



        // Only an explicit "static" true gives a static body; a missing or false property gives a
        // dynamic one.
        if(q.getProperties().containsKey("static")) {
            if ((Boolean) (q.getProperties().get("static"))) {
                bodyDef.type = BodyDef.BodyType.StaticBody;
                fixtureDef.filter.categoryBits=2;
            } else {
                bodyDef.type = BodyDef.BodyType.DynamicBody;
                fixtureDef.filter.categoryBits=32;
            }
        }else{
            bodyDef.type = BodyDef.BodyType.DynamicBody;
            fixtureDef.filter.categoryBits=32;
        }
        float weightMul=1;
        float frictionMul=1;
        if (q.getProperties().containsKey("weightMul")) {
            weightMul = (Float) q.getProperties().get("weightMul");
        }
        if (q.getProperties().containsKey("frictionMul")) {
            frictionMul = (Float) q.getProperties().get("frictionMul");
        }

        bodyDef.angularDamping = 3f;

        fixtureDef.shape = circle;
        fixtureDef.friction = 0.8f*frictionMul;
        // Width 90 gives 45²/9000 = 0.225 before weightMul, the same scale as "valun" circles.
        fixtureDef.density = (size * size) / 9000f*weightMul;
        fixtureDef.restitution = 0.1f;

        Body b1 = world.createBody(bodyDef);
        b1.createFixture(fixtureDef).setUserData("box");

        if(q.getProperties().containsKey("fixedrotation"))b1.setFixedRotation((Boolean)q.getProperties().get("fixedrotation"));else b1.setFixedRotation(false);
        b1.setAwake(false);

        circle.dispose();

        BaseEntity bs = new BeachBall(b1, size, tex);
        // Visibility is copied from the map; the body exists whether or not the entity is drawn.
        bs.visible=q.isVisible();

        layers[layer].add(bs);
        b1.setUserData(bs);
        bodiesById.put(((Integer)q.getProperties().get("id")), b1);

    }
    /**
     * Builds the torso box. It overwrites the passed def's friction, density, restitution, shape
     * and filter before creating the fixture.
     */
    Body createPlayerBody(float x, float y, float w, float h, FixtureDef fixtureDef){

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        fixtureDef.friction = 0.1f;
        fixtureDef.density = 0.07405556f;
        fixtureDef.restitution = 0;
        Body b1 = world.createBody(bodyDef);
        PolygonShape sh = new PolygonShape();
        sh.setAsBox(w / 100f, h / 100f);
        fixtureDef.shape = sh;
        fixtureDef.filter.categoryBits= 8;
        // 1970 has bits 2, 16, 32, 128, 256, 512 and 1024 set but not 8 or 64, so the torso
        // ignores the ball (also category 8) and the foot sensor (category 64).
        fixtureDef.filter.maskBits= 1970;
        b1.createFixture(fixtureDef).setUserData("player");
        sh.dispose();

        // With angle 0 the centre lands at (x + w, y + h) / 100 m.
        placeBodyRotated(b1, x /100f, y /100f, w / 100f, h / 100f,0);

        return b1;

    }
    void createFixedBox(MapObject q,int layer){

        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        TextureRegion tex = null;
        float rotation=0;
        if(q.getClass()== TiledMapTileMapObject.class){
            tex = ((TiledMapTileMapObject)q).getTextureRegion();
            rotation=((TiledMapTileMapObject) q).getRotation();

        }


        float x = (Float) q.getProperties().get("x") / 100f;
        float y1 = (Float) q.getProperties().get("y") / 100f;

        float w = (Float) q.getProperties().get("width") / 2;
        float h = (Float) q.getProperties().get("height") / 2;

        // "static" true makes a fixed category-2 piece; a missing or false property gives a
        // dynamic category-32 box.
        if(q.getProperties().containsKey("static")) {
            if ((Boolean) (q.getProperties().get("static"))) {
                bodyDef.type = BodyDef.BodyType.StaticBody;

                fixtureDef.filter.categoryBits=2;

            } else {
                bodyDef.type = BodyDef.BodyType.DynamicBody;
                fixtureDef.filter.categoryBits=32;

            }
        }else{
            bodyDef.type = BodyDef.BodyType.DynamicBody;
            fixtureDef.filter.categoryBits=32;

        }


        // "collisions" false narrows the mask to 64, leaving contacts only with fixtures in
        // category 64, such as the foot sensor.
        if(q.getProperties().containsKey("collisions"))if(!(Boolean)q.getProperties().get("collisions"))fixtureDef.filter.maskBits=64;



        float weightMul=1;
        float frictionMul=1;
        if (q.getProperties().containsKey("weightMul")) {
            weightMul = (Float) q.getProperties().get("weightMul");
        }
        if (q.getProperties().containsKey("frictionMul")) {
            frictionMul = (Float) q.getProperties().get("frictionMul");
        }

        PolygonShape shape = new PolygonShape();
        shape.setAsBox(w/ 100f, h/ 100f);

        fixtureDef.shape = shape;
        fixtureDef.friction = 0.2f*frictionMul;
        // Same area-based density as createBoxBody: 32 by 32 px half sizes give about 0.068, times
        // weightMul.
        fixtureDef.density = (w*h)/15000f*weightMul;
        fixtureDef.restitution = .1f;
        // "groundcollide" false puts the box in category 32 with mask 488 (bits 8, 32, 64, 128 and
        // 256), so it passes through category-2 static pieces.
        if(q.getProperties().containsKey("groundcollide"))if(!(Boolean)q.getProperties().get("groundcollide")){
            fixtureDef.filter.categoryBits=32;
            fixtureDef.filter.maskBits=488;

        }
        // Applied again after groundcollide, so a false "collisions" overrides groundcollide's
        // wider mask.
        if(q.getProperties().containsKey("collisions"))if(!(Boolean)q.getProperties().get("collisions"))fixtureDef.filter.maskBits=64;

        Body b1 = world.createBody(bodyDef);

        b1.createFixture(fixtureDef).setUserData("box");

        if(q.getProperties().containsKey("fixedrotation"))b1.setFixedRotation((Boolean)q.getProperties().get("fixedrotation"));else b1.setFixedRotation(false);
        b1.setAwake(false);
        placeBodyRotated(b1, x, y1, w/100f, h/100f, rotation);

        shape.dispose();
        TileEntity bs = new TileEntity(b1, w, h, tex);

        layers[layer].add(bs);
        b1.setUserData(bs);

        // Registered by id so that connectBodies can weld it to its connectto body in the second
        // pass.
        bodiesById.put(((Integer)q.getProperties().get("id")), b1);

    }
    void createShipBody(MapObject q,int layer){

        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        TextureRegion tex = null;
        if(q.getClass()== TiledMapTileMapObject.class){
            tex = ((TiledMapTileMapObject)q).getTextureRegion();
        }
        float x = (Float) q.getProperties().get("x") / 100f;
        float y = (Float) q.getProperties().get("y") / 100f;
        float w = (Float) q.getProperties().get("width") / 2;
        float h = (Float) q.getProperties().get("height") / 2;


        bodyDef.type = BodyDef.BodyType.DynamicBody;
        // Both offsets use w, so the centre sits w/100 m above y whatever the object's height.
        bodyDef.position.set(x+w/ 100f, y+w/ 100f);


        Shape circle = new CircleShape();
        // The radius is 90 percent of half the width.
        circle.setRadius(w*.9f/ 100f);

        fixtureDef.shape = circle;
        fixtureDef.filter.categoryBits=32;


        float weightMul=1;
        if (q.getProperties().containsKey("weightMul")) {
            weightMul = (Float) q.getProperties().get("weightMul");
        }
        fixtureDef.friction = .5f ;
        // Density uses the half width times the half height over 9000, times weightMul.
        fixtureDef.density =(w*h)/9000f *weightMul;
        fixtureDef.restitution = 0.1f;

        final Body b1 = world.createBody(bodyDef);

        // Tagged "shipi", the same tag createMovingBody gives spike strips.
        b1.createFixture(fixtureDef).setUserData("shipi");

        b1.setFixedRotation(false);
        b1.setAwake(true);
        circle.dispose();

        TileEntity bs = new TileEntity(b1, w, h, tex);

        layers[layer].add(bs);

        b1.setUserData(bs);

        // connectJoint finds this body by id in the second pass.
        bodiesById.put(((Integer)q.getProperties().get("id")), b1);

    }
    /**
     * Per-frame push on the ball. updatePhysics zeroes it, handleGameplayInput and
     * handleJumpContacts add to it, and applyMovement then applies it at the ball's centre.
     */
    Vector2 impulse =new Vector2();
    /**
     * starProgress is null until assigned, so calling this earlier throws NullPointerException.
     */
    byte getEarnedStars() {
        return (byte) starProgress.getStarCount();
    }
    // Joins the object's body to the anchor or body whose id is given in "connectto".
    void connectJoint(MapObject b) {

        Body b1 = (Body) bodiesById.get(((Integer) b.getProperties().get("id")));
        if (b.getProperties().containsKey("connectto")) {
            int c = (Integer) (b.getProperties().get("connectto"));
            Body q = null;
            // Only positive ids are looked up. An anchor pair wins over a body with the same id,
            // and bodiesById is tried only when no pair supplies a body.
            if (c > 0) {
                BodyVectorPair pair = (BodyVectorPair) anchorBodies.get(c);
                if (pair != null)
                    q = pair.getBody();

                if (q == null) q = (Body) bodiesById.get(c);
                if (q != null) {

                    boolean isWheel = false;
                    if (b.getProperties().containsKey("wheelconnect"))
                        isWheel = (boolean) b.getProperties().get("wheelconnect");
                    // wheelconnect gives a revolute pin at this body's centre, so it turns on the
                    // target. Otherwise a distance joint keeps the current centre-to-centre
                    // distance.
                    if (isWheel) {
                        RevoluteJointDef jointDef = new RevoluteJointDef();
                        jointDef.initialize(b1, q, b1.getWorldCenter());

                        jointDef.collideConnected = false;
                        Joint joint = world.createJoint(jointDef);
                        // Stored under this object's id so that activateTarget can toggle its
                        // motor or destroy it.
                        jointsById.put((Integer) b.getProperties().get("id"), joint);
                    } else {

                        DistanceJointDef jointDef = new DistanceJointDef();
                        jointDef.collideConnected = false;
                        jointDef.initialize(b1, q, b1.getWorldCenter(), q.getWorldCenter());

                        Joint joint = world.createJoint(jointDef);
                        jointsById.put((Integer) b.getProperties().get("id"), joint);
                    }
                }
            }
        }
    }
    /**
     * Linear scan of every layer that returns the first entity whose canInteract accepts the body,
     * or null. update calls it for each water contact, so its cost grows with the number of
     * entities.
     */
    EnemyBehavior findObject(Body body) {
        for (Array layer : layers) {
            for (Object obja : layer) {
                EnemyBehavior bs = (EnemyBehavior) obja;
                if (bs.canInteract(body)) {
                    return bs;
                }
            }
        }
        return null;
    }
    void createCrateBody(MapObject b, int layer){
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        float rotation=0;
        if(b.getClass()== TiledMapTileMapObject.class){
            rotation=((TiledMapTileMapObject) b).getRotation();
        }

        float x = (Float) b.getProperties().get("x") / 100f;
        float y1 = (Float) b.getProperties().get("y") / 100f;

        float w = (Float) b.getProperties().get("width") / 2;
        float h = (Float) b.getProperties().get("height") / 2;

        bodyDef.type = BodyDef.BodyType.DynamicBody;



        PolygonShape shape = new PolygonShape();
        shape.setAsBox(w / 100f, h / 100f);

        fixtureDef.shape = shape;
        fixtureDef.friction = 0.5f;
        // density = w × h / 9000 × 50 in half-size pixels: 32 by 16 gives about 2.84.
        fixtureDef.density = (w*h)/9000f* 50;
        fixtureDef.restitution = 0;
        fixtureDef.filter.categoryBits=32;
        // Mask 104 is 8 | 32 | 64, so only the player, movable objects and the foot sensor collide
        // with it.
        fixtureDef.filter.maskBits=104;

        Body b1 = world.createBody(bodyDef);

        b1.createFixture(fixtureDef).setUserData("box");
        // With gravity scale 0, only contacts and the prismatic joint that loadBody adds move it.
        b1.setGravityScale(0);
        b1.setFixedRotation(false);
        b1.setAwake(false);
        placeBodyRotated(b1, x, y1, w / 100f, h / 100f,rotation);

        shape.dispose();

        ButtonTrigger bs = new ButtonTrigger(b1, w, h);
        layers[layer].add(bs);
        b1.setUserData(bs);

        bodiesById.put(((Integer)b.getProperties().get("id")), b1);

    }
	/**
	 * Metre-based camera used only by the debug renderer.
	 */
	OrthographicCamera camera;
	Sprite [] extraSprites;
	BitmapLabel lostLabel;
	float panelY;
	float buttonSize;
	Vector2 [] buttonPositions;
	BitmapLabel timerLabel;
	/**
	 * Added to the ball's spin in applyMovement; updatePhysics zeroes it each frame.
	 */
	float gravityBoost = 0;
	void createGameOverPanel() {
		float padX = RunnerScreen.viewOffsetX;
		// The panel is centred at the view's horizontal middle, at 1.1 times the view's half
		// height.
		float padY = RunnerScreen.viewOffsetY * 1.1f;
		
		panelSprite = new Sprite(RunnerScreen.assets.getTexture("gameOverMaket"), 0, 0, 411, 384);
		panelY = padY;
		panelSprite.setSize(panelSize.x, panelSize.y);
		panelSprite.setCenter(padX, panelY);
		
		anchors = new Anchor[3];
		anchors [0] = new Anchor();
		anchors [1] = new Anchor();
		anchors [2] = new Anchor();
		
		
		// Left star: centred panel width/3.4 left of the middle and panelSize.y/2.4 above the
		// panel centre, sized width/3.4 × 1.15 by width/3.7 × 1.15, and rotated by 20. With a
		// width of 594.97 that is about 201 by 185 px.
		anchors[0].anchorA = new Vector2(padX - panelSize.x / 3.4f - panelSize.x /  80f, panelY + panelSize.y / 2.4f);
		anchors[0].anchorB = new Vector2(panelSize.x / 3.4f * 1.15f, panelSize.x / 3.7f * 1.15f);
		anchors[0].length = 20;
		
		// The middle star sits higher and larger (width/2.5 × 1.15, about 274 px wide) with no
		// rotation.
		anchors[1].anchorA = new Vector2(padX  - panelSize.x / 80f, panelY + panelSize.y / 2);
		anchors[1].anchorB = new Vector2(panelSize.x / 2.5f * 1.15f, panelSize.x / 2.6f * 1.15f);
		anchors[1].length = 0;
		
		// The right star mirrors the left one, 10 px lower and rotated by -20.
		anchors[2].anchorA = new Vector2(padX  + panelSize.x / 3.4f - panelSize.x /  80f, panelY + panelSize.y / 2.4f - 10);
		anchors[2].anchorB = new Vector2(panelSize.x / 3.4f * 1.15f, panelSize.x / 3.7f * 1.15f);
		anchors[2].length = -20;
		
		
		starSprites = new MovingSprite [3];
		starSlots = new Sprite [3];
		
		for (int i = 0; i < 3; i++) {
			starSprites[i] = new MovingSprite(RunnerScreen.assets.getTexture("gameOverMaket"), 410, 5, 179, 168);
			// Each star starts at size 0 and grows to its anchor size over 0.5 s once update
			// advances it.
			starSprites[i].setSize(0, 0);
			starSprites[i].growTo(anchors[i].anchorB.x, anchors[i].anchorB.y, 0.5f);
			starSprites[i].setCenter(anchors[i].anchorA.x - 5, anchors[i].anchorA.y);
			starSprites[i].setRotation(anchors[i].length);

			starSlots[i] = new Sprite(RunnerScreen.assets.getTexture("gameOverMaket"), 288, 384, 137, 128);
			// The slots are the frames drawn behind each star, fixed at 75 percent of the star
			// size.
			starSlots[i].setSize(anchors[i].anchorB.x * 0.75f, anchors[i].anchorB.y * 0.75f);
			starSlots[i].setCenter(anchors[i].anchorA.x - 5, anchors[i].anchorA.y);
			starSlots[i].setRotation(anchors[i].length);
		}
		
		// Buttons are a fifth of the panel width (about 119 px) and placed 1.1 button widths
		// apart, centred near the bottom of the panel.
		buttonSize = panelSize.x /5.0f;
		
		buttonPositions = new Vector2[3];
		
		buttonPositions[1] = new Vector2(padX - 5, panelY - panelSize.y /2.23f);
		buttonPositions[0] = new Vector2(buttonPositions[1].x - buttonSize * 1.1f, buttonPositions[1].y - 4);
		buttonPositions[2] = new Vector2(buttonPositions[1].x + buttonSize *1.1f, buttonPositions[1].y - 0);
		panelButtons = new Sprite[3];
		
		TextureRegion[] buttonRegions = new TextureRegion[3];
		buttonRegions[0] = new TextureRegion(RunnerScreen.assets.getTexture("gameOverMaket"), 443, 183, 109, 109);		
		buttonRegions[1] = new TextureRegion(RunnerScreen.assets.getTexture("gameOverMaket"), 443, 290, 109, 109);
		buttonRegions[2] = new TextureRegion(RunnerScreen.assets.getTexture("gameOverMaket"), 443, 400, 109, 109);

		for (int i = 0; i < 3; i++) {

			panelButtons[i] = new Sprite(buttonRegions[i]);
			panelButtons[i].setSize(buttonSize, buttonSize);
			panelButtons[i].setCenter(buttonPositions[i].x, buttonPositions[i].y);
		}

		// The score and coin rows sit 0.6 × coinSize above and below the panel centre, where
		// coinSize is a sixth of the panel height (about 107 px).
		float coinSize = panelSize.y / 6; 
		
		scoreIcon = new Sprite(RunnerScreen.assets.getTexture("gameOverMaket"), 0, 384, 75, 75);		
		scoreIcon.setSize(coinSize, coinSize);
		scoreIcon.setCenter(panelSprite.getX() + coinSize * 1.5f, panelY + coinSize * 0.6f);
		
		coinIcon = new Sprite(RunnerScreen.assets.getTexture("gameOverMaket"), 76, 384, 75, 75);		
		coinIcon.setSize(coinSize, coinSize);
		coinIcon.setCenter(panelSprite.getX() + coinSize * 1.5f, panelY - coinSize * 0.6f);
		
		scoreBar = new Sprite(RunnerScreen.assets.getTexture("gameOverMaket"), 0, 460, 161, 52);		
		scoreBar.setSize(panelSize.x - coinSize * 3.3f, coinSize * 0.75f);
		scoreBar.setPosition(scoreIcon.getX() + coinSize + 20, scoreIcon.getY() + coinSize / 2 - scoreBar.getHeight() / 2);
		
		coinBar = new Sprite(RunnerScreen.assets.getTexture("gameOverMaket"), 0, 460, 161, 52);		
		coinBar.setSize(panelSize.x - coinSize * 3.3f, coinSize * 0.75f);
		coinBar.setPosition(coinIcon.getX() + coinSize + 20, coinIcon.getY() + coinSize / 2 - coinBar.getHeight() / 2);
		
		scoreLabel = new BitmapLabel(RunnerScreen.gothicFont, "1234");
		scoreLabel.setScale(0.4f);
		
		// The labels are right-aligned 10 px inside their bars.
		scoreLabel.setPosition(scoreBar.getX() + scoreBar.getWidth() - 10, scoreIcon.getY() + coinSize / 2, Align.right);		
		scoreLabel.setColor(0.3f, 1, 0.3f, 0.9f);
		
		coinLabel = new BitmapLabel(RunnerScreen.gothicFont, "");
		coinLabel.setScale(0.4f);
		coinLabel.setPosition(coinBar.getX() + coinBar.getWidth() - 10, coinIcon.getY() + coinSize / 2, Align.right);
		coinLabel.setColor(0.9f, 0.9f, 0.3f, 0.9f);		


		// panelSprite must already be placed, because buildButtonPanels positions its panels
		// relative to it.
		buildButtonPanels(panelSize.x * 0.85f);
	}
	void loadBody(MapObject object) {

		// Second-pass setup of a "button": joins its body to a support with a short prismatic
		// joint and configures its ButtonTrigger. The body must already be in bodiesById.
		Integer pId = ( (Integer)object.getProperties().get("id"));
		Body body = (Body) bodiesById.get(pId);
		float width = (Float)object.getProperties().get("width");
		
		float shiftX = 0;
		// The joint anchor sits a third of the object's height below the body centre: height 48 px
		// puts it 0.16 m down.
		float shiftY = - ((Float)object.getProperties().get("height")) / 3.0f / 100.0f;
		
		Vector2 axis = new Vector2(shiftX, shiftY);
		Vector2 firstPoint = body.getWorldPoint(axis);
		int movewithId = -1;
		
		if (object.getProperties().containsKey("movewith")) {
			movewithId = (Integer)object.getProperties().get("movewith");
		}
		
		Body secondBody = null;
		
		if (movewithId >= 0) {
			secondBody = (Body) bodiesById.get(movewithId);
		}

		// Without a movewith body, a static connect point named activeIndex + 1000 is created at
		// that anchor and serves as the support.
		if (secondBody == null) {
			createConnectPoint(firstPoint.x, firstPoint.y, activeIndex + 1000, -1);
			secondBody = ((BodyVectorPair) anchorBodies.get(activeIndex)).getBody();			
		}
		
		// the same vector is reused as the joint axis, turned by the body's angle
		axis.x = 0;
		axis.y = 1;
		
		// The axis starts as (0, 1) and is turned by the body's angle, so a button rotated in the
		// map slides along its own up direction.
		axis.rotateRad(body.getAngle());

		boolean out = false;
		float outShift = 1.0f;

		if (object.getProperties().containsKey("spring")) {
			out = (Boolean)object.getProperties().get("spring");
		}

		if (object.getProperties().containsKey("springspeedmul")) {
			outShift = (Float)object.getProperties().get("springspeedmul");
		}

		// The joint allows 0 to 0.15 m of travel. "spring" turns its motor on at -0.1 ×
		// springspeedmul m/s, and outShift defaults to 1.
		createPrismaticJoint(body, pId, secondBody, firstPoint, axis.x, axis.y, out, outShift);

		// findObject returns the entity whose canInteract accepts this body, which is cast to
		// ButtonTrigger.
		ButtonTrigger trigger = (ButtonTrigger)findObject(body);
		
		if (trigger != null) {

			if (object.getProperties().containsKey("unclicktrigger")) {
				trigger.unclickTrigger =  (Integer)object.getProperties().get("unclicktrigger");
			}			

			
			// Only buttons with connectto get a target and are stored in buttonsById, which
			// updateTriggers polls; other buttons still slide but fire nothing.
			if (object.getProperties().containsKey("connectto")) {
				int innerId = (Integer)object.getProperties().get("connectto");

				boolean reverse = false;

				if (object.getProperties().containsKey("reverse")) {
					reverse = (Boolean) object.getProperties().get("reverse");
				}

				if (object.getProperties().containsKey("oneclick")) {
					trigger.oneClick = (Boolean) object.getProperties().get("oneclick");
				}

				if (object.getProperties().containsKey("unclick")) {
					trigger.unclick = (Boolean) object.getProperties().get("unclick");
				}
				
				if (object.getProperties().containsKey("destroy")) {
					trigger.destroy = (Boolean) object.getProperties().get("destroy");
				}
				
				if (object.getProperties().containsKey("sound")) {
					trigger.sound = (String) object.getProperties().get("sound");
				}
				
				if (object.getProperties().containsKey("renderthislayer")) {
					trigger.renderThisLayer = (Boolean) object.getProperties().get("renderthislayer");
				}				

				
				// configure receives the target id, the reverse flag and 10.
				trigger.configure(innerId, reverse, 10);
				buttonsById.put((Integer)object.getProperties().get("id"), trigger);				
			}
		}
	}
	/**
	 * Builds the fixed HUD and panel labels. It needs anchors and panelSize from
	 * createGameOverPanel, and it reads its texts from runner.getFirstText by key.
	 */
	void createHud () {
		float textScale = 0.85f;
		float toolScale = 0.8f;
		
		winnerLabel = new BitmapLabel(RunnerScreen.arialFont, runner.getFirstText("winnerStr"));
		winnerLabel.setScale(textScale);
		// winnerLabel and lostLabel share one position; drawLevel shows one or the other depending
		// on the lives left.
		winnerLabel.setPosition(anchors[1].anchorA.x, RunnerScreen.viewOffsetY * 1.1f + panelSize.y / 3.5f, Align.center);
		winnerLabel.setColor(1, 1, 1, 1);

		lostLabel = new BitmapLabel(RunnerScreen.arialFont, runner.getFirstText("lostGameStr"));
		lostLabel.setScale(textScale);
		lostLabel.setPosition(anchors[1].anchorA.x, RunnerScreen.viewOffsetY * 1.1f + panelSize.y / 3.5f, Align.center);		
		lostLabel.setColor(1, 1, 1, 1);

		bestLabel = new BitmapLabel(RunnerScreen.arialFont, "");
		bestLabel.setScale(toolScale - 0.1f);
		bestLabel.setPosition(RunnerScreen.viewOffsetX - 5, panelY - panelSize.y / 5.99f, Align.center);
		bestLabel.setColor(0, 0, 0, 1);
		
		pauseLabel = new BitmapLabel(RunnerScreen.arialFont, runner.getFirstText("pauseStr"));
		pauseLabel.setScale(1);
		pauseLabel.setPosition(RunnerScreen.viewOffsetX, RunnerScreen.viewOffsetY + 110, Align.center);
		pauseLabel.setColor(0.9f, 0.9f, 0.9f, 1);				

		levelNumberLabel = new BitmapLabel(RunnerScreen.arialFont, "");
		levelNumberLabel.setScale(toolScale);
		// y 823 is the same height as the heart row set up in create.
		levelNumberLabel.setPosition(RunnerScreen.viewOffsetX, 823, Align.center);
		
		timerLabel = new BitmapLabel(RunnerScreen.arialFont, "00:00");
		timerLabel.setScale(0.5f);
		timerLabel.setPosition(10, 723, Align.left);
		timerLabel.setColor(1, 1, 1, 1);		
		
		loadingLabel = new BitmapLabel(RunnerScreen.arialFont, runner.getFirstText("loadingStr"));
		loadingLabel.setScale(1.2f);
		loadingLabel.setPosition(RunnerScreen.viewOffsetX, 50, Align.center);
		loadingLabel.setColor(0.9f, 0.9f, 0, 0.9f);
	}
	/**
	 * Builds the player's rolling ball, centred at (x, y) px. It overwrites the given def's
	 * friction (0.1), density (0.0741) and restitution (0), so the values createPlayer set for
	 * these are replaced.
	 */
	Body createBall(float x, float y, float size, FixtureDef ft) {
		BodyDef bd = new BodyDef();
		bd.type = BodyType.DynamicBody;
		ft.friction = 0.1f;
		ft.density = 0.07405556f;
		ft.restitution = 0;
		bd.position.set(x / 100.0f, y / 100.0f);

		Body body = world.createBody(bd);
				
		Shape shape = new CircleShape();
		shape.setRadius(size / 100.0f);
		ft.shape = shape;
		ft.filter.categoryBits = 0x0008;
		// Same category and mask as the torso, so ball and torso pass through each other and are
		// held together only by their revolute joint.
		ft.filter.maskBits = 1970;

		Fixture ballFixture = body.createFixture(ft);
		ballFixture.setUserData("player");
		shape.dispose();
		
		return body;
	}
	/**
	 * Builds three arrows with labels that point at the movement, attack and jump controls, so
	 * those sprites must already exist.
	 */
	void createHelpArrows() {
		extraSprites = new Sprite[3];
		helpLabels = new BitmapLabel[3];
		
		helpTexts = new String[]{
				runner.getFirstText("moveStr"),
				runner.getFirstText("shootStr"),
				runner.getFirstText("flyStr"),
		};
		
		
		for (int i = 0; i < extraSprites.length; i++) {
			extraSprites [i] = new Sprite(RunnerScreen.assets.getTexture("helpArrow"));
			extraSprites[i].setSize(256, 76);
			extraSprites[i].setColor(1, 1, 1, 0.9f);
			
			helpLabels[i] = new BitmapLabel(RunnerScreen.arialFont, helpTexts[i]);
			helpLabels[i].setScale(0.8f);
			helpLabels[i].setColor(1, 1, 1, 0.9f);			
		}
		
		
		// Each arrow is rotated and placed beside its control: the first above the right-move
		// triangle, the second left of the attack button, the third left of the jump button. The
		// last two are flipped vertically.
		extraSprites[0].setRotation(-90);
		extraSprites[0].setPosition(moveRightSprite.getX() + 50, moveRightSprite.getY() + moveRightSprite.getHeight() + 100);
		
		extraSprites[1].setRotation(-30);
		extraSprites[1].setPosition(attackButton.getX() - 270, attackButton.getY() + attackButton.getHeight() / 2 );
		extraSprites[1].flip(false, true);
		
		extraSprites[2].setRotation(-70);
		extraSprites[2].setPosition(jumpButton.getX() - 160, jumpButton.getY() + jumpButton.getHeight());
		extraSprites[2].flip(false, true);
		
		helpLabels[0].setPosition(extraSprites[0].getX(), extraSprites[0].getY() + extraSprites[0].getWidth() - 50, Align.center);		
		helpLabels[1].setPosition(extraSprites[1].getX(), extraSprites[1].getY() + extraSprites[1].getHeight() + 100, Align.center);
		helpLabels[2].setPosition(extraSprites[2].getX() + 150, extraSprites[2].getY() + extraSprites[2].getWidth() - 50, Align.center);		

		// helpArrow keeps the arrow aimed at the attack button.
		helpArrow = extraSprites [1];
		
		// playing is set only on the first level, and render draws these arrows only while it is
		// set, so the second level builds them without showing them.
		if (levelIndex == 0) {
			playing = true;
		}
		
	}	
	// Registers a connect point; it is jointed to the body with the given id when that body exists, else it stays static.
	void createConnectPoint(float tx, float ty, int nameIndex, int index) {
		
		Body one = null;
		
		BodyDef bd = new BodyDef();
		FixtureDef ft = new FixtureDef();
		
		// Only positive ids are looked up; with none, the point stays a static body.
		if (index > 0)
			one = (Body) bodiesById.get(index);
		
		if (one == null) {
			bd.type = BodyType.StaticBody;
		} else {
			bd.type = BodyType.DynamicBody;
		}
		
		bd.position.set(tx, ty);
		
		Body connectPoint = world.createBody(bd);
		Shape shape = new CircleShape();
		// The radius is ballSize/2, which is 0.225 m.
		shape.setRadius(ballSize / 2 / 100);
		
		ft.shape = shape;
		ft.isSensor = true;
		
		connectPoint.setAwake(false);
		
		shape.dispose();
		
		if (one != null) {
			// Pins the point to the target at the point's centre. anchorBodies then stores the
			// target body with that world point, so later joints attach to the moving body at that
			// spot rather than to the point.
			addRevoluteJoint(nameIndex, connectPoint, one, connectPoint.getWorldCenter());
			anchorBodies.put(nameIndex, new BodyVectorPair(one, connectPoint.getWorldCenter()));		
		} else {
			anchorBodies.put(nameIndex, new BodyVectorPair(connectPoint, connectPoint.getWorldCenter()));		
		}
		
		// Callers that generate names read the new pair back through activeIndex.
		activeIndex = nameIndex;
	}
	void initTriggers (MapObjects objects) {
		Iterator <MapObject> iterator = ((Iterable<MapObject>) objects).iterator();
		
		while (iterator.hasNext()) {
			MapObject object = iterator.next();
			
			float x = 0;
			float y = 0;
			float width = 0;
			float height = 0;
			
			if (object.getClass() == TiledMapTileMapObject.class) {
				TiledMapTileMapObject o = (TiledMapTileMapObject) object;
				float sx = o.getScaleX();
				float sy = o.getScaleY();
				x = (Float) object.getProperties().get("x");
				y = (Float) object.getProperties().get("y");
				width = (Float) object.getProperties().get("width");
				height = (Float) object.getProperties().get("height");
				
				

				if (object.getProperties().containsKey("light")) {
					float light = (Float)object.getProperties().get("light");
				}
			}
		}
	}
	void initLevel () {
		contactHandler = new ContactHandler(runner, bodiesById);
		// Gravity is 3.81 m/s² downward; the second argument, false, turns off automatic sleeping.
		world = new World(new Vector2(0, -3.81f), false);
		createGround();
		
		// Shows the 1-based level number, so index 0 reads as level 1.
		levelNumberLabel.setText(runner.getFirstText("levelStr") + " " +  (levelIndex + 1));
		
		idleCountdown = 4;

		// createSprites returns at once after it has run for the first level.
		createSprites();
		
		// The help arrows and their texture are built only for the first two levels.
		if (levelIndex < 2) {
			RunnerScreen.assets.queueTexture("helpArrow.png", "helpArrow");
			createHelpArrows();
		}
		

		camera = new OrthographicCamera();
		// This camera measures metres: viewWidth/100 wide and 8.53 high. Only the debug renderer
		// uses it.
		camera.setToOrtho(false, RunnerScreen.viewWidth / 100.0f, 8.53f);		
		// Continuous collision is enabled for fast bodies.
		world.setContinuousPhysics(true);
		world.setContactListener(contactHandler);
		debugRenderer = new com.badlogic.gdx.physics.box2d.Box2DDebugRenderer();		
		runner.reportEvent("runnerball2", "start", "level_" + levelIndex);
		
		loadMap();
		loadConnectPoints();
		
		createPlayer();

		
		createTriggers();
		loadPolygons();
		loadObjects();
		processTriggers();
		updateCamera(0);
		showLoading = false;
		runner.resumeMusic(clampRight);
	}
	void loadConnectPoints () {
		MapLayer layer = tiledMap.getLayers().get("connectpoints");
		
		if (layer != null) {
			Iterator<MapObject> iterator = ((Iterable<MapObject>) layer.getObjects()).iterator();
			
			while (iterator.hasNext()) {
				MapObject object = iterator.next();
				int connectTo = -1;
				
				if (object.getProperties().containsKey("connectto")) {
					connectTo = (Integer)object.getProperties().get("connectto"); 
				}				
				
				createConnectPoint((Float)object.getProperties().get("x")/ 100, (Float)object.getProperties().get("y") / 100, (Integer)object.getProperties().get("id"), connectTo);
			}
		}
	}
	String [] helpTexts;
	private float pixelsPerTile;
	BitmapLabel[] labels;
	// object id -> entity
	Map spikeTrapsById =new HashMap();
	boolean bonusClaimed=false;
	void addEjik(MapObject obj, int layerIndex){
	    BodyDef bodyDef = new BodyDef();
	    FixtureDef fixtureDef = new FixtureDef();
	    bodyDef.type = BodyDef.BodyType.DynamicBody;
	    
	    float x = ((Float)obj.getProperties().get("x")) / 100.0f;
	    float y = ((Float)obj.getProperties().get("y")) / 100.0f;
	    float width = ((Float)obj.getProperties().get("width")) / 1.0F;
	    float height = ((Float)obj.getProperties().get("height")) / 1.0F;
	    
	    Shape circleShape = new CircleShape();
	    float hbig = 0.6f * width / 100.0f;
	    circleShape.setRadius(hbig);
	    
	    fixtureDef.shape = circleShape;
	    fixtureDef.filter.categoryBits = (short)32;
	    fixtureDef.density = 0.3f;
	    fixtureDef.friction = 0.2f;
	    fixtureDef.restitution = 0.0f;
	    
	    bodyDef.position.set(x + width / 100.0f, y + height / 100.0f);
	    Body body = world.createBody(bodyDef);
	    body.createFixture(fixtureDef).setUserData("enemy");
	    body.setFixedRotation(true);
	    body.setAwake(true);
	    circleShape.dispose();
	    
	    RunnerScreen.assets.queueTexture("Monsters/ejik.png", "ejik");
	    RollingEnemy ejik = new RollingEnemy(body, width, height);
	    
	    if (obj.getProperties().containsKey("movex")) {
	        float movex = ((Float)obj.getProperties().get("movex")) / 100.0f;
	        float speed = 1.0f;
	        if (obj.getProperties().containsKey("time")) {
	            speed = ((Float)obj.getProperties().get("time")).floatValue();
	        }
	        ejik.start(movex, speed);
	    }
	    
	    layers[layerIndex].add(ejik);

	    ejik.mapId = ((Integer)obj.getProperties().get("id"));
	    body.setUserData(ejik);
	}
	void loadObjects(int index,MapObjects objects){
		Body body;
		for (MapObject object : objects) {
			if(!object.getProperties().containsKey("type"))
				continue;
			String key=(String)object.getProperties().get("type");
			if(key.equals("moneta")){
				createMovingLamp(object,index);
			}
			else if(key.equals("star")){
				createLamp(object,index);
				loadedCount++;
			}
			else if(key.equals("live")){
				addExtraLive(object,index);
			}
			else if(key.equals("startpos")){
				addSpawnRect(object,index);
			}
			else if(key.equals("finishpos")){
				addFinishPos(object,index);
			}
			else if(key.equals("flame")){
				addFlame(object,index);
			}
			else if(key.equals("ball")){
				spawnBall(object,index);
			}
			else if(key.equals("box")){
				createBoxBody(object,index);
			}
			else if(key.equals("ejik")){
				balloonCount++;
				addEjik(object,index);
			}
			else if(key.equals("alien_fly")){
				balloonCount++;
				addAlienFly(object,index);
			}
			else if(key.equals("alien_lazer")){
				balloonCount++;
				spawnEnemy(object,index);
			}
			else if(key.equals("alien")){
				balloonCount++;
				createAlien(object,index);
			}
			else if(key.equals("jump")){
				createJumpSpring(object,index);
			}
			else if(key.equals("jumpgrib")){
				createJumpMushroom(object,index);
			}
			else if(key.equals("water")){
				createWaterBody(object,index);
			}
			else if(key.equals("lift")){
				createLiftBox(object,index);
			}
			else if(key.equals("papperbox")){
				createPaperBox(object,index);
			}
			else if(key.equals("pila")){
				addCircle(object,index);
			}
			else if(key.equals("rope")){
				createRope(object,index);
			}
			else if(key.equals("platform")){
				addPlatform(object,index);
			}
			else if(key.equals("valun")){
				createBallBody(object,index);
			}
			else if(key.equals("wood")){
				createFixedBox(object,index);
			}
			else if(key.equals("shipi")){
				createMovingBody(object,index);
			}
			else if(key.equals("spike")){
				createSpike(object,index);
			}
			else if(key.equals("foldplatform")){
				createFoldingPlatform(object,index);
			}
			else if(key.equals("foldplatformturned")){
				createHingedPlatform(object,index);
			}
			else if(key.equals("wheel")){
				createCircleBody(object,index);
			}
			else if(key.equals("pauk")){
				balloonCount++;
				createEnemy(object,index);
			}
			else if(key.equals("bee")){
				balloonCount++;
				createMoverBody(object,index);
			}
			else if(key.equals("rubilnik")){
				createSwitchBody(object,index);
			}
			else if(key.equals("button")){
				createCrateBody(object,index);
			}
			else if(key.equals("bulova")){
				createShipBody(object,index);
			}
			else if(key.equals("picture")){
				createLightSprite(object,index);
			}
			else if(key.equals("path")){
				registerSpawnArea(object);
			}
			else if(key.equals("trigger")||key.equals("joint")||key.equals("gear")||key.equals("timer")||key.equals("killtrigger")){
				// these objects create no body here
			}
			else{
				boolean dynamic=false;
				Shape shape;
				if (object instanceof RectangleMapObject) {
					shape= buildBoxShape((RectangleMapObject) object);
				} else if (object instanceof PolygonMapObject) {
					shape= buildPolygonShape((PolygonMapObject) object);
				} else if (object instanceof PolylineMapObject) {
					shape= buildChainShape((PolylineMapObject) object);
				}
				else
					continue;
				BodyDef bodyDef = new BodyDef();
				FixtureDef fixtureDef = new FixtureDef();
				fixtureDef.filter.categoryBits=(short)2;
				fixtureDef.filter.maskBits=-1;
				int connectId=-1;
				if(object.getProperties().containsKey("connectto"))
					connectId=(Integer)object.getProperties().get("connectto");
				if(connectId>0){
					bodyDef.type = BodyDef.BodyType.DynamicBody;
					fixtureDef.filter.categoryBits=(short)32;
					dynamic=true;
				}
				else
					bodyDef.type = BodyDef.BodyType.StaticBody;
				body = world.createBody(bodyDef);
				fixtureDef.shape= shape;
				float sens=1;
				if(object.getProperties().containsKey("frictionMul")){
					sens=(Float)object.getProperties().get("frictionMul");
				}
				boolean onlyup=false;
				if(object.getProperties().containsKey("onlyup")){
					onlyup=(Boolean)object.getProperties().get("onlyup");
				}
				fixtureDef.density = sens*500.5f;
				fixtureDef.isSensor = false;
				fixtureDef.restitution = 0.1f;
				fixtureDef.friction=0.3F;
				body.setFixedRotation(false);
				if(onlyup)
					body.createFixture(fixtureDef).setUserData("onlyup");
				else
					if(dynamic)
						body.createFixture(fixtureDef).setUserData("box");
					else
						body.createFixture(fixtureDef).setUserData("grass");
				shape.dispose();
				bodiesById.put((Integer)object.getProperties().get("id"),body);
			}
		}
	}
	void addExtraLive(MapObject obj, int layerIndex){
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		bodyDef.type = BodyDef.BodyType.StaticBody;
		float x=(Float)obj.getProperties().get("x")/100F+0.32f;
		float y=(Float)obj.getProperties().get("y")/100F+0.32f;
		
		 bodyDef.position.set(x,y); 
		 PolygonShape nextShape = new PolygonShape();
		 nextShape.setAsBox(0.32F, 0.32F);
		 fixtureDef.shape = nextShape;
		 fixtureDef.isSensor = false;
		 fixtureDef.filter.categoryBits=(short)16;
		 fixtureDef.filter.maskBits=(short)8;
		 Body body = world.createBody(bodyDef);
		 body.createFixture(fixtureDef).setUserData("lamp");
		 nextShape.dispose();
		 RunnerScreen.assets.queueTexture("extralive.png","extralive");
			Spawn lamp=new Spawn(body, 32, 32);
			boolean ads=true;
			if(obj.getProperties().containsKey("ads"))
				ads=(Boolean)obj.getProperties().get("ads");
			if(ads){
				lamp.setRunner(runner);
			}
			collectedMagnets.add(lamp);
			layers[layerIndex].add(lamp);
			lamp.mapId=(Integer)obj.getProperties().get("id");
			body.setUserData(lamp);	
	}
	void loadMap(){
		TmxMapLoader levelReader=new TmxMapLoader();
		int totalLevels=runner.selectedLevel;
		if(totalLevels>0)
			totalLevels--;
		else
			totalLevels=0;
		runner.selectedLevel=totalLevels;
		try{
			tiledMap=levelReader.load("maps/space_"+ levelIndex +".tmx");
		}
		catch(Exception e){
			runner.reportError(e);
			Gdx.app.exit();
			return;
		}
		clampRight=false;
		canAdvance=false;
		bonusClaimed=false;
		if(tiledMap.getProperties().containsKey("fullrestart"))
			canAdvance=(Boolean)tiledMap.getProperties().get("fullrestart");
		if(tiledMap.getProperties().containsKey("ignoreafternewpoint"))
			bonusClaimed=(Boolean)tiledMap.getProperties().get("ignoreafternewpoint");
		if(tiledMap.getProperties().containsKey("enemyminus"))
			bonusLevel=(Integer)tiledMap.getProperties().get("enemyminus");
			 int tileSize=(Integer)tiledMap.getProperties().get("tilewidth");
			 this.pixelsPerTile=(float)tileSize;
			 levelWidth=((Integer)tiledMap.getProperties().get("width"))*pixelsPerTile;
			 if (mapRenderer != null) mapRenderer.dispose();
			 	mapRenderer = new OrthogonalTiledMapRenderer(tiledMap, batch);
			 	MapLayers mapLayers = tiledMap.getLayers();
			 	layers=new Array[mapLayers.getCount()];
			 	for (int i = 0; i < mapLayers.getCount(); i++) {
			 		MapLayer layer = mapLayers.get(i);
			 		if (layer.getName().equals("ball"))
			 			ballLayer=i;
			if (layer.getName().equals("buttonback"))
				buttonBackLayer=i;
			 		loadLayer(i,layer);
			 	}
			 	if(starProgress==null)
			 		starProgress = new StarProgress(RunnerScreen.viewOffsetX+RunnerScreen.viewOffsetX/3, 803, 350.0F, 40.0F,balloonCount-bonusLevel,loadedCount);
			 	else
			 		starProgress.setRates(balloonCount-bonusLevel,loadedCount);
			    // heartSprites[0] (the first heart) must already exist. With energyDrainTime 2.1 the second rate is 0.7.
			    if (this.energyMeter == null) 
			    	this.energyMeter = new EnergyMeter(this.heartSprites[0].getX(), this.heartSprites[0].getY() - 40.0F, 260.0F, 30.0F,this.energyDrainTime,this.energyDrainTime/3.0F);
			    else
			    	this.energyMeter.setRates(this.energyDrainTime, this.energyDrainTime/3.0F);
	}
	void addFinishPos(MapObject obj, int layerIndex){
		float x=(Float)obj.getProperties().get("x");
		float y=(Float)obj.getProperties().get("y");
		float width=(Float)obj.getProperties().get("width");
		float height=(Float)obj.getProperties().get("height");
		float realWidth=height/2F*1.2f;
		if(x+1.23f*200f<levelWidth)
			levelWidth=x+1.23f*200f;
		FinishFlag flag=new FinishFlag(x, y, realWidth/1.68f, realWidth);
		layers[layerIndex].add(flag);
		finishList.add(flag);
		
	}
	void loadLayer(int layerIndex,MapLayer layer){
		layers[layerIndex]=new Array();
		if(layer instanceof TiledMapTileLayer){
			String name=layer.getName();
			float sens=0;
			if(layer.getProperties().containsKey("dy"))
				sens=(Float)layer.getProperties().get("dy");
			boolean back=true;
			if(layer.getProperties().containsKey("picturesonly"))
				back=(Boolean)layer.getProperties().get("picturesonly");
			boolean toLayer=false;
			if(layer.getProperties().containsKey("fullsize"))
				toLayer=(Boolean)layer.getProperties().get("fullsize");
			if(name.equals("zero")||name.equals("fullsizetile")){
				back=false;
				toLayer=true;
			}
			if(toLayer){
				if(name.equals("zero"))
					sens=0.2f;
				createTileBodies((TiledMapTileLayer)layer,(short)2,"grass",(float)pixelsPerTile/100f*sens,false);
			}
			else{
				updateBounds((TiledMapTileLayer)layer);
				if(!back)
					if(layer.getObjects().getCount() > 0)
						loadObjects(layerIndex,layer.getObjects());
			}
		}
		else
		{	
			if(layer.getName().equals("backgroundmove"))
				initTriggers(layer.getObjects());
			else
				loadObjects(layerIndex,layer.getObjects());
		}
	}
	void addFlame(MapObject obj, int layerIndex){
		float x=(Float)obj.getProperties().get("x");
		float y=(Float)obj.getProperties().get("y");
		float width=(Float)obj.getProperties().get("width")/2f;
		float height=(Float)obj.getProperties().get("height");
		RunnerScreen.assets.queueTexture("flame.png","flame");
		RunnerScreen.assets.queueTexture("glow.png","glow");
		Flame flame=new Flame(x, y, width, width*1.625f);
		if(obj.getProperties().containsKey("on"))
			if(!(Boolean)obj.getProperties().get("on"))
				flame.toggle();
		layers[layerIndex].add(flame);
		flamesById.put((Integer)obj.getProperties().get("id"),flame);
	}
	void resetLevel(){
		if(world!=null){
			contactHandler.clearTriggers();
			contactHandler.reset();
			contactHandler.clearHit();
			tiledMap.dispose();
			debugRenderer.dispose();
			world.dispose();
			if(lastLayer!=levelIndex)
				RunnerScreen.assets.disposeLateAssets();
			for(Array layer:layers){
				for(EnemyBehavior s:(Iterable<EnemyBehavior>)layer)
					s.dispose();
				layer.clear();
			}
			timerLabel.setText("00:00");
			coinCount=0;
		}
		coinVideoTaken=false;
		loadedCount=0;
		playing=false;
		// starSprites and anchors must hold at least three entries.
		for(int a=0;a<3;a++){
			starSprites[a].setPosition(0, 0);
			starSprites[a].growTo(anchors[a].anchorB.x,anchors[a].anchorB.y,0.1f);
		}
		fadeAlpha=0.5F;
		finished=false;
		lastLayer=levelIndex;
		buttonBackLayer=-1;
		elapsedTime=0;
		levelWidth=0;
		maxY = 0f;
		floorY=10280;
		bonusLevel=0;
		ballLayer=-1;
		balloonCount=0;

		collectedMagnets.clear();
		collectedCoins.clear();
		enemies.clear();
		spikeTrapsById.clear();
		foldingPlatformsById.clear();
		dynamicObjects.clear();
		flamesById.clear();
		bindingsById.clear();
		anchorBodies.clear();
		checkpoints.clear();
		finishList.clear();
		jointsById.clear();
		bodiesById.clear();
		triggerById.clear();
		actionQueue.clear();
		buttonsById.clear();
		activeIndex=-1;
		earnedStars=0;
		playerBody=null;

		initLevel();
	}
	void addAlienFly(MapObject obj, int layerIndex){
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		float x=(Float)obj.getProperties().get("x")/100F;
		float y=(Float)obj.getProperties().get("y")/100F;
		float width=(Float)obj.getProperties().get("width")/2F;
		float height=(Float)obj.getProperties().get("height")/2F;
		PolygonShape nextShape = new PolygonShape();
		nextShape.setAsBox(width/100F, height/100F);
		fixtureDef.shape = nextShape;
		fixtureDef.filter.categoryBits=(short)512;
		fixtureDef.filter.maskBits=(short)302;
		fixtureDef.density = 0.3f;
		fixtureDef.friction = 0.2f;
		fixtureDef.restitution = 0.0f;
		bodyDef.position.set(x+width/100F, y+height/100F);
		Body body = world.createBody(bodyDef);
		body.createFixture(fixtureDef).setUserData("enemy");
		body.setFixedRotation(true);
		body.setAwake(true);
		body.setGravityScale(0);
		nextShape.dispose();
		RunnerScreen.assets.queueAnimation("Enemy/alien_fly/alien_fly.scml","alien_fly");
		FlyingBomber enemy=new FlyingBomber(body, width, height);
		float moveY=0f,moveX=0f,duration=1f;
		if(obj.getProperties().containsKey("limity"))
			enemy.dropRange=(Float)obj.getProperties().get("limity")/100F;
		if(obj.getProperties().containsKey("color"))
			enemy.animFrame=(Integer)obj.getProperties().get("color");

		if(obj.getProperties().containsKey("movex"))
			moveX=(Float)obj.getProperties().get("movex")/100F;
		if(obj.getProperties().containsKey("movey"))
			moveY=(Float)obj.getProperties().get("movey")/100F;
		if(obj.getProperties().containsKey("time"))
			duration=(Float)obj.getProperties().get("time");
		enemy.init(moveX, moveY, duration, batch);
		if(obj.getProperties().containsKey("shoot")){
			enemy.enabled=(Boolean)obj.getProperties().get("shoot");
			RunnerScreen.assets.queueTexture("Enemy/alien_fly/missle.png","missle");
		}
		if(obj.getProperties().containsKey("haunt"))
			enemy.enraged=(Boolean)obj.getProperties().get("haunt");
		layers[layerIndex].add(enemy);
		body.setUserData(enemy);
		bodiesById.put((Integer)obj.getProperties().get("id"),body);
	}
	Body ballBody;
	Body torsoBody;
	Group effectGroup;
	void winLevel() {
		// The stars are counted before the score is added, and the record below uses both.
		earnedStars = getEarnedStars();
		score += computeScore();
		RunnerScreen.playSound("checkpoint");
		runner.updateBallRecord(levelIndex, Math.max(1, score), earnedStars, elapsedTime, coinCount);
		scoreLabel.setText(String.valueOf(score));
		coinLabel.setText(String.valueOf(coinCount));
		coinGainLabel.showText("+" + String.valueOf(coinCount));
		bestLabel.setText(String.valueOf(runner.getBallScore(levelIndex)));
		runner.reportEvent("runnerball2", "level_win", "level_win_" + levelIndex);
		boostTime = 3.0f;
	}
	void createFoldingPlatform(MapObject object, int layer) {
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		float x = (Float) object.getProperties().get("x") / 100.0f;
		float y = (Float) object.getProperties().get("y") / 100.0f;
		float halfWidth = (Float) object.getProperties().get("width") / 2.0f;
		float halfHeight = (Float) object.getProperties().get("height") / 2.0f;
		float thickness = 0.2f * halfHeight;
		bodyDef.type = BodyDef.BodyType.StaticBody;
		PolygonShape shape = new PolygonShape();
		float boxHalfWidth = halfWidth / 100.0f;
		shape.setAsBox(boxHalfWidth, thickness / 100.0f);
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
		foldingPlatformsById.put((Integer) object.getProperties().get("id"), platform);
	}
	void markStarted(boolean instant) {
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
		foldingPlatformsById.put((Integer) object.getProperties().get("id"), platform);

		// upright hinge part on the left or right side of the platform
		BodyDef hingeDef = new BodyDef();
		FixtureDef hingeFixtureDef = new FixtureDef();
		hingeDef.type = bodyType;
		PolygonShape hingeShape = new PolygonShape();
		hingeShape.setAsBox(boxHalfHeight, 0.7f * halfWidth / 100.0f);
		if (type == FoldingPlatform.TYPE_TRIGGERED) {
			hingeDef.position.set(x + halfWidth * 2.0f / 100.0f - thicknessOffset, y + halfWidth * 0.9f / 100.0f);
		} else {
			hingeDef.position.set(x + thicknessOffset, y + halfWidth * 0.9f / 100.0f);
		}
		hingeFixtureDef.shape = hingeShape;
		hingeFixtureDef.filter.categoryBits = 2;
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
		jointDef.enableLimit = true;
		jointDef.upperTranslation = 0.15f;
		jointDef.lowerTranslation = 0.0f;
		jointDef.collideConnected = false;
		jointDef.enableMotor = motor;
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
			if (first >= 0 && second >= 0) {
				Body body = (Body) bodiesById.get(firstId);
				Body body1 = (Body) bodiesById.get(secondId);
				if (body != null && body1 != null) {
					body.setAwake(true);
					body1.setAwake(true);
					GearJointDef jointDef = new GearJointDef();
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
		int index = 0;
		for (Array layer : layers) {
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
			if (firstId.intValue() >= 0) {
				Body body = (Body) bodiesById.get(firstId);
				if (body != null) {
					Body body1;
					if (object.getProperties().containsKey("body2")) {
						body1 = (Body) bodiesById.get((Integer) object.getProperties().get("body2"));
					} else {
						body1 = null;
					}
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
					float upLimit = object.getProperties().containsKey("uplimit") ? ((Float) object.getProperties().get("uplimit")).floatValue() : 0.0f;
					float downLimit = object.getProperties().containsKey("downlimit") ? ((Float) object.getProperties().get("downlimit")).floatValue() : 0.0f;
					jointDef.upperAngle = upLimit;
					jointDef.lowerAngle = downLimit;
					Joint joint = world.createJoint(jointDef);
					jointsById.put((Integer) object.getProperties().get("id"), joint);
				}
			}
		}
	}
	void drawLevel(SpriteBatch sb) {
		panelSprite.draw(sb);
		int n = 1;
		int buttonCount = levelIndex + 1 >= runner.getBallCount() ? 2 : 3;
		// With no lives left, only the first button is drawn, and group and nextGroup are drawn
		// only when videoReady is set.
		if (runner.numLives <= 0) {
			lostLabel.draw(sb);
			if (videoReady) {
				group.draw(sb, 1.0f);
				if (levelIndex + 1 < runner.getBallCount()) {
					nextGroup.draw(sb, 1.0f);
				}
			}
		} else {
			winnerLabel.draw(sb);
			for (int i = 0; i < 3; i++) {
				starSlots[i].draw(sb);
				// The first earnedStars slots get an overlay. For example, 2 stars draw overlays 0 and
				// 1 over the three banners.
				if (i < earnedStars) {
					starSprites[i].draw(sb);
				}
			}
			scoreIcon.draw(sb);
			coinIcon.draw(sb);
			scoreBar.draw(sb);
			coinBar.draw(sb);
			scoreLabel.draw(sb);
			coinLabel.draw(sb);
			if (!coinVideoTaken && coinCount > 0) {
				effectGroup.draw(sb, 1.0f);
			}
			n = buttonCount;
		}
		for (int i = 0; i < n; i++) {
			panelButtons[i].draw(sb);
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
		float boxHalfHeight = halfWidth * 0.3f;
		float weightMul = object.getProperties().containsKey("weightMul") ? ((Float) object.getProperties().get("weightMul")).floatValue() : 1.0f;
		fixtureDef.friction = 0.3f;
		fixtureDef.density = boxHalfWidth * boxHalfHeight / 7000.0f * weightMul;
		TiledMapTileMapObject tileObject = (TiledMapTileMapObject) object;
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
		RunnerScreen.assets.queueSound("sounds/jumpspring.mp3", "jumpspring");
		JumpSpring spring;
		if (tileObject.isFlipVertically()) {
			spring = new JumpSpring(body, halfWidth, boxHalfHeight * 3.5f, halfWidth * 0.6f, 30.0f, "jump", true);
		} else {
			spring = new JumpSpring(body, halfWidth, boxHalfHeight * 3.5f, halfWidth * 0.6f, 30.0f, "jump", false);
		}
		// Every spring is kept in bodiesById, but only visible ones are added to a layer for
		// drawing.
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
		// heartSprites must hold at least five sprites.
		for (int i = 0; i < 5; i++) {
			heartSprites[i].draw(sb);
		}
		if (runner.mode > 0) {
			// magnetIcons must hold at least runner.mode entries.
			for (int i = 0; i < runner.mode; i++) {
				magnetIcons[i].draw(sb, 1.0f);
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
		RunnerScreen.assets.queueSound("sounds/jumpspring.mp3", "jumpspring");
		JumpSpring spring = new JumpSpring(body, halfWidth, halfHeight, capHalfHeight, 20.0f, "jumpmushroom", false);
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
		if (connectTo > 0 && trigger > 0) {
			SpawnConfig config = (SpawnConfig) triggerById.get(trigger);
			if (config != null) {
				TriggerLink link = new TriggerLink(config);
				triggerLinksById.put(connectTo, link);
			}
		}
	}
	void recreatePlayer() {
		world.destroyBody(ballBody);
		world.destroyBody(torsoBody);
		createPlayer();
	}
    Rectangle adButton;
    Sprite moveLeftSprite, moveRightSprite;
    ShaderProgram mainShader;
    ShaderProgram displacementShader;
    Sprite lampSprite;
    // Tracker map: from level object id to body.
    // object id -> body
    Map<Integer, Body> bodiesById = new HashMap<>();
    // Tracker map: from level object id to level joint.
    // object id -> joint
    Map<Integer, Joint> jointsById = new HashMap<>();
    Map<Integer, SpawnConfig> triggerById = new HashMap<>();
    private Map<Integer, ButtonTrigger> buttonsById = new HashMap<>();
    void createLiftBox(MapObject object, int layer) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        TextureRegion texRegion;
        float rot;
        // This is an exact class match, so a subclass of TiledMapTileMapObject is built with no
        // texture and zero rotation.
        if (object.getClass() == TiledMapTileMapObject.class) {
            TextureMapObject textured = (TiledMapTileMapObject) object;
            texRegion = textured.getTextureRegion();
            rot = textured.getRotation();
        } else {
            texRegion = null;
            rot = 0;
        }

        float x = (Float) object.getProperties().get("x") / 100f;
        float y = (Float) object.getProperties().get("y") / 100f;
        float width = (Float) object.getProperties().get("width") / 2;
        float height = (Float) object.getProperties().get("height") / 2;

        bodyDef.type = BodyDef.BodyType.DynamicBody;

        float weightmul = object.getProperties().containsKey("weightMul") ? (Float) object.getProperties().get("weightMul") :
                1;
        float frictionmul = object.getProperties().containsKey("frictionMul") ? (Float) object.getProperties().get("frictionMul") :
                1;

        PolygonShape shape = new PolygonShape();
        shape.setAsBox(width / 100f, height / 100f);
        fixtureDef.shape = shape;
        fixtureDef.filter.categoryBits = 32;
        // When collisions is false the mask narrows to 64. Otherwise the mask keeps whatever
        // FixtureDef sets.
        if (object.getProperties().containsKey("collisions")) {
            if (!(Boolean) object.getProperties().get("collisions")) {
                fixtureDef.filter.categoryBits = 32;
                fixtureDef.filter.maskBits = 64;
            }
        }
        fixtureDef.friction = (frictionmul * 0.6f);
        fixtureDef.density = ((width) * height) / 9000.0f * weightmul;
        fixtureDef.restitution = (0.1f);

        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("box");
        body.setFixedRotation(false);
        body.setAwake(false);

        int id = (Integer) object.getProperties().get("id");
        bodiesById.put(id, body);

        placeBodyRotated(body, x, y, width / 100f, height / 100f, rot);
        shape.dispose();

        TileEntity entity = new TileEntity(body, width, height, texRegion);
        layers[layer].add(entity);
        body.setUserData(entity);
    }
    void createJoint(Body body, int id, Body body2, Vector2 vec2, float angle, float torqueTime, float maxTorque) {
        RevoluteJointDef revoluteJointDef = new RevoluteJointDef();
        revoluteJointDef.initialize(body, body2, vec2);
        revoluteJointDef.collideConnected = false;

        revoluteJointDef.enableLimit = true;
        revoluteJointDef.upperAngle = torqueTime;
        revoluteJointDef.lowerAngle = angle;
        if (maxTorque > 0) {
            revoluteJointDef.enableMotor = true;
            if(torqueTime==0) revoluteJointDef.motorSpeed = 3;
            else revoluteJointDef.motorSpeed = -3;
            revoluteJointDef.maxMotorTorque = maxTorque * 0.3f;
        }

        Joint joint = world.createJoint(revoluteJointDef);
        jointsById.put(id, joint);
    }
    void buildButtonPanels(float w) {
        group = new Group();
        nextGroup = new Group();
        Actor p1 = new Image(runner.getTexture("panelButton"));
        p1.setSize(0.85f*w, 0.85f*w*0.28f);
        p1.setOrigin(Align.center);
        // panelSprite (the results panel) must already be sized and placed. Align.center centers
        // the panel on that point.
        p1.setPosition(panelSprite.getX() + panelSprite.getWidth() / 2f,
                panelSprite.getY() + panelSprite.getHeight() * 0.3f, Align.center);

        boundsRect = new Rectangle();
        boundsRect.x = p1.getX();
        boundsRect.y = p1.getY();
        boundsRect.width = p1.getWidth();
        boundsRect.height = p1.getHeight();
        float pheight = p1.getHeight() * 0.5f;
        Actor ad1 = new Image(runner.getTexture("adsIcon"));
        ad1.setSize(1.2f * pheight, pheight);
        ad1.setOrigin(Align.center);

        ad1.setPosition(p1.getX(Align.left) + p1.getWidth() * 0.19f,
                p1.getY(Align.center) + p1.getHeight() * 0.02f, Align.left);
        TextLabel lbl = new TextLabel(RunnerScreen.arialFont, runner.getFirstText("rescueWordStr"));
        lbl.setFontScale(0.6f);
        lbl.setPosition(ad1.getX(Align.right) + 10, ad1.getY(Align.center) + p1.getHeight() * 0.04f, Align.left);

        group.addActor(p1);
        group.addActor(ad1);
        group.addActor(lbl);

        Actor a2 = new Image(runner.getTexture("panelButton"));
        a2.setSize(0.85f*w, 0.85f*w*0.28f);
        a2.setOrigin(Align.center);
        // Align.bottom puts a2's bottom edge 10% of p1's height above p1's top, so the skip panel sits
        // above the rescue panel.
        a2.setPosition(p1.getX(Align.center), p1.getY(Align.top) + p1.getHeight() * 0.1f, Align.bottom);

        adButton = new Rectangle();
        adButton.x = a2.getX();
        adButton.y = a2.getY();
        adButton.width = a2.getWidth();
        adButton.height = a2.getHeight();

        Actor a3 = new Image(runner.getTexture("adsIcon"));
        a3.setSize(1.2f * pheight, pheight);
        a3.setOrigin(Align.center);
        a3.setPosition(a2.getX(Align.left) + a2.getWidth() * 0.19f, a2.getY(Align.center) + a2.getHeight() * 0.02f, Align.left);

        TextLabel tl1 = new TextLabel(RunnerScreen.arialFont, runner.getFirstText("skipWordStr"));
        tl1.setFontScale(0.5f);
        tl1.setPosition(a3.getX(Align.right) + 8, a3.getY(Align.center) + a2.getHeight()*0.2f, Align.left);
        TextLabel tl2 = new TextLabel(RunnerScreen.arialFont, runner.getFirstText("levelStr"));
        tl2.setFontScale(0.5f);
        tl2.setPosition(a3.getX(Align.right) + 8, a3.getY(Align.center) - a2.getHeight()*0.1f, Align.left);
        nextGroup.addActor(a2);
        nextGroup.addActor(a3);
        nextGroup.addActor(tl1);
        nextGroup.addActor(tl2);

        effectGroup = new Group();
        Actor pc = new Image(runner.getTexture("panelButton"));
        pc.setSize(0.7f*w, w*0.65f*0.28f);
        pc.setOrigin(Align.center);
        pc.setPosition(panelSprite.getX() + panelSprite.getWidth() / 2f,
                panelSprite.getY() + panelSprite.getHeight() * 0.24f, Align.center);
        SequenceAction par = Actions.sequence();
        par.addAction(Actions.scaleBy(0.03f, 0.03f, 0.9f));
        par.addAction(Actions.scaleBy(-0.03f, -0.03f, 0.9f));
        pc.addAction(Actions.forever(par));

        fastButton = new Rectangle();
        fastButton.x = pc.getX();
        fastButton.y = pc.getY();
        fastButton.width = pc.getWidth();
        fastButton.height = pc.getHeight();

        float phh = pc.getHeight() * 0.5f;
        Actor ico = new Image(runner.getTexture("adsIcon"));
        ico.setSize(1.2f * phh, phh);
        ico.setOrigin(Align.center);
        ico.setPosition(pc.getX(Align.left) + pc.getWidth() * 0.17f,
                pc.getY(Align.center) + pc.getHeight() * 0.02f, Align.left);

        Actor gold = new Image(new TextureRegion(RunnerScreen.assets.getTexture("goldpurchase"), 0, 0, 128, 128));
        gold.setSize(2.1f * phh, 2.1f * phh);
        gold.setOrigin(Align.center);
        gold.setPosition(pc.getX(Align.right) - pc.getWidth() * 0.15f,
                pc.getY(Align.center) + pc.getHeight() * 0.04f, Align.right);

        coinGainLabel = new TextLabel(RunnerScreen.arialFont, "+100");
        coinGainLabel.setFontScale(0.65f);
        coinGainLabel.setPosition(gold.getX(Align.left) + 5,
                gold.getY(Align.center) + pc.getHeight() * 0.02f, Align.right);
        coinGainLabel.setColor(Color.GOLDENROD);

        par = Actions.sequence();
        par.addAction(Actions.scaleBy(0.03f, 0.03f, 0.9f));
        par.addAction(Actions.scaleBy(-0.03f, -0.03f, 0.9f));
        ico.addAction(Actions.forever(par));

        par = Actions.sequence();
        par.addAction(Actions.scaleBy(0.03f, 0.03f, 0.9f));
        par.addAction(Actions.scaleBy(-0.03f, -0.03f, 0.9f));
        gold.addAction(Actions.forever(par));

        effectGroup.addActor(pc);
        effectGroup.addActor(ico);
        effectGroup.addActor(gold);
        effectGroup.addActor(coinGainLabel);
    }
    void addLives(int count) {
        RunnerScreen.playSound("extralive");
        if ((runner.numLives += count) > 5) {
            runner.numLives = 5;
        }
        runner.saveSettings();
        for (int i = 0; i < 5; i++) {
            int lives = runner.numLives;
            // Hearts below index lives-1 show frame 4, the heart at lives-1 shows heartFrame, and
            // the rest show frame 0. With 3 lives, hearts 0 and 1 show frame 4, heart 2 shows
            // heartFrame, and hearts 3 and 4 show frame 0. The decrement only changes the local
            // copy, which is reloaded each pass. With 0 lives every heart shows frame 0.
            if (i < lives - 1) {
                heartSprites[i].setRegion(heartRegions[4]);
            } else if (i == --lives) {
                // the last heart shows the current health frame
                heartSprites[i].setRegion(heartRegions[heartFrame]);
            } else {
                heartSprites[i].setRegion(heartRegions[0]);
            }
        }
    }
    @Override
    public void dispose() {
        RunnerScreen.assets.getSound("reactive").stop();
        runner.saveSettings();
        displacementShader.dispose();
        mainShader.dispose();
        runner.stopGameMusic();
        mapRenderer.dispose();
        RunnerScreen.assets.disposeLateAssets();
        if (tiledMap != null) {
            tiledMap.dispose();
        }
        if (debugRenderer != null) {
            debugRenderer.dispose();
        }
        if (world != null) {
            world.dispose();
        }
        // Every layer entry must be an EnemyBehavior, or the cast throws. Entities are disposed after
        // the world.
        for (int i = 0; i < layers.length; i++) {
            Iterator iterator = layers[i].iterator();
            while (iterator.hasNext()) {
                ((EnemyBehavior) iterator.next()).dispose();
            }
        }
    }
    void createStaticLamp(int id, float x, float y, int layer) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        bodyDef.position.set(x, y);
        PolygonShape shape = new PolygonShape();
        // 0.38 m half-extents match the 38 px size given to Magnet.
        shape.setAsBox(0.38f, 0.38f);
        fixtureDef.shape = shape;
        fixtureDef.isSensor = false;
        Filter filter = fixtureDef.filter;
        filter.categoryBits = 16;
        filter.maskBits = 8;
        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("lamp");
        shape.dispose();
        Magnet lamp = new Magnet(body, 38f, 38f, RunnerScreen.assets.getTexture("magnet"));
        lamp.setRunner(runner);
        layers[layer].add(lamp);
        lamp.mapId = id;
        body.setUserData(lamp);
    }
    void releaseTrigger(int id) {
        if (id >= 0) {
            SpawnConfig trigger = triggerById.get(id);
            if (trigger != null) {
                trigger.clicked = false;
                return;
            }
            ButtonTrigger button = buttonsById.get(id);
            if (button != null) {
                button.pressed = false;
            }
        }
    }
    void createMovingLamp(MapObject object, int layer) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        bodyDef.type = BodyDef.BodyType.KinematicBody;
        float x = (Float) object.getProperties().get("x") / 100f + 0.32f;
        float y = (Float) object.getProperties().get("y") / 100f + 0.32f;
        bodyDef.position.set(x + 0.16f, y + 0.16f);
        Shape shape = new CircleShape();
        // 0.32 m matches the 32 px size given to Coin.
        shape.setRadius(0.32f);
        fixtureDef.shape = shape;
        Filter filter = fixtureDef.filter;
        filter.categoryBits = 16;
        filter.maskBits = 8;
        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("lamp");
        shape.dispose();
        BaseEntity entity = new Coin(body, 32f, 32f);
        collectedCoins.add(entity);
        layers[layer].add(entity);
        entity.mapId = (Integer) object.getProperties().get("id");
        body.setUserData(entity);
    }
    void updateTriggers() {
        for (ButtonTrigger trigger : buttonsById.values()) {
            // skip triggers that have nothing new to report
            if (trigger.pressed && trigger.oneClick || !trigger.changedState() || !trigger.pressed && !trigger.unclick) {
                continue;
            }
            if (bodiesById.get(trigger.targetId) != null) {
                bodiesById.get(trigger.targetId).setAwake(true);
            }
            activateTarget(trigger.targetId, trigger.destroy, trigger.reverse, -1.0f, trigger.unclickTrigger);
            String sound = trigger.sound;
            if (sound != null) {
                RunnerScreen.playSound(sound);
            }
        }
    }
    @Override
    public void create() {
        backdrop = new Background();

        moveLeftSprite = new Sprite(RunnerScreen.assets.getTexture("triangle"));
        moveLeftSprite.setPosition(133.73627f, 97.48571f);
        moveLeftSprite.setSize(268.08572f, 243.71428f);
        moveLeftSprite.setOriginCenter();
        moveLeftSprite.setRotation(90);

        moveRightSprite = new Sprite(RunnerScreen.assets.getTexture("triangle"));
        moveRightSprite.setPosition(397.45056f, 97.48571f);
        moveRightSprite.setSize(268.08572f, 243.71428f);
        moveRightSprite.setOriginCenter();
        moveRightSprite.setRotation(-90);

        jumpButton = new Sprite(RunnerScreen.assets.getTexture("triangle"));
        jumpButton.setPosition(RunnerScreen.viewWidth - 121.85714f - 70, 187.47253f);
        jumpButton.setSize(231.52856f, 231.52856f);
        jumpButton.setOriginCenter();

        attackButton = new Sprite(RunnerScreen.assets.getTexture("attack"));
        attackButton.setPosition(RunnerScreen.viewWidth - 243.71428f - 180, 69.63265f);
        attackButton.setSize(219.34285f, 219.34285f);
        attackButton.setOriginCenter();

        moveLeftSprite.setAlpha(0.3f);
        moveRightSprite.setAlpha(0.3f);
        jumpButton.setAlpha(0.3f);
        attackButton.setAlpha(0.3f);


        heartRegions = TextureRegion.split(RunnerScreen.assets.getTexture("health"), 128, 128)[0];
        heartSprites = new Sprite[5];
        for (int i = 0; i < 5; i++) {
            if(i<runner.numLives) heartSprites[i] = new Sprite(heartRegions[4]);
            else {
                heartSprites[i] = new Sprite(heartRegions[0]);
            }
            heartSprites[i].setSize(50, 50); // Масштаб
            heartSprites[i].setPosition(i * 52+40, 823); // Позиция
        }

        if(runner.getLanguage()==0) {
            bodySprite = new Sprite(RunnerScreen.assets.getTexture("allText"), 0, 128, 384, 128);
        }
        else {
            bodySprite = new Sprite(RunnerScreen.assets.getTexture("allText"), 0, 0, 384, 128);
        }
        float bhb = RunnerScreen.viewOffsetY/2;
        Vector2 v2z = new Vector2(3 * bhb, bhb);
        bodySprite.setSize(v2z.x, v2z.y); // Масштаб
        bodySprite.setPosition(RunnerScreen.viewOffsetX, worldCamera.position.y); // Позиция

        panelSize = new Vector2(594.9675f, 639.75f);
        createGameOverPanel();

        buttonSprite =  new Sprite(RunnerScreen.assets.getTexture("pausePlay"),0, 0, 128, 128);
        buttonSprite.setSize(106.625f, 106.625f);
        buttonSprite.setPosition(RunnerScreen.viewWidth - 106.625f, 746.375f);

        lampSprite =  new Sprite(RunnerScreen.assets.getTexture("pausePlay"),128, 0, 128, 128);
        lampSprite.setSize(106.625f, 106.625f);
        lampSprite.setPosition(RunnerScreen.viewOffsetX + 159.9375f, RunnerScreen.viewOffsetY);

        backSprite = new Sprite(RunnerScreen.assets.getTexture("pausePlay"),256, 0, 128, 128);
        backSprite.setSize(106.625f, 106.625f);
        backSprite.setPosition(RunnerScreen.viewOffsetX, RunnerScreen.viewOffsetY);

        menuButton =  new Sprite(RunnerScreen.assets.getTexture("pausePlay"),384, 0, 128, 128);
        menuButton.setSize(106.625f, 106.625f);
        menuButton.setPosition(RunnerScreen.viewOffsetX - 159.9375f, RunnerScreen.viewOffsetY);

        magnetIcons = new Image[5];
        for (int i = 0; i < magnetIcons.length; i++) {
            magnetIcons[i] = new Image(RunnerScreen.assets.getTexture("magnet"));
            magnetIcons[i].setSize(51.180004f, 51.180004f); // Масштаб
            // Magnets line up two heart heights below the hearts, spaced 1.1 times their width.
            magnetIcons[i].setPosition(heartSprites[0].getX() + i * 51.180004f*1.1f,
                    heartSprites[0].getY() - heartSprites[0].getHeight() * 2f, Align.topLeft); // Позиция
        }

        createHud();
        resetLevel();

        String vertexShader = Gdx.files.internal("shaders/vertex.glsl").readString();
        String fragmentShader = Gdx.files.internal("shaders/fragment.glsl").readString();
        String vertexShader2 = Gdx.files.internal("shaders/underwater.glsl").readString();
        ShaderProgram.pedantic = false;
        mainShader = new ShaderProgram(vertexShader, fragmentShader);
        if (!mainShader.isCompiled()) {
            System.err.println(mainShader.getLog());
            System.exit(0);
        }
        displacementShader = new ShaderProgram(vertexShader, vertexShader2);
        if (!displacementShader.isCompiled()) {
            System.err.println(displacementShader.getLog());
            System.exit(0);
        }
    }
    void loadObjects() {
        MapLayers tileMap = tiledMap.getLayers();
        for (int index = 0; index < tileMap.getCount(); ++index) {
            for (MapObject mapObject : (Iterable<MapObject>) tileMap.get(index).getObjects()) {
                if (mapObject.getProperties().containsKey("type")) {
                    String type = (String) mapObject.getProperties().get("type");
                    if (type.equals("wood")) connectBodies(mapObject);
                    else if (type.equals("shipi")) connectToParent(mapObject);
                    else if (type.equals("rope")) connectRope(mapObject);
                    else if (type.equals("lampa")) addDistanceJoint(mapObject);
                    else if (type.equals("picture")) bindConnector(mapObject);
                    else if (type.equals("lift")) raisePivot(mapObject);
                    else if (type.equals("wheel")) createMotor(mapObject);
                    else if (type.equals("rubilnik")) createLever(mapObject);
                    else if (type.equals("button")) loadBody(mapObject);
                    else if (type.equals("bulova")) connectJoint(mapObject);
                    else if (type.equals("spring")) createPin(mapObject);
                    else if (type.equals("joint")) createRevoluteJoint(mapObject);
                    else if (type.equals("pila")) setupMover(mapObject);
                    else if (type.equals("platform")) setupPlatformPath(mapObject);
                }
            }
        }
    }
    boolean lockCameraX = false;
    float timer = 0.0f;
    // Follows the player body, keeping the view inside the level's horizontal bounds and above the floor.
    void updateCamera(float delta) {
        float playerY = this.ballBody.getPosition().y * 100.0f;
        float halfHeight = RunnerScreen.viewOffsetY;
        // Keeps the view's lower edge at or above floorY's value: with viewOffsetY 360 and
        // the player at 1000 px, 1000 - 360 <= 1280, so camY becomes 1640.
        float camY = playerY - halfHeight <= floorY ? floorY + halfHeight : this.ballBody.getPosition().y * 100.0f;
        float camX = this.ballBody.getPosition().x * 100.0f;
        float halfWidth = RunnerScreen.viewOffsetX;
        if (camX - halfWidth <= 0.0f) {
            camX = halfWidth;
        } else {
            float maxX = this.levelWidth;
            if (halfWidth + camX >= maxX) {
                camX = maxX - halfWidth;
            }
        }
        float targetX = this.lockCameraX ? halfWidth : camX;
        Vector3 position = this.worldCamera.position;
        float roundedX = (int) targetX;
        position.set(roundedX, (int) camY, 0.0f);
        this.worldCamera.update();
        if (backdrop != null) {
            backdrop.scrollTo(delta, roundedX);
        }
    }
    @Override
    public void pause() {
        if (!this.falling) {
            this.canMove = true;
            this.runner.showInterstitial();
        }
        RunnerScreen.assets.getSound("reactive").stop();
        this.runner.pauseMusic();
    }
    void createPaperBox(MapObject obj, int layerIndex) {
        BodyDef bDef = new BodyDef();
        FixtureDef fDef = new FixtureDef();
        bDef.type = BodyType.DynamicBody;
        float x = (float)obj.getProperties().get("x") / 100.0f;
        float y = (float)obj.getProperties().get("y") / 100.0f;
        float halfWidth = (float)obj.getProperties().get("width") / 2.0f;
        float halfHeight = (float)obj.getProperties().get("height") / 2.0f;
        float boxHalfX = halfWidth / 100.0f;
        float boxHalfY = halfHeight / 100.0f;
        bDef.position.set(x + boxHalfX, y + boxHalfY);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(boxHalfX, boxHalfY);
        fDef.shape = shape;
        fDef.filter.categoryBits = 32;
        fDef.friction = 0.3f;
        fDef.density = halfWidth * halfHeight / 10000.0f;
        fDef.restitution = 0.0f;
        Body body = this.world.createBody(bDef);
        body.createFixture(fDef).setUserData("box");
        body.setFixedRotation(false);
        body.setAwake(false);
        this.bodiesById.put((Integer)obj.getProperties().get("id"), body);
        shape.dispose();
        TextureRegion region = obj.getClass() == TiledMapTileMapObject.class ? ((TiledMapTileMapObject)obj).getTextureRegion() : null;
        SlipperySurface box = new SlipperySurface(body, halfWidth, halfHeight, region);
        this.layers[layerIndex].add(box);
        body.setUserData(box);
    }
    void processJointActions() {
        Iterator it = this.actionQueue.iterator();
        while (it.hasNext()) {
            AngleTrigger action = (AngleTrigger)it.next();
            // Every queued action is visited on each call; a not-ready action or a negative target
            // id only feeds the joint at jointId, with the sign chosen by isPastMid.
            if (!action.updateTrigger() || action.targetId < 0) {
                if (action.isPastMid()) {
                    // jointsById at jointId must hold a RevoluteJoint, or the cast fails.
                    RevoluteJoint j = (RevoluteJoint)this.jointsById.get(action.jointId);
                    j.setMotorSpeed(-3.0f);
                } else {
                    RevoluteJoint j = (RevoluteJoint)this.jointsById.get(action.jointId);
                    j.setMotorSpeed(3.0f);
                }
            } else {
                if (this.bodiesById.get(action.targetId) != null) {
                    ((Body)this.bodiesById.get(action.targetId)).setAwake(true);
                }
                this.activateTarget(action.targetId, action.destroy, action.reverse, -1.0f, action.unclickTrigger);
            }
        }
    }
    void registerSpawnArea(MapObject obj) {
        Vector2[] pts = null;
        boolean loop = false;
        if (obj instanceof PolygonMapObject) {
            pts = this.readPoints((PolygonMapObject)obj);
            loop = true;
        } else if (obj instanceof PolylineMapObject) {
            pts = this.readChainPoints((PolylineMapObject)obj);
        }
        if (pts == null) {
            return;
        }
        this.pathsById.put((Integer)obj.getProperties().get("id"), new Path(pts, loop));
    }
    void updateTimedEvents(float delta) {
        for (RepeatTimer timer : (Collection<RepeatTimer>)this.timersById.values()) {
            if (!timer.tick(delta)) continue;
            SpawnConfig action = (SpawnConfig)this.triggerById.get(timer.targetId);
            if (action != null) {
                this.activateEvent(action);
                continue;
            }
            this.activateTarget(timer.targetId, false, timer.reverse, timer.speedMul, -1);
        }
    }
    @Override
    public void render() {
        // Only the colour buffer is cleared.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (this.backdrop != null) {
            batch.setProjectionMatrix(this.uiCamera.combined);
            batch.begin();
            this.backdrop.draw(batch);
            batch.end();
        }
        if (this.debugMode) {
            this.debugRenderer.setDrawBodies(true);
            this.debugRenderer.render(this.world, this.camera.combined);
            return;
        }

        batch.setProjectionMatrix(this.worldCamera.combined);
        batch.begin();
        float camLeft = this.worldCamera.position.x - RunnerScreen.viewOffsetX;
        float camRight = this.worldCamera.position.x + RunnerScreen.viewOffsetX;
        float camBottom = this.worldCamera.position.y - RunnerScreen.viewOffsetY;
        float camTop = this.worldCamera.position.y + RunnerScreen.viewOffsetY;
        batch.end();

        this.mapRenderer.setView(this.worldCamera);
        batch.begin();
        // With no buttonBackLayer, inactive triggers are drawn once beneath all layers; otherwise
        // they are drawn when the loop reaches layer buttonBackLayer.
        for (ButtonTrigger trigger : (Collection<ButtonTrigger>)this.buttonsById.values()) {
            if (trigger.renderThisLayer || this.buttonBackLayer >= 0) continue;
            trigger.drawBase(batch, camLeft, camRight, camBottom, camTop);
        }
        int layerIndex = 0;
        boolean renderedPlayer = false;
        for (MapLayer mapLayer : (Iterable<MapLayer>)this.tiledMap.getLayers()) {
            if (mapLayer.getClass() == TiledMapTileLayer.class) {
                this.mapRenderer.renderTileLayer((TiledMapTileLayer)mapLayer);
            } else {
                if (this.buttonBackLayer == layerIndex) {
                    for (ButtonTrigger trigger : (Collection<ButtonTrigger>)this.buttonsById.values()) {
                        if (trigger.renderThisLayer) continue;
                        trigger.drawBase(batch, camLeft, camRight, camBottom, camTop);
                    }
                }

                if (mapLayer.getName().equals("ball")) {
                    if (this.player != null) {
                        if (this.fallDelay == 0.0f) {
                            this.player.draw(batch);
                        } else {
                            this.player.drawWithAlpha(batch, this.blinkAlpha);
                        }
                    }
                    renderedPlayer = true;
                }
                Iterator entities = this.layers[layerIndex].iterator();
                while (entities.hasNext()) {
                    EnemyBehavior entity = (EnemyBehavior)entities.next();
                    if (entity instanceof WaterRipple) {
                        batch.end();
                        GL20 gl20 = Gdx.graphics.getGL20();
                        Texture waterTex = RunnerScreen.assets.getTexture("water");
                        Texture displacementTex = RunnerScreen.assets.getTexture("waterdisplacement");
                        if (displacementTex != null) {
                            this.mainShader.bind();
                            this.mainShader.setUniformi("u_texture1", 1);
                            gl20.glActiveTexture(33985);
                            displacementTex.bind();
                        }
                        gl20.glActiveTexture(33984);
                        waterTex.bind();
                        this.mainShader.end();
                        this.mainShader.setUniformf("timedelta", this.spinAngle);
                        batch.setShader(this.mainShader);
                        batch.begin();
                        entity.draw(batch, camLeft, camRight, camBottom, camTop);
                        batch.end();
                        batch.begin();
                        batch.setShader(null);
                        continue;
                    }
                    if (entity instanceof DecorSprite) {
                        DecorSprite binding = (DecorSprite)entity;
                        if (binding.underWater) {
                            Texture sourceTex = binding.getTexture();
                            if (sourceTex != null) {
                                batch.end();
                                this.displacementShader.bind();
                                Gdx.graphics.getGL20().glActiveTexture(33984);
                                sourceTex.bind();
                                this.displacementShader.end();
                                this.displacementShader.setUniformf("timedelta", this.spinAngle);
                                batch.setShader(this.displacementShader);
                                batch.begin();
                                entity.draw(batch, camLeft, camRight, camBottom, camTop);
                                batch.end();
                                batch.begin();
                                batch.setShader(null);
                                continue;
                            }
                        }
                    } else if (entity instanceof ButtonTrigger) {
                        ButtonTrigger trig2 = (ButtonTrigger)entity;
                        if (trig2.renderThisLayer) {
                            trig2.drawBase(batch, camLeft, camRight, camBottom, camTop);
                        }
                    }
                    if (entity instanceof Spawn) {
                        if (this.runner.numLives < 5 && this.runner.adsDisabled && this.videoReady) {
                            Spawn spawn = (Spawn)entity;
                            entity.draw(batch, camLeft, camRight, camBottom, camTop);
                            if (spawn.hasMarker()) {
                                spawn.drawMarker(batch);
                            }
                        }
                        continue;
                    }
                    entity.draw(batch, camLeft, camRight, camBottom, camTop);
                }
            }
            ++layerIndex;
        }
        batch.end();
        batch.setProjectionMatrix(this.uiCamera.combined);
        batch.begin();
        this.drawOverlay(batch);
        if (!(this.canMove || this.falling || this.autoRun || this.boostTime != 0.0f)) {
            if (this.moveLeftSprite != null) {
                this.moveLeftSprite.draw(batch);
            }
            if (this.moveRightSprite != null) {
                this.moveRightSprite.draw(batch);
            }
            if (this.jumpButton != null) {
                this.jumpButton.draw(batch);
            }
            if (this.attackButton != null) {
                this.attackButton.draw(batch);
            }
            // buttonSprite is drawn without a null check, so it must be set before this state is
            // reached.
            this.buttonSprite.draw(batch);
            if (this.playing) {
                for (Sprite sp : this.extraSprites) {
                    if (sp == null) continue;
                    sp.draw(batch);
                }
                for (BitmapLabel lbl : this.helpLabels) {
                    if (lbl == null) continue;
                    lbl.draw(batch);
                }
            }
        } else if (this.autoRun) {
            this.menuButton.draw(batch);
            this.backSprite.draw(batch);
            this.lampSprite.draw(batch);
            this.pauseLabel.draw(batch);
            this.levelNumberLabel.draw(batch);
        } else if (this.canMove) {
            this.bodySprite.draw(batch);
        } else if (this.boostTime == 0.0f) {
            this.drawLevel(batch);
        }
        this.drawHud(batch);
        // starProgress and energyMeter start as null and are drawn unguarded, so both must be
        // assigned before the first render.
        this.starProgress.draw(batch);
        this.energyMeter.draw(batch);
        if (this.idleCountdown > 0.0f) {
            this.levelNumberLabel.drawWithAlpha(batch, this.idleCountdown);
        }
        if (this.showLoading) {
            this.loadingLabel.draw(batch);
        }
        if (this.dying) {
            this.ballSprite.draw(batch);
            this.reviveButton.draw(batch);
            this.skipButton.draw(batch);

            if (this.reviveButtonLabels != null) {
                for (BitmapLabel layer : this.reviveButtonLabels) {
                    layer.draw(batch);
                }
            }
        }
        batch.end();
        if (!renderedPlayer) {
            batch.setProjectionMatrix(this.worldCamera.combined);
            batch.begin();
            if (this.player != null) {
                if (this.fallDelay == 0.0f) {
                    this.player.draw(batch);
                } else {
                    this.player.drawWithAlpha(batch, this.blinkAlpha);
                }
            }
            batch.end();

        }
        if (this.debugMode) {
            this.debugRenderer.render(this.world, this.camera.combined);
        }
    }
    void createEnemy(MapObject obj, int layerIndex) {
        BodyDef bDef = new BodyDef();
        FixtureDef fDef = new FixtureDef();
        bDef.type = BodyType.DynamicBody;
        float x = (float)obj.getProperties().get("x") / 100.0f;
        float y = (float)obj.getProperties().get("y") / 100.0f;
        float width = (float)obj.getProperties().get("width");
        float height = (float)obj.getProperties().get("height");
        CircleShape cs = new CircleShape();
        cs.setRadius(width * 0.6f / 100.0f);
        fDef.shape = cs;
        fDef.filter.categoryBits = 32;
        fDef.friction = 0.3f;
        fDef.density = 0.2f;
        fDef.restitution = 0.0f;
        bDef.position.set(x + width / 100.0f, y + height / 100.0f);
        Body cBody = this.world.createBody(bDef);
        cBody.createFixture(fDef).setUserData("enemy");
        cBody.setFixedRotation(true);
        cBody.setAwake(true);
        cs.dispose();
        CircleEnemy enemy = new CircleEnemy(cBody, width, height);
        if (obj.getProperties().containsKey("movex")) {
            enemy.setMovement((float)((Float)obj.getProperties().get("movex")) / 100.0f, obj.getProperties().containsKey("time") ? ((Float)obj.getProperties().get("time")).floatValue() : 1.0f);
        }

        this.layers[layerIndex].add(enemy);
        enemy.mapId = (Integer)obj.getProperties().get("id");
        cBody.setUserData(enemy);
    }
    void activateTarget(int id, boolean isJoint, boolean reverseFlag, float jointVal, int sensorSlot) {
        if (this.timersById.containsKey(id)) {
            ((RepeatTimer)this.timersById.get(id)).toggleRunning();
        } else if (this.foldingPlatformsById.containsKey(id)) {
            FoldingPlatform fp = (FoldingPlatform)this.foldingPlatformsById.get(id);
            fp.refresh();
        } else if (this.spikeTrapsById.containsKey(id)) {
            SpikeTrap sp = (SpikeTrap)this.spikeTrapsById.get(id);
            sp.toggle();
        } else if (this.flamesById.containsKey(id)) {
            Flame fi = (Flame)this.flamesById.get(id);
            fi.toggle();
        } else if (this.dynamicObjects.containsKey(id)) {
        } else if (this.bindingsById.containsKey(id)) {
            DecorSprite binding = (DecorSprite)this.bindingsById.get(id);
            binding.visible = !binding.visible;
        } else {
            Joint j = (Joint)this.jointsById.get(id);
            if (j != null) {
                if (isJoint) {
                    Body bodyReferenced = (Body)this.bodiesById.get(id);
                    if (bodyReferenced != null && bodyReferenced.isFixedRotation()) {
                        bodyReferenced.setFixedRotation(false);
                    }
                    this.world.destroyJoint(j);
                    this.jointsById.remove(id);
                } else if (j.getClass() == RevoluteJoint.class) {
                    Body bodyReferenced = (Body)this.bodiesById.get(id);
                    if (bodyReferenced != null && bodyReferenced.isFixedRotation()) {
                        bodyReferenced.setFixedRotation(false);
                    }
                    if (jointVal >= 0.0f && ((RevoluteJoint)j).isMotorEnabled()) {
                        ((RevoluteJoint)j).setMotorSpeed(((RevoluteJoint)j).getMotorSpeed() * jointVal);
                    }
                    if (reverseFlag && ((RevoluteJoint)j).isMotorEnabled()) {
                        ((RevoluteJoint)j).setMotorSpeed(-((RevoluteJoint)j).getMotorSpeed());
                    }
                    if (!reverseFlag && jointVal < 0.0f || !((RevoluteJoint)j).isMotorEnabled()) {
                        ((RevoluteJoint)j).enableMotor(!((RevoluteJoint)j).isMotorEnabled());
                    }
                } else if (j.getClass() == PrismaticJoint.class) {
                    if (jointVal >= 0.0f && ((PrismaticJoint)j).isMotorEnabled() && jointVal != 1.0f) {
                        ((PrismaticJoint)j).setMotorSpeed(((PrismaticJoint)j).getMotorSpeed() * jointVal);
                    }
                    if (reverseFlag && ((PrismaticJoint)j).isMotorEnabled()) {
                        ((PrismaticJoint)j).setMotorSpeed(-((PrismaticJoint)j).getMotorSpeed());
                    }
                    if (!reverseFlag && jointVal < 0.0f || !((PrismaticJoint)j).isMotorEnabled()) {
                        ((PrismaticJoint)j).enableMotor(!((PrismaticJoint)j).isMotorEnabled());
                    }
                }
            } else {
                Body bodyReferenced = (Body)this.bodiesById.get(id);
                if (bodyReferenced != null) {
                    Object userObj = bodyReferenced.getUserData();
                    if (userObj instanceof PathPlatform) {
                        ((PathPlatform)userObj).toggle();
                    } else if (userObj instanceof MovingPlatform) {
                        ((MovingPlatform)userObj).toggle();
                    } else if (userObj instanceof TileEntity) {
                        TileEntity pm = (TileEntity)userObj;
                        pm.enabled = !pm.enabled;
                    } else if (userObj instanceof AnimatedEnemy) {
                        AnimatedEnemy enh = (AnimatedEnemy)userObj;
                        enh.refresh();
                    }
                }
            }
        }
        this.releaseTrigger(sensorSlot);
    }
    @Override
    public void resize(int width, int height) {
        this.updateCamera(0.0f);
    }
    void createLightSprite(MapObject obj, int layerIndex) {
        if (obj.getProperties().containsKey("english") && ((Boolean)obj.getProperties().get("english")).booleanValue() && this.runner.getLanguage() == 0) {
            return;
        }
        if (obj.getProperties().containsKey("russian") && ((Boolean)obj.getProperties().get("russian")).booleanValue() && this.runner.getLanguage() == 1) {
            return;
        }
        TextureRegion region = null;
        float rotation = 0.0f;
        if (obj.getClass() == TiledMapTileMapObject.class) {
            TiledMapTileMapObject texObj = (TiledMapTileMapObject)obj;
            region = texObj.getTextureRegion();
            rotation = texObj.getRotation();
        }
        float x = (float)obj.getProperties().get("x");
        float y = (float)obj.getProperties().get("y");
        float w = (Float)obj.getProperties().get("width");
        float h = (Float)obj.getProperties().get("height");
        if (region != null) {
            DecorSprite ls = new DecorSprite(x, y, w, h, -rotation, region);
            ls.visible = obj.isVisible();
            if (obj.getProperties().containsKey("light")) {
                ls.setLight((Float)obj.getProperties().get("light"));
            }
            if (obj.getProperties().containsKey("underWater")) {
                ls.underWater = (Boolean)obj.getProperties().get("underWater");
            }
            this.layers[layerIndex].add(ls);
            this.bindingsById.put((Integer)obj.getProperties().get("id"), ls);
        }
    }
    void activateEvent(SpawnConfig action) {
        this.activateTarget(action.targetId, action.destroy, action.reverse, action.speedMul, action.unclickTrigger);
    }
    @Override
    public void update(float delta) {


        // Update particle effects
        effectGroup.act(delta);

        // Spin animation for rotating decorations
        spinAngle += spinSpeed * delta * 1.5f;
        if (spinAngle >= 360.0f) spinAngle = 0.0f;

        // Update UI overlays
        starProgress.animate(delta);
        energyMeter.animate(delta);

        // Idle timeout
        if (!falling) {
            idleCountdown -= delta;
        }

        // Handle restart
        if (restartPending && !dying) {
            restartPending = false;
            heartFrame = 4;
            score = 0;
            checkpointIdx = 0;
            deaths = 0;
            resetLevel();
            canMove = true;
            falling = false;
            RunnerScreen.assets.getSound("reactive").stop();
            heartSprites[runner.numLives - 1].setRegion(heartRegions[heartFrame]);
            return;
        }

		updatePhysics(delta);

        if (falling && boostTime == 0.0f && runner.numLives > 0) {
            fadeAlpha -= delta;
            if (fadeAlpha <= 0.0f && fadeAlpha > -1000000.0f) {
                if (!finished) {
                    // Fill the earned stars one at a time
                    for (int i = 0; i < 3; i++) {
                        if (starSprites[i].growTime != 0.0f) {
                            starSprites[i].update(delta);
                            if (starSprites[i].growTime == 0.0f) {
                                if (i == getEarnedStars() - 1) {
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

        if (!canMove && !falling && !autoRun && !dying && !(fallDelay > 0.0f)) {
            if (boostTime > 0.0f) {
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

                if (recentlyAttacked && boostTime < 2.0f && !player.isFlying()) {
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
            Array contacts = contactHandler.getHitBodies();
            for (int i = 0; i < contacts.size; i++) {
                Body contactBody = (Body) contacts.get(i);
                Class entityClass = null;

                if (contactBody.getUserData() != null) {
                    entityClass = contactBody.getUserData().getClass();
                }

                if (entityClass != null && entityClass == Coin.class) {
                    // Coin pickup
                    Coin coin = (Coin) contactBody.getUserData();
                    collectedCoins.removeValue(coin, true);

                    int groupIdx = indexOfGroup(coin);
                    if (groupIdx >= 0) {
                        Array groupLayer = this.layers[groupIdx];
                        groupLayer.add(new SparkleEffect(contactBody.getPosition().x * 100.0f, contactBody.getPosition().y * 100.0f, 50.0f, 50.0f, 0.0f));
                        FadingLabel coinLabel = new FadingLabel(RunnerScreen.arialFont, "+" + 10);
                        coinLabel.setScale(0.6f);
                        coinLabel.setPosition(contactBody.getPosition().x * 100.0f, contactBody.getPosition().y * 100.0f);
                        coinLabel.startFade(0.5f);
                        coinLabel.setDrift(60.0f);
                        coinLabel.setColor(Color.GOLDENROD);
                        groupLayer.add(coinLabel);
                    }

                    coinCount += 10;
                    score += 5;
                    RunnerScreen.playSound("moneta");
                    contactBody.setActive(false);

                } else if (entityClass != null && entityClass == StarPickup.class) {
                    // Star pickup
                    StarPickup star = (StarPickup) contactBody.getUserData();
                    collectedGems.removeValue(star, true);
                    starProgress.step();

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

                    if (magnet.needsVideo()) {
                        runner.openRewardPanel();
                        if (videoReady) {
                            runner.showRewardVideoWithCallback(new PlatformBridge.RewardCallback() {
                                @Override
                                public void onReward(String id, int State) {
                                    runner.reportEvent("runnerball2", "take_magnet", "take_magnet");
                                    runner.reportEvent("runnerball2", "take_magnet_" + runner.mode, "take_magnet_" + runner.mode);
                                    runner.selectedLevel = runner.mode;
                                    if (runner.mode < 5) {
                                        runner.mode++;
                                    }
                                    magnetRewarded = true;
                                    canMove = true;
                                    runner.saveSettings();
                                    LevelBuilder.this.pauseGame();
                                }
                            });
                        } else {
                            runner.showToast(runner.getFirstText("noVideoStr"));
                        }
                    } else {
                        runner.selectedLevel = runner.mode;
                        if (runner.mode < 5) {
                            runner.mode++;
                        }
                    }

                } else if (entityClass != null && entityClass == Spawn.class) {
                    // Respawn point pickup
                    if (runner.numLives < 5 && runner.adsDisabled && videoReady) {
                        Spawn spawn = (Spawn) contactBody.getUserData();
                        collectedMagnets.removeValue(spawn, true);
                        int spawnIdx = indexOfGroup(spawn);
                        spawn.getBody().setActive(false);

                        if (spawn.needsVideo()) {
                            extraLife = spawn;
                            runner.showInterstitial();
                            autoRun = true;
                            videoReady = false;
                            dying = false;
                            runner.showRewardVideo();
                        } else {
                            addLives(1);
                        }
                    }

                } else if (contactBody.getUserData() != null) {
                    // Generic entity hit
                    BaseEntity entity = (BaseEntity) contactBody.getUserData();
                    int entityId = entity.mapId;

                    if (entity.isCollectible()) {
                        // Collectible entity — collect it and play its clip
                        starProgress.tap();
                        entity.destroy();
                        balloonCount--;
                        score += 15;
                        Sound clip = entity.getCollectSound();
                        if (clip != null) {
                            RunnerScreen.playClip(clip);
                        }
                    } else {
                        int groupIdx = indexOfGroup(entity);

                        if (groupIdx >= 0) {
                            Array groupLayer = this.layers[groupIdx];

                            if (!entity.flagged) {
                                score += 15;
                                entity.paused = true;
                                RunnerScreen.playSound("balloon");
                                balloonCount--;
                                starProgress.tap();

                                // Spawn explosion
                                groupLayer.add(new DestroyEffect(contactBody.getPosition().x * 100.0f, contactBody.getPosition().y * 100.0f, 64.0f, 64.0f));

                                float explosionX = contactBody.getPosition().x;
                                float explosionY = contactBody.getPosition().y;
                                // This is the ball position minus the blast position, in meters.
                                // Only when the distance is under 1 m (100 px) is the direction
                                // normalized, scaled by 1.5 × entity.scale and stored in
                                // impulse; for example, scale 2 gives a length of 3.
                                Vector2 blastDir = this.ballBody.getPosition().sub(explosionX, explosionY);

                                if (blastDir.len() < 1.0f) {
                                    // Very close explosion — store a push away from it
                                    blastDir = blastDir.nor().scl(entity.scale * 1.5f);
                                    this.impulse.x = blastDir.x;
                                    this.impulse.y = blastDir.y;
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
                    if (entityId >= 0 && this.triggerLinksById.containsKey(entityId)) {
                        TriggerLink actor = (TriggerLink) this.triggerLinksById.get(entityId);
                        activateEvent(actor.getEvent());
                    }
                }
            }
            contacts.clear();

            // --- Process water contacts ---
            Array waterHits = contactHandler.getWaterBodies();
            boolean inWater = false;
            float waterForce = 1.0f;

            for (int i = 0; i < waterHits.size; i++) {
                Body waterBody = (Body) waterHits.get(i);
                EnemyBehavior entity = findObject(waterBody);

                if (entity instanceof WaterRipple) {
                    waterForce = ((WaterRipple) entity).getPowerMul();
                } else {
                    if (waterBody == this.ballBody) {
                        inWater = true;
                    }
                    if (waterForce != 0.0f) {
                        if (waterBody == this.ballBody) {
                            waterBody.applyForceToCenter(0.0f, 2.9f * waterForce, true);
                        } else {
                            waterBody.applyForceToCenter(0.0f, (2.28f / (waterBody.getPosition().y * 2.0f)) * 12.0f, true);
                            float maxSpeed = (1.28f / (waterBody.getPosition().y * 2.0f)) * 0.5f;
                            if (waterBody.getLinearVelocity().y > maxSpeed) {
                                waterBody.setLinearVelocity(waterBody.getLinearVelocity().x, maxSpeed);
                            }

                            float horizVelocity = waterBody.getAngularVelocity();
                            if (waterBody.getAngularVelocity() > 0.01f) waterBody.setAngularVelocity(0.01f);
                            if (waterBody.getAngularVelocity() < -0.01f) waterBody.setAngularVelocity(-0.01f);
                            if (Math.abs(horizVelocity) < 0.001f) waterBody.setAngularVelocity(0.0f);
                        }
                    }
                }
            }

            // wasInWater holds last frame's in-water state, so the sound plays only on the
            // frame the ball enters water.
            if (inWater && !wasInWater) {
                RunnerScreen.playSound("water");
            }
            wasInWater = inWater;
            attachCollected();
            updateCounter();

            float playerX = this.ballBody.getPosition().x;
            float cameraX = worldCamera.position.x;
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
                        if (((SmokeEffect) behavior).isFinished()) {
                            layer.removeValue(behavior, true);
                            break;
                        }
                    }
                }
            }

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

            // wasOnGround holds last frame's ground contact, so spawnDust runs once per
            // touchdown rather than on every grounded frame.
            if (!wasOnGround && contactHandler.isTouchingGround()) {
                spawnDust(contactHandler.getGroundNormal());
            }

            if (!wasOnGround && contactHandler.isOnFoot() && player.isFlying() && ballBody.getLinearVelocity().y <= 0.0f) {
                player.land();
            }

            wasOnGround = contactHandler.isTouchingGround();

            // Hit: push the ball back and lose health
            if (contactHandler.isHit() && boostTime == 0.0f) {
                ballBody.applyLinearImpulse(-contactHandler.getHitDirection().x * 0.5f, -contactHandler.getHitDirection().y * 0.5f,
                        ballBody.getPosition().x, ballBody.getPosition().y, true);

                // Health is stored in heartFrame, which is 4 when full. The first hit drops it by
                // two (4 to 2) and later hits drop it by one, so from full health the third hit
                // reaches 0 and costs a life.
                if (heartFrame == 4) {
                    heartFrame--;
                }
                heartFrame--;

                if (runner.numLives > 0

                        && heartFrame >= 0) {
                    this.heartSprites[runner.numLives - 1].setRegion(this.heartRegions[heartFrame]);
                }

                contactHandler.clearHit();

                if (heartFrame <= 0) {
                    // Health gone — lose a life
                    if (runner.numLives > 0) {
                        runner.numLives--;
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
                    blinkAlpha = 1.0f;
                    blinkSpeed = -2.0f;
                    fallDelay = 2.0f;
                } else {
                    RunnerScreen.playSound("ups");
                }
            }

            // Clamp player X to level bounds
            if (ballBody.getPosition().x * 100.0f - leftMargin < 0.0f) {
                ballBody.setTransform(leftMargin / 100.0f, ballBody.getPosition().y, ballBody.getAngle());
            } else if (ballBody.getPosition().x * 100.0f + leftMargin > levelWidth) {
                ballBody.setTransform((levelWidth - leftMargin) / 100.0f, ballBody.getPosition().y, ballBody.getAngle());
            } else if (clampRight && ballBody.getPosition().x * 100.0f + ballSize > RunnerScreen.viewWidth) {
                ballBody.setTransform((RunnerScreen.viewWidth - ballSize) / 100.0f, ballBody.getPosition().y, ballBody.getAngle());
            }

            // Fell off-screen — check lives
            if (ballBody.getPosition().y * 100.0f < floorY - ballSize * 2.0f) {
                // A fall during the win countdown ends the frame here without costing a life.
                if (boostTime > 0.0f) return;

                RunnerScreen.assets.getSound("reactive").stop();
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
                // After the decrement, lives indexes the slot just lost, so heartSprites needs more
                // than lives entries.
                this.heartSprites[runner.numLives].setRegion(this.heartRegions[0]);
                runner.saveSettings();

                if (runner.numLives > 0) {
                    RunnerScreen.playSound("failround");
                    canMove = true;
                    runner.showInterstitial();
                    recreatePlayer();
                } else {
                    RunnerScreen.playSound("fail");
                    runner.showInterstitial();
                    markStarted(false);
                    idleCountdown = 4.0f;
                }
            }

            // Checkpoint detection — walk list in reverse, find nearest unactivated
            float playerX1 = ballBody.getPosition().x * 100.0f;
            float playerY = ballBody.getPosition().y * 100.0f;
            Vector2 tmpVec = new Vector2();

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
                    if (behavior.onCollide(this.ballBody, this.world, this.layers[layerIdx])) {
                        behavior.beforeStep(this.world, this.layers[layerIdx]);
                    }
                }
            }

        } else if (!canMove && !falling && !autoRun && !dying) {
            // Life-loss delay running — blink pulse effect
            fallDelay = fallDelay - delta;
            blinkAlpha = blinkAlpha + blinkSpeed * delta;
            if (blinkAlpha < 0.1f) {
                blinkAlpha = 0.1f;
                blinkSpeed = 2.0f;
            } else if (blinkAlpha > 1.0f) {
                blinkAlpha = 1.0f;
                blinkSpeed = -2.0f;
            }

            if (fallDelay <= 0.0f) {
                // Delay over — lose life and reset
                heartFrame = 4;
                deaths++;
                RunnerScreen.assets.getSound("reactive").stop();

                runner.saveSettings();
                if (runner.numLives > 0) {
                    canMove = true;
                    contactHandler.reset();
                    recreatePlayer();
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
	public void reset() {
		runner.showInterstitial();

		markStarted(true);
		idleCountdown = 4;
		boostTime = 0;

	}
	void applyMovement() {
		if (impulse.y != 0 || gravityBoost != 0 || impulse.x != 0) {
			ballBody.applyLinearImpulse(impulse.x, impulse.y, ballBody.getPosition().x, ballBody.getPosition().y, true);
			ballBody.setAngularVelocity(ballBody.getAngularVelocity() + gravityBoost);
			// cap the vertical speed, raised for stronger jumps
			float maxSpeed = 10.82f;
			if (impulse.y > 5.5f)
				maxSpeed = 10.82f * (impulse.y / 5.5f);
			// The torso, joined to the ball, is given the capped speed too: sharing the ball's alone
			// with it left a spring's launch no faster than a jump.
			if (ballBody.getLinearVelocity().y > maxSpeed) {
				ballBody.setLinearVelocity(ballBody.getLinearVelocity().x, maxSpeed);
				torsoBody.setLinearVelocity(torsoBody.getLinearVelocity().x, maxSpeed);
			}
		}
	}
	void loadPolygons() {
		MapLayers layers = tiledMap.getLayers();
		for (int i = 0; i < layers.getCount(); i++) {
			for (MapObject obj : (Iterable<MapObject>) layers.get(i).getObjects()) {
				if (obj.getProperties().containsKey("type"))
					if (((String) obj.getProperties().get("type")).equals("polygon")) {
						createJoint(obj);

					}

			}
		}

	}
	void createPlayer() {

		// create player
		blinkAlpha = 1;

		FixtureDef playerFixture = new FixtureDef();
		playerFixture.friction = 20.1f;
		playerFixture.density = 0.07405556f;
		playerFixture.restitution = 0.2f;

		if(checkpoints.size>0){
			ballBody = createBall(((Checkpoint) checkpoints.get(checkpointIdx)).getX(),
				((Checkpoint) checkpoints.get(checkpointIdx)).getY() - leftMargin, leftMargin,
				playerFixture);
		} else {
			ballBody = createBall(100f, 500f,
				leftMargin, playerFixture);
		}

		if(checkpoints.size>0){
			// The torso sits leftMargin to the left and leftMargin * 4/3 lower in y than the body.
			// With 55 this is an offset of (-55, -73.33).
			torsoBody = createPlayerBody(
				((Checkpoint) checkpoints.get(checkpointIdx)).getX() - leftMargin,
				((Checkpoint) checkpoints.get(checkpointIdx)).getY()
						- leftMargin / 3
						- leftMargin, leftMargin, leftMargin * 1.8f, playerFixture);
		} else {
			torsoBody = createPlayerBody(
				100f - leftMargin,
				500f
						- leftMargin / 3
						- leftMargin, leftMargin, leftMargin * 1.8f, playerFixture);
		}
		torsoBody.setFixedRotation(true);
		addRevoluteJoint(0, ballBody, torsoBody, ballBody.getPosition());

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
			shape2.setRadius(leftMargin * 0.5f 
					* 1f / 100);
			playerFixture2.shape = shape2;
			playerFixture2.filter.categoryBits = 64;
			playerFixture2.filter.maskBits = 1318;
			playerFixture2.isSensor = true;
			playerBody.createFixture(playerFixture2).setUserData("foot");
			shape2.dispose();
		}
		
		RunnerScreen.assets.queueSound("sounds/reactive.mp3", "reactive");
		player = new SpacemanPlayer(ballBody, playerBody, leftMargin
				* 1f, batch);

		ballBody.setUserData(player);

		if (runner.numLives <= 0) {
			createStaticLamp(-1, ballBody.getPosition().x - 1.4f, ballBody.getPosition().y + 2.2f,
				ballLayer);
		}
			
	}
	void handleJumpContacts() {
		Array contacts = contactHandler.getLandingBodies();
		if (contacts.size > 0) {
			boolean playerJumped = false;
			float power = 1;
			float direction = 1;
			for (int i = 0; i < contacts.size; i++) {
				Body body = (Body) contacts.get(i);
				if (body.getUserData() != null && body.getUserData().getClass() == JumpSpring.class) {
					((JumpSpring) body.getUserData()).trigger();
					RunnerScreen.playSound("jumpspring");
					power = ((JumpSpring) body.getUserData()).getPower();
					direction = ((JumpSpring) body.getUserData()).inverted ? -0.5f : 1;
				} else {
					// the foot sensor counts as the player
					if (body == playerBody)
						body = ballBody;
					if (body == ballBody) {
						// The foot sensor and the main body both map to ballBody, so this guard
						// keeps a single jump per call even when both are in the list.
						if (!playerJumped) {
							body.setLinearVelocity(body.getLinearVelocity().x, 0);
							impulse.y = 5.5f * power * direction;
							springLaunch = impulse.y > 0;
							playerJumped = true;
						}
					} else if (body.getUserData() != null && body.getUserData().getClass() == RollingEnemy.class) {
						body.applyLinearImpulse(0, 0.4f, ballBody.getPosition().x, ballBody.getPosition().y, true);
					} else if (body.getUserData() != null && body.getUserData().getClass() == SlipperySurface.class) {
						body.applyLinearImpulse(0, 0.2f, ballBody.getPosition().x, ballBody.getPosition().y, true);
					} else {
						body.applyLinearImpulse(0, 0.4f, ballBody.getPosition().x, ballBody.getPosition().y, true);
					}
				}
			}
			contacts.clear();
		}
	}
	void addPlatform(MapObject obj, int i) {
		BodyDef boxBodyDef = new BodyDef();
		FixtureDef boxFixtureDef = new FixtureDef();

		boxBodyDef.type = BodyType.KinematicBody;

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
				Path path2 = (Path) pathsById.get(path);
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
					if (speed <= 0)
						speed = 1;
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
				Path path2 = (Path) pathsById.get(path);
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
		if (now - lastTrailTime > 500) {
			float dir = point.scl(leftMargin / 1.2f).angle(
					new Vector2(0, 1));
			// With no player layer, smoke goes to the last layer.
			if (ballLayer < 0)
				layers[layers.length - 1]
						.add(new SmokeEffect(ballBody
								.getPosition().x * 100 - point.x,
								ballBody.getPosition().y * 100
										- point.y, 65, 30, dir));
			else {
				layers[ballLayer]
						.add(new SmokeEffect(ballBody
								.getPosition().x * 100 - point.x,
								ballBody.getPosition().y * 100
										- point.y, 65, 30, dir));
			}

			lastTrailTime = System.currentTimeMillis();
			if (player.isFlying()) {
				if (!falling && !(boostTime > 0)) {
					player.land();
				}
				else {
					player.landBoosted();
				}
			}
		}

	}
	int computeScore() {
		int score;
		
		int timeLimit = 600;
		byte difficulty = this.getEarnedStars();
		if((int) elapsedTime < timeLimit) {
			
			float t = timeLimit - elapsedTime;
			
			if(difficulty == 1) {
				score = (int) (t * this.getEarnedStars() * 0.8f);
			}
			else if(difficulty == 2) {
				score = (int) (t * this.getEarnedStars());
			}
			else {		
				score = (int) (t * this.getEarnedStars() * 1.2f);
			}
			
		}
		else {
			
			score = 10 * this.getEarnedStars();
		}
		
		

		return score;
	}
	void addCircle(MapObject obj, int index) {
		BodyDef circleBodyDef = new BodyDef();
		FixtureDef circleFixtureDef = new FixtureDef();

		boolean connectTo = obj.getProperties().containsKey("connectto");
		if (connectTo)
			circleBodyDef.type = BodyType.DynamicBody;
		else
			circleBodyDef.type = BodyType.KinematicBody;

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
	public void pauseGame() {
		runner.pause();
	}
    private static final float STATIC_FRICTION = 0.5f;
    private static final float PPM = 100f;
    /**
     * Creates a sliding joint between the ground and the body of the specified object,
     * around the current anchor.
     *
     * @param object the map object, indicating a connector in question
     */
    void raisePivot(MapObject object) {
        Integer bodyId = (Integer) object.getProperties().get("id");
        Body body = (Body) bodiesById.get(bodyId);

        // create a connector point at the body's position
        createConnectPoint(body.getWorldCenter().x, body.getWorldCenter().y, this.activeIndex + 1000, -1);

        int index = this.activeIndex;
        if (index >= 0) {
            BodyVectorPair anchorObject = (BodyVectorPair) anchorBodies.get(index);
            if (anchorObject != null) {

                // read the movement axis
                float moveX = object.getProperties().containsKey("movex") ? ((Float) object.getProperties().get("movex")).floatValue() : 0.0f;
                float moveY = object.getProperties().containsKey("movey") ? ((Float) object.getProperties().get("movey")).floatValue() : 0.0f;

                PrismaticJointDef jointDef = new PrismaticJointDef();
                jointDef.initialize(groundBody, body, anchorObject.getVector(), new Vector2(moveX, moveY));

                if (object.getProperties().containsKey("enablelimit"))
                    jointDef.enableLimit = (Boolean) object.getProperties().get("enablelimit");

                // set the limits
                if (jointDef.enableLimit) {
                    float upLimit = object.getProperties().containsKey("uplimit") ? ((Float) object.getProperties().get("uplimit")).floatValue() : 0.0f;
                    float downLimit = object.getProperties().containsKey("downlimit") ? ((Float) object.getProperties().get("downlimit")).floatValue() : 0.0f;

                    // the down limit is stored inverted
                    jointDef.upperTranslation = upLimit / 100.0f;
                    jointDef.lowerTranslation = -downLimit / 100.0f;
                    jointDef.collideConnected = false;
                }

                // set the motor details if necessary
                if (object.getProperties().containsKey("motor"))
                    jointDef.enableMotor = (Boolean) object.getProperties().get("motor");
                if (object.getProperties().containsKey("motorspeed"))
                    jointDef.motorSpeed = (Float) object.getProperties().get("motorspeed");
                if (object.getProperties().containsKey("motorpower"))
                    jointDef.maxMotorForce = (Float) object.getProperties().get("motorpower");

                if (jointDef.enableMotor)
                    body.setAwake(true);

                body.setFixedRotation(true);

                // create the joint
                Joint joint = world.createJoint(jointDef);

                jointsById.put((Integer) object.getProperties().get("id"), joint);
            }
        }
    }
    /**
     * Attaches the collected items to the player body.
     */
    void attachCollected () {
        if (runner.numLives>0) {
            Iterator iterator = collectedCoins.iterator ();
            while (iterator.hasNext ()) {
                Coin coin = (Coin)iterator.next ();
                coin.attachTo (ballBody);
            }

            iterator = collectedGems.iterator ();
            while (iterator.hasNext ()) {
                StarPickup balloon = (StarPickup)iterator.next ();
                balloon.collect (ballBody);
            }
        }
    }
    /**
     * Creates and adds a new box body based on the specified map object.
     *
     * @param object the map object properties from the level
     * @param groupIndex the global group which holds this piece
     */
    void createSwitchBody (MapObject object, int groupIndex) {

        // make a body from the shape snippet, and define the def accordingly
        BodyDef chunkBodyDef = new BodyDef();
        FixtureDef chunkFixtureDef = new FixtureDef();
        TextureRegion textureRegion = null;
        float angle = 0;
        if (object.getClass () == TiledMapTileMapObject.class) {
            textureRegion = ((TiledMapTileMapObject)object).getTextureRegion ();
            angle = ((TiledMapTileMapObject)object).getRotation ();
        }

        // position and half size
        float x = (Float)object.getProperties().get("x") / PPM;
        float y = (Float)object.getProperties().get("y") / PPM;
        float width = (Float)object.getProperties().get("width") / 2f;
        float height = (Float)object.getProperties().get("height") / 2f;

        chunkBodyDef.type = BodyDef.BodyType.DynamicBody;

        PolygonShape chunkPolygonShape = new PolygonShape ();
        float pw = (width / 100f);
        float ph = (height / 100f);
        chunkPolygonShape.setAsBox (pw, ph);
        chunkFixtureDef.shape = chunkPolygonShape;

        // weight and friction multipliers default to 1
        float weightMul = 1.0f;
        if (object.getProperties().containsKey("weightMul"))
            weightMul = ((Float) object.getProperties().get("weightMul")).floatValue ();
        float frictionMul = 1.0f;
        if (object.getProperties().containsKey("frictionMul"))
            frictionMul = ((Float) object.getProperties().get("frictionMul")).floatValue ();
        chunkFixtureDef.friction = STATIC_FRICTION * frictionMul;
        chunkFixtureDef.density = width * height / 2000.0f * 45.0f * weightMul;
        chunkFixtureDef.restitution = 0.1f;

        // collision filter
        chunkFixtureDef.filter.categoryBits = 0x0020;
        chunkFixtureDef.filter.maskBits = (short)0x168;

        Body chunkBody = world.createBody (chunkBodyDef);
        chunkBody.createFixture (chunkFixtureDef).setUserData ("box");
        chunkBody.setGravityScale (0);
        chunkBody.setFixedRotation (false);

        chunkBody.setAwake (false);

        // place the body at its position and angle
        placeBodyRotated (chunkBody, x, y, pw, ph, angle);

        // eliminate the shape
        chunkPolygonShape.dispose ();

        TileEntity entity = new TileEntity (chunkBody, width, height, textureRegion);
        layers[groupIndex].add (entity);
        chunkBody.setUserData (entity);

        bodiesById.put (((Integer)(object.getProperties().get("id"))).intValue (), chunkBody);
    }
    /**
     * Binds the connector described by the specified object to its target body.
     *
     * @param object the object from the loaded map.
     */
    void bindConnector (MapObject object) {
        DecorSprite connector = ((DecorSprite) bindingsById.get(((Integer) (object.getProperties().get("id"))).intValue ()));

        if (object.getProperties().containsKey("connectto"))
        {
            int connectIndex = ((Integer) (object.getProperties().get("connectto"))).intValue ();
            if (connectIndex>0)
            {
                Body targetBody = (Body) (bodiesById.get(connectIndex));
                EnemyBehavior objectProxy = findObject (targetBody);
                connector.attach (targetBody, objectProxy.getOffsetX(), objectProxy.getOffsetY());
            }
        }
    }
    /**
     * Adds the spring joint described by the specified object, and its angle trigger if connected.
     *
     * @param object the object from the loaded map.
     */
    void createLever (MapObject object) {
        // look up the body in question
        Integer id = (Integer) object.getProperties().get("id");
        Body body = (Body) (bodiesById.get(id));

        // the pivot lies at the bottom centre of the body
        Vector2 position = body.getWorldPoint (new Vector2 (0, -(Float)object.getProperties().get("height") / 2f / 100f));

        // look up the body that we move with, if any
        int moveWithIndex = -1;
        if (object.getProperties().containsKey("movewith"))
            moveWithIndex =  ((Integer)(object.getProperties().get("movewith"))).intValue ();

        Body localAnchorBody = null;
        if (moveWithIndex>=0)
            localAnchorBody =  ((Body)(bodiesById.get(moveWithIndex)));
        if (localAnchorBody==null) {
            // create an anchor at the pivot point
            createConnectPoint (position.x, position.y, activeIndex + 1000, -1);

            // Relies on activeIndex naming an entry in anchorBodies once the point is created, or
            // this throws.
            localAnchorBody = ((BodyVectorPair)(anchorBodies.get(activeIndex))).getBody();
        }

        float springPower = 1.0f;
        if (object.getProperties().containsKey("springpower"))
            springPower =  ((Float)(object.getProperties().get("springpower"))).floatValue ();

        // set the angle parameters (in degrees)
        float leftAngle = 0.0f;
        if (object.getProperties().containsKey("leftangle"))
            leftAngle =  ((Float)(object.getProperties().get("leftangle"))).floatValue ();

        float rightAngle = 0.0f;
        if (object.getProperties().containsKey("rightangle"))
            rightAngle =  ((Float)(object.getProperties().get("rightangle"))).floatValue ();

        // create the joint
        createJoint (body, id.intValue (), localAnchorBody, position, (float)Math.toRadians (leftAngle), (float)Math.toRadians (rightAngle), springPower);

        // register a trigger for the connected object
        if (object.getProperties().containsKey("connectto")) {
            int connectIndex = ((Integer) (object.getProperties().get("connectto"))).intValue ();
            boolean oneway = false;
            if (object.getProperties().containsKey("reverse"))
                oneway =  ((Boolean)(object.getProperties().get("reverse"))).booleanValue ();
            AngleTrigger trigger = new AngleTrigger (body, connectIndex, oneway, rightAngle==0.0f);
            trigger.jointId = id.intValue ();

            // save trigger properties
            if (object.getProperties().containsKey("destroy"))
                trigger.destroy = ((Boolean)(object.getProperties().get("destroy"))).booleanValue ();
            if (object.getProperties().containsKey("unclicktrigger"))
                trigger.unclickTrigger = ((Integer)(object.getProperties().get("unclicktrigger"))).intValue ();

            trigger.setWindow (leftAngle, rightAngle);

            actionQueue.add (trigger);
        }
    }
    /**
     * Formats a number of seconds as mm:ss, or hh:mm:ss when it spans at least an hour.
     *
     * @param hms the number of seconds
     * @return the formatted time
     */
    public String formatTime (long hms) {
        if (TimeUnit.SECONDS.toHours(hms)>0)
            return String.format ("%02d:%02d:%02d", TimeUnit.SECONDS.toHours(hms), TimeUnit.SECONDS.toMinutes (hms)-TimeUnit.HOURS.toMinutes (TimeUnit.SECONDS.toHours(hms)), TimeUnit.SECONDS.toSeconds (hms) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes (hms)));
        else
            return String.format ("%02d:%02d", TimeUnit.SECONDS.toMinutes (hms)-TimeUnit.HOURS.toMinutes (TimeUnit.SECONDS.toHours(hms)), TimeUnit.SECONDS.toSeconds (hms) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes (hms)));
    }
    /**
     * Joins the body of the specified object to the body it connects to.
     *
     * @param object the object from the loaded map.
     */
    void connectBodies (MapObject object) {
        Integer uniqueIndex = (Integer)object.getProperties().get("id");

        Body targetBody = (Body)(bodiesById.get(uniqueIndex));

        if (object.getProperties().containsKey("connectto")) {
            Integer groupIndex = (Integer)object.getProperties().get("connectto");
            if (groupIndex.intValue () > 0) {

                Body rddBody = (Body)(bodiesById.get(groupIndex));
                if (rddBody!= null) {

                    WeldJointDef rddJointDef = new WeldJointDef();
                    rddJointDef.collideConnected = false;
                    rddJointDef.initialize (targetBody, rddBody, rddBody.getWorldCenter ());

                    // create the joint
                    Joint rddJoint = world.createJoint (rddJointDef);

                    jointsById.put ((Integer)(object.getProperties().get("id")), rddJoint);
                }
            }
        }
    }
    /**
     * Creates and adds a new moving body based on the specified map object.
     *
     * @param object the map object properties from the level
     * @param groupIndex the global group which holds this piece
     */
    void createMovingBody (MapObject object, int groupIndex) {

        // make a body from the shape snippet, and define the def accordingly
        BodyDef chunkBodyDef = new BodyDef();
        FixtureDef chunkFixtureDef = new FixtureDef();
        TextureRegion textureRegion = null;
        float angle = 0;

        if (object.getClass () == TiledMapTileMapObject.class) {
            textureRegion = ((TiledMapTileMapObject)object).getTextureRegion ();
            angle = ((TiledMapTileMapObject)object).getRotation ();
        }

        // position
        float x = (Float)object.getProperties().get("x") / PPM;
        float y = (Float)object.getProperties().get("y") / PPM;

        // half size
        float width = (Float)object.getProperties().get("width") / 2f;
        float height = (Float)object.getProperties().get("height") / 2f;

        // the insets at the start and the end
        float startPos = 0;
        float endPos = 0;
        if (object.getProperties().containsKey("startdx"))
            startPos = (Float) object.getProperties().get("startdx");
        if (object.getProperties().containsKey("enddx"))
            endPos = (Float) object.getProperties().get("enddx");

        // connected bodies are dynamic, the rest kinematic
        if (object.getProperties().containsKey("connectto"))
            chunkBodyDef.type = BodyDef.BodyType.DynamicBody;
        else
            chunkBodyDef.type = BodyDef.BodyType.KinematicBody;

        float weightMultiplier = 1.0f;
        if (object.getProperties().containsKey("weightMul"))
            weightMultiplier = ((Float) object.getProperties().get("weightMul")).floatValue ();

        float cx = x+startPos/100f;
        float halfWidth = width/100f - startPos/2.0f/100f - endPos/2f/100f;

        PolygonShape chunkPolygonShape = new PolygonShape ();
        chunkPolygonShape.setAsBox (halfWidth, height * 0.8f / 100f);
        chunkFixtureDef.shape = chunkPolygonShape;
        // Uses the same 0x20 category as box bodies.
        chunkFixtureDef.filter.categoryBits = 32;

        chunkFixtureDef.friction = 0.8f;
        chunkFixtureDef.density = width * height / 9000.0f * weightMultiplier;
        chunkFixtureDef.restitution = 0.1f;

        Body chunkBody = world.createBody (chunkBodyDef);
        chunkBody.createFixture (chunkFixtureDef).setUserData ("shipi");

        chunkBody.setFixedRotation (false);

        chunkBody.setAwake (false);

        placeBodyRotated (chunkBody, cx, y, halfWidth, height / 100f, angle);

        // eliminate the shape
        chunkPolygonShape.dispose ();

        BaseEntity entity = new TileEntity (chunkBody, width, height, textureRegion);
        entity.visible = object.isVisible();
        layers[groupIndex].add (entity);
        chunkBody.setUserData (entity);

        bodiesById.put (((Integer) object.getProperties().get("id")).intValue(), chunkBody);
    }
    /**
     * Update time-based characteristics.
     *
     * @param delta time elapsed since last update
     */
    public void updatePhysics(float delta) {
        impulse.y = 0.0f;
        impulse.x = 0.0f;

        gravityBoost = 0.0f;

        inputLocked = false;

        jumpQueued = true;

        ballBody.setAngularVelocity (0);

        // process every input source
        for (int i = 0; i < InputState.count(); i++) {
            handleInput(i, delta);
        }

        player.setState (ballBody.getAngularVelocity() != 0, (impulse.x == 0) && (ballBody.getAngularVelocity() == 0));

        // energyMeter starts as null, so it must be assigned before the first update.
        if (player.isFlying() && !energyMeter.hasEnergy())
            player.showNoFuel();

        // a spring's launch ends once the player stops rising
        if (ballBody.getLinearVelocity().y <= 0)
            springLaunch = false;

        if (jumpQueued) {

            if (paused) {

                // stop upward motion while not on foot, unless it is a spring's launch
                if (!contactHandler.isOnFoot() && !springLaunch) {
                    float yVelocity = ballBody.getLinearVelocity().y;
                    if (yVelocity>0) {
                        ballBody.setLinearVelocity(ballBody.getLinearVelocity().x, 0);
                    }
                }

                // count down the timer
                if (countdown>0)
                    if ((countdown-=delta)<=0)
                        countdown = 0;
            }
            else {
                countdown = 1.0f;
            }
        }

        paused = jumpQueued;

        // The meter advances only while paused, airborne, and impulse.y is still 0 after the
        // inputs.
        if (paused && !player.isFlying() && impulse.y==0.0f) {
            energyMeter.charge (delta);
        }
    }
    /**
     * Connects both ends of the rope described by the specified object.
     *
     * @param object the object from the loaded map.
     */
    void connectRope (MapObject object) {
        Integer id = (Integer) object.getProperties().get("id");
        Rope rope = (Rope) connectorsById.get(id);

        if (object.getProperties().containsKey("connectstart")) {
            Integer startIndex = (Integer) object.getProperties().get("connectstart");
            if (startIndex.intValue () >= 0) {
                Vector2 anchorPoint = new Vector2 (0, 0);
                BodyVectorPair anchorObject = (BodyVectorPair) anchorBodies.get(startIndex);
                Body anchorBody = null;
                if (anchorObject != null) {
                    anchorBody = anchorObject.getBody();
                    anchorPoint = anchorObject.getVector();
                }
                // fall back to a plain body with that id
                if (anchorBody == null) {
                    anchorBody = (Body) bodiesById.get(startIndex);
                    anchorPoint = anchorBody.getWorldCenter ();
                }

                RevoluteJointDef jointDef = new RevoluteJointDef();
                BaseEntity segment = rope.getStart();
                jointDef.localAnchorA.y = rope.getAnchorOffset(segment) / 100f;
                jointDef.localAnchorB.set (anchorBody.getLocalPoint (anchorPoint));
                jointDef.bodyA = rope.getBody(segment);
                jointDef.bodyB = anchorBody;
                jointDef.collideConnected = false;

                if (object.getProperties().containsKey("motor"))
                    jointDef.enableMotor = (Boolean) object.getProperties().get("motor");
                if (object.getProperties().containsKey("motorspeed"))
                    jointDef.motorSpeed = (Float) object.getProperties().get("motorspeed");
                if (object.getProperties().containsKey("motorpower"))
                    jointDef.maxMotorTorque = (Float) object.getProperties().get("motorpower");
                if (object.getProperties().containsKey("enablelimit"))
                    jointDef.enableLimit = (Boolean) object.getProperties().get("enablelimit");

                float upLimit = object.getProperties().containsKey("uplimit") ? ((Float) object.getProperties().get("uplimit")).floatValue () : 0.0f;
                float downLimit = object.getProperties().containsKey("downlimit") ? ((Float) object.getProperties().get("downlimit")).floatValue () : 0.0f;
                jointDef.upperAngle = upLimit;
                jointDef.lowerAngle = downLimit;

                Joint joint = world.createJoint (jointDef);
                jointsById.put (startIndex, joint);
            }
        }

        if (object.getProperties().containsKey("connectend")) {
            Integer endIndex = (Integer) object.getProperties().get("connectend");
            if (endIndex.intValue () >= 0) {
                Vector2 anchorPoint = new Vector2 (0, 0);
                BodyVectorPair anchorObject = (BodyVectorPair) anchorBodies.get(endIndex);
                Body anchorBody = null;
                if (anchorObject != null) {
                    anchorBody = anchorObject.getBody();
                    anchorPoint = anchorObject.getVector();
                }
                // fall back to a plain body with that id
                if (anchorBody == null) {
                    anchorBody = (Body) bodiesById.get(endIndex);
                    anchorPoint = anchorBody.getWorldCenter ();
                }

                RevoluteJointDef jointDef = new RevoluteJointDef();
                BaseEntity segment = rope.getEnd();
                jointDef.localAnchorA.y = -rope.getAnchorOffset(segment) / 100f;
                jointDef.localAnchorB.set (anchorBody.getLocalPoint (anchorPoint));
                jointDef.bodyA = rope.getBody(segment);
                jointDef.bodyB = anchorBody;
                jointDef.collideConnected = false;

                if (object.getProperties().containsKey("motor"))
                    jointDef.enableMotor = (Boolean) object.getProperties().get("motor");
                if (object.getProperties().containsKey("motorspeed"))
                    jointDef.motorSpeed = (Float) object.getProperties().get("motorspeed");
                if (object.getProperties().containsKey("motorpower"))
                    jointDef.maxMotorTorque = (Float) object.getProperties().get("motorpower");
                if (object.getProperties().containsKey("enablelimit"))
                    jointDef.enableLimit = (Boolean) object.getProperties().get("enablelimit");

                float upLimit = object.getProperties().containsKey("uplimit") ? ((Float) object.getProperties().get("uplimit")).floatValue () : 0.0f;
                float downLimit = object.getProperties().containsKey("downlimit") ? ((Float) object.getProperties().get("downlimit")).floatValue () : 0.0f;
                jointDef.upperAngle = upLimit;
                jointDef.lowerAngle = downLimit;

                Joint joint = world.createJoint (jointDef);
                jointsById.put (endIndex, joint);
            }
        }
    }
    /**
     * Goes through all map objects and sets up gears, timers and kill triggers.
     */
    void processTriggers() {

        // go through all layers and their objects
        MapLayers layers = tiledMap.getLayers();
        for(int groupIndex=0; groupIndex<layers.getCount(); ++groupIndex) {
            Iterable<MapObject> objects = (Iterable<MapObject>) layers.get (groupIndex).getObjects();
            Iterator<MapObject> iterator = objects.iterator();
            while(iterator.hasNext()) {
                MapObject object = iterator.next();
                if (object.getProperties().containsKey("type")) {
                    final String name = (String)object.getProperties().get("type");
                    if (name.equals("gear")) {
                        createGearJoint (object);
                    }
                    else if (name.equals("timer")) {
                        createTrigger (object);
                    }
                    else if (name.equals("killtrigger")) {
                        createTriggerLink (object);
                    }
                }
            }
        }
    }
	int displayedTime = 0;
	boolean idle = false;
	float attackCooldown = 0f;
	public void handleInput(int playerId, float delta)
	{
		if( InputState.isJustPressed(playerId, 3) )
		{
			if( inputLocked )
				return;
			
			inputLocked = true;
			
			if( boostTime > 0 )
				return;
			
			if( canMove )
			{
				canMove = false;
				runner.hideBanner();
			}
			else
			if( falling )
				game.popScreen();
			else
			{
				autoRun = !autoRun;
				if( autoRun )
				{
					RunnerScreen.assets.getSound("reactive").stop();
					runner.pauseMusic();
					runner.onReady();
				}
				else
				{
					runner.resumeMusic(clampRight);
					runner.hideBanner();
					if( player.isFlying() )
						RunnerScreen.assets.getSound("reactive").loop(0.05f);
				}
			}
			RunnerScreen.playSoundWithVolume("changescreen", 0.5f);
			return;
		}
		
		if( canMove )
		{
			if( InputState.isJustPressed(playerId, InputState.K_TOUCH) )
			{
				runner.hideBanner();
				if( deaths > 0 && !magnetRewarded )
				{
					deaths = 0;
					if( canAdvance && ( checkpointIdx == 0 || !bonusClaimed ) )
					{
						score = 0;
						resetLevel();
					}
				}
				
				magnetRewarded = false;
				
				// heartSprites is indexed by stage - 1, so stage must be at least 1 wherever it is
				// indexed.
				if( runner.numLives == 1 ) // reset the first decor sprite frame
					heartSprites[runner.numLives -1].setRegion(heartRegions[4]);
				
				runner.resumeMusic(clampRight);
				ballBody.setAngularVelocity(0); // stop spinning
				ballBody.setLinearVelocity(0, 0); // ensure no lingering velocity
				canMove = false;
				return;
			}
			return;
		}
		
		if( dying )
		{
			if( InputState.isJustPressed(playerId, InputState.K_TOUCH) )
			{
				final Vector2 pos = InputState.getPosition(playerId);
				
				if( reviveButton.getBoundingRectangle().contains(pos) )
				{
					runner.pauseMusic();
					autoRun = true;
					videoReady = false;
					dying = false;
					runner.showRewardVideo();
					if( falling )
						showLoading = true;
					return;
				}
				else
				if( skipButton.getBoundingRectangle().contains(pos) )
				{
					dying = false;
					if( falling )
						showLoading = true;
					return;
				}
			}
			return;
		}
		
		if( falling ) // fall menu
		{
			if( InputState.isJustPressed(playerId, InputState.K_TOUCH) )
			{
				final Vector2 pos = InputState.getPosition(playerId);
				
				if( runner.numLives <= 0 && videoReady )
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
						videoReady = false;
						dying = false;
						runner.showRewardVideo();
						showLoading = true;
						return;
					}
				}
				
				if( !coinVideoTaken && coinCount > 0 && runner.numLives > 0 && fastButton.contains(pos) )
				{
					// videoReady is cleared before opening the reward panel. If it is still false
					// afterwards, the no-video toast is shown instead of restarting.
					videoReady = false;
					runner.openRewardPanel();
					
					if( videoReady )
					{
						runner.pauseMusic();
						videoReady = false;
						coinVideoTaken = true;
						runner.showRewardVideo();
						return;
						
					}
					else
					{
						runner.showToast(runner.getFirstText("noVideoStr"));
						return;
					}
				}
				
				if( runner.numLives > 0 && panelButtons[1].getBoundingRectangle().contains(pos) ) // retry
				{
					timeLeft -= elapsedTime;
					
					runner.onReady();
					runner.pauseMusic();
					heartFrame = 4;
					score = 0;
					checkpointIdx = 0;
					deaths = 0;
					resetLevel();
					canMove = true;
					falling = false;
					heartSprites[runner.numLives -1].setRegion(heartRegions[heartFrame]);
					return;
				}
				else
				if( panelButtons[0].getBoundingRectangle().contains(pos) ) // exit
				{
					runner.onReady();
					game.popScreen();
					RunnerScreen.playSoundWithVolume("changescreen", 0.5f);
					return;
				}
				
				if( panelButtons[2].getBoundingRectangle().contains(pos) )
				{
					// The second test already implies the third. The last level has no next one:
					// with 3 levels, levelIndex may go 0 to 1 to 2 and then stops.
					if( runner.numLives > 0 && levelIndex + 1 < runner.getBallCount() && levelIndex < runner.getBallCount() )
					{
						levelIndex ++;
						restartPending = true;
						runner.openRewardPanel();
						showLoading = true;
						return;
					}
				}
			}
			return;
		}
		
		if( autoRun ) // pause menu
		{
			if( InputState.isJustPressed(playerId, InputState.K_TOUCH) )
			{
				final Vector2 pos = InputState.getPosition(playerId);
				
				if( lampSprite.getBoundingRectangle().contains(pos) ) // resume
				{
					autoRun = false;
					if( player.isFlying() )
						RunnerScreen.assets.getSound("reactive").loop(0.05f);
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
						heartFrame = 4;
						score = 0;
						checkpointIdx = 0;
						deaths = 0;
						resetLevel();
						canMove = true;
						falling = false;
						autoRun = false;
						heartSprites[runner.numLives -1].setRegion(heartRegions[heartFrame]);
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
			if( InputState.isJustPressed(playerId, InputState.K_TOUCH) )
			{
				final Vector2 pos = InputState.getPosition(playerId);
				
				// pause
				if( buttonSprite.getBoundingRectangle().contains(pos) && boostTime == 0f )
				{
					autoRun = true;
					RunnerScreen.assets.getSound("reactive").stop();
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
	void connectToParent(MapObject wardObj)
	{
		Integer wardObjectId   = (Integer) wardObj.getProperties().get("id");
		Body childBody = (Body) bodiesById.get(wardObjectId);
		// Parent body:
		if( wardObj.getProperties().containsKey("connectto") )
		{
			Integer parentKey = (Integer) wardObj.getProperties().get("connectto");
			if( parentKey > 0 )
			{
				Body parentBody = (Body) bodiesById.get(parentKey);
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
		spikeShape.setAsBox(halfW - ( smallSize / 2f ) / 100f - hardness / 2f / 100f, halfH);
		spikeShapeDef.shape = spikeShape;
		spikeShapeDef.filter.categoryBits = 32; // spike
		
		spikeShapeDef.friction = 0.1f;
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
		bodiesById.put((Integer) spik.getProperties().get("id"), sBox);
		spikeTrapsById.put((Integer) spik.getProperties().get("id"), entity);
	}
	public void handleGameplayInput(int playerId, float delta)
	{
		if( InputState.isJustPressed(playerId, 0) ||
		InputState.isJustPressed(playerId, InputState.K_TOUCH) &&
		jumpButton.getBoundingRectangle().contains(InputState.getPosition(playerId)) )
		if( jumpQueued )
		{
			jumpQueued = false;
			if( contactHandler.isTouchingGround() )
			{
				ballBody.setLinearVelocity(ballBody.getLinearVelocity().x, 0);
				impulse.y = 0.7f;
				player.takeOff();
			}
		}
		
		if( InputState.isHeld(playerId, 0) ||
		InputState.isHeld(playerId, InputState.K_TOUCH) &&
		jumpButton.getBoundingRectangle().contains(InputState.getPosition(playerId)) )
		if( jumpQueued )
		{
			jumpQueued = false;
			if( !contactHandler.isTouchingGround() && energyMeter.hasEnergy() )
			{
				if( ballBody.getLinearVelocity().y < 2f )
					impulse.y = 3.8f * delta;
				
				energyMeter.drain(delta);
				player.takeOff();
			}
		}
		
		if( InputState.isJustPressed(playerId, InputState.K_KEY1) ||
		InputState.isJustPressed(playerId, InputState.K_TOUCH) && attackButton.getBoundingRectangle().contains(InputState.getPosition(playerId)) )
		if( attackCooldown <= 0f )
		{
			player.shoot();
		}
		
		if( InputState.isJustPressed(playerId, 1) ||
		InputState.isJustPressed(playerId, InputState.K_TOUCH) &&
		moveLeftSprite.getBoundingRectangle().contains(InputState.getPosition(playerId)) )
		{
			idle = false;
		}
		
		if( InputState.isJustPressed(playerId, 2) ||
		InputState.isJustPressed(playerId, InputState.K_TOUCH) &&
		moveRightSprite.getBoundingRectangle().contains(InputState.getPosition(playerId)) )
		{
			idle = false;
		}
		
		if( InputState.isHeld(playerId, 1) ||
		InputState.isHeld(playerId, InputState.K_TOUCH) &&
		moveLeftSprite.getBoundingRectangle().contains(InputState.getPosition(playerId)) )
		{
			player.setFacingLeft(true);
			if( contactHandler.isTouchingGround() )
			{
				if( ballBody.getAngularVelocity() < 8.2f )
					ballBody.setAngularVelocity(8.2f);
				final float xAxis = ballBody.getLinearVelocity().x;
				
				
			}
			if( !contactHandler.isTouchingGround() && ballBody.getLinearVelocity().x > -3.5f )
				impulse.x += ( -2f ) * delta;
		}
		
		if( InputState.isHeld(playerId, 2) ||
		InputState.isHeld(playerId, InputState.K_TOUCH) &&
		moveRightSprite.getBoundingRectangle().contains(InputState.getPosition(playerId)) )
		{
			player.setFacingLeft(false);
			if( contactHandler.isTouchingGround() )
			{
				if( ballBody.getAngularVelocity() > -8.2f )
					ballBody.setAngularVelocity(-8.2f);
			}
			if( !contactHandler.isTouchingGround() && ballBody.getLinearVelocity().x < 3.5f )
				impulse.x += delta * 2f;
		}
	}
	void updateBodies()
	{
	
		// Fire pending contact triggers
		final Array pendingList = contactHandler.getTriggerEvents();
		if( pendingList.size > 0 )
		{
			int i = 0;
			while( i < pendingList.size )
			{
				final ContactHandler.PendingTrigger cfg = (ContactHandler.PendingTrigger) pendingList.get(i);
				
				// skip triggers whose body is not the one registered under that id
				if( cfg.trigger.limitContact >= 0 &&
				bodiesById.containsKey(cfg.trigger.limitContact) &&
				cfg.body != bodiesById.get(cfg.trigger.limitContact) )
				{
					i ++;
					continue;
				}
				// one-shot triggers fire only once
				if( cfg.trigger.clicked && cfg.trigger.oneClick )
				{
					i ++;
					continue;
				}
				
				
				if( cfg.body != null )
					cfg.body.setAwake(true);
				activateEvent(cfg.trigger);
				releaseTrigger(cfg.trigger.unclickTrigger2);
				cfg.trigger.clicked = true;
				
				i ++;
			}
		}
		contactHandler.clearTriggers();
	}
	void createPin(MapObject motor)
	{
		Integer objectId = (Integer) motor.getProperties().get("id");
		
		// Position (pixels->meters)
		float posX = (Float) motor.getProperties().get("x") / 100f;
		float posY = (Float) motor.getProperties().get("y") / 100f;
		
		// Parents may be null (static ground or not yet built)
		Body parent1 = null, parent2 = null;
		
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
			float lowerLimit = 0, upperLimit = 0;
			if( motor.getProperties().containsKey("uplimit") )
				upperLimit = (Float) motor.getProperties().get("uplimit");
			if( motor.getProperties().containsKey("downlimit") )
				lowerLimit = (Float) motor.getProperties().get("downlimit");
			
			rest.upperAngle = upperLimit;
			rest.lowerAngle = lowerLimit;
			
			rest.collideConnected = false;
			Joint rj = world.createJoint(rest);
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
		float posX = (Float) lampObj.getProperties().get("x") / 100f + 0.4f;
		float posY = (Float) lampObj.getProperties().get("y") / 100f + 0.4f;
		lampBodyDef.position.set(posX, posY);
		Shape lampShape = new CircleShape();
		lampShape.setRadius(0.4f);
		lampFixtureDef.shape = lampShape;
		Filter lampFilter = lampFixtureDef.filter;
		lampFilter.categoryBits = 16;
		lampFilter.maskBits = 8;
		Body lampBody = world.createBody(lampBodyDef);
		lampBody.createFixture(lampFixtureDef).setUserData("lamp");
		lampShape.dispose();
		BaseEntity lamp = new StarPickup(lampBody, 40f, 40f);
		layers[layerIndex].add(lamp);
		lamp.mapId = (Integer) lampObj.getProperties().get("id");
		lampBody.setUserData(lamp);
		collectedGems.add(lamp);
	}
    private static final int BALLOON_COIN_FACTOR = 2;
    private static final String ALIEN_ATLAS = "Enemy/AlienCreature/alien_creature.scml";
    private static final int ALIEN_ORIGINAL_WIDTH = 200;
    private static final float ALIEN_SCALE_FACTOR = 1.59f;
    private static final float ALIEN_BASE_W = 2.3f;
    byte mode = 0;
    void createJoint(MapObject object) {
        Integer id = (Integer) object.getProperties().get("id");
        Body body = (Body) this.bodiesById.get(id);
        if (object.getProperties().containsKey("connectto")) {
            Integer connectTo = (Integer) object.getProperties().get("connectto");
            if (connectTo.intValue() > 0) {
                BodyVectorPair anchor = (BodyVectorPair) this.anchorBodies.get(connectTo);
                Body anchorBody = anchor != null ? anchor.getBody() : null;
                if (anchorBody != null) {
                    RevoluteJointDef jointConfig = new RevoluteJointDef();
                    jointConfig.initialize(body, anchorBody, anchor.getVector());
                    jointConfig.collideConnected = false;
                    if (object.getProperties().containsKey("motor")) {
                        jointConfig.enableMotor = ((Boolean) object.getProperties().get("motor")).booleanValue();
                    }

                    if (object.getProperties().containsKey("motorspeed")) {
                        jointConfig.motorSpeed = ((Float) object.getProperties().get("motorspeed")).floatValue();
                    }

                    if (object.getProperties().containsKey("motorpower")) {
                        jointConfig.maxMotorTorque = ((Float) object.getProperties().get("motorpower")).floatValue();
                    }

                    if (jointConfig.enableMotor) {
                        body.setAwake(true);
                    }

                    if (object.getProperties().containsKey("enablelimit")) {
                        jointConfig.enableLimit = ((Boolean) object.getProperties().get("enablelimit")).booleanValue();
                    }

                    float upperLimit = 0.0F;
                    float lowerLimit = 0.0F;
                    if (object.getProperties().containsKey("uplimit")) {
                        upperLimit = ((Float) object.getProperties().get("uplimit")).floatValue();
                    }

                    if (object.getProperties().containsKey("downlimit")) {
                        lowerLimit = ((Float) object.getProperties().get("downlimit")).floatValue();
                    }

                    jointConfig.upperAngle = upperLimit;
                    jointConfig.lowerAngle = lowerLimit;
                    Joint joint = this.world.createJoint(jointConfig);
                    Integer jointId = (Integer) object.getProperties().get("id");
                    this.jointsById.put(jointId, joint);
                } else {
                    Body target = (Body) this.bodiesById.get(connectTo);
                    if (target != null) {
                        DistanceJointDef jointConfig = new DistanceJointDef();
                        jointConfig.collideConnected = false;
                        // The distance joint is initialized with body's world centre for both of its
                        // anchor arguments.
                        jointConfig.initialize(body, target, body.getWorldCenter(), body.getWorldCenter());
                        Joint joint = this.world.createJoint(jointConfig);
                        Integer jointId = (Integer) object.getProperties().get("id");
                        this.jointsById.put(jointId, joint);
                    }
                }
            }
        }

    }
    void addSpawnRect(MapObject object, int layerIndex) {
        float x = ((Float) object.getProperties().get("x")).floatValue();
        float y = ((Float) object.getProperties().get("y")).floatValue();
        Checkpoint checkpoint = new Checkpoint(x - 64f, y, 96f, 149.5f);
        com.badlogic.gdx.utils.Array list;
        if ((list = this.checkpoints).size <= 0) {
            list.add(checkpoint);
        } else {
            // Checkpoints are kept ordered by their x position
            if (((Checkpoint) list.get(list.size - 1)).getCenterX() < x) {
                list.add(checkpoint);
            } else {
                for (int i = 0; i < list.size; ++i) {
                    if (((Checkpoint) list.get(i)).getCenterX() >= x) {
                        list.insert(i, checkpoint);
                        if (i == 0) {
                            checkpoint = (Checkpoint) list.get(1);
                        }
                        break;
                    }
                }
            }

            this.layers[layerIndex].add(checkpoint);
        }
    }
    void addRevoluteJoint(int index, Body bodyA, Body bodyB, Vector2 anchor) {
        RevoluteJointDef jointConfig;
        (jointConfig = new RevoluteJointDef()).collideConnected = false;
        jointConfig.initialize(bodyA, bodyB, anchor);
        this.world.createJoint(jointConfig);
    }
    Body createStaticCircle(float x, float y) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        bodyDef.position.set(x, y);
        Body body = this.world.createBody(bodyDef);
        Shape shape;
        (shape = new CircleShape()).setRadius(this.ballSize / 2.0F / 100f);
        fixtureDef.shape = shape;
        fixtureDef.isSensor = true;
        body.createFixture(fixtureDef);
        body.setFixedRotation(true);
        body.setAwake(false);
        shape.dispose();
        return body;
    }
    /**
     * Records bounds for every filled cell. maxY becomes the lowest tile's bottom edge plus 320
     * px. With 64 px tiles and a filled row 10, maxY is at least 640 + 64 + 320 = 1024.
     * floorY only shrinks, to the top of the highest filled row plus 1.
     */
    void updateBounds(TiledMapTileLayer layer) {
        int width = layer.getWidth();

        float row;
        float column;
        for (row = 0.0F; row < (float) layer.getHeight(); ++row) {
            for (column = 0.0F; column < (float) width; ++column) {
                TiledMapTileLayer.Cell cell;
                if ((cell = layer.getCell((int) column, (int) row)) != null && cell.getTile() != null) {
                    float tileSize = this.pixelsPerTile;
                    float top = row * tileSize;
                    if (top + tileSize + 320.0F > this.maxY) {
                        this.maxY = top + this.pixelsPerTile + 320.0F;
                    }
                    if (top < this.floorY) {
                        this.floorY = top + 1f;
                    }
                }
            }
        }
    }
    void createTileBodies(TiledMapTileLayer layer, short category, String userData, float inset,
            boolean narrow) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        float row = 0.0F;
        for (; row < (float) layer.getHeight(); ++row) {
            int width = layer.getWidth();

            for (float column = 0.0F; column < (float) width; ++column) {
                TiledMapTileLayer.Cell cell;
                if ((cell = layer.getCell((int) column, (int) row)) != null && cell.getTile() != null) {
                    bodyDef.type = BodyDef.BodyType.StaticBody;
                    float tileSize = this.pixelsPerTile;
                    float top = row * tileSize;
                    if (top + tileSize + 320.0F > this.maxY) {
                        this.maxY = top + this.pixelsPerTile + 320.0F;
                    }
                    if (top < this.floorY) {
                        this.floorY = top + 1f;
                    }
                    bodyDef.position
                    .set((column + 0.5F) * tileSize / 100f, (row + 0.5F) * tileSize
                                    / 100f - inset / 3.3F);
                    float widthScale = narrow ? 0.9F : 1.0F;
                    PolygonShape shape;
                    (shape = new PolygonShape()).setAsBox(widthScale * tileSize / 2.0F / 100f,
                                    tileSize / 2.0F / 100f - inset / 2.6F);
                    fixtureDef.shape = shape;
                    fixtureDef.friction = 0.5F;
                    Filter filter;
                    (filter = fixtureDef.filter).categoryBits = category;
                    filter.maskBits = -1;
                    fixtureDef.isSensor = false;
                    fixtureDef.restitution = 0.1F;
                    this.world.createBody(bodyDef).createFixture(fixtureDef).setUserData(userData);
                    if (narrow) {
                        PolygonShape innerShape;
                        (innerShape = new PolygonShape()).setAsBox(tileSize / 2.0F / 100f, tileSize
                                        * 0.9F / 2.0F / 100f - inset
                                        / 2.6F);
                        fixtureDef.shape = innerShape;
                        fixtureDef.friction = 0.1F;
                        filter = fixtureDef.filter;
                        filter.categoryBits = category;
                        filter.maskBits = -1;
                        fixtureDef.isSensor = false;
                        fixtureDef.restitution = 0.1F;
                        this.world.createBody(bodyDef).createFixture(fixtureDef).setUserData(userData);
                        innerShape.dispose();
                    }
                    shape.dispose();
                }
            }
        }
    }
    void createAlien(MapObject object, int layerIndex) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        float x = ((Float) object.getProperties().get("x")).floatValue() / 100f;
        float y = ((Float) object.getProperties().get("y")).floatValue() / 100f;
        ((Float) object.getProperties().get("width")).floatValue();
        float halfHeight = ((Float) object.getProperties().get("height")).floatValue() / 2f;
        int alienType = object.getProperties().containsKey("alientype") ? ((Integer) object.getProperties().get("alientype")).intValue() : 0;
        int walkType = object.getProperties().containsKey("walktype") ? ((Integer) object.getProperties().get("walktype")).intValue() : 0;
        float alienWidth = halfHeight / ALIEN_SCALE_FACTOR;
        float boxHalfHeight = walkType == 1 ? halfHeight * 1.5F : halfHeight;
        PolygonShape shape = new PolygonShape();
        float halfWidthMeters = ALIEN_BASE_W * alienWidth / 100f;
        float halfHeightMeters = boxHalfHeight / 100f;
        shape.setAsBox(halfWidthMeters, halfHeightMeters);
        fixtureDef.shape = shape;
        fixtureDef.filter.categoryBits = 128;
        fixtureDef.friction = 0.01F;
        fixtureDef.density = 0.6F;
        fixtureDef.restitution = 0.0F;
        bodyDef.position.set(x + halfWidthMeters, y + halfHeightMeters);
        Body body = this.world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("enemy");
        body.setFixedRotation(true);
        body.setAwake(true);
        shape.dispose();
        RunnerScreen.assets.queueAnimationWithQuality(ALIEN_ATLAS, "AlienCreature", ALIEN_ORIGINAL_WIDTH);
        AlienEnemy alien = new AlienEnemy(body, alienWidth, boxHalfHeight, alienType, walkType);
        float moveX;
        if (object.getProperties().containsKey("movex")) {
            moveX = ((Float) object.getProperties().get("movex")).floatValue() / 100f;
        } else {
            moveX = 0f;
        }

        float moveY;
        if (object.getProperties().containsKey("movey")) {
            moveY = ((Float) object.getProperties().get("movey")).floatValue() / 100f;
        } else {
            moveY = 0.0F;
        }

        if (object.getProperties().containsKey("attack")) {
            alien.enabled = ((Boolean) object.getProperties().get("attack")).booleanValue();
        }

        if (object.getProperties().containsKey("stay")) {
            alien.canFlip = ((Boolean) object.getProperties().get("stay")).booleanValue();
        }

        float time = 1f;
        if (object.getProperties().containsKey("time")) {
            time = ((Float) object.getProperties().get("time")).floatValue();
        }

        alien.init(moveX, moveY, time, this.batch);
        if (((TiledMapTileMapObject) object).isFlipHorizontally() && (moveX == 0f || alien.canFlip)) {
            alien.flip();
        }

        alien.visible = object.isVisible();
        this.layers[layerIndex].add(alien);
        body.setUserData(alien);
        Integer id = (Integer) object.getProperties().get("id");
        this.bodiesById.put(id, body);
    }
    /**
     * The defaults are connectTo -1, no start delay and a time of 1. The timer is stored in
     * timersById under the object's id.
     */
    void createTrigger(MapObject object) {
        int connectTo = object.getProperties().containsKey("connectto") ? ((Integer) object
                .getProperties().get("connectto")).intValue() : -1;
        float startDelay = object.getProperties().containsKey("startdelay") ? ((Float) object
                .getProperties().get("startdelay")).floatValue() : 0.0F;
        float time = object.getProperties().containsKey("time") ? ((Float) object.getProperties().get("time")).floatValue()
                : 1.0F;
        RepeatTimer timer = new RepeatTimer(connectTo, time, startDelay);

        if (object.getProperties().containsKey("on")) {
            timer.running = ((Boolean) object.getProperties().get("on")).booleanValue();
        }

        if (object.getProperties().containsKey("ticks")) {
            timer.remaining = ((Integer) object.getProperties().get("ticks")).intValue();
        }

        if (object.getProperties().containsKey("reverse")) {
            timer.reverse = ((Boolean) object.getProperties().get("reverse")).booleanValue();
        }

        if (object.getProperties().containsKey("speedMul")) {
            timer.speedMul = ((Float) object.getProperties().get("speedMul")).floatValue();
        }

        Integer id = (Integer) object.getProperties().get("id");
        this.timersById.put(id, timer);
    }
    class ReviveListener extends PlatformBridge.RewardCallback {
        @Override
        public void onAdReady() {
            videoReady = true;
        }

        @Override
        public void onReward(String rewardType, int amount) {
            videoReady = false;
            runner.hideBanner();
            if (extraLife != null) {
                addLives(1);
                runner.reportEvent("spaceattack", "takeLive", "takeLive");
                extraLife = null;
                pauseGame();
            }
            else {
                if (runner.numLives > 0) {
                    runner.totalScore += coinCount;
                    runner.saveBallLevels();
                    coinCount *= BALLOON_COIN_FACTOR;
                    runner.reportEvent("spaceattack", "rewardX2", "rewardX2");
                    coinLabel.setText(coinCount + "");
                }
                else {
                    canMove = true;
                    heartFrame = 4;
                    runner.numLives++;
                    runner.saveSettings();
                    heartSprites[0].setRegion(heartRegions[4]);
                    runner.pauseMusic();
                    runner.onReady();
                    if (showLoading && falling) {
                        // Skip the level instead of reviving the ball
                        if (runner.numLives > 0 && levelIndex + 1 < runner.getBallCount()
                                && levelIndex < runner.getBallCount()) {
                            runner.updateBallRecord(levelIndex, 0, (byte) 0, 1f, 0);
                            runner.reportEvent("runnerball2", "skip_level", "skip_level_" + levelIndex);
                            levelIndex++;
                            autoRun = false;
                            restartPending = true;
                            runner.openRewardPanel();
                        }
                        return;
                    }

                    canMove = true;

                    falling = false;
                    autoRun = false;

                    runner.onReady();
                    runner.reportEvent("runnerball2", "rescue_ball", "rescue_ball_" + levelIndex);
                    contactHandler.reset();
                    // If ballBody exists, the old bodies are destroyed and the player is made
                    // again. Otherwise a new player is created.
                    if (ballBody != null)
                    recreatePlayer();
                    else createPlayer();
                }
            }
        }
    }

	/**
	 * Creates the continue dialog (panel, video and skip buttons and their labels) once; render and
	 * input show it while dying is set.
	 */
	void createSprites() {
		if (ballSprite != null)
			return;
		ballSprite = new Sprite(RunnerScreen.assets.getTexture("gameOverMaket"), 0, 0, 411, 384);
		ballSprite.setSize(panelSize.x, panelSize.y);
		ballSprite.setCenter(RunnerScreen.viewOffsetX, RunnerScreen.viewOffsetY);
		reviveButton = new Sprite(RunnerScreen.assets.getTexture("panelButton"));
		reviveButton.setSize(panelSize.x * 0.7f, panelSize.x * 0.7f * 0.28f);
		reviveButton.setCenter(RunnerScreen.viewOffsetX, RunnerScreen.viewOffsetY);
		skipButton = new Sprite(RunnerScreen.assets.getTexture("panelButton"));
		skipButton.setSize(reviveButton.getWidth(), reviveButton.getHeight());
		skipButton.setCenter(RunnerScreen.viewOffsetX, RunnerScreen.viewOffsetY - reviveButton.getHeight() * 1.3f);
		Sprite[] buttons = {reviveButton, skipButton};
		reviveButtonLabels = new BitmapLabel[] {new BitmapLabel(RunnerScreen.arialFont, runner.getFirstText("rescueWordStr")),
				new BitmapLabel(RunnerScreen.arialFont, runner.getFirstText("skipWordStr"))};
		for (int i = 0; i < buttons.length; i++) {
			reviveButtonLabels[i].setScale(0.6f);
			reviveButtonLabels[i].setPosition(buttons[i].getX() + buttons[i].getWidth() / 2, buttons[i].getY() + buttons[i].getHeight() / 2, Align.center);
		}
	}
}
