package game.level;

import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.maps.MapLayers;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import app.entity.Coin;
import app.entity.DecorSprite;
import app.entity.Rope;
import app.entity.AngleTrigger;
import app.entity.SpacemanPlayer;
import app.entity.StarPickup;
import app.entity.BaseEntity;
import app.entity.TileEntity;
import app.entity.EnemyBehavior;
import app.entity.BodyVectorPair;
import app.engine.input.ContactHandler;
import app.engine.input.InputState;
import game.scene.EnergyMeter;
import ui.BitmapLabel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;


@SuppressWarnings("ALL")
public class LevelBuilder extends BaseScreen {

    private static final float STATIC_FRICTION = 0.5f;
    /**
     * Map positions are divided by this, so 100 map units make one world unit. Sizes use the same
     * literal 100f.
     */
    private static final float PPM = 100f;

    private World world;
    private TiledMap levelLoader;

    /**
     * Indexed by the group index of each level layer, so it needs one entry per group.
     */
    private Array[] layers; // layer states

    private SpacemanPlayer player;
    private Body groundBody;

    ContactHandler effects;

    String[] helpTexts;

    boolean finished = false;

    boolean falling = false;

    boolean inputLocked = false;


    int clickCount = 0;

    // views/controllers
    Group group;
    BitmapLabel scoreLabel;
    BitmapLabel helpLabel;
    Group effectGroup;
    Sprite attackButton;
    Sprite exitSprite;

    Body rightBody;
    BitmapLabel bestLabel;
    Body leftBody;
    Sprite background;

    Sprite[] sprites;
    Sprite buttonSprite;
    Sprite marker;

    Anchor[] anchors;

    float countdown = 0.0f;
    boolean jumpQueued = false;
    boolean paused = false;

    private Array collectedCoins = new Array();
    private Array collectedGems = new Array();

    Map objectMap = new HashMap<>();

    /**
     * -1 means no anchor has been created yet.
     */
    int activeIndex = -1;

    EnergyMeter energyMeter = null;

    int countLimit = 4;

    Vector2 lastPoint = new Vector2();
    float gravityBoost = 0.0f;

    // Tracker map: from anchor index to body and anchor point.
    Map anchorBodies = new HashMap<>();
    // Tracker map: from level object id to body.
    Map bodiesById = new HashMap<>();
    // Tracker map: from level object id to rope.
    Map connectorsById = new HashMap<>();
    // Tracker map: from level object id to level joint.
    Map jointsById = new HashMap<>();
    // Tracker map: from level object id to connector.
    Map bindingsById = new HashMap<>();

    private Array actionQueue = new Array();

    boolean playing = false;
    boolean hintsReady = false;

    /**
     * Creates a sliding joint between the ground and the body of the specified object,
     * around the current anchor.
     *
     * @param object the map object, indicating a connector in question
     */
    void raisePivot(MapObject object) {
        Integer bodyId = (Integer) object.getProperties().get("id");
        // The body must already be registered by a body-creating method, or the next line throws.
        Body body = (Body) bodiesById.get(bodyId);

        // create a connector point at the body's position
        createConnectPoint(body.getWorldCenter().x, body.getWorldCenter().y, this.activeIndex + 1000, -1);

        int index = this.activeIndex;
        // Without a current anchor, or with no entry for it, a connect point is still created but
        // no joint is made.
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

                // Joints are keyed by this object's id.
                jointsById.put((Integer) object.getProperties().get("id"), joint);
            }
        }
    }

    /**
     * Attaches the collected items to the player body.
     */
    void attachCollected () {
        // With no lives left, collected coins and stars are left unattached.
        if (runner.numLives>0) {
            Iterator iterator = collectedCoins.iterator ();
            while (iterator.hasNext ()) {
                Coin coin = (Coin)iterator.next ();
                coin.attachTo (leftBody);
            }

            iterator = collectedGems.iterator ();
            while (iterator.hasNext ()) {
                StarPickup balloon = (StarPickup)iterator.next ();
                balloon.collect (leftBody);
            }
        }
    }

    /**
     * Creates and adds a new box body based on the specified map object.
     *
     * @param object the map object properties from the level
     * @param groupIndex the global group which holds this piece
     */
    void createBoxBody3 (MapObject object, int groupIndex) {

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
        // Half sizes stay in map units here and are scaled by 1/100 only for the shape. For
        // example, 64 becomes 32 and then 0.32.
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
        // With no frictionMul the friction is 0.5.
        chunkFixtureDef.friction = STATIC_FRICTION * frictionMul;
        // Density grows with the area of the half-extents, still in map units. For a 64 by 32 box
        // the half-extents are 32 and 16, so 32 * 16 / 2000 * 45 gives 11.52 before weightMul.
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

        // Keys are boxed Integer values, so lookups must pass an int or Integer. A Long or Short
        // key would never match.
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
            // 0 or below means unattached. A positive value must name a registered body.
            if (connectIndex>0)
            {
                Body targetBody = (Body) (bodiesById.get(connectIndex));
                EnemyBehavior objectProxy = findObject (targetBody);
                connector.attach (targetBody, objectProxy.getOffsetY(), objectProxy.getOffsetX());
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
        // A missing movewith, or an id with no registered body, falls back to a new anchor at the
        // pivot.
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
            // The last flag is true only when rightangle is missing or exactly 0.
            AngleTrigger trigger = new AngleTrigger (body, connectIndex, oneway, rightAngle==0.0f);
            trigger.slot = id.intValue ();

            // save trigger properties
            if (object.getProperties().containsKey("destroy"))
                trigger.enabled = ((Boolean)(object.getProperties().get("destroy"))).booleanValue ();
            if (object.getProperties().containsKey("unclicktrigger"))
                trigger.lastHit = ((Integer)(object.getProperties().get("unclicktrigger"))).intValue ();

            // The window takes degrees, while createJoint above was given radians.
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
        // 3725 seconds gives 01:02:05 and 125 gives 02:05. Past 99 hours the hour field widens, so
        // 360000 gives 100:00:00.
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
            // Only positive ids connect. A missing target body leaves the object without a joint
            // and no error.
            if (groupIndex.intValue () > 0) {

                Body rddBody = (Body)(bodiesById.get(groupIndex));
                if (rddBody!= null) {

                    WeldJointDef rddJointDef = new WeldJointDef();
                    rddJointDef.collideConnected = false;
                    rddJointDef.initialize (targetBody, rddBody, rddBody.getWorldCenter ());

                    // create the joint
                    Joint rddJoint = world.createJoint (rddJointDef);

                    // Keyed by this object's id, so any joint already stored under that id, for
                    // example by raisePivot, is replaced.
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
        // Insets shrink the half width by half of each inset. For width 200, startdx 40 and enddx
        // 20, this gives 1.0 - 0.2 - 0.1 = 0.7, while cx moves by the full 0.4.
        float halfWidth = width/100f - startPos/2.0f/100f - endPos/2f/100f;

        PolygonShape chunkPolygonShape = new PolygonShape ();
        chunkPolygonShape.setAsBox (halfWidth, height * 0.8f / 100f);
        chunkFixtureDef.shape = chunkPolygonShape;
        // Uses the same 0x20 category as box bodies.
        chunkFixtureDef.filter.categoryBits = 32;

        chunkFixtureDef.friction = 0.8f;
        // Same area rule with a much smaller divisor. For a 64 by 32 piece, 32 * 16 / 9000 gives
        // about 0.057 before weightMultiplier.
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
        // Per-frame values are cleared before the inputs are handled, so only this frame's input
        // is counted.
        lastPoint.y = 0.0f;
        lastPoint.x = 0.0f;

        gravityBoost = 0.0f;

        inputLocked = false;

        // Starts true every frame and is copied into paused after the inputs are handled.
        jumpQueued = true;

        leftBody.setAngularVelocity (0);

        // process every input source
        for (int i = 0; i < InputState.count(); i++) {
            handleInput(i, delta);
        }

        leftBody.getAngularVelocity();

        player.setState (leftBody.getAngularVelocity() != 0, (lastPoint.x == 0) && (leftBody.getAngularVelocity() == 0));

        // energyMeter starts as null, so it must be assigned before the first update.
        if (player.isGrounded() && !energyMeter.hasEnergy())
            player.refuelJetpack();

        if (jumpQueued) {

            if (paused) {

                // stop upward motion while not on foot
                if (!effects.isOnFoot()) {
                    float yVelocity = leftBody.getLinearVelocity().y;
                    if (yVelocity>0) {
                        leftBody.setLinearVelocity(leftBody.getLinearVelocity().x, 0);
                    }
                }

                // count down the timer
                if (countdown>0)
                    if ((countdown-=delta)<=0)
                        countdown = 0;
            }
            else {
                // The first frame of a queued stretch restarts the countdown at 1.0. Only the
                // following queued frames count it down.
                countdown = 1.0f;
            }
        }

        // Remembers this frame's state, so the next frame can tell a continuing stretch from a new
        // one.
        paused = jumpQueued;

        // The meter advances only while paused, airborne, and lastPoint.y is still 0 after the
        // inputs.
        if (paused && !player.isGrounded() && lastPoint.y==0.0f) {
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
            // Here 0 is a valid id, unlike connectto elsewhere, which must be above 0.
            if (startIndex.intValue () >= 0) {
                Vector2 anchorPoint = new Vector2 (0, 0);
                // Anchor points take priority. The plain body is used only when no anchor is
                // registered under the same id.
                BodyVectorPair anchorObject = (BodyVectorPair) anchorBodies.get(startIndex);
                Body anchorBody = null;
                if (anchorObject != null) {
                    anchorBody = anchorObject.getBody();
                    anchorPoint = anchorObject.getVector();
                }
                // fall back to a plain body with that id
                if (anchorBody == null) {
                    // If neither map holds the id, anchorBody is null and the next line throws.
                    anchorBody = (Body) bodiesById.get(startIndex);
                    anchorPoint = anchorBody.getWorldCenter ();
                }

                RevoluteJointDef jointDef = new RevoluteJointDef();
                BaseEntity segment = rope.getStart();
                // The start offset is positive and the end offset is negated, both scaled by
                // 1/100.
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
                // Rope limits are passed through unscaled and not negated, unlike the limits in
                // raisePivot.
                jointDef.upperAngle = upLimit;
                jointDef.lowerAngle = downLimit;

                Joint joint = world.createJoint (jointDef);
                // The joint is keyed by the anchor's id, not the rope's id. If connectstart and
                // connectend name the same id, the end joint replaces this entry.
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
        MapLayers layers = levelLoader.getLayers();
        // Layers are visited in index order and objects in iteration order, so triggers are
        // created in that order.
        for(int groupIndex=0; groupIndex<layers.getCount(); ++groupIndex) {
            Iterable<MapObject> objects = (Iterable<MapObject>) layers.get (groupIndex).getObjects();
            Iterator<MapObject> iterator = objects.iterator();
            while(iterator.hasNext()) {
                MapObject object = iterator.next();
                // Objects without a type, or with any other type, are skipped. Matching is
                // case-sensitive.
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

}
