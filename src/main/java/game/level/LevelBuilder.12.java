package game.level;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.raldavik.mkenin.runner.PlatformBridge;
import com.raldavik.mkenin.runner.RunnerScreen;
import app.entity.AlienEnemy;
import app.entity.BodyVectorPair;
import app.entity.Checkpoint;
import app.entity.Spawn;
import app.entity.RepeatTimer;
import app.engine.input.ContactHandler;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import ui.BitmapLabel;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds a level's physics bodies, joints, checkpoints, enemies and timers from map objects, and
 * handles reward callbacks. Map pixels become world units by dividing by 100, so 100 px is 1 unit.
 */
public class LevelBuilder extends BaseScreen {

    /**
     * Ball diameter in pixels. createStaticCircle halves it, giving a radius of 45 / 2 / 100 =
     * 0.225 units.
     */
    private static final float BALL_RADIUS = 45f;
    private static final int BALLOON_COIN_FACTOR = 2;

    private static final String ALIEN_ATLAS = "Enemy/AlienCreature/alien_creature.scml";
    private static final int ALIEN_ORIGINAL_WIDTH = 200;
    private static final float ALIEN_SCALE_FACTOR = 1.59f;
    private static final float ALIEN_BASE_W = 2.3f;

    ContactHandler effects;
    Sprite overlaySprite;
    Image[] images;
    Group uiGroup;
    Sprite[] sprites;
    private float pixelsPerTile;
    Sprite backgroundSprite;
    Sprite foregroundSprite;
    TextureRegion[] frameRegions;
    Sprite[] decorSprites;
    private World world;
    private com.badlogic.gdx.physics.box2d.Box2DDebugRenderer contactListener;
    private com.badlogic.gdx.utils.Array[] layers;
    Body leftBody;
    Body rightBody;
    BitmapLabel coinLabel;
    Body playerBody;
    float scaleFactor;
    boolean finished2 = false;
    boolean restartPending = false;
    boolean paused = false;
    int coinCount = 0;
    boolean ended = false;
    int activeBallId = -1;
    boolean finished = false;
    int phase = 0;
    Map dynamicObjects = new HashMap<>();
    Spawn extraLife = null;
    float ballSize = BALL_RADIUS;
    byte mode = 0;
    int balloonCount = 0;
    int extraCoins = 0;
    /**
     * Starts at 4, the same frame that onReward restores on revive.
     */
    int frameIndex = 4;
    Map anchorBodies = new HashMap<>();
    Map bodiesById = new HashMap<>();
    Map jointsById = new HashMap<>();
    Map layerSet = new HashMap<>();
    private com.badlogic.gdx.utils.Array checkpoints = new com.badlogic.gdx.utils.Array();
    boolean canMove = true;
    boolean falling = false;
    boolean touched = false;
    int levelIndex = 0;
    boolean canDrag = false;
    float maxY = 0.0F;
    float screenWidth = 1280.0F;
    float elapsed = 0.0F;
    boolean autoRun = true;
    float zoom;

    /**
     * Only objects whose "connectto" is above zero get a joint. A match in anchorBodies gives a
     * revolute joint, otherwise a body in bodiesById gives a distance joint. If neither matches,
     * nothing is created. Bodies must already be in bodiesById, so create them before their
     * joints.
     */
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

                    // This runs only when the "motor" property turned the motor on.
                    if (jointConfig.enableMotor) {
                        body.setAwake(true);
                    }

                    if (object.getProperties().containsKey("enablelimit")) {
                        jointConfig.enableLimit = ((Boolean) object.getProperties().get("enablelimit")).booleanValue();
                    }

                    // Both angles are always written and default to 0. With "enablelimit" set and
                    // no limits given, the joint is held at angle 0.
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
                    Map joints = this.jointsById;
                    Integer jointId = (Integer) object.getProperties().get("id");
                    // The joint is stored under the object's own id, the same key its body uses in
                    // bodiesById.
                    joints.put(jointId, joint);
                } else {
                    Body target = (Body) this.bodiesById.get(connectTo);
                    if (target != null) {
                        DistanceJointDef jointConfig = new DistanceJointDef();
                        jointConfig.collideConnected = false;
                        // The distance joint is initialized with body's world centre for both of its
                        // anchor arguments.
                        jointConfig.initialize(body, target, body.getWorldCenter(), body.getWorldCenter());
                        Joint joint = this.world.createJoint(jointConfig);
                        Map joints = this.jointsById;
                        Integer jointId = (Integer) object.getProperties().get("id");
                        joints.put(jointId, joint);
                    }
                }
            }
        }

    }

    static class Anchor {
        Vector2 anchorA;
        Vector2 anchorB;
        float length;
    }

    /**
     * The checkpoint rectangle starts 64 px left of the map x and is 96 x 149.5 px. For x = 500 it
     * spans 436 to 532.
     */
    void addSpawnRect(MapObject object, int layerIndex) {
        float x = ((Float) object.getProperties().get("x")).floatValue();
        float y = ((Float) object.getProperties().get("y")).floatValue();
        Checkpoint checkpoint = new Checkpoint(x - 64f, y, 96f, 149.5f);
        com.badlogic.gdx.utils.Array list;
        // The first checkpoint goes into the list but is not added to any layer.
        if ((list = this.checkpoints).size <= 0) {
            list.add(checkpoint);
        } else {
            // Checkpoints are kept ordered by their x position
            if (((Checkpoint) list.get(list.size - 1)).getCenterX() < x) {
                list.add(checkpoint);
            } else {
                // This always finds an index, because the last checkpoint's center is at or past
                // x. A checkpoint with an equal x goes before the existing one.
                for (int i = 0; i < list.size; ++i) {
                    if (((Checkpoint) list.get(i)).getCenterX() >= x) {
                        list.insert(i, checkpoint);
                        // After inserting at the front, the layer gets the checkpoint that was
                        // pushed to index 1, not the new one.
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

    /**
     * The joint is not stored in jointsById, so it cannot be looked up by id later.
     */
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
        body.setFixedRotation(true);
        body.setAwake(false);
        shape.dispose();
        return body;
    }

    /**
     * Records bounds for every filled cell. maxY becomes the lowest tile's bottom edge plus 320
     * px. With 64 px tiles and a filled row 10, maxY is at least 640 + 64 + 320 = 1024.
     * screenWidth only shrinks, to the top of the highest filled row plus 1.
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
                    if (top < this.screenWidth) {
                        this.screenWidth = top + 1f;
                    }
                }
            }
        }
    }

    /**
     * Adds one static body per filled cell, centered on the cell in world units. With 64 px tiles,
     * cell (3, 2) and inset 0, the center is (2.24, 1.6) and the half extents are 0.32. The inset
     * moves the center down by inset / 3.3 and shrinks the half height by inset / 2.6.
     */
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
                    // bodyDef and fixtureDef are reused for every cell, so each field is set again
                    // on every pass.
                    bodyDef.type = BodyDef.BodyType.StaticBody;
                    float tileSize = this.pixelsPerTile;
                    float top = row * tileSize;
                    // These are the same bounds updates as in updateBounds, so calling both does
                    // not change the result.
                    if (top + tileSize + 320.0F > this.maxY) {
                        this.maxY = top + this.pixelsPerTile + 320.0F;
                    }
                    if (top < this.screenWidth) {
                        this.screenWidth = top + 1f;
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
                    // A mask of -1 sets every bit, so tiles collide with all categories.
                    filter.maskBits = -1;
                    fixtureDef.isSensor = false;
                    fixtureDef.restitution = 0.1F;
                    this.world.createBody(bodyDef).createFixture(fixtureDef).setUserData(userData);
                    // A narrow tile gets a second body at the same position: full width, 90%
                    // height, friction 0.1. The top face comes from the 90%-wide box with friction
                    // 0.5, and the side faces come from the low-friction box.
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

    /**
     * The map x and y are the box's corner, so the body center is offset by the half extents. A
     * height of 318 gives halfHeight 159, alienWidth 159 / 1.59 = 100, and a half width of 2.3 *
     * 100 / 100 = 2.3 units.
     */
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
        // With walk type 1 the box is 1.5 times as tall as the map object.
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
        // The fixture is tagged with the string "enemy", while the body's user data is the
        // AlienEnemy itself.
        body.createFixture(fixtureDef).setUserData("enemy");
        body.setFixedRotation(true);
        body.setAwake(true);
        shape.dispose();
        RunnerScreen.assets.queueParticleEffectWithLevel(ALIEN_ATLAS, "AlienCreature", ALIEN_ORIGINAL_WIDTH);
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
        // The start flip applies only to an alien with no horizontal movement, or to one with
        // "stay" set.
        if (((TiledMapTileMapObject) object).isFlipHorizontally() && (moveX == 0f || alien.canFlip)) {
            alien.flip();
        }

        alien.visible2 = object.isVisible();
        this.layers[layerIndex].add(alien);
        body.setUserData(alien);
        Map bodies = this.bodiesById;
        Integer id = (Integer) object.getProperties().get("id");
        // Registered by id so that createJoint can attach joints to this body.
        bodies.put(id, body);
    }

    /**
     * The defaults are connectTo -1, no start delay and a time of 1. The timer is stored in
     * layerSet under the object's id.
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
            timer.done = ((Boolean) object.getProperties().get("reverse")).booleanValue();
        }

        if (object.getProperties().containsKey("speedMul")) {
            timer.lastTime = ((Float) object.getProperties().get("speedMul")).floatValue();
        }

        Map timers = this.layerSet;
        Integer id = (Integer) object.getProperties().get("id");
        timers.put(id, timer);
    }

    class ReviveListener extends PlatformBridge.RewardCallback {
        @Override
        public void onAdReady() {
            canDrag = true;
        }

        /**
         * Has three outcomes. A pending extra life gets one life. With lives left, the coins are
         * doubled. With none left, the ball is revived, or the level is skipped.
         */
        @Override
        public void onReward(String rewardType, int amount) {
            canDrag = false;
            runner.hideBanner();
            if (extraLife != null) {
                addLives(1);
                runner.reportEvent("spaceattack", "takeLive", "takeLive");
                extraLife = null;
                pause2();
            }
            else {
                if (runner.numLives > 0) {
                    // The pre-doubling count is added to totalScore, and only the label shows the
                    // doubled value. With 30 coins, totalScore gains 30 and the label reads 60.
                    runner.totalScore += coinCount;
                    runner.saveBallLevels();
                    coinCount *= BALLOON_COIN_FACTOR;
                    runner.reportEvent("spaceattack", "rewardX2", "rewardX2");
                    coinLabel.setText(coinCount + "");
                }
                else {
                    canMove = true;
                    frameIndex = 4;
                    // The life is saved before the skip check, so skipping a level also keeps the
                    // added life.
                    runner.numLives++;
                    runner.saveSettings();
                    decorSprites[0].setRegion(frameRegions[4]);
                    runner.pauseMusic();
                    runner.onReady();
                    if (finished2 && falling) {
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
                        // Returning here skips the revive steps below, even when the skip
                        // conditions fail.
                        return;
                    }

                    canMove = true;

                    falling = false;
                    autoRun = false;

                    runner.onReady();
                    runner.reportEvent("runnerball2", "rescue_ball", "rescue_ball_" + levelIndex);
                    effects.reset();
                    // If leftBody exists, the old bodies are destroyed and the player is made
                    // again. Otherwise a new player is created.
                    if (leftBody != null)
                    destroyWalls();
                    else createPlayer();
                }
            }
        }
    }
}
