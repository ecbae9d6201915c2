/*
 * Animated part that follows a body and carries a second body, attachedBody, positioned below it
 * by offset. The constructor loads a Spriter entity, lets the subclass name its fly, idle and run
 * animations through setupAnims, and starts idle. Callers report contacts through setState and
 * flight through takeOff and land. When a run stops, idle is delayed, and tick counts that delay
 * down, re-places the animation and moves attachedBody each frame.
 */
package app.entity;

import app.anim.AnimationPlayer;
import app.engine.input.AssetCache;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.brashmonkey.spriter.LibGdxDrawer;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerScreen;

public abstract class MovingPart {

    Body body, attachedBody;
    AnimationPlayer animation;
    String flyAnim, idleAnim, runAnim;
    LibGdxDrawer renderer;
    ShapeRenderer shapeRenderer;
    boolean facingLeft = false;
    boolean flying = false, running = false, grounded = false;
    /**
     * offset is in animation units and also sets the scale; threshold sets the run-to-idle delay;
     * delayTimer counts that delay down, with 0 meaning none is pending.
     */
    float offset, threshold = .15f, delayTimer = 0;

    public MovingPart(Body body, Body attachedBody, String name, int entityIndex, float offset, final SpriteBatch batch, boolean reverse, float scaleDivisor) {
        this.body = body;
        this.attachedBody = attachedBody;
        shapeRenderer = new ShapeRenderer();
        AssetCache.CacheEntry animationData = RunnerScreen.assets.getAnimation(name);
        renderer = new LibGdxDrawer(animationData.loader, batch, shapeRenderer);
        animation = new AnimationPlayer(animationData.data.getEntity(entityIndex));
        // setupAnims must run before playDefault, because playDefault plays idleAnim.
        setupAnims();
        playDefault();
        // reverse flips the artwork but facingLeft stays false, so setFacingLeft counts the
        // reversed pose as not facing left.
        if (reverse) {
            animation.flipX();
        }
        facingLeft = false;

        this.offset = offset;
        // Example: offset 60 with scaleDivisor 600 draws the animation at scale 0.1.
        animation.setScale(offset / scaleDivisor);
        animation.setPosition(body.getPosition().x * 100, (body.getPosition().y * 100) - this.offset);
        animation.updateTransform();
    }

    /**
     * takeOff and land form a pair: land() does nothing unless takeOff() came first. While flying,
     * setState ignores contacts and tick does not return to idle.
     */
    public void takeOff() {
        if (!flying)
            playFly();
        delayTimer = 0;
        flying = true;
    }

    void playDefault() {
        playIdle();
    }

    public void setState(boolean rolling, boolean ground) {
        this.grounded = ground;
        if (flying)
            return;
        if (ground) {
            // On the ground a spinning body is stopped: rotation and horizontal speed are zeroed,
            // and vertical speed is kept.
            if (this.body.getAngularVelocity() != 0) {
                this.body.setAngularVelocity(0);
                this.body.setLinearVelocity(0, this.body.getLinearVelocity().y);
            }
        }
        if (rolling) {
            if (!running)
                playRun();
            running = true;
            delayTimer = 0;
        } else {
            // A delay is armed only once per stop, since delayTimer must be 0. With threshold
            // 0.15, a speed under 4 gives 0.075; a faster one gives 0.15 on the ground and 0.3 in
            // the air.
            if (running && delayTimer == 0) {
                if (ground) {
                    if (Math.abs(this.body.getLinearVelocity().x) < 4)
                        delayTimer = (threshold / 2);
                    else
                        delayTimer = threshold;
                } else {
                    if (Math.abs(this.body.getLinearVelocity().x) < 4)
                        delayTimer = (threshold / 2);
                    else
                        delayTimer = threshold * 2;
                }
            }
        }

    }

    void playAnim(String id, int frameRate, boolean repeats) {
        if (animation != null) {
            animation.looping = repeats;
            animation.setAnimation(id);
            animation.playSpeed = frameRate;
        }
    }


    void playFly() {
        playAnim(flyAnim, 15, true);
    }

    void playIdle() {
        playAnim(idleAnim, 15, true);
    }

    void playRun() {
        playAnim(runAnim, 20, true);
    }

    abstract void setupAnims();

    public void land() {
        if (!flying)
            return;
        // Landing without a run goes to idle; landing mid-run restores runAnim unless it is
        // already playing.
        if (!running) {
            playIdle();
            if (grounded)
                this.body.setLinearVelocity(0, this.body.getLinearVelocity().y);
        } else if (!animation.getAnimation().name.equals(runAnim)) {
            playRun();
        }
        flying = false;
    }

    public void setFacingLeft(boolean left) {
        // flipX runs only on an actual change, keeping the artwork and facingLeft in step.
        if (left) {
            if (!facingLeft) {
                animation.flipX();
                facingLeft = true;
            }
        } else {
            if (facingLeft) {
                animation.flipX();
                facingLeft = false;
            }
        }
    }

    public void draw(final SpriteBatch batch) {
        if (renderer != null)
            renderer.draw(animation);
    }

    public void drawWithAlpha(final SpriteBatch batch, float alpha) {
        if (renderer != null)
            renderer.draw(animation, alpha);
    }

    public void tick(float dt) {
        if (delayTimer > 0) {
            delayTimer -= dt;
            if (delayTimer <= 0) {
                delayTimer = 0;


                // idleAnim is restored only if not taken off meanwhile. running is cleared
                // either way, so the next roll plays runAnim again.
                if (!flying) {
                    playIdle();
                    if (grounded)
                        this.body.setLinearVelocity(0, this.body.getLinearVelocity().y);
                }
                running = false;
            }
        }
        // For a positive offset dir is (0, 1), so the animation sits offset units straight below
        // the body's scaled position.
        Vector2 dir = new Vector2(0, offset).rotate(0f).nor();
        animation.setPosition((body.getPosition().x * 100) - dir.x * offset, (body.getPosition().y * 100) - dir.y * offset);
        animation.updateTransform();
        // attachedBody goes offset/100 below body with zero angle, the same gap measured in body
        // units.
        attachedBody.setTransform(body.getPosition().x, body.getPosition().y - (offset / 100), 0);
    }
}
