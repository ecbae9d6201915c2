/*
 * Builds an animated coin pickup at 12 frames per second and lets the caller steer it toward the
 * player through attachTo.
 */
package app.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerScreen;

/**
 * Coin pickup drawn from the "moneta" sheet (64 by 64 frames). Like a star, it is pulled toward
 * the player when close.
 */
public class Coin extends BaseEntity {

    public Coin(Body body, float halfWidth, float halfHeight) {
        super(body, halfWidth, halfHeight);
        TextureRegion[] frames = TextureRegion.split(RunnerScreen.assets.getTexture("moneta"), 64, 64)[0];
        setFrames(frames, 1f / 12f);
    }

    /** Sends this coin toward the given body at 6.5 when it is closer than 4. */
    public void attachTo(Body player) {
        Vector2 offset = body.getPosition().cpy().sub(player.getPosition());
        if (offset.len() < 4f) {
            // The offset points from the player to the coin, hence the negative scale: a coin 3
            // units to the right gets velocity (-6.5, 0).
            body.setLinearVelocity(offset.nor().scl(-6.5f));
        }
    }
}
