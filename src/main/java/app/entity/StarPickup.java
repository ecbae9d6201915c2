package app.entity;

import app.math.Vec2;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerScreen;

/**
 * Pickup drawn with a star sprite. {@code collect()} pushes its body when
 * another body is within range.
 */
public class StarPickup extends BaseEntity {

    public StarPickup(Body body, float halfWidth, float halfHeight) {
        super(body, halfWidth, halfHeight);
        TextureRegion[] frames = TextureRegion.x(RunnerScreen.assets.getTexture("star"), 64, 64)[0];
        setFrames(frames, 1f / 12f);
    }

    /**
     * Launches this pickup along the perpendicular of its offset to the
     * given body when that offset is shorter than 4.
     */
    public void collect(Body player) {
        Vec2 dir = offsetFromBody(player);
        // Acts only within 4 units. The push runs along the perpendicular of the offset, scaled by
        // -6.5.
        if (dir.length() < 4f) {
            Vec2 perp = dir.perpendicular();

            body.D(perp.scale(-6.5f));
        }
    }


    Vec2 offsetFromBody(Body player) {
        return body.m().sub(player.m().scale(-1f));
    }


}
