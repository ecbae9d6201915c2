package game.level;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.TextureMapObject;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import app.entity.BaseEntity;
import app.entity.ButtonTrigger;
import app.entity.EnemyBehavior;
import app.entity.Magnet;
import app.entity.Coin;
import app.entity.SpawnConfig;
import app.entity.TileEntity;
import com.badlogic.gdx.Gdx;
import ui.BitmapLabel;
import ui.TextLabel;
import game.scene.Background;
import game.scene.StarProgress;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.maps.MapLayers;
import com.badlogic.gdx.maps.tiled.TiledMap;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import com.raldavik.mkenin.runner.RunnerScreen;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LevelBuilder extends BaseScreen {

    Sprite menuButton;
    Sprite backSprite;
    Sprite marker;
    Sprite overlaySprite;
    Image[] images;
    Group group, nextGroup;
    Rectangle boundsRect, adButton;
    private TiledMap levelLoader;
    Sprite[] decorSprites;
    private OrthogonalTiledMapRenderer cameraController;
    Background backdrop;
    Sprite moveLeftSprite, moveRightSprite, endSprite, attackButton;
    TextureRegion[] frameRegions;
    Sprite[] sprites;

    // Box2D
    private World world;
    private Box2DDebugRenderer contactListener;

    Sprite bodySprite;
    // ShaderProgram
    ShaderProgram mainShader;
    BitmapLabel[] bgTest;
    Anchor[] anchors;
    ShaderProgram displacementShader;

    // entities of each layer
    private Array[] layers;
    Body leftBody, rightBody;

    // Instructions
    String[] helpTexts;
    Group effectGroup;
    TextLabel cameraActor;
    Rectangle fastButton;
    Vector2 gravity;
    float elapsed;
    Sprite dialogSprite;
    Sprite panelSprite;
    Sprite lampSprite;

    float elapsedTime = 0;
    boolean hasConnections = false;
    int coinCount = 0;
    boolean dying = false;
    int availMagnets = 0;
    boolean continuousAdvance = false;
    /**
     * -1 means no id, and releaseTrigger ignores negative ids.
     */
    int activeId = -1;
    private Array collectedCoins = new Array();
    Map dynamicObjects = new HashMap<>();
    Map anchorBodies = new HashMap<>();
    private Array collectedMagnets = new Array();
    int pendingId = -1;
    private Array enemies = new Array();
    StarProgress activeTrigger = null;
    boolean completed = false;
    float leftMargin = 55;
    /**
     * The last heart starts at frame 4, the same frame as a live heart.
     */
    int frameIndex = 4;
    float gravityBoost = 0;
    Map objectsById = new HashMap<>();
    Map<Integer, Body> bodiesById = new HashMap<>();
    Map<Integer, Joint> jointsById = new HashMap<>();
    Map<Integer, SpawnConfig> triggerById = new HashMap<>();
    Map actorsById = new HashMap<>();
    private Map<Integer, ButtonTrigger> actorsByKey = new HashMap<>();
    boolean shaderEnabled = false;
    boolean levelStarted = false;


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

        // Map pixels become meters at 100 per meter. Width and height are halved to half-extents
        // but stay in pixels until they are divided below. x, y, width and height must be Float
        // properties, and id an Integer. A missing one fails on unboxing.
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
        // Density grows with the half-extent area in pixels. A 100x100 object gives 50*50/9000 ≈
        // 0.28, then is multiplied by weightMul.
        fixtureDef.density = ((width) * height) / 9000.0f * weightmul;
        fixtureDef.restitution = (0.1f);

        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("box");
        body.setFixedRotation(false);
        body.setAwake(false);

        int id = (Integer) object.getProperties().get("id");
        bodiesById.put(id, body);

        // Placement takes half-extents in meters, while TileEntity below takes them in pixels.
        placeBodyRotated(body, x, y, width / 100f, height / 100f, rot);
        // The shape is disposed only after the fixture has been made from it.
        shape.dispose();

        TileEntity entity = new TileEntity(body, width, height, texRegion);
        layers[layer].add(entity);
        body.setUserData(entity);
    }

    void createJoint(Body body, int id, Body body2, Vector2 vec2, float angle, float torqueTime, float maxTorque) {
        RevoluteJointDef revoluteJointDef = new RevoluteJointDef();
        revoluteJointDef.initialize(body, body2, vec2);
        // The two linked bodies do not collide with each other.
        revoluteJointDef.collideConnected = false;

        revoluteJointDef.enableLimit = true;
        // The limits come straight from the parameters: torqueTime becomes the upper angle and
        // angle the lower one. torqueTime also picks the motor direction below.
        revoluteJointDef.upperAngle = torqueTime;
        revoluteJointDef.lowerAngle = angle;
        // The motor runs only for positive maxTorque. It turns at +3 when torqueTime is 0 and at
        // -3 otherwise, with torque scaled by 0.3, so maxTorque 10 gives 3.
        if (maxTorque > 0) {
            revoluteJointDef.enableMotor = true;
            if(torqueTime==0) revoluteJointDef.motorSpeed = 3;
            else revoluteJointDef.motorSpeed = -3;
            revoluteJointDef.maxMotorTorque = maxTorque * 0.3f;
        }

        Joint joint = world.createJoint(revoluteJointDef);
        // A repeated id replaces the map entry, but the earlier joint stays in the world.
        jointsById.put(id, joint);
    }

    void buildButtonPanels(float w) {
        group = new Group();
        nextGroup = new Group();
        Actor p1 = new Image(runner.getTexture("panelButton"));
        p1.setSize(0.85f*w, 0.85f*w*0.28f);
        p1.setOrigin(1);
        // panelSprite (the results panel) must already be sized and placed. Align 1 centers the panel on that point.
        p1.setPosition(panelSprite.getX() + panelSprite.getWidth() / 2f,
                panelSprite.getY() + panelSprite.getHeight() * 0.3f, 1);

        // The hit rectangle copies the panel bounds once, so later moves or scale actions do not
        // update it.
        boundsRect = new Rectangle();
        boundsRect.x = p1.getX();
        boundsRect.y = p1.getY();
        boundsRect.width = p1.getWidth();
        boundsRect.height = p1.getHeight();
        float pheight = p1.getHeight() * 0.5f;
        Actor ad1 = new Image(runner.getTexture("adsIcon"));
        ad1.setSize(1.2f * pheight, pheight);
        ad1.setOrigin(1);

        ad1.setPosition(p1.getX(8) + p1.getWidth() * 0.19f,
                p1.getY(1) + p1.getHeight() * 0.02f, 8);
        TextLabel lbl = new TextLabel(RunnerScreen.arialFont, runner.getFirstText("rescueWordStr"));
        lbl.setFontScale(0.6f);
        lbl.setPosition(ad1.getX(16) + 10, ad1.getY(1) + p1.getHeight() * 0.04f, 8);

        group.addActor(p1);
        group.addActor(ad1);
        group.addActor(lbl);

        Actor a2 = new Image(runner.getTexture("panelButton"));
        a2.setSize(0.85f*w, 0.85f*w*0.28f);
        a2.setOrigin(1);
        // Align 4 puts a2's bottom edge 10% of p1's height above p1's top, so the skip panel sits
        // above the rescue panel.
        a2.setPosition(p1.getX(1), p1.getY(2) + p1.getHeight() * 0.1f, 4);

        adButton = new Rectangle();
        adButton.x = a2.getX();
        adButton.y = a2.getY();
        adButton.width = a2.getWidth();
        adButton.height = a2.getHeight();

        Actor a3 = new Image(runner.getTexture("adsIcon"));
        a3.setSize(1.2f * pheight, pheight);
        a3.setOrigin(1);
        a3.setPosition(a2.getX(8) + a2.getWidth() * 0.19f, a2.getY(1) + a2.getHeight() * 0.02f, 8);

        TextLabel tl1 = new TextLabel(RunnerScreen.arialFont, runner.getFirstText("skipWordStr"));
        tl1.setFontScale(0.5f);
        tl1.setPosition(a3.getX(16) + 8, a3.getY(1) + a2.getHeight()*0.2f, 8);
        TextLabel tl2 = new TextLabel(RunnerScreen.arialFont, runner.getFirstText("levelStr"));
        tl2.setFontScale(0.5f);
        tl2.setPosition(a3.getX(16) + 8, a3.getY(1) - a2.getHeight()*0.1f, 8);
        nextGroup.addActor(a2);
        nextGroup.addActor(a3);
        nextGroup.addActor(tl1);
        nextGroup.addActor(tl2);

        effectGroup = new Group();
        Actor pc = new Image(runner.getTexture("panelButton"));
        pc.setSize(0.7f*w, w*0.65f*0.28f);
        // The centered origin makes the scale actions work around the middle. fastButton still
        // holds the unscaled bounds.
        pc.setOrigin(1);
        pc.setPosition(panelSprite.getX() + panelSprite.getWidth() / 2f,
                panelSprite.getY() + panelSprite.getHeight() * 0.24f, 1);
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
        ico.setOrigin(1);
        ico.setPosition(pc.getX(8) + pc.getWidth() * 0.17f,
                pc.getY(1) + pc.getHeight() * 0.02f, 8);

        Actor gold = new Image(new TextureRegion(RunnerScreen.assets.getTexture("goldpurchase"), 0, 0, 128, 128));
        gold.setSize(2.1f * phh, 2.1f * phh);
        gold.setOrigin(1);
        gold.setPosition(pc.getX(16) - pc.getWidth() * 0.15f,
                pc.getY(1) + pc.getHeight() * 0.04f, 16);

        cameraActor = new TextLabel(RunnerScreen.arialFont, "+100");
        cameraActor.setFontScale(0.65f);
        cameraActor.setPosition(gold.getX(8) + 5,
                gold.getY(1) + pc.getHeight() * 0.02f, 16);
        cameraActor.setColor(Color.GOLDENROD);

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
        effectGroup.addActor(cameraActor);
    }

    void addLives(int count) {
        RunnerScreen.playSound("extralive");
        RunnerScreen runner = this.runner;
        // Lives are capped at 5, one for each heart sprite.
        if ((runner.numLives += count) > 5) {
            runner.numLives = 5;
        }
        runner.saveSettings();
        for (int i = 0; i < 5; i++) {
            int lives = runner.numLives;
            // Hearts below index lives-1 show frame 4, the heart at lives-1 shows frameIndex, and
            // the rest show frame 0. With 3 lives, hearts 0 and 1 show frame 4, heart 2 shows
            // frameIndex, and hearts 3 and 4 show frame 0. The decrement only changes the local
            // copy, which is reloaded each pass. With 0 lives every heart shows frame 0.
            if (i < lives - 1) {
                decorSprites[i].setRegion(frameRegions[4]);
            } else if (i == --lives) {
                // the last heart shows the current health frame
                decorSprites[i].setRegion(frameRegions[frameIndex]);
            } else {
                decorSprites[i].setRegion(frameRegions[0]);
            }
        }
    }

    @Override
    public void show() {
        RunnerScreen.assets.getModel("reactive").stop();
        runner.saveSettings();
        // Both shaders are disposed without a null check, so dispose must only follow create.
        displacementShader.dispose();
        mainShader.dispose();
        runner.stopGameMusic();
        cameraController.dispose();
        RunnerScreen.assets.disposeLinear();
        if (levelLoader != null) {
            levelLoader.dispose();
        }
        if (contactListener != null) {
            contactListener.dispose();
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
        // Box2D lets two fixtures collide only when each mask holds the other's category. Lamps
        // therefore touch only category-8 fixtures whose mask includes 16.
        filter.maskBits = 8;
        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef).setUserData("lamp");
        shape.dispose();
        Magnet lamp = new Magnet(body, 38f, 38f, RunnerScreen.assets.getTexture("magnet"));
        lamp.setRunner(runner);
        layers[layer].add(lamp);
        lamp.layer = id;
        body.setUserData(lamp);
    }

    void releaseTrigger(int id) {
        // Negative ids mean no target. A spawn trigger takes priority over a button with the same
        // id, and that button is left pressed.
        if (id >= 0) {
            SpawnConfig trigger = triggerById.get(id);
            if (trigger != null) {
                trigger.flagB = false;
                return;
            }
            ButtonTrigger button = actorsByKey.get(id);
            if (button != null) {
                button.pressed = false;
            }
        }
    }

    void createMovingLamp(MapObject object, int layer) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        // A kinematic body moves only by the velocity set on it and is not pushed by gravity or
        // contacts.
        bodyDef.type = BodyDef.BodyType.KinematicBody;
        float x = (Float) object.getProperties().get("x") / 100f + 0.32f;
        float y = (Float) object.getProperties().get("y") / 100f + 0.32f;
        // Together with the 0.32 added above, the body sits 0.48 m past the map point on both
        // axes, so x 200 gives 2.48.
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
        entity.layer = (Integer) object.getProperties().get("id");
        body.setUserData(entity);
    }

    void updateTriggers() {
        for (ButtonTrigger trigger : actorsByKey.values()) {
            // skip triggers that have nothing new to report
            if (trigger.pressed && trigger.visible3 || !trigger.changedState() || !trigger.pressed && !trigger.locked) {
                continue;
            }
            if (bodiesById.get(trigger.index) != null) {
                bodiesById.get(trigger.index).setAwake(true);
            }
            activateTarget(trigger.index, trigger.enabled, trigger.latched, -1.0f, trigger.firstId);
            String sound = trigger.message;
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

        endSprite = new Sprite(RunnerScreen.assets.getTexture("triangle"));
        endSprite.setPosition(RunnerScreen.viewWidth - 121.85714f - 70, 187.47253f);
        endSprite.setSize(231.52856f, 231.52856f);
        endSprite.setOriginCenter();

        attackButton = new Sprite(RunnerScreen.assets.getTexture("attack"));
        attackButton.setPosition(RunnerScreen.viewWidth - 243.71428f - 180, 69.63265f);
        attackButton.setSize(219.34285f, 219.34285f);
        attackButton.setOriginCenter();

        moveLeftSprite.setAlpha(0.3f);
        moveRightSprite.setAlpha(0.3f);
        endSprite.setAlpha(0.3f);
        attackButton.setAlpha(0.3f);


        // Row 0 of the health texture is cut into 128 px frames. Frame 4 marks a live heart and
        // frame 0 a lost one, the same as in addLives.
        frameRegions = TextureRegion.split(RunnerScreen.assets.getTexture("health"), 128, 128)[0];
        decorSprites = new Sprite[5];
        for (int i = 0; i < 5; i++) {
            if(i<runner.numLives) decorSprites[i] = new Sprite(frameRegions[4]);
            else {
                decorSprites[i] = new Sprite(frameRegions[0]);
            }
            decorSprites[i].setSize(50, 50); // Масштаб
            // 50 px hearts placed 52 px apart leave a 2 px gap.
            decorSprites[i].setPosition(i * 52+40, 823); // Позиция
        }

        // Language 0 takes the second 128 px row of allText, and other languages take the first.
        if(runner.getLanguage()==0) {
            bodySprite = new Sprite(RunnerScreen.assets.getTexture("allText"), 0, 128, 384, 128);
        }
        else {
            bodySprite = new Sprite(RunnerScreen.assets.getTexture("allText"), 0, 0, 384, 128);
        }
        float bhb = RunnerScreen.viewOffsetY/2;
        // The 3:1 size keeps the aspect of the 384x128 region, at half the view height.
        Vector2 v2z = new Vector2(3 * bhb, bhb);
        bodySprite.setSize(v2z.x, v2z.y); // Масштаб
        bodySprite.setPosition(RunnerScreen.viewOffsetX, font.position.y); // Позиция

        gravity = new Vector2(594.9675f, 639.75f);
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

        images = new Image[5];
        for (int i = 0; i < images.length; i++) {
            images[i] = new Image(RunnerScreen.assets.getTexture("magnet"));
            images[i].setSize(51.180004f, 51.180004f); // Масштаб
            // Align 10 is top and left. Magnets line up two heart heights below the hearts, spaced
            // 1.1 times their width.
            images[i].setPosition(decorSprites[0].getX() + i * 51.180004f*1.1f,
                    decorSprites[0].getY() - decorSprites[0].getHeight() * 2f, 10); // Позиция
        }

        createHud();
        // resetLevel runs before either shader is compiled.
        resetLevel();

        String vertexShader = Gdx.files.internal("shaders/vertex.glsl").readString();
        String fragmentShader = Gdx.files.internal("shaders/fragment.glsl").readString();
        String vertexShader2 = Gdx.files.internal("shaders/underwater.glsl").readString();
        ShaderProgram.pedantic = false;
        mainShader = new ShaderProgram(vertexShader, fragmentShader);
        // If a shader fails to compile, its log is printed and the process ends.
        if (!mainShader.isCompiled()) {
            System.err.println(mainShader.getLog());
            System.exit(0);
        }
        // The underwater source is used as the fragment stage and shares the main vertex source.
        displacementShader = new ShaderProgram(vertexShader, vertexShader2);
        if (!displacementShader.isCompiled()) {
            System.err.println(displacementShader.getLog());
            System.exit(0);
        }
    }

    void loadObjects() {
        MapLayers tileMap = levelLoader.getLayers();
        for (int index = 0; index < tileMap.getCount(); ++index) {
            for (MapObject mapObject : (Iterable<MapObject>) tileMap.get(index).getObjects()) {
                // Objects without a type are skipped, and so are types not listed. Matching is
                // exact and case-sensitive, and layers are read in index order.
                if (mapObject.getProperties().containsKey("type")) {
                    String type = (String) mapObject.getProperties().get("type");
                    if (type.equals("wood")) connectBodies(mapObject);
                    else if (type.equals("shipi")) createRope(mapObject);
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
}
