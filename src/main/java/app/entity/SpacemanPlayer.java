package app.entity;

import app.engine.input.PartsCatalog;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;
import com.raldavik.mkenin.runner.RunnerScreen;

/**
 * Player-specific subclass of {@link MovingPart} that handles shooting
 * mechanics and animation state tracking.
 */
public class SpacemanPlayer extends MovingPart  {
    boolean canShoot = true;
    boolean shotPending = false;
    boolean canQueueShot = true;

    public SpacemanPlayer(Body body, Body attachedBody, float yOffset, SpriteBatch batch) {
        super(body, attachedBody, "spaceman", 0, yOffset, batch, true,425f);
    }

    @Override
    public void takeOff() {
        // The reactive (jetpack) sound starts looping, at volume 0.05, only while not flying.
        // land() stops it.
        if (!flying) RunnerScreen.assets.getSound("reactive").loop(0.05f);
        super.takeOff();
    }

    @Override
    void setupAnims() {
        idleAnim = "idle";
        runAnim = "run";
        flyAnim ="flying";
    }

    @Override
    public void land() {
        super.land();
        RunnerScreen.assets.getSound("reactive").stop();
    }

    /**
     * Touchdown while the level is won or lost: only the jetpack sound stops; the pose is left to
     * land().
     */
    public void landBoosted() {
        RunnerScreen.assets.getSound("reactive").stop();
    }

    /**
     * Trigger a shoot-animation cycle.  A listener is attached to the
     * animation player to queue a bullet once the shot has played for a
     * while and to allow shooting again after a cooldown.
     */
    public void shoot() {
        // canShoot stays false until the listener sees a time above 400, so calls during that span
        // are ignored.
        if (!canShoot) return;
        if (flying) {
            playAnim("flying_shoot",25, false);
        } else if (running) {
            playAnim("run_shoot",25, false);
        } else {
            playAnim("shoot",25, false);
        }

        canShoot = false;

        RunnerScreen.playSoundWithVolume("shoot", 0.5f);

        // canQueueShot guards the queue, so each shot queues at most one bullet.
        canQueueShot = true;
        animation.clearListeners();
        animation.addListener(new Player.PlayerListener() {
            @Override
            public void preProcess(Player state) {

            }

            @Override
            public void animationFinished(Animation event) {
                // Any event returns to the base animation for the current state, using the same
                // flying/running choice as the shoot animation above.
                if (flying){

                    playFly();
                } else if (running) {
                    playRun();
                } else {
                    playIdle();
                }
                animation.clearListeners();
            }

            @Override
            public void animationChanged(Animation previous, Animation current) {

            }

            @Override
            public void postProcess(Player state) {
                //queue shot for next physics step
                if (state.getTime() > 150) {
                    // shotPending is consumed by fireQueued, which clears it after spawning.
                    if (canQueueShot){
                        shotPending = true;
                        canQueueShot = false;
                    }
                }

                if (state.getTime() > 400) {
                    if (!canShoot) canShoot = true;
                }
            }

            @Override
            public void mainlineKeyChanged(Mainline.Key previous, Mainline.Key current) {

            }
        });
    }

    /** Spawn a {@link TileEntity} acting as a projectile. */
    void spawnBullet(World world, Array tail, RunnerScreen runnerScreen) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        bodyDef.type = BodyDef.BodyType.DynamicBody;
        float x = body.getPosition().x;
        float y = body.getPosition().y;

        // Half-sizes are in pixels and are divided by 100 for world units. Example: offset 300
        // gives 100 by 37.5 px, a 1.0 by 0.375 box.
        float bulletWidth = offset / 3f;
        float bulletHeight = offset / 8f;

        PartsCatalog.PartItem equippedGun = runnerScreen.partsCatalog.getPart(PartsCatalog.GUNS);

        // The spawn point sits 0.6*gun scaleY plus the bullet half-width ahead, mirrored when
        // facingLeft. Its height scales with gun scaleZ.
        bodyDef.position.set(x + ((facingLeft) ? (equippedGun.scaleY * -0.6f - (bulletWidth) / 100f) : equippedGun.scaleY*0.6f+(bulletWidth) / 100f),
                y + (offset/0.9f)/100f * equippedGun.scaleZ);

        PolygonShape box = new PolygonShape();

        box.setAsBox(bulletWidth/ 100f, bulletHeight / 100f);
        fixtureDef.shape = box;
        fixtureDef.filter.categoryBits = 0x0100;
        fixtureDef.density = 0.2f;

        Body bullet = world.createBody(bodyDef);
        bullet.createFixture(fixtureDef).setUserData("ammo");
        bullet.setAwake(true);

        // The sign follows facingLeft, as the spawn offset and the texture flip do.
        bullet.setLinearVelocity(facingLeft?-15f:15f,0);
        bullet.setGravityScale(0);
        bullet.setBullet(true);

        // Shape can be disposed now that fixture is created
        box.dispose();

        TextureRegion textureRegion = new TextureRegion(RunnerScreen.assets.getTexture("bullet"));
        if (facingLeft) textureRegion.flip(true,false);

        BaseEntity bulletEntity = new TileEntity(bullet, bulletWidth, bulletHeight, textureRegion);

        bulletEntity.flagged = true;
        //add bullet entity to the list for rendering
        tail.add(bulletEntity);

        //update the bullet body with the entity
        bullet.setUserData(bulletEntity);
    }


    public void stopMoving() {
        playIdle();
        body.setLinearVelocity(0, 0);
    }

    public void showNoFuel() {
        // Switch only when not already on flying_nofuel, so repeated calls don't call playAnim
        // again.
        if (flying && !animation.getAnimation().name.equals("flying_nofuel")){
            playAnim("flying_nofuel",15,true);
        }
    }

    public boolean isFlying() {
        return flying;
    }

    /**
     * Spawns the bullet queued by the shoot animation, if there is one.
     */
    public void fireQueued(World world,Array entities,RunnerScreen runnerScreen) {
        // Clearing after spawning means one queued shot yields exactly one bullet.
        if (shotPending) {
            spawnBullet(world, entities,runnerScreen);
            shotPending = false;
        }
    }
}
