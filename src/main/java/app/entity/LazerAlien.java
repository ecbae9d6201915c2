/*
 * Ground enemy that walks or sits and fires a laser body at a target level with it. onCollide
 * returns true when the target is in front, within attackRange and 0.8 vertically; a sitting alien
 * stands up instead. beforeStep fires by playing the shoot animation, whose listener sets
 * spawnPending at animation time 600 so that the next onCollide calls spawnLazer. Between shots
 * onCollide idles and turns toward the target until fireDelay, counted down in update, sets
 * fireReady. attackDelay, also counted in update, finally returns the alien to walking, idling or
 * sitting. While seated, body is inactive and chairBody takes its place.
 */
package app.entity;

import com.badlogic.gdx.audio.Sound;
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

public class LazerAlien extends AnimatedEnemy {

    /**
     * idling marks the wait between shots; spawnPending asks the next onCollide to create the
     * laser.
     */
    boolean idling = false, spawnPending = false;
    public float minShotDelay = 3;

    public boolean active = false;

    /**
     * fireReady is set by update when fireDelay expires; hasFired ends the wait, so onCollide
     * leaves the alien alone until the next shot.
     */
    boolean fireReady = false, hasFired = false;


    public int animFrame = 0;

    /**
     * Stands in for body while sitting, and update keeps it at body's position. sitDown and
     * standUp dereference it, so an alien with canSit needs one.
     */
    public Body chairBody;

    /**
     * shotCooldown gates beforeStep, fireDelay gates fireReady, and attackDelay is the time left
     * until the alien drops back to patrol.
     */
    float shotCooldown = 0;
    float fireDelay = 0;
    float attackDelay = 0;
    public float attackRange = 8;
    public float shotInterval = 2;

    public boolean canSit = false, sitting = false;
    public boolean canShoot = false;

    public LazerAlien(Body body, float halfWidth, float halfHeight) {
        super(body, halfWidth, halfHeight);
    }

    void standUp() {
        // Ignored while a stand or sit transition is playing, so repeated calls don't restart it.
        if (animation.getAnimation().name.equals("standup") || animation.getAnimation().name.equals("sitdown"))
            return;

        playAnim("standup", 45, false);
        animation.addListener(new Player.PlayerListener() {

            @Override
            public void preProcess(Player animator) {

            }

            @Override
            public void mainlineKeyChanged(Mainline.Key key, Mainline.Key active) {

            }

            @Override
            public void animationFinished(Animation event) {
                animation.clearListeners();
                // sitting becomes false only when the stand-up animation finishes, so onCollide
                // still treats the alien as seated until then.
                sitting = false;
            }

            @Override
            public void postProcess(Player animator) {
            }

            @Override
            public void animationChanged(Animation event, Animation matchedEvent) {

            }
        });
        // Swaps which of body and chairBody is active. sitDown and render do the reverse.
        body.setActive(true);
        chairBody.setActive(false);
    }

    @Override
    public void beforeStep(World world, Array entities) {
        // Each call keeps attackDelay at 100, even on an early return, so patrol resumes only
        // after dt has summed to 100 since the last call.
        attackDelay = 100;
        if (locked || shotCooldown > 0 || paused)
            return;
        playAnim("shoot", 25, false);
        canShoot = false;
        RunnerScreen.playSound("laserShoot");
        idling = false;
        hasFired = false;
        // fireDelay always outlasts the cooldown set here: shotInterval 2 with minShotDelay 3
        // gives 3, and shotInterval 4 gives 5.
        shotCooldown = shotInterval;
        if (shotCooldown < minShotDelay)
            fireDelay = minShotDelay;
        else
            fireDelay = shotInterval + 1;

        attacking = true;
        locked = true;
        //setup the trigger
        animation.addListener(new Player.PlayerListener() {

            @Override
            public void preProcess(Player animator) {

            }

            @Override
            public void mainlineKeyChanged(Mainline.Key key, Mainline.Key active) {

            }

            @Override
            public void animationFinished(Animation event) {
            }

            @Override
            public void postProcess(Player animator) {
                // Time 600 of the shoot animation releases the laser; unlocking lets onCollide's
                // idle branch run after the spawn.
                if (animator.getTime()>600 && locked && !paused){
                    spawnPending = true;
                    locked = false;
                }
            }

            @Override
            public void animationChanged(Animation event, Animation matchedEvent) {

            }
        });
    }

    @Override
    public boolean onCollide(Body target, World world, Array entities) {
        if (paused || !active)
            return false;
        // The pending laser is created here because onCollide receives the world and entity list.
        if (spawnPending) {
            spawnLazer(world, entities);
            spawnPending = false;
            return false;
        }
        //stand up if the target is right above while sitting
        if (Math.abs(this.body.getPosition().y - target.getPosition().y) < 1.2f && this.body.getPosition().y < target.getPosition().y && Math.abs(this.body.getPosition().x - target.getPosition().x) < 1 && sitting) {
            canShoot = false;
            idling = false;
            hasFired = false;
            if (shotCooldown < minShotDelay)
                fireDelay = minShotDelay;
            else
                fireDelay = shotInterval + 1;
            attacking = true;
            attackDelay = 100;
            standUp();
            return false;
        }
        // These branches return true only for a target in front, within 0.8 vertically and
        // attackRange horizontally.
        if (Math.abs(this.body.getPosition().y - target.getPosition().y) < .8f) {
            if (Math.abs(this.body.getPosition().x - target.getPosition().x) < attackRange) {
                // Left-side target: a seated alien first resets the shot state and then stands;
                // otherwise the target is reported in range.
                if (target.getPosition().x < this.body.getPosition().x && facingLeft) {
                    if (sitting) {
                        canShoot = false;
                        idling = false;
                        hasFired = false;
                        if (shotCooldown < minShotDelay)
                            fireDelay = minShotDelay;
                        else
                            fireDelay = shotInterval + 1;
                        attackDelay = 100;
                        attacking = true;
                        standUp();
                        return false;
                    }
                    return true;
                }
                // Right-side target: a seated alien only stands up, without resetting the shot
                // state.
                if (target.getPosition().x > this.body.getPosition().x && !facingLeft) {
                    if (sitting) {//stand up
                        standUp();
                        return false;
                    }
                    return true;
                }
            }
        }
        // A seated alien does nothing more until it has stood up.
        if (sitting)
            return false;

        // After a shot's laser has spawned, the alien turns toward a target within 1.2 vertically
        // and idles until fireReady.
        if (attacking && !idling && !locked && !hasFired) {
            if (Math.abs(this.body.getPosition().y - target.getPosition().y) < 1.2f) {
                if (target.getPosition().x < this.body.getPosition().x && !facingLeft) {
                    facingLeft = true;
                    animation.flipX();
                }
                if (target.getPosition().x > this.body.getPosition().x && facingLeft) {
                    facingLeft = false;
                    animation.flipX();
                }
            }
            animation.clearListeners();
            playAnim("idle", 20, true);
            idling = true;
            locked = false;
        } else if (idling) {

            if (Math.abs(this.body.getPosition().y - target.getPosition().y) < 1.2f) {
                if (target.getPosition().x < this.body.getPosition().x && !facingLeft) {
                    facingLeft = true;
                    animation.flipX();
                }
                if (target.getPosition().x > this.body.getPosition().x && facingLeft) {
                    facingLeft = false;
                    animation.flipX();
                }
            }
            // fireReady ends the idle wait; hasFired then blocks both branches until beforeStep
            // fires again or attackDelay expires.
            if (fireReady) {
                animation.clearListeners();
                idling = false;
                locked = false;
                hasFired = true;
                fireReady = false;
            }
        }

        return false;
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        if (chairBody != null)
            chairBody.setTransform(this.body.getPosition().x, this.body.getPosition().y, 0);
        // Only its sign matters: beforeStep fires once it is no longer positive.
        shotCooldown -= dt;
        if (fireDelay > 0) {
            fireDelay -= dt;
            if (fireDelay <= 0) {
                fireDelay = 0;

                fireReady = true;
            }
        }
        // On expiry all attack state is cleared. The alien then walks if it moves, idles if it
        // can't sit, and otherwise sits down.
        if (attackDelay > 0 && !paused) {
            attackDelay -= dt;

            if (attackDelay <= 0) {
                attackDelay = 0;
                attacking = false;
                idling = false;
                hasFired = false;
                fireReady = false;
                fireDelay = 0;
                if (velocity.x != 0) {
                    playAnim("walk", 15, true);
                    animation.looping = true;
                } else if (!canSit) {
                    playAnim("idle", 20, true);
                    animation.looping = true;
                } else {
                    if (!sitting)
                        sitDown();
                }
                animation.setTime(0);
                // Facing is realigned with velocity: positive x means facingLeft is false.
                if (velocity.x > 0 && facingLeft) {
                    animation.flipX();
                    facingLeft = false;
                } else if (velocity.x < 0 && !facingLeft) {
                    animation.flipX();
                    facingLeft = true;
                }

            }
        }
    }

    @Override
    public boolean isCollectible() {
        return false;
    }

    @Override
    public Sound getCollectSound() {
        return null;
    }

    @Override
    void createAnimation(SpriteBatch batch) {
        setAnimation(batch, "alienLazer", true, animFrame);
        if (velocity.x != 0) {
            playAnim("walk", 15, true);
            animation.looping = true;
        } else {
            if (canSit) {
                playAnim("sitidle", 15, true);
                this.body.setActive(false);
                if (chairBody != null)
                    chairBody.setActive(true);
            } else {
                playAnim("idle", 20, true);
            }
            // A standing alien with canSit starts seated, with its body swapped for chairBody.
            sitting = canSit;
            animation.looping = true;
        }
        // The base update then writes the whole velocity vector and halts both axes during
        // attacks.
        usesDirectVelocity = true;
        animation.setScale(halfHeight / 900);
    }

    void spawnLazer(World world, Array entities) {
        BodyDef bdef = new BodyDef();
        FixtureDef fdef = new FixtureDef();

        bdef.type = BodyDef.BodyType.DynamicBody;

        float rx = this.body.getPosition().x;
        float ry = this.body.getPosition().y;
        float rwidth = halfHeight / 5;
        float rheight = halfHeight / 40;
        // The + binds only to the right-hand branch: with halfHeight 100, rwidth is 20, so the
        // laser starts 1.1 to the right of the centre or 0.9 to the left.
        rx += (facingLeft) ? -.9f : .9f + (rwidth / 100);
        ry -= halfHeight / 5 / 100;

        bdef.position.set(rx, ry);

        PolygonShape bshape = new PolygonShape();
        bshape.setAsBox(rwidth / 100, rheight / 100);
        fdef.shape = bshape;
        fdef.filter.categoryBits = 256;
        fdef.density = .2f;

        Body lazer = world.createBody(bdef);
        lazer.createFixture(fdef).setUserData("ammo");
        lazer.setAwake(true);
        lazer.setAngularVelocity(0);
        // Horizontal speed is 0.8 times attackRange, so with the default 8 the laser moves 6.4 per
        // second and crosses the range in 1.25 seconds.
        lazer.setLinearVelocity((facingLeft) ? -this.attackRange * .8f : this.attackRange * .8f, 0);
        lazer.setGravityScale(0);
        // Zero gravity keeps the laser level, and bullet mode asks Box2D for continuous collision
        // so a fast laser does not pass through thin bodies.
        lazer.setBullet(true);
        bshape.dispose();
        TextureRegion region = new TextureRegion(RunnerScreen.assets.getTexture("lazer"));
        BaseEntity entity = new TileEntity(lazer, rwidth, rheight, region);
        entity.flagged = true;
        entity.solid = true;
        entities.add(entity);
        lazer.setUserData(entity);
    }

    void sitDown() {
        playAnim("sitdown", 45, false);
        animation.addListener(new Player.PlayerListener() {
            @Override
            public void preProcess(Player animator) {

            }

            @Override
            public void mainlineKeyChanged(Mainline.Key key, Mainline.Key active) {

            }

            @Override
            public void animationFinished(Animation event) {
                animation.clearListeners();
                playAnim("sitidle", 15, true);
            }

            @Override
            public void postProcess(Player animator) {

            }

            @Override
            public void animationChanged(Animation event, Animation matchedEvent) {

            }
        });
        body.setActive(false);
        chairBody.setActive(true);
        // sitting is set at once, before the sit-down animation ends; sitidle plays when it
        // finishes.
        sitting = true;
    }
}
