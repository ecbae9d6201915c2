/*
 * Shows a still extra-life pickup. The runner, when set, decides through adsDisabled whether a
 * video is needed. hasMarker gives the same answer, so the mark appears exactly when a video is
 * needed.
 */
package app.entity;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerScreen;

/**
 * Extra-life pickup. With a runner set and ads on, taking it needs a rewarded video, and a video
 * mark is drawn on it.
 */
public class Spawn extends BaseEntity {

    RunnerScreen runner;

    public Spawn(Body body, float halfWidth, float halfHeight) {
        super(body, halfWidth, halfHeight);
        setFrames(new TextureRegion[] { new TextureRegion(RunnerScreen.assets.getTexture("extralive")) }, 1);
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

    public boolean hasMarker() {
        return needsVideo();
    }

    /** Draws the "video" mark over the top right quarter of the pickup. */
    public void drawMarker(SpriteBatch batch) {
        Texture mark = RunnerScreen.assets.getTexture("video");
        if (mark == null) return;
        // The body position is in world units, and times 100 gives pixels. The mark starts at the
        // body centre and is half the pickup's size.
        float x = body.getPosition().x * 100;
        float y = body.getPosition().y * 100;
        batch.draw(mark, x, y, halfWidth, halfHeight);
    }
}
