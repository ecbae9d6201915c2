package app.entity;

import app.anim.AnimationPlayer;
import app.engine.input.AssetCache;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.brashmonkey.spriter.LibGdxDrawer;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerScreen;

/**
 * Animated part that follows body and keeps attachedBody placed offset/100 below it. Subclasses
 * name the three animations in setupAnims.
 */
public abstract class MovingPart {

    Body body, attachedBody;
    AnimationPlayer animation;
    String startAnim, primaryAnim, secondaryAnim;
    LibGdxDrawer renderer;
    ShapeRenderer renderState;
    boolean effectOn = false;
    boolean ended = false, entered = false, grounded = false;
    float offset, size, threshold = .15f, delayTimer = 0;

    public MovingPart(Body body, Body attachedBody, String file, int frame, float offset, final SpriteBatch batch, boolean reverse, float divisor) {
        this.body = body;
        this.attachedBody = attachedBody;
        renderState = new ShapeRenderer();
        AssetCache.CacheEntry animationData = RunnerScreen.assets.getAnimation(file);
        renderer = new LibGdxDrawer(animationData.loader, batch, renderState);
        animation = new AnimationPlayer(animationData.data.getEntity(frame));
        // setupAnims must run before playDefault, because playDefault plays primaryAnim.
        setupAnims();
        playDefault();
        if (reverse) {
            animation.flipX();
        }
        effectOn = false;

        this.offset = offset;
        size = offset * 2;
        animation.setScale(offset / divisor);
        animation.setPosition(body.getPosition().x * 100, (body.getPosition().y * 100) - this.offset);
        animation.updateTransform();
    }

    /**
     * release and end form a pair: end() does nothing unless release() came first. While ended,
     * setState ignores contacts and tick does not return to primary.
     */
    public void release() {
        if (!ended)
            playStart();
        delayTimer = 0;
        ended = true;
    }

    void playDefault() {
        playPrimary();
    }

    public void setState(boolean attached, boolean ground) {
        this.grounded = ground;
        if (ended)
            return;
        if (ground) {
            if (this.body.getAngularVelocity() != 0) {
                this.body.setAngularVelocity(0);
                this.body.setLinearVelocity(0, this.body.getLinearVelocity().y);
            }
        }
        if (attached) {
            if (!entered)
                playSecondary();
            entered = true;
            delayTimer = 0;
        } else {
            // Detaching starts a single countdown, since delayTimer must be zero. With threshold
            // .15: under speed 4 it is .075, on the ground .15, in the air .3.
            if (entered && delayTimer == 0) {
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
            animation.track = frameRate;
        }
    }


    void playStart() {
        playAnim(startAnim, 15, true);
    }

    void playPrimary() {
        playAnim(primaryAnim, 15, true);
    }

    void playSecondary() {
        playAnim(secondaryAnim, 20, true);
    }

    abstract void setupAnims();

    public void end() {
        if (!ended)
            return;
        if (!entered) {
            playPrimary();
            if (grounded)
                this.body.setLinearVelocity(0, this.body.getLinearVelocity().y);
        } else if (!animation.getAnimation().name.equals(secondaryAnim)) {
            playSecondary();
        }
        ended = false;
    }

    public void setEffect(boolean enable) {
        if (enable) {
            if (!effectOn) {
                animation.flipX();
                effectOn = true;
            }
        } else {
            if (effectOn) {
                animation.flipX();
                effectOn = false;
            }
        }
    }

    public void draw(final SpriteBatch batch) {
        if (renderer != null)
            renderer.draw(animation);
    }

    public void drawAnimated(final SpriteBatch batch, float dt) {
        if (renderer != null)
            renderer.draw(animation, dt);
    }

    public void tick(float dt) {
        if (delayTimer > 0) {
            delayTimer -= dt;
            if (delayTimer <= 0) {
                delayTimer = 0;


                // primaryAnim is restored only if not released meanwhile. entered is cleared
                // either way, so the next attach plays secondaryAnim again.
                if (!ended) {
                    playPrimary();
                    if (grounded)
                        this.body.setLinearVelocity(0, this.body.getLinearVelocity().y);
                }
                entered = false;
            }
        }
        Vector2 vumec = new Vector2(0, offset).rotate(0f).nor();
        animation.setPosition((body.getPosition().x * 100) - vumec.x * offset, (body.getPosition().y * 100) - vumec.y * offset);
        animation.updateTransform();
        attachedBody.setTransform(body.getPosition().x, body.getPosition().y - (offset / 100), 0);
    }
}
