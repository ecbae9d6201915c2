package app.entity;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.raldavik.mkenin.runner.RunnerScreen;

/**
 * Ground alien that fires a lazer sideways and can sit on chairBody. standUp and sitDown require
 * chairBody to be set.
 */
public class LazerAlien extends AnimatedEnemy {

    boolean idling = false, spawnPending = false;
    public float minShotDelay = 3;

    public boolean active = false;

    boolean fireReady = false, hasFired = false;


    public int animFrame = 0;

    public Body chairBody;

    float shotCooldown = 0;
    float fireDelay = 0;
    float attackDelay = 0;
    public float attackRange = 8;
    public float shotInterval = 2;

    public boolean canSit = false, sitting = false;
    public boolean canShoot = false;

    public LazerAlien(Body body, float w, float h) {
        super(body, w, h);
    }

    void standUp() {
        // Never restarts while a standup or sitdown animation is already playing.
        if (animation.h().g.equals("standup") || animation.h().g.equals("sitdown"))
            return;

        playAnim("standup", 45, false);
        animation.a(new j4.o_2.c_2() {

            @Override
            public void a(j4.o_2 animator) {

            }

            @Override
            public void e(j4.n_2.a_2 key, j4.n_2.a_2 active) {

            }

            @Override
            public void b(j4.a_2 event) {
                animation.b();
                sitting = false;
            }

            @Override
            public void d(j4.o_2 animator) {
            }

            @Override
            public void c(j4.a_2 event, j4.a_2 matchedEvent) {

            }
        });
        // Swaps which of body and chairBody has w() set. sitDown and render do the reverse.
        body.w(true);
        chairBody.w(false);
    }

    @Override
    public void beforeStep(World world, com.badlogic.gdx.utils.c_2 entities) {
        // Set before the lock check, so every call restarts the 100-unit attack window. update()
        // resets the attack state when it expires.
        attackDelay = 100;
        if (locked || shotCooldown > 0 || paused)
            return;
        playAnim("shoot", 25, false);
        canShoot = false;
        RunnerScreen.playSound("laserShoot");
        idling = false;
        hasFired = false;
        shotCooldown = shotInterval;
        // fireDelay is at least minShotDelay. For example, with defaults 2 < 3, fireDelay is 3;
        // with shotInterval 4, it is 4 + 1 = 5.
        if (shotCooldown < minShotDelay)
            fireDelay = minShotDelay;
        else
            fireDelay = shotInterval + 1;

        attacking = true;
        locked = true;
        //setup the trigger
        animation.a(new j4.o_2.c_2() {

            @Override
            public void a(j4.o_2 animator) {

            }

            @Override
            public void e(j4.n_2.a_2 key, j4.n_2.a_2 active) {

            }

            @Override
            public void b(j4.a_2 event) {
            }

            // Arms one shot per attack. spawnLazer runs on the next contact in onCollide.
            @Override
            public void d(j4.o_2 animator) {
                if (animator.j()>600 && locked && !paused){
                    spawnPending = true;
                    locked = false;
                }
            }

            @Override
            public void c(j4.a_2 event, j4.a_2 matchedEvent) {

            }
        });
    }

    @Override
    public boolean onCollide(Body body2, World world, com.badlogic.gdx.utils.c_2 entities) {
        if (paused || !active)
            return false;
        // An armed shot consumes this contact and reports no hit.
        if (spawnPending) {
            spawnLazer(world, entities);
            spawnPending = false;
            return false;
        }
        //stand up if the target is right above while sitting
        if (Math.abs(this.body.m().c - body2.m().c) < 1.2f && this.body.m().c < body2.m().c && Math.abs(this.body.m().b - body2.m().b) < 1 && sitting) {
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
        // facingRight is true when heading toward smaller x (see AnimatedEnemy.update and
        // spawnLazer). These branches therefore return true only for a target in front, within 0.8
        // vertically and attackRange horizontally.
        if (Math.abs(this.body.m().c - body2.m().c) < .8f) {
            if (Math.abs(this.body.m().b - body2.m().b) < attackRange) {
                if (body2.m().b < this.body.m().b && facingRight) {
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
                if (body2.m().b > this.body.m().b && !facingRight) {
                    // Unlike the branch above, this stands up without resetting the shot state.
                    if (sitting) {//stand up
                        standUp();
                        return false;
                    }
                    return true;
                }
            }
        }
        // A sitting alien does nothing else until a branch above stands it up.
        if (sitting)
            return false;

        // First step after the shoot animation: turn toward a target within 1.2 vertically and go
        // idle until fireReady.
        if (attacking && !idling && !locked && !hasFired) {
            if (Math.abs(this.body.m().c - body2.m().c) < 1.2f) {
                if (body2.m().b < this.body.m().b && !facingRight) {
                    facingRight = true;
                    animation.d();
                }
                if (body2.m().b > this.body.m().b && facingRight) {
                    facingRight = false;
                    animation.d();
                }
            }
            animation.b();
            playAnim("idle", 20, true);
            idling = true;
            locked = false;
        } else if (idling) {

            if (Math.abs(this.body.m().c - body2.m().c) < 1.2f) {
                if (body2.m().b < this.body.m().b && !facingRight) {
                    facingRight = true;
                    animation.d();
                }
                if (body2.m().b > this.body.m().b && facingRight) {
                    facingRight = false;
                    animation.d();
                }
            }
            // fireReady is set in update() once fireDelay runs out. Consuming it marks the attack
            // as fired, so the branch above does not repeat until update() resets hasFired.
            if (fireReady) {
                animation.b();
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
            chairBody.E(this.body.m().b, this.body.m().c, 0);
        shotCooldown -= dt;
        if (fireDelay > 0) {
            fireDelay -= dt;
            if (fireDelay <= 0) {
                fireDelay = 0;

                fireReady = true;
            }
        }
        if (attackDelay > 0 && !paused) {
            attackDelay -= dt;

            // End of the attack window: clear all shot flags and fall back to walking, idling or
            // sitting, according to velocity and canSit.
            if (attackDelay <= 0) {
                attackDelay = 0;
                attacking = false;
                idling = false;
                hasFired = false;
                fireReady = false;
                fireDelay = 0;
                if (velocity.b != 0) {
                    playAnim("walk", 15, true);
                    animation.h().h = true;
                } else if (!canSit) {
                    playAnim("idle", 20, true);
                    animation.h().h = true;
                } else {
                    if (!sitting)
                        sitDown();
                }
                animation.t(0);
                // Facing is realigned with velocity: positive x means facingRight is false.
                if (velocity.b > 0 && facingRight) {
                    animation.d();
                    facingRight = false;
                } else if (velocity.b < 0 && !facingRight) {
                    animation.d();
                    facingRight = true;
                }

            }
        }
    }

    @Override
    public boolean isDying() {
        return false;
    }

    @Override
    public w1.b_2 getBehavior() {
        return null;
    }

    @Override
    void render(SpriteBatch batch) {
        setAnimation(batch, "alienLazer", true, animFrame);
        if (velocity.b != 0) {
            playAnim("walk", 15, true);
            animation.h().h = true;
        } else {
            if (canSit) {
                playAnim("sitidle", 15, true);
                this.body.w(false);
                if (chairBody != null)
                    chairBody.w(true);
            } else {
                playAnim("idle", 20, true);
            }
            // A stationary alien starts seated exactly when canSit is set.
            sitting = canSit;
            animation.h().h = true;
        }
        // LazerAlien always takes the full-velocity path in AnimatedEnemy.update.
        usesDirectVelocity = true;
        animation.s(halfHeight / 900);
    }

    void spawnLazer(World world, com.badlogic.gdx.utils.c_2 entities) {
        BodyDef bdef = new BodyDef();
        N1.c_2 fdef = new N1.c_2();

        bdef.type = BodyDef.BodyType.DynamicBody;

        float rx = this.body.m().b;
        float ry = this.body.m().c;
        float rwidth = halfHeight / 5;
        float rheight = halfHeight / 40;
        // The lazer spawns 0.9 to the side the alien faces. The rwidth/100 term applies only when
        // facing larger x.
        rx += (facingRight) ? -.9f : .9f + (rwidth / 100);
        ry -= halfHeight / 5 / 100;

        bdef.position.o(rx, ry);

        PolygonShape bshape = new PolygonShape();
        bshape.v(rwidth / 100, rheight / 100);
        fdef.a = bshape;
        fdef.f.a = 256;
        fdef.d = .2f;

        Body body1 = world.b(bdef);
        body1.c(fdef).g("ammo");
        body1.y(true);
        body1.x(0);
        // Horizontal speed is 0.8 × attackRange. With the default 8, that is 6.4, so it covers
        // attackRange in 1.25 time units.
        body1.C((facingRight) ? -this.attackRange * .8f : this.attackRange * .8f, 0);
        body1.B(0);
        body1.z(true);
        bshape.a();
        TextureRegion regionSize = new TextureRegion(RunnerScreen.assets.getTexture("lazer"));
        BaseEntity entity = new TileEntity(body1, rwidth, rheight, regionSize);
        entity.flagged = true;
        entity.solid = true;
        entities.a(entity);
        body1.G(entity);
    }

    void sitDown() {
        playAnim("sitdown", 45, false);
        animation.a(new j4.o_2.c_2() {
            @Override
            public void a(j4.o_2 animator) {

            }

            @Override
            public void e(j4.n_2.a_2 key, j4.n_2.a_2 active) {

            }

            @Override
            public void b(j4.a_2 event) {
                animation.b();
                playAnim("sitidle", 15, true);
            }

            @Override
            public void d(j4.o_2 animator) {

            }

            @Override
            public void c(j4.a_2 event, j4.a_2 matchedEvent) {

            }
        });
        body.w(false);
        chairBody.w(true);
        sitting = true;
    }
}
