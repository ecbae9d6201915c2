package game.level;

import app.entity.BaseEntity;
import app.entity.BeachBall;
import app.entity.BeeEnemy;
import app.entity.BodyVectorPair;
import app.entity.ButtonTrigger;
import app.entity.EnemyBehavior;
import app.entity.GlowSprite;
import app.entity.TileEntity;
import app.entity.WaterRipple;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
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
import com.badlogic.gdx.utils.Array;
import com.raldavik.mkenin.runner.RunnerScreen;
import game.scene.StarProgress;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds Box2D bodies and their entities from map objects. Collision categories used here: 2 for
 * static pieces, 8 for the player, 32 for movable objects.
 */
public class LevelBuilder extends BaseScreen {

    // Map coordinates are in pixels; 100 pixels make one world unit.
    void createBallBody(MapObject q, int layer){
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        bodyDef.type = BodyDef.BodyType.DynamicBody;

        float posx = (Float) q.getProperties().get("x") / 100f;
        float posy = (Float) q.getProperties().get("y") / 100f;
        // Half the width in pixels, used as the radius. size and sizeW are equal, so the sprite
        // gets equal half-extents.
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

        // Defaults to 1.2 when the map gives no angularDamping.
        if(q.getProperties().containsKey("angularDamping"))
            bodyDef.angularDamping=(Float)q.getProperties().get("angularDamping");
        else
            bodyDef.angularDamping=1.2f;
        fixtureDef.shape = circle;
        fixtureDef.filter.categoryBits=32;
        fixtureDef.friction =frictionMul* 0.2f;

        // Density grows with the square of the pixel radius: width 60 gives 30*30/9000 = 0.1,
        // times weightMul.
        fixtureDef.density =(sizeW*sizeW)/9000f *weightMul;
        fixtureDef.restitution = 0.2f;

        Body b1 = world.createBody(bodyDef);
        b1.createFixture(fixtureDef).setUserData("valun");

        // Starts asleep, so it stays put until something wakes it.
        b1.setAwake(false);

        TextureRegion tex = null;
        float rotation=0;
        if(q.getClass()== TiledMapTileMapObject.class){
            tex = ((TiledMapTileMapObject)q).getTextureRegion();
            rotation=((TiledMapTileMapObject) q).getRotation();
        }
        // Both half-extents passed here are the radius.
        placeBodyRotated(b1, posx, posy, size / 100f, size / 100f, rotation);
        // Box2D copies the shape into the fixture, so the shape can be disposed once createFixture
        // has run.
        circle.dispose();

        GlowSprite bs = new GlowSprite(b1, size, sizeW, tex);

        layers[layer].add(bs);
        // Registered by map id so connectJoint can use it as either end of a joint.
        bodiesById.put(((Integer)q.getProperties().get("id")), b1);
        b1.setUserData(bs);
    }
    /**
     * Not added to bodiesById, so connectJoint can never join to a mover.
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
        // movex is in pixels and is converted to world units. time defaults to 1 when absent.
        // Without movex, start is never called.
        if(q.getProperties().containsKey("movex"))bs.start((float)q.getProperties().get("movex")/100f, q.getProperties().containsKey("time")?(float)q.getProperties().get("time"):1);

        layers[layer].add(bs);
        // bs.layer receives the map id, not the layer index.
        bs.layer=(Integer)q.getProperties().get("id");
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

        // The sensor covers 90% of the object height, starting at its y edge. For example, height
        // 200 gives a half-height of 0.9 centred 0.9 above y, so the box spans y to y+1.8 of the
        // full 2.0.
        bodyDef.position.set(posx + sizeW / 100f, posy + .9f*sizeH / 100f);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(sizeW / 100f, .9f*sizeH / 100f);

        fixtureDef.shape = shape;
        fixtureDef.isSensor = true;

        fixtureDef.filter.categoryBits= 32;
        // Mask 40 = 8 + 32, so only the player and movable objects trigger the water sensor.
        fixtureDef.filter.maskBits=40;

        Body b1 = world.createBody(bodyDef);

        b1.createFixture(fixtureDef).setUserData("water");

        shape.dispose();
        RunnerScreen.assets.queueModel("sounds/water.mp3", "water");
        RunnerScreen.assets.queueTexture("water.png", "water");
        RunnerScreen.assets.queueTexture("waterdisplacement.png", "waterdisplacement");
        // The cast requires a textured map object; a plain one throws ClassCastException. The
        // position is passed back in pixels.
        WaterRipple bs = new WaterRipple(b1, posx*100f, posy*100f, sizeW, sizeH, ((TiledMapTileMapObject) q).getTextureRegion());

        // Without powermul the scale is 0.
        if(q.getProperties().containsKey("powermul"))bs.setScale((float)q.getProperties().get("powermul"));else bs.setScale(0);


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
        fixtureDef.density = ((sizeW * sizeH)) / 15000f * weightMul;
        fixtureDef.restitution = 0.4f;

        // The key here is lowercase "angulardamping", unlike "angularDamping" in createBallBody.
        // Without it, Box2D's default damping applies.
        if(q.getProperties().containsKey("angulardamping"))bodyDef.angularDamping=(Float)q.getProperties().get("angulardamping");

        Body b1 = world.createBody(bodyDef);

        b1.createFixture(fixtureDef).setUserData("box");

        if(q.getProperties().containsKey("gravityMul"))b1.setGravityScale((Float)q.getProperties().get("gravityMul"));
        // Rotation starts enabled; the fixedrotation property below may turn it off.
        b1.setFixedRotation(!true);
        // The body stays asleep unless the map sets awake=true.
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

        // Drawn 1% larger than the body: a 100 px wide box shows as 101 px.
        TileEntity bs = new TileEntity(b1, sizeW * 1.01f, sizeH  * 1.01f, tex);
        layers[layer].add(bs);

        b1.setUserData(bs);


    }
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


        // The body position is the circle centre, which is the map corner plus the radius on both
        // axes.
        bodyDef.position.set(posx +(size / 100f), posy + (size / 100f));
        Shape circle = new CircleShape();
        circle.setRadius(size / 100f);



        // static=true gives a static body in category 2. A missing or false key gives a dynamic
        // body in category 32.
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
        fixtureDef.density = (size * size) / 9000f*weightMul;
        fixtureDef.restitution = 0.1f;

        Body b1 = world.createBody(bodyDef);
        b1.createFixture(fixtureDef).setUserData("box");

        if(q.getProperties().containsKey("fixedrotation"))b1.setFixedRotation((Boolean)q.getProperties().get("fixedrotation"));else b1.setFixedRotation(false);
        b1.setAwake(false);

        circle.dispose();

        BaseEntity bs = new BeachBall(b1, size, tex);
        // Visibility is copied from the map object; the body is created either way.
        bs.visible=q.isVisible();

        layers[layer].add(bs);
        b1.setUserData(bs);
        bodiesById.put(((Integer)q.getProperties().get("id")), b1);

    }
    /**
     * x, y are in pixels and w, h are half-extents in pixels. The caller's FixtureDef is
     * overwritten (friction, density, shape, filter), so its earlier values are lost.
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
        // Mask 1970 covers bits 2, 16, 32, 128, 256, 512 and 1024, so the player hits static
        // pieces (2) and movable objects (32) but never another category-8 fixture.
        fixtureDef.filter.maskBits= 1970;
        b1.createFixture(fixtureDef).setUserData("player");

        // The body is created at the origin and only then moved into place.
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

        // static=true gives a static body in category 2. A missing or false key gives a dynamic
        // body in category 32. The player mask accepts both.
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
        // Same formula as createBoxBody: a 100x60 pixel object gives 50*30/15000 = 0.1, times
        // weightMul.
        fixtureDef.density = (w*h)/15000f*weightMul;
        fixtureDef.restitution = .1f;
        // groundcollide=false forces category 32 even on a static body and masks 488 (8, 32, 64,
        // 128, 256), which drops contact with category 2.
        if(q.getProperties().containsKey("groundcollide"))if(!(Boolean)q.getProperties().get("groundcollide")){
            fixtureDef.filter.categoryBits=32;
            fixtureDef.filter.maskBits=488;

        }
        // This repeats the earlier check after the groundcollide block, so collisions=false wins.
        // The mask stays 64 even when groundcollide is also false.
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
        // Both axes are offset by w, so the centre is correct only for a square object.
        bodyDef.position.set(x+w/ 100f, y+w/ 100f);


        Shape circle = new CircleShape();
        // The radius is 90% of the half-width, slightly smaller than the sprite.
        circle.setRadius(w*.9f/ 100f);

        fixtureDef.shape = circle;
        fixtureDef.filter.categoryBits=32;


        float weightMul=1;
        if (q.getProperties().containsKey("weightMul")) {
            weightMul = (Float) q.getProperties().get("weightMul");
        }
        fixtureDef.friction = .5f ;
        // Density uses w*h with the circle divisor 9000: an 80x80 px object gives 40*40/9000 ≈
        // 0.178.
        fixtureDef.density =(w*h)/9000f *weightMul;
        fixtureDef.restitution = 0.1f;

        final Body b1 = world.createBody(bodyDef);

        b1.createFixture(fixtureDef).setUserData("shipi");

        b1.setFixedRotation(false);
        b1.setAwake(true);
        circle.dispose();

        TileEntity bs = new TileEntity(b1, w, h, tex);

        layers[layer].add(bs);

        b1.setUserData(bs);

        bodiesById.put(((Integer)q.getProperties().get("id")), b1);

    }

    Sprite primarySprite;
    Sprite secondarySprite;
    Image[] images;
    Group group;
    Sprite[] sprites;

    private World world;

    Anchor[] anchors;

    boolean ended=false;

    boolean clampRight=false;
    float cameraX=0;
    Vector2 lastPoint =new Vector2();
    boolean finished=false;
    boolean locked = false;
    int counter = 0;
    boolean ready = false;
    boolean paused = false;
    float offsetX = 0;
    float offsetY = 0;

    private Array[] layers;
    Map bodiesById = new HashMap<>();

    Map anchorBodies = new HashMap<>();
    Map jointsById = new HashMap<>();


    boolean hasConnections = false;

    StarProgress activeTrigger = null;

    /**
     * activeTrigger is null until assigned, so calling this earlier throws NullPointerException.
     */
    byte getState() {
        return (byte) activeTrigger.getStarCount();
    }

    // Joins the object's body to the anchor or body whose id is given in "connectto".
    void connectJoint(MapObject b) {

        // The object must already be registered in bodiesById by one of the create methods.
        Body b1 = (Body) bodiesById.get(((Integer) b.getProperties().get("id")));
        if (b.getProperties().containsKey("connectto")) {
            int c = (Integer) (b.getProperties().get("connectto"));
            Body q = null;
            // An id of 0 or less means no connection. Anchors are checked before bodies, so an
            // anchor wins over a body with the same id.
            if (c > 0) {
                BodyVectorPair pair = (BodyVectorPair) anchorBodies.get(c);
                if (pair != null)
                    q = pair.getBody();

                if (q == null) q = (Body) bodiesById.get(c);
                if (q != null) {

                    boolean isWheel = false;
                    if (b.getProperties().containsKey("wheelconnect"))
                        isWheel = (boolean) b.getProperties().get("wheelconnect");
                    // wheelconnect makes a revolute joint pivoting at this body's centre;
                    // otherwise a distance joint is made.
                    if (isWheel) {
                        RevoluteJointDef jointDef = new RevoluteJointDef();
                        jointDef.initialize(b1, q, b1.getWorldCenter());

                        jointDef.collideConnected = false;
                        Joint joint = world.createJoint(jointDef);
                        // Stored under this object's id. A later joint for the same id replaces
                        // the map entry but not the joint in the world.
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
     * Returns the first entity, in layer order, whose canInteract accepts the body, or null if
     * none does. Every layer element must be an EnemyBehavior, or the cast throws.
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
        // Density is 50 times the ball formula: 60x60 px gives 30*30/9000*50 = 5.
        fixtureDef.density = (w*h)/9000f* 50;
        fixtureDef.restitution = 0;
        fixtureDef.filter.categoryBits=32;
        // Mask 104 = 8 + 32 + 64.
        fixtureDef.filter.maskBits=104;

        Body b1 = world.createBody(bodyDef);

        b1.createFixture(fixtureDef).setUserData("box");
        // With zero gravity scale the crate only moves when pushed.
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
}
