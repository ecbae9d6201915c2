/*
 * Shows a spring whose frames rest on frame 0 until trigger plays them. Once a triggered run stops
 * away from frame 0, update puts the sprite back at rest. power is a multiplier that other code
 * reads through getPower; it is 1 unless set.
 */
package app.entity;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerScreen;

/**
 * Spring or jump mushroom. The sprite (square frames in one row of the named texture) stands on
 * the body, whose centre is capHalfHeight above the sprite's bottom edge; an inverted spring hangs
 * upside down. trigger plays the frames once at the given rate, then the sprite rests on frame 0.
 */
public class JumpSpring extends BaseEntity {

    public boolean inverted;

    TextureRegion[] frames;
    float frameTime;
    float power = 1;

    public JumpSpring(Body body, float halfWidth, float halfHeight, float capHalfHeight, float framesPerSecond, String texture, boolean inverted) {
        // The offset changes sign for an inverted spring: a half height of 32 and a cap half
        // height of 10 give 22, or -22 when inverted.
        super(body, halfWidth, halfHeight, inverted ? capHalfHeight - halfHeight : halfHeight - capHalfHeight);
        this.inverted = inverted;
        Texture sheet = RunnerScreen.assets.getTexture(texture);
        frames = TextureRegion.split(sheet, sheet.getHeight(), sheet.getHeight())[0];
        if (inverted) {
            // Every frame is flipped vertically once, so the hanging spring draws upside down
            // throughout.
            for (TextureRegion frame : frames) frame.flip(false, true);
        }
        frameTime = 1f / framesPerSecond;
        playFrames(frames, frameTime, false, false);
    }

    public void setPowerMul(float powerMul) {
        power = powerMul;
    }

    public float getPower() {
        return power;
    }

    public void trigger() {
        playFrames(frames, frameTime, false, true);
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        if (!animator.isPlaying() && animator.getFrameIndex() != 0) {
            playFrames(frames, frameTime, false, false);
        }
    }
}
