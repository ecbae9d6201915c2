package app.entity;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerScreen;

/**
 * Pickup drawn with a star sprite. {@code collect()} sends its body toward
 * another body within range.
 */
public class StarPickup extends BaseEntity {

    public StarPickup(Body body, float halfWidth, float halfHeight) {
        super(body, halfWidth, halfHeight);
        TextureRegion[] frames = TextureRegion.split(RunnerScreen.assets.getTexture("star"), 64, 64)[0];
        setFrames(frames, 1f / 12f);
    }

    /**
     * Sends this pickup toward the given body when it is closer than 4.
     */
    public void collect(Body player) {
        Vector2 dir = offsetFromBody(player);
        // Acts only within 4 units. The push runs along the offset, scaled by -6.5, so the pickup
        // moves toward the body at 6.5.
        if (dir.len() < 4f) {
            Vector2 perp = dir.nor();

            body.setLinearVelocity(perp.scl(-6.5f));
        }
    }


    Vector2 offsetFromBody(Body player) {
        return body.getPosition().cpy().sub(player.getPosition());
    }


}
