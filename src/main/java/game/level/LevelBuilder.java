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

public class LevelBuilder extends BaseScreen {

    static class Anchor {
        Vector2 anchorA;
        Vector2 anchorB;
        float length;
    }

    Sprite bgSprite;
    ContactHandler effects;
    Sprite flagSprite;
    Sprite ballSprite;
    Sprite helpArrow;
    Sprite backSprite;
    Image[] images;
    Sprite coinSprite;
    Group group;
    Group nextGroup;
    Rectangle boundsRect;
    Rectangle fastButton;
    MovingSprite[] backgroundLayers;
    Sprite[] bgSprites;
    BitmapLabel scoreLabel;
    private TiledMap levelLoader;
    Sprite[] sprites;
    private float worldScale;
    private OrthogonalTiledMapRenderer cameraController;
    private SpacemanPlayer player;
    Background backdrop;
    Sprite buttonSprite;
    Sprite bottomSpriteB;
    Sprite bottomSpriteC;
    Sprite bodySprite;
    TextureRegion[] frameRegions;
    Sprite[] decorSprites;
    Sprite[] bannerGlows;
    Body groundBody;
    private World world;
    Sprite attackButton;
    private Box2DDebugRenderer contactListener;
    Sprite endSprite;
    OrthographicCamera title;
    Sprite exitSprite;
    Sprite marker;
    Viewport viewport;
    BitmapLabel[] midgroundLayers;
    Anchor[] anchors;
    Viewport uiViewport;
    float swingAngle;
    BitmapLabel bestLabel;
    Vector2[] pathPoints;
    private Array[] layers;
    BitmapLabel coinLabel;
    Sprite[] iconSprites;
    BitmapLabel helpLabel;
    Body playerBody;
    BitmapLabel[] bridgeLayers;
    BitmapLabel background2;
    Body platformBody;
    Sprite coinSprite1;
    BitmapLabel boxActor;
    Body exitBody;
    BitmapLabel backLayer;
    BitmapLabel cloudLayer;
    String[] layerNames;
    BitmapLabel background3;
    Group overlayGroup;
    TextLabel cameraActor;
    Rectangle viewBounds;
    Vector2 lastPoint;
    BitmapLabel background4;
    float scaleFactor;
    Sprite menuButton;
    Sprite background;
    Sprite panelSprite;
    boolean finished2 = false;
    boolean restartPending = false;
    float countdown = 0.0f;
    boolean jumpQueued = false;
    boolean paused = false;
    int ballCount = 0;
    boolean dragging = false;
    int coinCount = 0;
    boolean finished3 = false;
    int activeBallId = -1;
    int ballLayer = -1;
    boolean hasSpawned = false;
    boolean ended = false;
    int bonusLevel = 0;
    boolean hasConnections = false;
    boolean clampRight = false;
    int selectedId = -1;
    int dragId = -1;
    int clickCount = 0;
    float elapsedTime = 0.0f;
    float cameraScale = 2.1f;
    private Array collectedCoins = new Array();
    private Array collectedGems = new Array();
    Map dynamicObjects = new HashMap<>();
    Map anchorInfluences = new HashMap<>();
    Map entityMap = new HashMap<>();
    Map flamesById = new HashMap<>();
    Map jumpersById = new HashMap<>();
    private Array collectedMagnets = new Array();
    int activeIndex = -1;
    private Array enemies = new Array();
    StarProgress activeTrigger = null;
    EnergyMeter energyMeter = null;
    int loadedCount = 0;
    Spawn extraLife = null;
    boolean dying = false;
    boolean playing = false;
    boolean hintsReady = false;
    float ballSize = 45.0f;
    float leftMargin = 55.0f;
    int deaths = 0;
    byte phase = 0;
    int balloonCount = 0;
    int score = 0;
    int frameIndex = 4;
    int activeConnector = -1;
    float cameraX = 0;
    float boostTime = 0.0f;
    boolean canAdvance = false;
    boolean debug = false;
    float bonusTimer = 0.0f;
    Vector2 gravity = new Vector2();
    float cooldown = 0.0f;
    Map anchorBodies = new HashMap<>();
    Map bodiesById = new HashMap<>();
    Map connectorsById = new HashMap<>();
    Map jointsById = new HashMap<>();
    Map bindingsById = new HashMap<>();
    Map triggerById = new HashMap<>();
    Map layerSet = new HashMap<>();
    Map actorsById = new HashMap<>();
    private Array checkpoints = new Array();
    private int checkpointIdx = 0;
    private Array finishList = new Array();
    boolean hasCheckpoint = true;
    private Array actionQueue = new Array();
    private Map actorsByKey = new HashMap<>();
    boolean canMove = true;
    boolean falling = false;
    float idleCountdown = 4.0f;
    float fadeAlpha = -1.0f;
    boolean finished = false;
    int levelIndex = 0;
    float fallDelay = 0.0f;
    float pulseScale = 1.0f;
    float pulseSpeed = -2.0f;
    boolean canDrag = false;
    float levelWidth = 0;
    float maxY = 0;
    float screenWidth = 1280.0f;
    float spinAngle = 0.0f;
    float spinSpeed = 1.0f;
    boolean inputLocked = false;
    /**
     * Fixed step of 1/60, about 0.0167 seconds.
     */
    float timeStep = 1.0f / 60.0f;
    float cameraY = 0;
    int lastLayer = -1;
    long lastTrailTime = 0;
    boolean autoRun = true;
    float timeLeft;

    public LevelBuilder(ScreenManager screenManager) {
        super(screenManager);
        timeLeft = runner.timeLimit;

        levelIndex = runner.counter;
        // The reward callback is set before openRewardPanel is called. autoRun ends as false even
        // though the field starts true.
        runner.rewardCallback = new ReviveListener();
        runner.openRewardPanel();

        autoRun = false;
    }

    // Puts the body at (px + w, py + h), turns it by -angle degrees and shifts it so that
    // getWorldPoint of its local point (-w, -h) stays where it was before the turn
    private void placeBodyRotated(Body body, float px, float py,float w,float h, float angle) {
        body.setTransform(px+w, py+h, 0);

        Vector2 aLocal = new Vector2(-w, -h);

        Vector2 aWorldOld = body.getWorldPoint(aLocal).cpy();

        float rad = (float)Math.toRadians(-angle);
        body.setTransform(body.getPosition(),rad);

        Vector2 aWorldNew = body.getWorldPoint(aLocal).cpy();
        // Adds the drift (old minus new world position of the local point) and keeps the same
        // angle rad, so the turn pivots about that point.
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
        groundShape.setAsBox(levelHeight * 0.5f, 0.5f);

        groundBody.createFixture(groundShape, 0.0f);
        // groundShape is not used after its fixture is added.
        groundShape.dispose();
    }

    private PolygonShape buildPolygonShape(PolygonMapObject obj) {
        PolygonShape shape = new PolygonShape();
        float[] v = readScaledVertices(obj);
        shape.set(v);
        return shape;
    }

    private Vector2[] readPoints(PolygonMapObject obj) {
        // Vertices are read as x,y pairs and divided by 100. An odd trailing value is ignored, and
        // an empty list gives an empty array.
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
        for (int i = 0; i < shapeScaled.length; i++) {
            float v = shapeVerticies[i];
            shapeScaled[i] = v / 100.0f;
        }
        return shapeScaled;
    }

    private ChainShape buildChainShape(PolylineMapObject obj) {
        ChainShape shape = new ChainShape();
        shape.createChain(readChainPoints(obj));
        return shape;
    }

    private Body[] createRopeChain(float x, float y, float length, float linkWidth, float linkHeight, float angleDeg, int count, boolean hinge, float gravity, float pivotDiameter) {
        Body[] links = new Body[count];
        // count must be at least 1. A count of 0 gives jointCount -1, and the array allocations
        // below throw NegativeArraySizeException.
        int jointCount = count - 1;
        RevoluteJoint[] pivots = new RevoluteJoint[jointCount];
        RopeJoint[] leashes = new RopeJoint[jointCount];

        // Direction of the chain, turned by -angleDeg
        Vector2 direction = new Vector2(linkWidth, 1).rotate(-angleDeg);
        // Opposite of the direction
        Vector2 normal = direction.cpy().scl(-1);
        // Start point is moved along the direction by length
        x += direction.x * length;
        y += direction.y * length;

        BodyDef bodyDef = new BodyDef();
        bodyDef.angularDamping = pivotDiameter;
        bodyDef.linearDamping = pivotDiameter / 2;

        PolygonShape linkShape = new PolygonShape();
        linkShape.setAsBox(linkWidth / 2.0f, linkHeight / 2.0f);


        // End link size, for example linkWidth 0.3 gives endLinkW 0.426 and endLinkH about 0.909.
        float endLinkW = 1.42f * linkWidth;
        float endLinkH = endLinkW * 2.1333f;

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = linkShape;
        // Density scales with the gravity argument, so a gravity of 0 makes massless-density
        // links.
        fixtureDef.density = 80.0f * gravity;
        fixtureDef.friction = 0.1f;
        fixtureDef.restitution = 0.0f;

        // Each link is placed 1.5 * linkHeight further along normal than the one before it.
        Vector2 delta = normal.cpy().scl(linkHeight * 1.5f);
        y -= linkHeight / 1.3f;
        for (int i = 0; i < count; i++) {
            bodyDef.type = BodyDef.BodyType.DynamicBody;
            links[i] = world.createBody(bodyDef);
            // Only the last link gets the bigger box. linkShape is resized here, before that
            // link's fixture is made, so earlier links keep linkWidth by linkHeight.
            if (i == jointCount) {
                linkShape.setAsBox(endLinkW / 2.0f, endLinkH / 2.0f);
            }
            placeBodyRotated(links[i], x, y, linkWidth, linkHeight, angleDeg);

            if (hinge) {
                // Hinged links use category 0x0020, the same bit (32) as triggers and balls, and
                // are tagged "box". Other links use 0x0040 and only collide with 0x0800.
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

        RevoluteJointDef jd = new RevoluteJointDef();
        // connect bodies[i] to bodies[i+1] through the vertical anchors
        jd.localAnchorA.y = -linkHeight / 1.35f;
        // Neighbouring links may turn at most 8 degrees either way against each other.
        jd.upperAngle = (float) Math.toRadians(8);
        jd.lowerAngle = (float) Math.toRadians(-8);
        jd.localAnchorB.y = linkHeight / 1.35f;

        for (int i = 0; i < jointCount; ++i) {
            // For the last joint only (i == count - 2), anchor B moves to endLinkH / 1.30 to match
            // the larger end link; jd is reused, so this value stays for any later use of jd.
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
        // The rope keeps joined anchors within linkHeight / 3.5, for example 0.2 for linkHeight
        // 0.7.
        rd.maxLength = linkHeight / 3.5f;
        for (int i = 0; i < jointCount; ++i) {
            // The last rope joint likewise moves anchor B to endLinkH / 1.3 so it meets the
            // resized end link.
            if (i == count - 2) {
                rd.localAnchorB.set(0.0f, endLinkH / 1.3f);
            }
            rd.bodyA = links[i];
            rd.bodyB = links[i + 1];
            leashes[i] = (RopeJoint) world.createJoint(rd);
        }
        return links;
    }

    /**
     * Same pairing and scale as readPoints, but read from the polyline.
     */
    private Vector2[] readChainPoints(PolylineMapObject obj) {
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
        // The rectangle is given by its corner, so the centre is corner plus half size. For
        // example, x 200 and width 100 give centre x 2.5 and half width 0.5.
        Vector2 center = new Vector2((area.x + area.width * 0.5f) / 100.0f, (area.y + area.height * 0.5f) / 100.0f);
        shape.setAsBox(area.width * 0.5f / 100.0f, area.height * 0.5f / 100.0f, center, 0);
        return shape;
    }

    void spawnEnemy(MapObject _item,int i) {
        BodyDef def = new BodyDef();
        FixtureDef fixDef = new FixtureDef();
        def.type = BodyDef.BodyType.DynamicBody;
        // Map coordinates are divided by 100 to get world units, for example 250 becomes 2.5. x, y
        // and height must be stored as Float, or the cast throws.
        float x = ((Float) _item.getProperties().get("x") / 100);
        float y = ((Float) _item.getProperties().get("y") / 100);
        // enemyH is half the map height in pixels and enemyW is 0.4 of it. For example, height 200
        // gives enemyH 100 and shape half-sizes 0.4 by 1.0 world units, with the centre moved up
        // and right by the same amounts.
        float enemyH = ((Float) _item.getProperties().get("height"))/ 2;
        float enemyW = 0.4f * enemyH;
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(enemyW/100.0f,enemyH/100.0f);

        fixDef.shape = shape;
        // Category 512, mask 302.
        fixDef.filter.categoryBits = 512;
        fixDef.filter.maskBits = 302;
        fixDef.friction =0.01f;
        fixDef.density=0.2f;
        fixDef.restitution = 0.0f;
        def.position.set(x + enemyW/100.0f, y + enemyH/100.0f);
        Body body = world.createBody(def);
        body.createFixture(fixDef).setUserData("enemy");
        body.setFixedRotation(true);
        body.setAwake(true);
        float lifted = 0;
        body.setGravityScale(lifted);
        shape.dispose();
        RunnerScreen.assets.queueParticleEffect("Enemy/alienLazer/alienLazer.scml","alienLazer");
        LazerAlien es = new LazerAlien(body,enemyW,enemyH);
        if (_item.getProperties().containsKey("color")) {
            es.animFrame = (Integer)_item.getProperties().get("color");
        }
        float moveX = 0;
        // movex is in map pixels and is divided by 100. It defaults to 0, and "time" defaults to
        // 1.0.
        if (_item.getProperties().containsKey("movex"))moveX = ((Float)_item.getProperties().get("movex"))/ 100;

        es.init(moveX,0,_item.getProperties().containsKey("time")?(float)_item.getProperties().get("time"):1.0f, batch);
        // The laser assets and sounds load whenever the key exists, even if "shoot" is false.
        if (_item.getProperties().containsKey("shoot"))
        {
            es.active = (Boolean)_item.getProperties().get("shoot");
            RunnerScreen.assets.queueTexture("Enemy/alienLazer/laser_beam.png","lazer");
            RunnerScreen.assets.queueTexture("Enemy/alienLazer/laser_beam_end_1.png","laserOver0");
            RunnerScreen.assets.queueTexture("Enemy/alienLazer/laser_beam_end_2.png","laserOver1");
            RunnerScreen.assets.queueModel("sounds/laserShoot.mp3","laserShoot");
            RunnerScreen.assets.queueModel("sounds/laserOver.mp3","laserOver");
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
        // bodiesById is shared with spawnBall, so an enemy and a ball with the same id replace
        // each other. A missing id throws when unboxed.
        bodiesById.put((Integer)_item.getProperties().get("id"),body);
    }
    void createTriggers() {
        MapLayer layerItem = levelLoader.getLayers().get("triggers");
        // A map with no "triggers" layer creates no triggers.
        if (layerItem!=null) {
            // def and fixDef are shared by every trigger. Each pass sets the fields it needs
            // again.
            BodyDef def = new BodyDef();
            FixtureDef fixDef = new FixtureDef();
            for (MapObject _item : layerItem.getObjects()) {
                def.type = BodyDef.BodyType.StaticBody;
                float x = (((Float) _item.getProperties().get("x")) / 100);
                float y = (((Float) _item.getProperties().get("y")) / 100);
                // The circle radius is width / 2 / 100, for example width 80 gives radius 0.4, and
                // the centre sits that far in from x and y.
                float ballSize = ((Float) _item.getProperties().get("width")) / 2;
                boolean hasConnect = _item.getProperties().containsKey("connectto");
                // The defaults are connectto -1, oneclick false, reverse false and limitcontact
                // -1.
                int nextIndex = hasConnect ? (Integer) _item.getProperties().get("connectto") : -1;
                def.position.set(x + ballSize / 100, y + ballSize / 100);
                Body body = world.createBody(def);
                Shape shape = new CircleShape();
                shape.setRadius(ballSize / 100);
                fixDef.filter.categoryBits = 32;
                fixDef.shape = shape;
                fixDef.isSensor = true;

                body.createFixture(fixDef).setUserData("trigger");
                body.setFixedRotation(true);
                body.setAwake(false);
                boolean actionFlag = _item.getProperties().containsKey("oneclick") ? (Boolean)_item.getProperties().get("oneclick") : false;
                boolean otherFlag = _item.getProperties().containsKey("reverse") ? (Boolean)_item.getProperties().get("reverse") : false;
                int lastItem = _item.getProperties().containsKey("limitcontact") ? (Integer)_item.getProperties().get("limitcontact") : -1;
                SpawnConfig thing = new SpawnConfig(nextIndex,actionFlag,otherFlag,lastItem);
                if (_item.getProperties().containsKey("unclicktrigger")) {
                    thing.lastIndex = (Integer)_item.getProperties().get("unclicktrigger");
                }
                if (_item.getProperties().containsKey("unclicktrigger2")) {
                    thing.nextIndex = (Integer)_item.getProperties().get("unclicktrigger2");
                }
                if (_item.getProperties().containsKey("defaultclick")) {
                    thing.flagB = (Boolean)_item.getProperties().get("defaultclick");
                }
                if (_item.getProperties().containsKey("speedMul")) {
                    thing.weight = (Float)_item.getProperties().get("speedMul");
                }
                if (_item.getProperties().containsKey("destroy")) {
                    thing.flagD = (Boolean)_item.getProperties().get("destroy");
                }
                body.setUserData(thing);
                shape.dispose();
                // A repeated id overwrites the earlier trigger in triggerById.
                triggerById.put((Integer)_item.getProperties().get("id"),thing);
            }
        }
    }

    void spawnBall(MapObject _item,int i) {
        BodyDef def = new BodyDef();
        FixtureDef fixDef = new FixtureDef();
        def.type = BodyDef.BodyType.DynamicBody;
        float x = (((Float) _item.getProperties().get("x")) /100);
        float y = (((Float) _item.getProperties().get("y")) /100);
        // Radius is half the width in world units. Restitution 0.9 makes balls bounce back with
        // most of their speed.
        float ballSize = ((Float) _item.getProperties().get("width")) / 2;
        def.position.set(x + ballSize / 100, y + ballSize / 100);
        Shape shape = new CircleShape();
        shape.setRadius(ballSize  / 100);

        fixDef.shape = shape;
        fixDef.filter.categoryBits = 32;
        fixDef.friction =0.3f;
        fixDef.density = 0.1f;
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

}
