/*
 * Spike trap whose body slides along a rotated axis between a home position and a retracted one. A
 * four-frame animation plays forward to extend and backward to retract. setup must run after
 * construction, because it builds the frames and sprite that draw and update use. update toggles
 * the trap each time resetTime counts down, and advances the animation in between. applyMove ends
 * each slide by snapping the body into place once the animation stops. hurting follows the frame
 * index.
 */
package app.entity;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerScreen;

/**
 * Retracting spike trap that animates outward each cycle.
 */
public class SpikeTrap extends BaseEntity {

    boolean extended = false;
    /**
     * Time left until the next automatic toggle, reloaded from resetTime on expiry; a resetTime of
     * 0 or less disables automatic toggling.
     */
    float countdown;
    float resetTime;
    /**
     * While the animator plays, update does nothing until this delay runs out. move also reads it
     * to decide whether extending animates or jumps straight to frame 1.
     */
    float resetDelay;

    boolean hurting = false;

    Vector2 direction;

    TextureRegion[] frames = new TextureRegion[4];
    Sprite sprite;

    boolean pendingMove = false;

    float rotation = 0f;
    Vector2 startOffset;
    float spawnX;
    float spawnY;
    float homeX;
    float homeY;
    float travel;

    public SpikeTrap(Body body, float spawnX, float spawnY, float halfWidth, float halfHeight, float moveAngle) {
        super(body, halfWidth, halfHeight);
        this.spawnX = spawnX;
        this.spawnY = spawnY;
        // Home is the body's position in pixels at construction and is the extended position;
        // retracted is travel world units back along direction.
        this.homeX = this.body.getPosition().x * 100f;
        this.homeY = this.body.getPosition().y * 100f;

        this.rotation = -moveAngle;
        // Extension points straight up, rotated by -moveAngle degrees; for example, moveAngle 90
        // gives about (1, 0).
        this.direction = new Vector2(0f, 1f).rotate(rotation);
        // Slide distance is the full height plus 1 percent, converted from pixels to world units.
        this.travel = (this.height * 1.01f) / 100f;
    }

    @Override
    public void draw(SpriteBatch batch, float regionLeft, float regionRight, float regionBottom, float regionTop) {
        if (homeX - radius > regionRight || homeY - radius > regionTop || homeX + radius < regionLeft || homeY + radius < regionBottom){
            return;
        }
        sprite.draw(batch);
    }

    @Override
    public void update(float dt) {
        if (animator.isPlaying() && resetDelay > 0f) {
            resetDelay = resetDelay - dt;
            if (resetDelay > 0f) return;
        }

        if (countdown > 0f) {
            countdown = countdown - dt;
            // On expiry the trap toggles and returns before applyMove, so the new slide is
            // finished on a later update.
            if (countdown <= 0f) {
                countdown = resetTime;
                move(0.05f,extended);
                sprite.setRegion(animator.getKeyFrame());
                return;
            } else if (animator.getPlayCount() == 0) {
                animator.update(dt);
                sprite.setRegion(animator.getKeyFrame());
            }
        } else if (animator.getPlayCount() == 0) {
            animator.update(dt);
            sprite.setRegion(animator.getKeyFrame());
        }
        applyMove();
        // simple active check based on frame index
        if (animator.getFrameIndex() > 0) {
            hurting = true;
        } else {
            hurting = false;
        }
    }

    public boolean isHurting() {
        return hurting;
    }

    void move(float duration, boolean retract) {
        // Speed covers travel in three durations; for example, travel 1.3 with duration 0.05 gives
        // about 8.67 per second.
        float velocityScalar = travel / (3f * duration);

        if (retract){
            playFramesFrom(frames, duration,false,true,true);
            velocityScalar *= -1f;
            extended = false;
        } else {
            if (resetDelay > 0f) {
                playFramesFrom(frames, duration, false, true, false);
            } else {
                // With no reset delay, extending skips the animation and shows frame 1 at once, so
                // the trap hurts immediately.
                playFramesFrom(frames, duration, false, false, false);
                animator.setLooping(false,1);
                animator.startAt(1,false);
                sprite.setRegion(animator.getKeyFrame());
                hurting = true;
            }

            extended = true;
        }

        body.setLinearVelocity(direction.x * velocityScalar, direction.y * velocityScalar);
        pendingMove = true;

    }

    void applyMove() {
        // Waits until the animation has completed or stopped, then puts the body exactly at its
        // end point and stops it.
        if (pendingMove && (animator.getPlayCount() > 0 || !animator.isPlaying())) {
            if (extended) {
                body.setTransform(homeX / 100f, (homeY / 100f), body.getAngle());
            } else {
                body.setTransform(
                        (homeX / 100f) - direction.x * travel,
                       (homeY / 100f) - direction.y * travel,
                        body.getAngle());
            }
            body.setLinearVelocity(0, 0);
            pendingMove = false;
        }
    }

    /**
     * Extends the trap if retracted and retracts it if extended, at 0.05 s per frame.
     */
    public void toggle() {
        move(0.05f,extended);
    }

    public void setup(boolean alternate, boolean startExtended, float resetTime, float resetDelay) {
        Texture spikeTex = RunnerScreen.assets.getOrLoadTexture("spike.png", "spike");
        this.resetTime = resetTime;
        this.countdown = resetTime;

        this.resetDelay = resetDelay;

        // alternate selects sheet columns 4-7 instead of 0-3. Each frame is 64 by 128.
        int firstColumn = alternate?4:0;

        int frameWidth = 64;
        for (int i = 0; i < 4; i++) {
            frames[i] = new TextureRegion(spikeTex, frameWidth * (firstColumn+i), 0, frameWidth, 128);
        }

        TextureRegion initialFrame = frames[0];
        this.extended = startExtended;
        if (startExtended){
            initialFrame = frames[frames.length -1];
        }

        // The sprite centre is offset from the spawn point by the half-size, rotated with the
        // trap; at rotation 0 it is (spawnX+halfWidth, spawnY+halfHeight).
        this.startOffset = new Vector2(this.halfWidth, this.halfHeight).rotate(rotation);


        sprite = new Sprite(initialFrame);
        sprite.setSize(width, height);
        sprite.setCenter(spawnX + startOffset.x, spawnY + startOffset.y);
        sprite.setOriginCenter();
        sprite.setRotation(rotation);

        // Loads the frames without starting them, reversed when startExtended so the starting
        // frame matches the sprite.
        playFramesFrom(frames, 0.05f, false,false,startExtended);
        pendingMove = true;
        hurting = startExtended;
        // Places the body at the position matching startExtended right away if the animator is not playing.
        applyMove();
    }

    public Vector2 getDirection() {
        return direction;
    }
}
