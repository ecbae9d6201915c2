package app.entity;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.raldavik.mkenin.runner.RunnerScreen;

import java.util.Random;

/**
 * Flying enemy that drops a bomb on a target below it. The drop is armed in beforeStep and spawned
 * in onCollide, which receives the World and the entity list.
 */
public class FlyingBomber extends AnimatedEnemy {
    public boolean enabled = false;

    boolean inRange = false;
    float dropTimer = 0;
    float attackTimer = 0;
    boolean dropped = false;

    public int animFrame = 0;
    public float dropRange = 5.12f;

    public FlyingBomber(Body body, float w, float h) {
        super(body, w, h);
    }

    float ammoTimer = 0;

    @Override
    public void beforeStep(World world, com.badlogic.gdx.utils.c_2 entities) {

        // While not enraged, every attack call restarts a 10-unit countdown. When it runs out,
        // update() returns the enemy to flying.
        if (!enraged)
            dropTimer = 10;
        // attackTimer is set to 2 below and counted down by dt in update(), so attacks are at
        // least 2 time units apart.
        if (locked || attackTimer > 0 || paused)
            return;
        if (!(animation.h().g.equals("fly") && !enraged || enraged && ammoTimer < 0))
            RunnerScreen.playSound("changescreen");
        playAnim("open_close_bomb_hatch", 25, false);
        attackTimer = 2;
        // Only refilled once it has expired. A running ammo countdown is never extended.
        if (ammoTimer <= 0)
            ammoTimer = 10;

        body.C(0, 0);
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
                animation.b();
                if (!enraged)
                    playAnim("flying", 15, true);
                else
                    resumeFlying();
            }

            // Arms the drop at most once per attack: it needs locked, and clears it. Clearing
            // locked also lets the next beforeStep start a new attack once attackTimer has run
            // out.
            @Override
            public void d(j4.o_2 animator) {
                if (animator.j()>600 && locked && !paused){
                    dropped = true;
                    locked = false;
                }
            }

            @Override
            public void c(j4.a_2 event, j4.a_2 matchedEvent) {

            }
        });
    }

    I1.n_2 bodyPosition = new I1.n_2();

    @Override
    public boolean onCollide(Body body2, World world, com.badlogic.gdx.utils.c_2 entities) {
        if (paused || !enabled)
            return false;
        // Keep the last contact position as the aim point, even when no drop follows.
        bodyPosition.b = body2.m().b;
        bodyPosition.c = body2.m().c;
        // A drop armed by the animation is spawned on the next contact. That contact is then
        // consumed and reports no hit.
        if (dropped) {
            spawnBomb(world, entities);
            dropped = false;
            return false;
        }
        // Only targets below the bomber, at most dropRange under it and within 4 horizontally,
        // count as in range.
        if (this.body.m().c > body2.m().c) {
            if (this.body.m().c - body2.m().c > dropRange)
                return false;
            if (Math.abs(this.body.m().b - body2.m().b) < 4f) {
                // Facing is changed only when the horizontal gap exceeds 0.3, so a target almost
                // directly beneath does not toggle it. Each toggle keeps velocity.b pointing
                // toward the target.
                if (Math.abs(this.body.m().b - body2.m().b) > 0.3f) {
                    if (body2.m().b < this.body.m().b)
                        if (!facingRight) {
                            facingRight = true;
                            animation.d();
                            if (velocity.b > 0) velocity.b = -velocity.b;
                        }
                    if (body2.m().b > this.body.m().b)
                        if (facingRight) {
                            facingRight = false;
                            animation.d();
                            if (velocity.b < 0) velocity.b = -velocity.b;
                        }
                }

                bodyPosition.b = body2.m().b;
                bodyPosition.c = body2.m().c;

                if (enraged) {
                    // Lead the aim by the target's i().b times a factor from 1.7 to 2.2.
                    // nextInt(6) gives 0..5, so 0/10+1.7 = 1.7 and 5/10+1.7 = 2.2.
                    float randVal = (new Random().nextInt(6) / 10f) + 1.7f;
                    bodyPosition.b = bodyPosition.b + body2.i().b * randVal;
                }

                inRange = true;
                // wasEnraged makes this n(2) run once per rage episode. The n(.5f) below ends the
                // episode and resets the flag.
                if (!wasEnraged && enraged) {
                    velocity = velocity.n(2);
                }
                wasEnraged = true;

                return true;
            }
        }
        // While raging, a forward-moving bomber is sped up to at least the target's i().b, so it
        // is not outrun.
        if (enraged && wasEnraged) {
            if (velocity.b > 0) {
                if (body2.i().b > 0 && velocity.b < body2.i().b)
                    velocity.b = body2.i().b;
            }
        }
        // A target more than 10 away horizontally ends the rage episode.
        if (Math.abs(this.body.m().b - body2.m().b) > 10 && wasEnraged && enraged) {
            velocity = velocity.n(.5f);
            attacking = false;
            wasEnraged = false;
        } else {
            attacking = false;
        }
        return false;
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        ammoTimer -= dt;
        attackTimer -= dt;
        if (dropTimer > 0 && !paused) {
            dropTimer -= dt;
            if (dropTimer <= 0) {
                dropTimer = 0;
                attacking = false;
                resumeFlying();
                animation.h().h = true;
                if (velocity.b < 0 && !facingRight)
                    animation.d();
                animation.t(0);
            }
        }
    }

    @Override
    void render(SpriteBatch batch) {
        setAnimation(batch, "alien_fly", true, animFrame);
        // Called after setAnimation because playAnim does nothing while animation is null.
        resumeFlying();
        animation.s(halfHeight / 650);
    }

    @Override
    public void syncAnimation(float dt) {

        if (animation != null) {
            if (!paused)
                this.animation.r(body.m().b * 100, (body.m().c * 100) - halfHeight * 1.5f);
            this.animation.u();
        }
    }

    void spawnBomb(World world, com.badlogic.gdx.utils.c_2 entities) {
        BodyDef bdef = new BodyDef();
        N1.c_2 fdef = new N1.c_2();

        bdef.type = BodyDef.BodyType.DynamicBody;

        float rx = this.body.m().b;
        // halfHeight is in the ×100 animation scale, so /100 converts it for bodies. For example,
        // halfHeight 50 spawns the bomb 1.0 below the bomber, with a 10 × 16.7 box.
        float ry = this.body.m().c - ((halfHeight * 2) / 100);
        float rwidth = halfHeight / 5;
        float rheight = halfHeight / 3;

        // the target must stay below the spawn point
        if (bodyPosition.c >= ry)
            bodyPosition.c = ry - ((halfHeight * .1f) / 100f);
        I1.n_2 mvelocity = bodyPosition.q(rx, ry);
        I1.n_2 direction = mvelocity.j().n(3f);
        float angle = mvelocity.d(new I1.n_2(0, -1));
        bdef.linearVelocity.b = direction.b;
        bdef.linearVelocity.c = direction.c;
        // A bomb never starts moving upward; any positive vertical speed is replaced by a slight
        // downward one.
        if (bdef.linearVelocity.c > 0)
            bdef.linearVelocity.c = -.1f;

        bdef.angle = angle;
        bdef.position.o(rx, ry);

        PolygonShape bshape = new PolygonShape();
        bshape.v(rwidth / 100, rheight / 100);
        fdef.a = bshape;
        fdef.f.a = 256;
        fdef.d = .2f;

        Body body1 = world.b(bdef);
        body1.c(fdef).g("ammo");
        body1.y(true);
        body1.B(.01f);
        bshape.a();
        TextureRegion regionSize = new TextureRegion(RunnerScreen.assets.getOrLoadTexture("greenpoison.png", "missle"));
        BaseEntity entity = new TileEntity(body1, rwidth, rheight, regionSize);
        entity.flagged = true;
        entities.a(entity);
        body1.G(entity);

    }

    void resumeFlying() {
        animation.b();
        playAnim("flying", 20, true);
        animation.h().h = true;
    }
}
