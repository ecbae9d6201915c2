package app.entity;

import com.badlogic.gdx.audio.Sound;
import app.engine.input.TextureAnimation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

/**
 * Common behaviour shared by most entities within the game.  The class
 * provides convenient storage for a {@link Body}, size fields and a
 * {@link TextureAnimation} which is driven by the concrete implementations.
 * Rendering is generic and operates in pixel units by multiplying the
 * Box2D world coordinates by 100.
 */
public abstract class BaseEntity extends EnemyBehavior {

    protected Body body;
    protected TextureAnimation animator;

    protected float halfWidth;
    protected float halfHeight;
    protected float width;
    protected float height;

    protected float yOffset;

    /** Bounding radius used for a quick frustum culling test. */
    protected float radius;

    public boolean visible = true;
    public boolean paused = false;
    public boolean flagged = false;

    public boolean solid = false;

    public int mapId = -1;

    public float scale = 1;

    public BaseEntity(Body body, float halfWidth, float halfHeight) {
        initBody(body, halfWidth, halfHeight, 0);
    }

    @Override
    public float getOffsetX() {
        return halfWidth;
    }

    @Override
    public float getOffsetY() {
        return halfHeight;
    }

    public Sound getCollectSound() {
        return null;
    }

    @Override
    public boolean onCollide(Body body, World world, Array bodies) {return false;}


    public boolean isCollectible() {
        return false;
    }

    @Override
    public void beforeStep(World world, Array bodies) {}

    public void dispose() {
    }

    /** Returns whether the given body is this entity's body. */
    @Override
    public boolean canInteract(Body other) {
        // Identity comparison: only this entity's own body matches.
        return body == other;
    }

    /**
     * Default draw implementation.  The entity is only drawn if it is
     * visible and its bounds overlap the region supplied in pixel
     * coordinates.
     */
    @Override
    public void draw(SpriteBatch batch, float regionLeft, float regionRight, float regionBottom, float regionTop) {
        // Reads body, so subclasses constructed with a null body must override this method.
        if (!visible) return;
        // World units times 100 give pixels. yOffset is added in pixels after scaling.
        float x = body.getPosition().x * 100;
        float y = body.getPosition().y * 100 + yOffset;

        // Crude frustum cull by comparing the circle's bounding box with the
        // camera view. Anything completely off-screen can be skipped.
        if (x - radius > regionRight || y - radius > regionTop || x + radius < regionLeft || y + radius < regionBottom)
            return;
        float angle = (float) Math.toDegrees(body.getAngle());
        TextureRegion r = animator.getKeyFrame();
        batch.draw(r, x - halfWidth, y - halfHeight, halfWidth, halfHeight, width, height, 1, 1, angle);
    }


    /** Updates the internal animation based on elapsed time. */
    @Override
    public void update(float dt) {
        animator.update(dt);
    }


    /** Populates all shared fields used by this class. */
    protected void initBody(Body body, float halfWidth, float halfHeight, float y) {
        this.body = body;
        this.animator = new TextureAnimation();

        this.halfWidth = halfWidth;
        this.halfHeight = halfHeight;


        this.width = this.halfWidth * 2f;
        this.height = this.halfHeight * 2f;
        // Adds 64 px of padding beyond the larger half-size. Example: 40 by 100 gives radius 164.
        this.radius = Math.max(this.halfWidth, this.halfHeight) + 64;

        this.yOffset = y;
    }

    @Override
    public void destroy() {

    }

    public BaseEntity(Body body, float halfWidth, float halfHeight, float y) {
        // Same as the three-argument constructor, which passes yOffset 0.
        initBody(body, halfWidth, halfHeight, y);
    }


    public void setFrames(TextureRegion[] frames, float frameTime) {
        animator.setFrames(frames, frameTime);
    }

    public void playFrames(TextureRegion[] frames, float frameTime, boolean isLooping, boolean running) {
        playFramesFrom(frames, frameTime, isLooping, running,false);
    }

    public void playFramesFrom(TextureRegion[] frames, float frameTime, boolean looping, boolean running, boolean reverse) {
        // Reversed playback starts at the last frame index.
        int i = reverse?frames.length-1:0;
        animator.setLooping(looping,i);


        // When not running, the animator is stopped before frames are set. It is only started
        // afterwards when running.
        if (!running){
            animator.stop();
        }

        animator.setFramesAndStart(frames,frameTime,reverse);

        if (running){
            animator.start(reverse);
        }
    }

    public void resetAnimation() {
        animator.restart();
    }
}
