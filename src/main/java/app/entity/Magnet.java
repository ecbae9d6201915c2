/*
 * Shows a still magnet pickup from one texture. The runner, when set, decides through its
 * adsDisabled flag whether taking it needs a video.
 */
package app.entity;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerScreen;

/**
 * Magnet pickup. With a runner set and ads on, taking it needs a rewarded video.
 */
public class Magnet extends BaseEntity {

    RunnerScreen runner;

    public Magnet(Body body, float halfWidth, float halfHeight, Texture texture) {
        super(body, halfWidth, halfHeight);
        // A single frame with a duration of 1 keeps the picture still.
        setFrames(new TextureRegion[] { new TextureRegion(texture) }, 1);
    }

    public void setRunner(RunnerScreen runner) {
        this.runner = runner;
    }

    public Body getBody() {
        return body;
    }

    public boolean needsVideo() {
        // adsDisabled is true while ads are on.
        return runner != null && runner.adsDisabled;
    }
}
