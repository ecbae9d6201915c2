package app.entity;

import app.engine.input.AssetCache;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerScreen;

/**
 * Animated part that follows body and keeps attachedBody placed offset/100 below it. Subclasses
 * name the three animations in setupAnims.
 */
public abstract class MovingPart {

    Body body, attachedBody;
    j4.o_2 animation;
    String startAnim, primaryAnim, secondaryAnim;
    g4.a_2 renderer;
    B1.o_2 renderState;
    boolean effectOn = false;
    boolean ended = false, entered = false, grounded = false;
    float offset, size, threshold = .15f, delayTimer = 0;

    public MovingPart(Body body, Body attachedBody, String file, int frame, float offset, final SpriteBatch batch, boolean reverse, float divisor) {
        this.body = body;
        this.attachedBody = attachedBody;
        renderState = new B1.o_2();
        AssetCache.CacheEntry particleEffect = RunnerScreen.assets.getParticleEffect(file);
        renderer = new g4.a_2(particleEffect.renderer, batch, renderState);
        animation = new j4.o_2(particleEffect.data.c(frame));
        // setupAnims must run before playDefault, because playDefault plays primaryAnim.
        setupAnims();
        playDefault();
        if (reverse) {
            animation.d();
        }
        effectOn = false;

        this.offset = offset;
        size = offset * 2;
        animation.s(offset / divisor);
        animation.r(body.m().b * 100, (body.m().c * 100) - this.offset);
        animation.u();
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
            if (this.body.f() != 0) {
                this.body.x(0);
                this.body.C(0, this.body.i().c);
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
                    if (Math.abs(this.body.i().b) < 4)
                        delayTimer = (threshold / 2);
                    else
                        delayTimer = threshold;
                } else {
                    if (Math.abs(this.body.i().b) < 4)
                        delayTimer = (threshold / 2);
                    else
                        delayTimer = threshold * 2;
                }
            }
        }

    }

    void playAnim(String id, int frameRate, boolean repeats) {
        if (animation != null) {
            animation.y = repeats;
            animation.p(id);
            animation.d = frameRate;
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
                this.body.C(0, this.body.i().c);
        } else if (!animation.h().g.equals(secondaryAnim)) {
            playSecondary();
        }
        ended = false;
    }

    public void setEffect(boolean enable) {
        if (enable) {
            if (!effectOn) {
                animation.d();
                effectOn = true;
            }
        } else {
            if (effectOn) {
                animation.d();
                effectOn = false;
            }
        }
    }

    public void draw(final SpriteBatch batch) {
        if (renderer != null)
            renderer.a(animation);
    }

    public void drawAnimated(final SpriteBatch batch, float dt) {
        if (renderer != null)
            renderer.b(animation,dt);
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
                        this.body.C(0, this.body.i().c);
                }
                entered = false;
            }
        }
        I1.n_2 vumec = new I1.n_2(0, offset).l(0f).j();
        animation.r((body.m().b * 100) - vumec.b * offset, (body.m().c * 100) - vumec.c * offset);
        animation.u();
        attachedBody.E(body.m().b, body.m().c - (offset / 100), 0);
    }
}
