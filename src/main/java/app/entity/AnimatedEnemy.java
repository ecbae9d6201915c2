package app.entity;

import app.engine.input.AssetCache;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.raldavik.mkenin.runner.RunnerScreen;

/**
 * Base for animated enemies that patrol back and forth, reversing every flipInterval. init() must
 * run first: it creates velocity, which setAnimation and update read.
 */
public abstract class AnimatedEnemy extends BaseEntity {

    float velocityX, velocityY;
    float flipInterval;
    j4.o_2 animation;
    I1.n_2 velocity;
    g4.a_2 renderer;
    B1.o_2 renderState;
    float flipTimer = 0;
    public boolean canFlip = false;
    boolean landed = false;
    boolean attacking = false;
    boolean locked = false;
    public boolean enraged = false;
    boolean wasEnraged = false;
    public boolean facingRight = true;
    boolean usesDirectVelocity = false;
    public boolean visible2 = true;

    public AnimatedEnemy(Body body, float w, float h) {
        super(body, w, h);
    }

    @Override
    public void beforeStep(World world, com.badlogic.gdx.utils.c_2 entities) {

    }

    @Override
    public void dispose() {
        if (renderState != null)
            renderState.a();
    }

    @Override
    public void draw(final SpriteBatch batch, float parentAlpha, float x, float y, float scale) {
        if (renderer != null && visible2)
            renderer.a(animation);
    }

    @Override
    public void update(float dt) {

        super.update(dt);
        I1.n_2 vel = velocity;
        // With no velocity, while paused, or while attacking, the enemy holds still horizontally
        // and only the animation is synced. A paused enemy that has landed is not synced at all.
        if (vel == null || paused || attacking) {
            if (paused && !landed)
                syncAnimation(dt);
            else if (!paused)
                syncAnimation(dt);
            if (paused)
                return;
            if (!usesDirectVelocity)
                body.C(0, body.i().c);
            else
                body.C(0, 0);
            return;
        }
        if (vel.b != 0 || vel.c != 0) {
            // Once a rage episode has started (enraged and wasEnraged), patrol reversal stops so
            // the chase is not turned around.
            if (!enraged || !wasEnraged) {
                flipTimer -= dt;
                if (flipTimer <= 0) {
                    vel.b = -vel.b;
                    vel.c = -vel.c;
                    flipTimer = flipInterval;
                    if (vel.b != 0) {
                        animation.d();
                        // Reversal always ends with facingRight == (velocity.b < 0).
                        facingRight = (velocity.b < 0) ? true : false;
                    }
                }
            }
            // Horizontal-only movers keep their current vertical component. Direct-velocity movers
            // get the whole vector.
            if (!usesDirectVelocity)
                body.C(velocity.b, body.i().c);
            else
                body.D(velocity);
        }
        syncAnimation(dt);
    }

    @Override
    public void destroy() {
        // Destroying only pauses the enemy, and update() then returns early.
        paused = true;
    }

    @Override
    public w1.b_2 getBehavior() {
        return null;
    }

    @Override
    public boolean isDying() {
        return false;
    }

    public void refresh() {
        if (canFlip)
            onReset();
    }

    void setAnimation(SpriteBatch batch, String name, boolean mflip, int frame) {
        renderState = new B1.o_2();
        AssetCache.CacheEntry particleEffect = RunnerScreen.assets.getParticleEffect(name);
        renderer = new g4.a_2(particleEffect.renderer, batch, renderState);
        animation = new j4.o_2(particleEffect.data.c(frame));
        // With mflip, moving toward larger x flips the animation and sets facingRight false. This
        // matches the rule used in update().
        if (mflip && velocity.b > 0) {
            animation.d();
            facingRight = false;
        } else if (!mflip && velocity.b < 0) {
            animation.d();
            facingRight = true;
        } else if (!mflip && velocity.b > 0) {
            facingRight = false;
        }
    }

    public void onReset() {
    }


    void playAnim(String id, int frameRate, boolean repeats) {
        if (animation != null) {
            animation.y = repeats;
            animation.p(id);
            animation.d = frameRate;
        }
    }

    public void init(float mvx, float mvy, float flipInterval, final SpriteBatch batch) {
        this.flipInterval = flipInterval;
        flipTimer = flipInterval;
        velocity = new I1.n_2();
        // flipInterval 0 zeroes movement, which also avoids dividing by zero below.
        if (flipInterval == 0) {
            mvx = 0;
            mvy = 0;
        }
        velocityX = mvx;
        velocityY = mvy;
        // Distance per leg becomes mvx. For example, mvx 4 with flipInterval 2 gives speed 2,
        // reversing every 2.
        if (mvx != 0)
            velocity.b = mvx / flipInterval;

        if (mvy != 0) {
            velocity.c = mvy / flipInterval;
            usesDirectVelocity = true;
        }
        this.body.D(velocity);
        render(batch);
        syncAnimation(0);
    }

    public void flip() {
        facingRight = (facingRight) ? false : true;
        animation.d();
    }

    public void syncAnimation(float dt) {
        if (animation != null) {
            if (!paused)
                this.animation.r(body.m().b * 100, (body.m().c * 100) - halfHeight);
            this.animation.u();
        }
    }

    abstract void render(SpriteBatch batch);
}
