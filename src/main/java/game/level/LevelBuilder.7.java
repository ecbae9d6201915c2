package game.level;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import app.entity.SlipperySurface;
import app.entity.Path;
import app.entity.CircleEnemy;
import app.entity.DecorSprite;
import app.entity.MovingPlatform;
import app.entity.PathPlatform;
import app.entity.AngleTrigger;
import app.entity.SpacemanPlayer;
import app.entity.SpikeTrap;
import app.entity.RepeatTimer;
import app.entity.SpawnConfig;
import app.entity.WaterRipple;
import app.entity.TileEntity;
import app.entity.ButtonTrigger;
import app.entity.Flame;
import app.entity.FoldingPlatform;
import app.entity.Spawn;
import app.entity.AnimatedEnemy;
import app.entity.EnemyBehavior;
import com.raldavik.mkenin.runner.RunnerScreen;
import com.badlogic.gdx.Gdx;
import game.scene.Background;
import game.scene.EnergyMeter;
import game.scene.StarProgress;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import ui.BitmapLabel;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;

public class LevelBuilder extends BaseScreen {

    private TiledMap levelLoader;
    private OrthogonalTiledMapRenderer cameraController;

    private World world;
    OrthographicCamera camera;
    private Box2DDebugRenderer contactListener;
    boolean hasSpawned = false;
    boolean playing = false;
    Map dynamicObjects = new HashMap<>();
    Map flamesById = new HashMap<>();
    Map entityMap = new HashMap<>();
    StarProgress activeTrigger = null;
    EnergyMeter energyMeter = null;
    float boostTime = 0.0f;
    private Array actionQueue = new Array();

    boolean canMove = true;
    boolean falling = false;
    boolean finished = false;

    private float levelWidth = 0;

    private float screenWidth = 1280;
    private Array[] layers;
    boolean autoRun = true;

    Sprite menuButton;
    Sprite backSprite;
    Sprite panelSprite;
    Sprite badgeSprite;
    Group uiGroup;
    private SpacemanPlayer player;
    Background backdrop;
    Sprite moveLeftSprite;
    Sprite moveRightSprite;
    Sprite endSprite;
    Sprite attackButton;
    TextureRegion[] regions;
    Sprite[] iconSprites;
    Sprite[] slotSprites;
    Sprite ballSprite;
    Sprite bottomSpriteB;
    Sprite bottomSpriteC;
    Sprite bodySprite;
    ShaderProgram mainShader;
    BitmapLabel[] midgroundLayers;
    ShaderProgram displacementShader;
    BitmapLabel backLayer;
    BitmapLabel titleLabel;
    Sprite[] extraSprites;
    Body leftBody;
    BitmapLabel[] bridgeLayers;
    BitmapLabel scoreLabel;
    BitmapLabel cloudLayer;
    BitmapLabel boxActor;
    Sprite buttonSprite;
    Sprite lampSprite;
    boolean finished2 = false;
    int activeBallId = -1;
    boolean lockCameraX = false;
    Map bodyIdToBody = new HashMap<>();
    Map jumpersById = new HashMap<>();
    int counter = 0;
    boolean dying = false;
    Map bodiesById = new HashMap<>();
    Map jointsById = new HashMap<>();
    Map bindingsById = new HashMap<>();
    Map triggerById = new HashMap<>();
    Map layerSet = new HashMap<>();
    private Map actorsByKey = new HashMap<>();
    float idleCountdown = 4.0f;
    float fallDelay = 0.0f;
    float pulseScale = 1.0f;
    boolean canDrag = false;
    float spinAngle = 0.0f;
    float timer = 0.0f;

    // Follows the player body, keeping the view inside the level's horizontal bounds and above the floor.
    void updateCamera(float delta) {
        // Physics units are scaled by 100 to pixels; e.g. a body at y = 10 m is at 1000 px.
        float playerY = this.leftBody.getPosition().y * 100.0f;
        float halfHeight = RunnerScreen.viewOffsetY;
        float floorY = this.screenWidth;
        // Keeps the view's lower edge at or above screenWidth's value: with viewOffsetY 360 and
        // the player at 1000 px, 1000 - 360 <= 1280, so camY becomes 1640.
        float camY = playerY - halfHeight * 1.0f <= floorY ? floorY + halfHeight * 1.0f : this.leftBody.getPosition().y * 100.0f;
        float camX = this.leftBody.getPosition().x * 100.0f;
        float halfWidth = RunnerScreen.viewOffsetX;
        // The left clamp is checked first, so in a level narrower than the view the camera stays
        // pinned at halfWidth.
        if (camX - halfWidth * 1.0f <= 0.0f) {
            camX = halfWidth * 1.0f;
        } else {
            float maxX = this.levelWidth;
            // E.g. halfWidth 640, levelWidth 5000, camX 4600: 4600 + 640 >= 5000, so camX becomes
            // 4360.
            if (halfWidth * 1.0f + camX >= maxX) {
                camX = maxX - halfWidth * 1.0f;
            }
        }
        float targetX = this.lockCameraX ? halfWidth * 1.0f : camX;
        Vector3 position = this.font.position;
        // The cast truncates toward zero so the camera lands on whole pixels; the backdrop scrolls
        // with the same rounded x to stay aligned.
        float roundedX = (int) targetX;
        position.set(roundedX, (int) camY, 0.0f);
        this.font.update();
        Background background = this.backdrop;
        if (background != null) {
            background.scrollTo(delta, roundedX);
        }
    }

    @Override
    public void pause() {
        // The pause screen is not shown while the player is falling.
        if (!this.falling) {
            this.canMove = true;
            this.runner.showInterstitial();
        }
        RunnerScreen.assets.getModel("reactive").stop();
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
        // Map coordinates give a corner, while a Box2D box is centred on its body, so the position
        // is shifted by the half extents.
        bDef.position.set(x + boxHalfX, y + boxHalfY);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(boxHalfX, boxHalfY);
        fDef.shape = shape;
        fDef.filter.categoryBits = 32;
        fDef.friction = 0.3f;
        // Density is the product of the half extents in metres, e.g. a 64x64 px box gives 32 * 32
        // / 10000 = 0.1024, so larger boxes are denser.
        fDef.density = halfWidth * halfHeight / 10000.0f;
        fDef.restitution = 0.0f;
        Body body = this.world.createBody(bDef);
        body.createFixture(fDef).setUserData("box");
        body.setFixedRotation(false);
        body.setAwake(false);
        // Registered by map id so activateTarget can find the body later.
        this.bodiesById.put((Integer)obj.getProperties().get("id"), body);
        // Box2D copies the shape into the fixture, so the shape can be released once the fixture
        // exists.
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
            // Every queued action is visited on each call; a not-ready action or a negative count
            // only feeds the joint at slot, with the sign chosen by isReversed.
            if (!action.updateTrigger() || action.count < 0) {
                if (action.isPastMid()) {
                    // jointsById at slot must hold a RevoluteJoint, or the cast fails.
                    RevoluteJoint j = (RevoluteJoint)this.jointsById.get(action.slot);
                    j.setMotorSpeed(-3.0f);
                } else {
                    RevoluteJoint j = (RevoluteJoint)this.jointsById.get(action.slot);
                    j.setMotorSpeed(3.0f);
                }
            } else {
                // Not every target id has a body, so the lookup is guarded before activation.
                if (this.bodiesById.get(action.count) != null) {
                    ((Body)this.bodiesById.get(action.count)).setAwake(true);
                }
                this.activateTarget(action.count, action.enabled, action.repeats, -1.0f, action.lastHit);
            }
        }
    }

    void registerSpawnArea(MapObject obj) {
        Vector2[] pts = null;
        boolean loop = false;
        // Polygons give a closed path and polylines an open one; any other shape is ignored.
        if (obj instanceof PolygonMapObject) {
            pts = this.readPoints((PolygonMapObject)obj);
            loop = true;
        } else if (obj instanceof PolylineMapObject) {
            pts = this.readChainPoints((PolylineMapObject)obj);
        }
        if (pts == null) {
            return;
        }
        this.jumpersById.put((Integer)obj.getProperties().get("id"), new Path(pts, loop));
    }

    void updateTimedEvents(float delta) {
        for (RepeatTimer timer : (Collection<RepeatTimer>)this.layerSet.values()) {
            if (!timer.tick(delta)) continue;
            // A timer's target may be a registered spawn config; otherwise the id is toggled
            // directly, with no sensor to release.
            SpawnConfig action = (SpawnConfig)this.triggerById.get(timer.total);
            if (action != null) {
                this.activateEvent(action);
                continue;
            }
            this.activateTarget(timer.total, false, timer.done, timer.lastTime, -1);
        }
    }

    @Override
    public void render() {
        // 16384 is GL_COLOR_BUFFER_BIT, so only the colour buffer is cleared.
        Gdx.gl.glClear(16384);
        if (this.backdrop != null) {
            batch.setProjectionMatrix(this.smallFont.combined);
            batch.begin();
            this.backdrop.draw(batch);
            batch.end();
        }
        // In debug mode only the backdrop and the physics debug view are drawn; the rest of the
        // frame is skipped.
        if (this.hasSpawned) {
            this.contactListener.setDrawBodies(true);
            this.contactListener.render(this.world, this.camera.combined);
            return;
        }

        batch.setProjectionMatrix(this.font.combined);
        batch.begin();
        // The culling rectangle is the camera centre plus or minus the view offsets, computed once
        // per frame for all entities.
        float camLeft = this.font.position.x - RunnerScreen.viewOffsetX * 1.0f;
        float camRight = this.font.position.x + RunnerScreen.viewOffsetX * 1.0f;
        float camBottom = this.font.position.y - RunnerScreen.viewOffsetY * 1.0f;
        float camTop = this.font.position.y + RunnerScreen.viewOffsetY * 1.0f;
        batch.end();

        this.cameraController.setView(this.font);
        batch.begin();
        // With no activeBallId, inactive triggers are drawn once beneath all layers; otherwise
        // they are drawn when the loop reaches layer activeBallId.
        for (ButtonTrigger trigger : (Collection<ButtonTrigger>)this.actorsByKey.values()) {
            if (trigger.active || this.activeBallId >= 0) continue;
            trigger.drawBase(batch, camLeft, camRight, camBottom, camTop);
        }
        int layerIndex = 0;
        boolean renderedPlayer = false;
        // layerIndex counts every map layer, tile layers included, so layers[] must be indexed in
        // the same map layer order.
        for (MapLayer mapLayer : (Iterable<MapLayer>)this.levelLoader.getLayers()) {
            if (mapLayer.getClass() == TiledMapTileLayer.class) {
                this.cameraController.renderTileLayer((TiledMapTileLayer)mapLayer);
            } else {
                if (this.activeBallId == layerIndex) {
                    for (ButtonTrigger trigger : (Collection<ButtonTrigger>)this.actorsByKey.values()) {
                        if (trigger.active) continue;
                        trigger.drawBase(batch, camLeft, camRight, camBottom, camTop);
                    }
                }

                // The layer named "ball" fixes the player's depth; if the map has no such layer,
                // the player is drawn after the UI instead.
                if (mapLayer.getName().equals("ball")) {
                    if (this.player != null) {
                        if (this.fallDelay == 0.0f) {
                            this.player.draw(batch);
                        } else {
                            this.player.drawAnimated(batch, this.pulseScale);
                        }
                    }
                    renderedPlayer = true;
                }
                Iterator entities = this.layers[layerIndex].iterator();
                while (entities.hasNext()) {
                    EnemyBehavior entity = (EnemyBehavior)entities.next();
                    if (entity instanceof WaterRipple) {
                        // The batch must be flushed before switching shader and binding textures,
                        // or sprites already queued would use the new state.
                        batch.end();
                        GL20 gl20 = Gdx.graphics.getGL20();
                        Texture waterTex = RunnerScreen.assets.getTexture("water");
                        Texture displacementTex = RunnerScreen.assets.getTexture("waterdisplacement");
                        if (displacementTex != null) {
                            this.mainShader.bind();
                            this.mainShader.setUniformi("u_texture1", 1);
                            // Unit 1 (GL_TEXTURE1) holds the displacement map to match u_texture1
                            // = 1; unit 0 is bound last so the water texture sits on the batch's
                            // default unit.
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
                        // The batch is restarted and the default shader restored so the following
                        // entities draw normally.
                        batch.setShader(null);
                        continue;
                    }
                    if (entity instanceof DecorSprite) {
                        DecorSprite binding = (DecorSprite)entity;
                        // An underwater decor sprite without a texture falls through to the plain
                        // draw at the end of the loop.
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
                        if (trig2.active) {
                            trig2.drawBase(batch, camLeft, camRight, camBottom, camTop);
                        }
                    }
                    // Spawns are drawn only under these three conditions; the continue keeps them
                    // out of the generic draw below either way.
                    if (entity instanceof Spawn) {
                        if (this.runner.numLives < 5 && this.runner.adsDisabled && this.canDrag) {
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
        batch.setProjectionMatrix(this.smallFont.combined);
        batch.begin();
        this.drawOverlay(batch);
        // Exactly one overlay branch runs; the first (no mode flag set and boostTime zero) takes
        // priority over autoRun, then canMove.
        if (!(this.canMove || this.falling || this.autoRun || this.boostTime != 0.0f)) {
            if (this.moveLeftSprite != null) {
                this.moveLeftSprite.draw(batch);
            }
            if (this.moveRightSprite != null) {
                this.moveRightSprite.draw(batch);
            }
            if (this.endSprite != null) {
                this.endSprite.draw(batch);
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
                for (BitmapLabel lbl : this.bridgeLayers) {
                    if (lbl == null) continue;
                    lbl.draw(batch);
                }
            }
        } else if (this.autoRun) {
            this.menuButton.draw(batch);
            this.backSprite.draw(batch);
            this.lampSprite.draw(batch);
            this.cloudLayer.draw(batch);
            this.boxActor.draw(batch);
        } else if (this.canMove) {
            this.bodySprite.draw(batch);
        } else if (this.boostTime == 0.0f) {
            this.drawLevel(batch);
        }
        this.drawHud(batch);
        // activeTrigger and energyMeter start as null and are drawn unguarded, so both must be
        // assigned before the first render.
        this.activeTrigger.draw(batch);
        this.energyMeter.draw(batch);
        if (this.idleCountdown > 0.0f) {
            this.boxActor.drawWithAlpha(batch, this.idleCountdown);
        }
        if (this.finished2) {
            this.backLayer.draw(batch);
        }
        if (this.dying) {
            this.ballSprite.draw(batch);
            this.bottomSpriteB.draw(batch);
            this.bottomSpriteC.draw(batch);

            if (this.midgroundLayers != null) {
                for (BitmapLabel layer : this.midgroundLayers) {
                    layer.draw(batch);
                }
            }
        }
        batch.end();
        if (!renderedPlayer) {
            batch.setProjectionMatrix(this.font.combined);
            batch.begin();
            if (this.player != null) {
                if (this.fallDelay == 0.0f) {
                    this.player.draw(batch);
                } else {
                    this.player.drawAnimated(batch, this.pulseScale);
                }
            }
            batch.end();

        }
        if (this.hasSpawned) {
            this.contactListener.render(this.world, this.camera.combined);
        }
    }

    void createEnemy(MapObject obj, int layerIndex) {
        BodyDef bDef = new BodyDef();
        FixtureDef fDef = new FixtureDef();
        bDef.type = BodyType.DynamicBody;
        float x = (float)obj.getProperties().get("x") / 100.0f;
        float y = (float)obj.getProperties().get("y") / 100.0f;
        float width = (float)obj.getProperties().get("width") / 1.0f;
        float height = (float)obj.getProperties().get("height") / 1.0f;
        CircleShape cs = new CircleShape();
        // Radius is 0.6 of the width converted to metres; e.g. width 50 px gives 0.3 m.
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
            // movex is converted from pixels to metres; time defaults to 1.0 when absent.
            enemy.setMovement((float)((Float)obj.getProperties().get("movex")) / 100.0f, obj.getProperties().containsKey("time") ? ((Float)obj.getProperties().get("time")).floatValue() : 1.0f);
        }

        this.layers[layerIndex].add(enemy);
        enemy.layer = (Integer)obj.getProperties().get("id");
        cBody.setUserData(enemy);
    }

    void activateTarget(int id, boolean isJoint, boolean reverseFlag, float jointVal, int sensorSlot) {
        // Lookup order matters: an id is handled by the first map that holds it (timers, then
        // folding platforms, spike traps, flames, dynamic objects, decor sprites), and only ids in
        // none of those reach the joint and body handling below.
        if (this.layerSet.containsKey(id)) {
            ((RepeatTimer)this.layerSet.get(id)).toggleRunning();
        } else if (this.entityMap.containsKey(id)) {
            FoldingPlatform fp = (FoldingPlatform)this.entityMap.get(id);
            fp.refresh();
        } else if (this.bodyIdToBody.containsKey(id)) {
            SpikeTrap sp = (SpikeTrap)this.bodyIdToBody.get(id);
            sp.retractNow();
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
                    // Removing the mapping after destroying the joint means a later activation of
                    // the same id no longer finds a joint and falls through to the body user-data
                    // branch.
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
                    // Callers without a scaling value pass -1, so a negative jointVal means "just
                    // toggle" unless reverseFlag is set.
                    if (!reverseFlag && jointVal < 0.0f || !((RevoluteJoint)j).isMotorEnabled()) {
                        ((RevoluteJoint)j).enableMotor(!((RevoluteJoint)j).isMotorEnabled());
                    }
                } else if (j.getClass() == PrismaticJoint.class) {
                    // A factor of exactly 1 is skipped here, since scaling by 1 leaves the value
                    // unchanged.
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
        // Runs on every path that returns normally, including when no map holds the id; callers
        // with no sensor pass -1.
        this.releaseTrigger(sensorSlot);
    }

    @Override
    public void resize(int width, int height) {
        // A zero delta repositions the camera without advancing the backdrop's scroll by any time.
        this.updateCamera(0.0f);
    }

    void createLightSprite(MapObject obj, int layerIndex) {
        // Objects flagged for a language are skipped when the runner reports the matching language
        // code (0 or 1).
        if (obj.getProperties().containsKey("english") && ((Boolean)obj.getProperties().get("english")).booleanValue() && this.runner.getLanguage() == 0) {
            return;
        }
        if (obj.getProperties().containsKey("russian") && ((Boolean)obj.getProperties().get("russian")).booleanValue() && this.runner.getLanguage() == 1) {
            return;
        }
        TextureRegion region = null;
        float rotation = 0.0f;
        // Only textured objects carry a region and rotation; without a region no sprite is
        // created.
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
            // Map rotation is negated to match the sprite's rotation direction.
            DecorSprite ls = new DecorSprite(x, y, w, h, -rotation, region);
            ls.visible = obj.isVisible();
            if (obj.getProperties().containsKey("light")) {
                ls.setLight((Float)obj.getProperties().get("light"));
            }
            if (obj.getProperties().containsKey("underWater")) {
                ls.underWater = (Boolean)obj.getProperties().get("underWater");
            }
            this.layers[layerIndex].add(ls);
            // Registered by id so activateTarget can toggle its visibility.
            this.bindingsById.put((Integer)obj.getProperties().get("id"), ls);
        }
    }

    void activateEvent(SpawnConfig action) {
        this.activateTarget(action.kind, action.flagD, action.flagC, action.weight, action.lastIndex);
    }

}
