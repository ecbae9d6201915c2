/*
 * Drives a Spriter animation player that is placed relative to an anchor point and can make timed
 * moves. moveTo turns the distance and angle into per-second rates. update waits out delay, then
 * adds those rates times delta to the anchor and to the player's rotation until moveTime runs out,
 * when reset snaps to targetRotation. update and reset place the player at the anchor minus a
 * rotated unit vector scaled by widthScale and heightScale; setAnchor uses the unrotated case of
 * that offset.
 */
package app.entity;

import app.anim.AnimationPlayer;
import app.engine.input.AssetCache;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.brashmonkey.spriter.LibGdxDrawer;
import com.raldavik.mkenin.runner.RunnerScreen;

public abstract class AnimatedEntity {
    public float targetRotation;
    float anchorX;
    float anchorY;
    float widthScale;
    float heightScale;
    public float delay;
    /**
     * Nothing in this class assigns player, and reset, update, setAnchor and setScale call it
     * without a null check, so it must be set before they run.
     */
    public AnimationPlayer player;
    public final Vector2 velocity = new Vector2();
    public float spin = 0.0f;
    public Vector2 target = new Vector2();
    public float moveTime = 0.0f;
    public float scale = 0.0f;
    public ShapeRenderer shapeRenderer = new ShapeRenderer();
    public AssetCache.CacheEntry animationData;
    public LibGdxDrawer renderer;

    /**
     * Rates start from the anchor, not from the old target, so calling this mid-move aims from
     * where the entity is now and replaces the old rates.
     */
    public void moveTo(float x, float y, float rotation, float duration) {
        this.moveTime = duration;
        this.target.x = x;
        this.target.y = y;
        this.targetRotation = rotation;
        // A rate, not a location: anchor 0 to 10 over 2 seconds gives 5 per second. duration must
        // be nonzero.
        this.velocity.set((x - this.anchorX) / duration, (y - this.anchorY) / duration);
        // Rate from zero to rotation, added to the current rotation each update; reset then snaps
        // to it.
        this.spin = rotation / duration;
    }

    /**
     * Does nothing while player is null; speed is an int, so fractional play speeds cannot be
     * passed here.
     */
    public void playAnim(String name, int speed, boolean looping) {
        if (this.player != null) {
            this.player.looping = looping;
            this.player.setAnimation(name);
            this.player.playSpeed = speed;
        }
    }

    /**
     * setFrame runs inside this constructor, before any subclass field initialisers or constructor
     * body, so it sees subclass fields at their default values.
     */
    public AnimatedEntity(String name, SpriteBatch batch, int entityIndex) {
        this.animationData = RunnerScreen.assets.getAnimation(name);
        this.renderer = new LibGdxDrawer(this.animationData.loader, batch, this.shapeRenderer);
        setFrame(entityIndex);
    }

    public void reset() {
        this.moveTime = 0.0f;
        this.velocity.set(0.0f, 0.0f);
        this.spin = 0.0f;
        // Snaps rotation to targetRotation and re-places the player for it; the anchor keeps its
        // accumulated value.
        this.player.setRotation(this.targetRotation);
        // Rotating (0,1) by 90 degrees counterclockwise gives (-1,0), which places the player at
        // anchorX + widthScale, anchorY.
        Vector2 rotated = new Vector2(0.0f, 1.0f).rotate(this.targetRotation);
        Vector2 dir = rotated.nor();
        this.player.setPosition(this.anchorX - (dir.x * this.widthScale), this.anchorY - (dir.y * this.heightScale));
        this.player.updateTransform();
    }

    /**
     * On the frame the delay runs out, the whole delta is still applied to the move: delay 0.1
     * with delta 0.3 moves for 0.3, not 0.2.
     */
    public void update(float delta) {
        if (this.delay > 0.0f) {
            this.delay -= delta;
            if (this.delay > 0.0f) {
                return;
            }
            this.delay = 0.0f;
        }
        if (this.moveTime > 0.0f) {
            this.moveTime -= delta;
            this.anchorX += this.velocity.x * delta;
            this.anchorY += this.velocity.y * delta;
            float rotation = this.player.getRotation() + (this.spin * delta);
            this.player.setRotation(rotation);
            Vector2 rotated = new Vector2(0.0f, 1.0f).rotate(rotation);
            Vector2 dir = rotated.nor();
            // keep the pivot offset aligned with the current rotation
            this.player.setPosition(this.anchorX - (dir.x * this.widthScale), this.anchorY - (dir.y * this.heightScale));
            // The last step can overshoot: with moveTime 0.05 and delta 0.1 the anchor still moves
            // a full 0.1 before reset runs.
            if (this.moveTime <= 0.0f) {
                reset();
            }
        }
        this.player.updateTransform();
    }

    public void draw() {
        if (this.renderer != null) {
            this.renderer.draw(this.player);
        }
    }

    /**
     * Places the player as at rotation 0 and sets target to the same point, so target matches the
     * anchor until the next moveTo.
     */
    public void setAnchor(float x, float y) {
        this.anchorX = x;
        this.anchorY = y;
        this.player.setPosition(x, y - this.heightScale);
        this.player.updateTransform();
        this.target.x = x;
        this.target.y = y;
    }

    /**
     * Player scale is widthScale / 610: a widthScale of 305 gives 0.5. heightScale only affects
     * the pivot offset.
     */
    public void setScale(float widthScale, float heightScale) {
        this.widthScale = widthScale;
        this.heightScale = heightScale;
        this.player.setScale(widthScale / 610.0f);
    }

    public abstract void setFrame(int frame);
}
