package app.entity;

import app.anim.AnimationPlayer;
import app.engine.input.AssetCache;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.brashmonkey.spriter.LibGdxDrawer;
import com.raldavik.mkenin.runner.RunnerScreen;

/**
 * Wraps an AnimationPlayer at an anchor, with a timed linear move and spin; subclasses choose the
 * starting frame.
 */
public abstract class AnimatedEntity {
    public float depth;
    float anchorX;
    float anchorY;
    float widthScale;
    float heightScale;
    public float delay;
    public AnimationPlayer actor;
    public final Vector2 position = new Vector2();
    public float spin = 0.0f;
    public Vector2 target = new Vector2();
    public float moveTime = 0.0f;
    public float scale = 0.0f;
    public ShapeRenderer renderParams = new ShapeRenderer();
    public AssetCache.CacheEntry animationData;
    public LibGdxDrawer renderer;

    public void moveTo(float f, float f2, float f3, float f4) {
        this.moveTime = f4;
        this.target.x = f;
        this.target.y = f2;
        this.depth = f3;
        // position holds a rate, not a location: anchor 0 to 10 over 2 seconds gives 5 per second.
        // f4 must be nonzero.
        this.position.set((f - this.anchorX) / f4, (f2 - this.anchorY) / f4);
        // Rate from zero to f3, added to the current rotation each update; reset then snaps to f3.
        this.spin = (f3 - 0.0f) / f4;
    }

    public void setLabel(String str, int i, boolean z) {
        if (this.actor != null) {
            this.actor.looping = z;
            this.actor.setAnimation(str);
            this.actor.track = i;
        }
    }

    public AnimatedEntity(String str, SpriteBatch spriteBatch, int i) {
        this.animationData = RunnerScreen.assets.getAnimation(str);
        this.renderer = new LibGdxDrawer(this.animationData.loader, spriteBatch, this.renderParams);
        // Runs from the constructor, before subclass field initialisers, so subclass fields are
        // still at their defaults here.
        setFrame(i);
    }

    public void reset() {
        this.moveTime = 0.0f;
        this.position.set(0.0f, 0.0f);
        this.spin = 0.0f;
        // Snaps rotation to depth and re-places the actor for it; the anchor keeps its accumulated
        // value.
        this.actor.setRotation(this.depth);
        Vector2 rotated = new Vector2(0.0f, 1.0f).rotate(this.depth);
        Vector2 dir = rotated.nor();
        this.actor.setPosition(this.anchorX - (dir.x * this.widthScale), this.anchorY - (dir.y * this.heightScale));
        this.actor.updateTransform();
    }

    public void update(float delta) {
        // On the update the delay runs out, its leftover time is dropped, not applied to the move.
        if (this.delay > 0.0f) {
            this.delay -= delta;
            if (this.delay > 0.0f) {
                return;
            }
            this.delay = 0.0f;
        }
        if (this.moveTime > 0.0f) {
            this.moveTime -= delta;
            this.anchorX += this.position.x * delta;
            this.anchorY += this.position.y * delta;
            float g = this.actor.getRotation() + (this.spin * delta);
            this.actor.setRotation(g);
            Vector2 rotated = new Vector2(0.0f, 1.0f).rotate(g);
            Vector2 dir = rotated.nor();
            // keep the pivot offset aligned with the current rotation
            this.actor.setPosition(this.anchorX - (dir.x * this.widthScale), this.anchorY - (dir.y * this.heightScale));
            if (this.moveTime <= 0.0f) {
                reset();
            }
        }
        this.actor.updateTransform();
    }

    public void flush() {
        if (this.renderer != null) {
            this.renderer.draw(this.actor);
        }
    }

    public void setAnchor(float f, float f2) {
        this.anchorX = f;
        this.anchorY = f2;
        // At zero rotation this matches the offset update uses: the actor sits heightScale below
        // the anchor.
        this.actor.setPosition(f, f2 - this.heightScale);
        this.actor.updateTransform();
        this.target.x = f;
        this.target.y = f2;
    }

    public void setScale(float f, float f2) {
        this.widthScale = f;
        this.heightScale = f2;
        // widthScale 305 gives actor scale 0.5; heightScale has no effect on the scale.
        this.actor.setScale(f / 610.0f);
    }

    public abstract void setFrame(int frame);
}
