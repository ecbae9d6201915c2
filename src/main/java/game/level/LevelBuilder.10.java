package game.level;

import I1.n_2;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.c_2;
import app.entity.CoinPickup;
import app.entity.Connector;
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
import game.ui.BitmapLabel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import l4.h_2;

@SuppressWarnings("ALL")
public class LevelBuilder extends BaseScreen {

    private static final float STATIC_FRICTION = 0.5f;
    /**
     * Map positions are divided by this, so 100 map units make one world unit. Sizes use the same
     * literal 100f.
     */
    private static final float PPM = 100f;

    private World world;
    private h_2 levelLoader;

    /**
     * Indexed by the group index of each level layer, so it needs one entry per group.
     */
    private c_2[] layers; // layer states

    private SpacemanPlayer player;
    private Body groundBody;

    ContactHandler contactHandler;

    String[] helpTexts;

    boolean finished = false;

    boolean falling = false;

    boolean inputLocked = false;

    Body playerBody;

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

    private c_2 collectedCoins = new c_2();
    private c_2 collectedGems = new c_2();

    Map objectMap = new HashMap<>();

    /**
     * -1 means no anchor has been created yet.
     */
    int anchorIndex = -1;

    EnergyMeter cameraController2 = null;

    int countLimit = 4;

    n_2 lastPoint = new n_2();
    float gravityBoost = 0.0f;

    // Tracker map: from anchor index to body and anchor point.
    Map anchorBodies = new HashMap<>();
    // Tracker map: from level object id to body.
    Map bodiesById = new HashMap<>();
    // Tracker map: from level object id to rope.
    Map ropesById = new HashMap<>();
    // Tracker map: from level object id to level joint.
    Map jointsById = new HashMap<>();
    // Tracker map: from level object id to connector.
    Map connectorsById = new HashMap<>();

    private c_2 actionQueue = new c_2();

    boolean playing = false;
    boolean hintsReady = false;

    /**
     * Creates a sliding joint between the ground and the body of the specified object,
     * around the current anchor.
     *
     * @param object the map object, indicating a connector in question
     */
    void raisePivot(D1.b_2 object) {
        Integer bodyId = (Integer) object.a().b("id");
        // The body must already be registered by a body-creating method, or the next line throws.
        Body body = (Body) bodiesById.get(bodyId);

        // create a connector point at the body's position
        createConnectPoint(body.q().b, body.q().c, this.anchorIndex + 1000, -1);

        int index = this.anchorIndex;
        // Without a current anchor, or with no entry for it, a connect point is still created but
        // no joint is made.
        if (index >= 0) {
            BodyVectorPair anchorObject = (BodyVectorPair) anchorBodies.get(index);
            if (anchorObject != null) {

                // read the movement axis
                float moveX = object.a().a("movex") ? ((Float) object.a().b("movex")).floatValue() : 0.0f;
                float moveY = object.a().a("movey") ? ((Float) object.a().b("movey")).floatValue() : 0.0f;

                O1.c_2 jointDef = new O1.c_2();
                jointDef.a(groundBody, body, anchorObject.getVector(), new n_2(moveX, moveY));

                if (object.a().a("enablelimit"))
                    jointDef.i = (Boolean) object.a().b("enablelimit");

                // set the limits
                if (jointDef.i) {
                    float upLimit = object.a().a("uplimit") ? ((Float) object.a().b("uplimit")).floatValue() : 0.0f;
                    float downLimit = object.a().a("downlimit") ? ((Float) object.a().b("downlimit")).floatValue() : 0.0f;

                    // the down limit is stored inverted
                    jointDef.k = upLimit / 100.0f;
                    jointDef.j = -downLimit / 100.0f;
                    jointDef.d = false;
                }

                // set the motor details if necessary
                if (object.a().a("motor"))
                    jointDef.l = (Boolean) object.a().b("motor");
                if (object.a().a("motorspeed"))
                    jointDef.n = (Float) object.a().b("motorspeed");
                if (object.a().a("motorpower"))
                    jointDef.m = (Float) object.a().b("motorpower");

                if (jointDef.l)
                    body.y(true);

                body.A(true);

                // create the joint
                Joint joint = world.d(jointDef);

                // Joints are keyed by this object's id.
                jointsById.put((Integer) object.a().b("id"), joint);
            }
        }
    }

    /**
     * Attaches the collected items to the player body.
     */
    void attachCollected () {
        // With no lives left, collected coins and stars are left unattached.
        if (GameState.lives>0) {
            Iterator iterator = collectedCoins.iterator ();
            while (iterator.hasNext ()) {
                CoinPickup coin = (CoinPickup)iterator.next ();
                coin.attachTo (playerBody);
            }

            iterator = collectedGems.iterator ();
            while (iterator.hasNext ()) {
                StarPickup balloon = (StarPickup)iterator.next ();
                balloon.attachTo (playerBody);
            }
        }
    }

    /**
     * Creates and adds a new box body based on the specified map object.
     *
     * @param object the map object properties from the level
     * @param groupIndex the global group which holds this piece
     */
    void createBoxBody3 (D1.b_2 object, int groupIndex) {

        // make a body from the shape snippet, and define the def accordingly
        BodyDef chunkBodyDef = new BodyDef();
        N1.c_2 chunkFixtureDef = new N1.c_2();
        TextureRegion textureRegion = null;
        float angle = 0;
        if (object.getClass () == G1.a_2.class) {
            textureRegion = ((G1.a_2)object).f ();
            angle = ((G1.a_2)object).e ();
        }

        // position and half size
        float x = (Float)object.a ().b ("x") / PPM;
        float y = (Float)object.a ().b ("y") / PPM;
        // Half sizes stay in map units here and are scaled by 1/100 only for the shape. For
        // example, 64 becomes 32 and then 0.32.
        float width = (Float)object.a ().b ("width") / 2f;
        float height = (Float)object.a ().b ("height") / 2f;

        chunkBodyDef.type = BodyDef.BodyType.DynamicBody;

        PolygonShape chunkPolygonShape = new PolygonShape ();
        float pw = (width / 100f);
        float ph = (height / 100f);
        chunkPolygonShape.setAsBox (pw, ph);
        chunkFixtureDef.a = chunkPolygonShape;

        // weight and friction multipliers default to 1
        float weightMul = 1.0f;
        if (object.a ().a ("weightMul"))
            weightMul = ((Float) object.a ().b ("weightMul")).floatValue ();
        float frictionMul = 1.0f;
        if (object.a ().a ("frictionMul"))
            frictionMul = ((Float) object.a ().b ("frictionMul")).floatValue ();
        // With no frictionMul the friction is 0.5.
        chunkFixtureDef.b = STATIC_FRICTION * frictionMul;
        // Density grows with the area of the half-extents, still in map units. For a 64 by 32 box
        // the half-extents are 32 and 16, so 32 * 16 / 2000 * 45 gives 11.52 before weightMul.
        chunkFixtureDef.d = width * height / 2000.0f * 45.0f * weightMul;
        chunkFixtureDef.c = 0.1f;

        // collision filter
        chunkFixtureDef.f.a = 0x0020;
        chunkFixtureDef.f.b = (short)0x168;

        Body chunkBody = world.createBody (chunkBodyDef);
        chunkBody.c (chunkFixtureDef).g ("box");
        chunkBody.B (0);
        chunkBody.A (false);

        chunkBody.y (false);

        // place the body at its position and angle
        placeBodyRotated (chunkBody, x, y, pw, ph, angle);

        // eliminate the shape
        chunkPolygonShape.a ();

        TileEntity entity = new TileEntity (chunkBody, width, height, textureRegion);
        layers[groupIndex].a (entity);
        chunkBody.setUserData (entity);

        // Keys are boxed Integer values, so lookups must pass an int or Integer. A Long or Short
        // key would never match.
        bodiesById.put (((Integer)(object.a ().b ("id"))).intValue (), chunkBody);
    }

    /**
     * Binds the connector described by the specified object to its target body.
     *
     * @param object the object from the loaded map.
     */
    void bindConnector (D1.b_2 object) {
        Connector connector = ((Connector) connectorsById.get(((Integer) (object.a ().b ("id"))).intValue ()));

        if (object.a ().a ("connectto"))
        {
            int connectIndex = ((Integer) (object.a ().b ("connectto"))).intValue ();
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
    void createLever (D1.b_2 object) {
        // look up the body in question
        Integer id = (Integer) object.a ().b ("id");
        Body body = (Body) (bodiesById.get(id));

        // the pivot lies at the bottom centre of the body
        n_2 position = body.r (new n_2 (0, -(Float)object.a ().b ("height") / 2f / 100f));

        // look up the body that we move with, if any
        int moveWithIndex = -1;
        if (object.a ().a ("movewith"))
            moveWithIndex =  ((Integer)(object.a ().b ("movewith"))).intValue ();

        Body localAnchorBody = null;
        if (moveWithIndex>=0)
            localAnchorBody =  ((Body)(bodiesById.get(moveWithIndex)));
        // A missing movewith, or an id with no registered body, falls back to a new anchor at the
        // pivot.
        if (localAnchorBody==null) {
            // create an anchor at the pivot point
            createConnectPoint (position.b, position.c, anchorIndex + 1000, -1);

            // Relies on anchorIndex naming an entry in anchorBodies once the point is created, or
            // this throws.
            localAnchorBody = ((BodyVectorPair)(anchorBodies.get(anchorIndex))).getBody();
        }

        float springPower = 1.0f;
        if (object.a ().a ("springpower"))
            springPower =  ((Float)(object.a ().b ("springpower"))).floatValue ();

        // set the angle parameters (in degrees)
        float leftAngle = 0.0f;
        if (object.a ().a ("leftangle"))
            leftAngle =  ((Float)(object.a ().b ("leftangle"))).floatValue ();

        float rightAngle = 0.0f;
        if (object.a ().a ("rightangle"))
            rightAngle =  ((Float)(object.a ().b ("rightangle"))).floatValue ();

        // create the joint
        createJoint (body, id.intValue (), localAnchorBody, position, (float)Math.toRadians (leftAngle), (float)Math.toRadians (rightAngle), springPower);

        // register a trigger for the connected object
        if (object.a ().a ("connectto")) {
            int connectIndex = ((Integer) (object.a ().b ("connectto"))).intValue ();
            boolean oneway = false;
            if (object.a ().a ("reverse"))
                oneway =  ((Boolean)(object.a ().b ("reverse"))).booleanValue ();
            // The last flag is true only when rightangle is missing or exactly 0.
            AngleTrigger trigger = new AngleTrigger (body, connectIndex, oneway, rightAngle==0.0f);
            trigger.slot = id.intValue ();

            // save trigger properties
            if (object.a ().a ("destroy"))
                trigger.enabled = ((Boolean)(object.a ().b ("destroy"))).booleanValue ();
            if (object.a ().a ("unclicktrigger"))
                trigger.lastHit = ((Integer)(object.a ().b ("unclicktrigger"))).intValue ();

            // The window takes degrees, while createJoint above was given radians.
            trigger.setWindow (leftAngle, rightAngle);

            actionQueue.a (trigger);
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
    void connectBodies (D1.b_2 object) {
        Integer uniqueIndex = (Integer)object.a ().b ("id");

        Body targetBody = (Body)(bodiesById.get(uniqueIndex));

        if (object.a ().a ("connectto")) {
            Integer groupIndex = (Integer)object.a ().b ("connectto");
            // Only positive ids connect. A missing target body leaves the object without a joint
            // and no error.
            if (groupIndex.intValue () > 0) {

                Body rddBody = (Body)(bodiesById.get(groupIndex));
                if (rddBody!= null) {

                    O1.f_2 rddJointDef = new O1.f_2();
                    rddJointDef.d = false;
                    rddJointDef.a (targetBody, rddBody, rddBody.q ());

                    // create the joint
                    Joint rddJoint = world.d (rddJointDef);

                    // Keyed by this object's id, so any joint already stored under that id, for
                    // example by raisePivot, is replaced.
                    jointsById.put ((Integer)(object.a ().b ("id")), rddJoint);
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
    void createMovingBody (D1.b_2 object, int groupIndex) {

        // make a body from the shape snippet, and define the def accordingly
        BodyDef chunkBodyDef = new BodyDef();
        N1.c_2 chunkFixtureDef = new N1.c_2();
        TextureRegion textureRegion = null;
        float angle = 0;

        if (object.getClass () == G1.a_2.class) {
            textureRegion = ((G1.a_2)object).f ();
            angle = ((G1.a_2)object).e ();
        }

        // position
        float x = (Float)object.a ().b ("x") / PPM;
        float y = (Float)object.a ().b ("y") / PPM;

        // half size
        float width = (Float)object.a ().b ("width") / 2f;
        float height = (Float)object.a ().b ("height") / 2f;

        // the insets at the start and the end
        float startPos = 0;
        float endPos = 0;
        if (object.a ().a ("startdx"))
            startPos = (Float) object.a ().b ("startdx");
        if (object.a ().a ("enddx"))
            endPos = (Float) object.a ().b ("enddx");

        // connected bodies are dynamic, the rest kinematic
        if (object.a ().a ("connectto"))
            chunkBodyDef.type = BodyDef.BodyType.DynamicBody;
        else
            chunkBodyDef.type = BodyDef.BodyType.KinematicBody;

        float weightMultiplier = 1.0f;
        if (object.a ().a ("weightMul"))
            weightMultiplier = ((Float) object.a ().b ("weightMul")).floatValue ();

        float cx = x+startPos/100f;
        // Insets shrink the half width by half of each inset. For width 200, startdx 40 and enddx
        // 20, this gives 1.0 - 0.2 - 0.1 = 0.7, while cx moves by the full 0.4.
        float halfWidth = width/100f - startPos/2.0f/100f - endPos/2f/100f;

        PolygonShape chunkPolygonShape = new PolygonShape ();
        chunkPolygonShape.setAsBox (halfWidth, height * 0.8f / 100f);
        chunkFixtureDef.a = chunkPolygonShape;
        // Uses the same 0x20 value in f.a as box bodies.
        chunkFixtureDef.f.a = 32;

        chunkFixtureDef.b = 0.8f;
        // Same area rule with a much smaller divisor. For a 64 by 32 piece, 32 * 16 / 9000 gives
        // about 0.057 before weightMultiplier.
        chunkFixtureDef.d = width * height / 9000.0f * weightMultiplier;
        chunkFixtureDef.c = 0.1f;

        Body chunkBody = world.createBody (chunkBodyDef);
        chunkBody.c (chunkFixtureDef).g ("shipi");

        chunkBody.A (false);

        chunkBody.y (false);

        placeBodyRotated (chunkBody, cx, y, halfWidth, height / 100f, angle);

        // eliminate the shape
        chunkPolygonShape.a ();

        BaseEntity entity = new TileEntity (chunkBody, width, height, textureRegion);
        entity.visible = object.b();
        layers[groupIndex].a (entity);
        chunkBody.setUserData (entity);

        bodiesById.put (((Integer) object.a ().b ("id")).intValue(), chunkBody);
    }

    /**
     * Update time-based characteristics.
     *
     * @param delta time elapsed since last update
     */
    public void updatePhysics(float delta) {
        // Per-frame values are cleared before the inputs are handled, so only this frame's input
        // is counted.
        lastPoint.c = 0.0f;
        lastPoint.b = 0.0f;

        gravityBoost = 0.0f;

        inputLocked = false;

        // Starts true every frame and is copied into paused after the inputs are handled.
        jumpQueued = true;

        playerBody.x (0);

        // process every input source
        for (int i = 0; i < InputState.count(); i++) {
            handleInput(i, delta);
        }

        playerBody.f();

        player.updateState (playerBody.f() != 0, (lastPoint.b == 0) && (playerBody.f() == 0));

        // cameraController2 starts as null, so it must be assigned before the first update.
        if (player.isGrounded() && !cameraController2.isActive())
            player.refuelJetpack();

        if (jumpQueued) {

            if (paused) {

                // stop upward motion while not on foot
                if (!contactHandler.isOnFoot()) {
                    float yVelocity = playerBody.i().c;
                    if (yVelocity>0) {
                        playerBody.setLinearVelocity(playerBody.i().b, 0);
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

        // The meter advances only while paused, airborne, and lastPoint.c is still 0 after the
        // inputs.
        if (paused && !player.isGrounded() && lastPoint.c==0.0f) {
            cameraController2.update (delta);
        }
    }

    /**
     * Connects both ends of the rope described by the specified object.
     *
     * @param object the object from the loaded map.
     */
    void connectRope (D1.b_2 object) {
        Integer id = (Integer) object.a ().b ("id");
        Rope rope = (Rope) ropesById.get(id);

        if (object.a ().a ("connectstart")) {
            Integer startIndex = (Integer) object.a ().b ("connectstart");
            // Here 0 is a valid id, unlike connectto elsewhere, which must be above 0.
            if (startIndex.intValue () >= 0) {
                n_2 anchorPoint = new n_2 (0, 0);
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
                    anchorPoint = anchorBody.q ();
                }

                O1.d_2 jointDef = new O1.d_2();
                BaseEntity segment = rope.getStart();
                // The start offset is positive and the end offset is negated, both scaled by
                // 1/100.
                jointDef.e.c = rope.getAnchorOffset(segment) / 100f;
                jointDef.f.p (anchorBody.j (anchorPoint));
                jointDef.b = rope.getBody(segment);
                jointDef.c = anchorBody;
                jointDef.d = false;

                if (object.a ().a ("motor"))
                    jointDef.k = (Boolean) object.a ().b ("motor");
                if (object.a ().a ("motorspeed"))
                    jointDef.l = (Float) object.a ().b ("motorspeed");
                if (object.a ().a ("motorpower"))
                    jointDef.m = (Float) object.a ().b ("motorpower");
                if (object.a ().a ("enablelimit"))
                    jointDef.h = (Boolean) object.a ().b ("enablelimit");

                float upLimit = object.a ().a ("uplimit") ? ((Float) object.a ().b ("uplimit")).floatValue () : 0.0f;
                float downLimit = object.a ().a ("downlimit") ? ((Float) object.a ().b ("downlimit")).floatValue () : 0.0f;
                // Rope limits are passed through unscaled and not negated, unlike the limits in
                // raisePivot.
                jointDef.j = upLimit;
                jointDef.i = downLimit;

                Joint joint = world.d (jointDef);
                // The joint is keyed by the anchor's id, not the rope's id. If connectstart and
                // connectend name the same id, the end joint replaces this entry.
                jointsById.put (startIndex, joint);
            }
        }

        if (object.a ().a ("connectend")) {
            Integer endIndex = (Integer) object.a ().b ("connectend");
            if (endIndex.intValue () >= 0) {
                n_2 anchorPoint = new n_2 (0, 0);
                BodyVectorPair anchorObject = (BodyVectorPair) anchorBodies.get(endIndex);
                Body anchorBody = null;
                if (anchorObject != null) {
                    anchorBody = anchorObject.getBody();
                    anchorPoint = anchorObject.getVector();
                }
                // fall back to a plain body with that id
                if (anchorBody == null) {
                    anchorBody = (Body) bodiesById.get(endIndex);
                    anchorPoint = anchorBody.q ();
                }

                O1.d_2 jointDef = new O1.d_2();
                BaseEntity segment = rope.getEnd();
                jointDef.e.c = -rope.getAnchorOffset(segment) / 100f;
                jointDef.f.p (anchorBody.j (anchorPoint));
                jointDef.b = rope.getBody(segment);
                jointDef.c = anchorBody;
                jointDef.d = false;

                if (object.a ().a ("motor"))
                    jointDef.k = (Boolean) object.a ().b ("motor");
                if (object.a ().a ("motorspeed"))
                    jointDef.l = (Float) object.a ().b ("motorspeed");
                if (object.a ().a ("motorpower"))
                    jointDef.m = (Float) object.a ().b ("motorpower");
                if (object.a ().a ("enablelimit"))
                    jointDef.h = (Boolean) object.a ().b ("enablelimit");

                float upLimit = object.a ().a ("uplimit") ? ((Float) object.a ().b ("uplimit")).floatValue () : 0.0f;
                float downLimit = object.a ().a ("downlimit") ? ((Float) object.a ().b ("downlimit")).floatValue () : 0.0f;
                jointDef.j = upLimit;
                jointDef.i = downLimit;

                Joint joint = world.d (jointDef);
                jointsById.put (endIndex, joint);
            }
        }
    }

    /**
     * Goes through all map objects and sets up gears, timers and kill triggers.
     */
    void processTriggers() {

        // go through all layers and their objects
        l4.f_2 layers = levelLoader.b();
        // Layers are visited in index order and objects in iteration order, so triggers are
        // created in that order.
        for(int groupIndex=0; groupIndex<layers.getCount(); ++groupIndex) {
            Iterable<D1.b_2> objects = (Iterable<D1.b_2>) layers.c (groupIndex).c();
            Iterator<D1.b_2> iterator = objects.iterator();
            while(iterator.hasNext()) {
                D1.b_2 object = iterator.next();
                // Objects without a type, or with any other type, are skipped. Matching is
                // case-sensitive.
                if (object.a ().a ("type")) {
                    final String name = (String)object.a ().b ("type");
                    if (name.equals("gear")) {
                        addGearJoint (object);
                    }
                    else if (name.equals("timer")) {
                        createTrigger (object);
                    }
                    else if (name.equals("killtrigger")) {
                        addConnection (object);
                    }
                }
            }
        }
    }

}
