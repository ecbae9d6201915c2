/*
 * Patrolling enemy on a Box2D body, drawn with a Spriter animation. init turns a travel distance
 * and a flip interval into a velocity, then has the subclass build its animation through
 * createAnimation. Each update reverses that velocity when the interval runs out, drives the body
 * with it and re-places the animation on the body. Subclasses stop the patrol with the attacking
 * and paused flags, and suspend reversal with enraged and wasEnraged.
 */
package app.entity;

import app.anim.AnimationPlayer;
import app.engine.input.AssetCache;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.brashmonkey.spriter.LibGdxDrawer;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.raldavik.mkenin.runner.RunnerScreen;

public abstract class AnimatedEnemy extends BaseEntity {

    /**
     * Raw distances given to init, zeroed when flipInterval is 0; velocity holds the speed derived
     * from them.
     */
    float velocityX, velocityY;
    float flipInterval;
    AnimationPlayer animation;
    Vector2 velocity;
    LibGdxDrawer renderer;
    ShapeRenderer shapeRenderer;
    /**
     * Counts down from flipInterval in update; at zero the velocity is reversed and the timer
     * restarts.
     */
    float flipTimer = 0;
    public boolean canFlip = false;
    boolean landed = false;
    boolean attacking = false;
    boolean locked = false;
    public boolean enraged = false;
    boolean wasEnraged = false;
    public boolean facingLeft = true;
    /**
     * Set when init gets vertical motion, or by a subclass: update then writes the whole velocity
     * vector, and zeroes both axes when halted, instead of leaving the body's y velocity to
     * gravity.
     */
    boolean usesDirectVelocity = false;

    public AnimatedEnemy(Body body, float halfWidth, float halfHeight) {
        super(body, halfWidth, halfHeight);
    }

    @Override
    public void beforeStep(World world, Array entities) {

    }

    @Override
    public void dispose() {
        if (shapeRenderer != null)
            shapeRenderer.dispose();
    }

    @Override
    public void draw(final SpriteBatch batch, float regionLeft, float regionRight, float regionBottom, float regionTop) {
        if (renderer != null && visible)
            renderer.draw(animation);
    }

    @Override
    public void update(float dt) {

        super.update(dt);
        Vector2 vel = velocity;
        // Halted case: before init, while paused or during an attack. The animation still follows
        // the body unless paused after landing, and a paused entity returns without touching its
        // velocity.
        if (vel == null || paused || attacking) {
            if (paused && !landed)
                syncAnimation(dt);
            else if (!paused)
                syncAnimation(dt);
            if (paused)
                return;
            if (!usesDirectVelocity)
                body.setLinearVelocity(0, body.getLinearVelocity().y);
            else
                body.setLinearVelocity(0, 0);
            return;
        }
        if (vel.x != 0 || vel.y != 0) {
            // Reversal is skipped only while a rage episode runs, with enraged and wasEnraged both
            // true.
            if (!enraged || !wasEnraged) {
                flipTimer -= dt;
                // Example: flipInterval 2 and dt 0.5 reverse the velocity on every fourth update.
                if (flipTimer <= 0) {
                    vel.x = -vel.x;
                    vel.y = -vel.y;
                    flipTimer = flipInterval;
                    if (vel.x != 0) {
                        animation.flipX();
                        // Reversal always ends with facingLeft == (velocity.x < 0).
                        facingLeft = velocity.x < 0;
                    }
                }
            }
            if (!usesDirectVelocity)
                body.setLinearVelocity(velocity.x, body.getLinearVelocity().y);
            else
                body.setLinearVelocity(velocity);
        }
        syncAnimation(dt);
    }

    @Override
    public void destroy() {
        paused = true;
    }

    @Override
    public Sound getCollectSound() {
        return null;
    }

    @Override
    public boolean isCollectible() {
        return false;
    }

    public void refresh() {
        if (canFlip)
            onReset();
    }

    void setAnimation(SpriteBatch batch, String name, boolean flipped, int entityIndex) {
        // Reads velocity.x, so it works only after init has created velocity, as it does when
        // createAnimation runs from init.
        shapeRenderer = new ShapeRenderer();
        AssetCache.CacheEntry animationData = RunnerScreen.assets.getAnimation(name);
        renderer = new LibGdxDrawer(animationData.loader, batch, shapeRenderer);
        animation = new AnimationPlayer(animationData.data.getEntity(entityIndex));
        // With flipped, moving toward larger x flips the animation and sets facingLeft false. This
        // matches the rule used in update().
        if (flipped && velocity.x > 0) {
            animation.flipX();
            facingLeft = false;
        } else if (!flipped && velocity.x < 0) {
            animation.flipX();
            facingLeft = true;
        } else if (!flipped && velocity.x > 0) {
            facingLeft = false;
        }
    }

    public void onReset() {
    }


    void playAnim(String id, int frameRate, boolean repeats) {
        if (animation != null) {
            animation.looping = repeats;
            animation.setAnimation(id);
            animation.playSpeed = frameRate;
        }
    }

    public void init(float mvx, float mvy, float flipInterval, final SpriteBatch batch) {
        this.flipInterval = flipInterval;
        flipTimer = flipInterval;
        velocity = new Vector2();
        // A zero interval would divide by zero below; zeroing the distances leaves velocity at
        // zero, so the enemy stands still.
        if (flipInterval == 0) {
            mvx = 0;
            mvy = 0;
        }
        velocityX = mvx;
        velocityY = mvy;
        // Distance per interval becomes speed: mvx 4 with flipInterval 2 gives velocity.x 2, so
        // the enemy covers 4 units before each reversal.
        if (mvx != 0)
            velocity.x = mvx / flipInterval;

        if (mvy != 0) {
            velocity.y = mvy / flipInterval;
            usesDirectVelocity = true;
        }
        this.body.setLinearVelocity(velocity);
        // createAnimation must follow the velocity setup because setAnimation reads velocity;
        // syncAnimation(0) then places the new animation on the body.
        createAnimation(batch);
        syncAnimation(0);
    }

    public void flip() {
        facingLeft = !facingLeft;
        animation.flipX();
    }

    /**
     * Body position is scaled by 100 into animation units and lowered by halfHeight; while paused
     * the position is frozen but the transform is still refreshed.
     */
    public void syncAnimation(float dt) {
        if (animation != null) {
            if (!paused)
                this.animation.setPosition(body.getPosition().x * 100, (body.getPosition().y * 100) - halfHeight);
            this.animation.updateTransform();
        }
    }

    abstract void createAnimation(SpriteBatch batch);
}
