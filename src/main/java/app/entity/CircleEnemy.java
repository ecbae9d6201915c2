/*
 * Sets up the spider's animation on top of RollingEnemy's patrol movement; setMovement only
 * forwards to start.
 */
package app.entity;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerScreen;

/**
 * Round enemy (the spider, "pauk"). It patrols as RollingEnemy does, drawn from the "spider" sheet
 * (square frames in one row).
 */
public class CircleEnemy extends RollingEnemy {

    public CircleEnemy(Body body, float width, float height) {
        super(body, width, height);
        Texture texture = RunnerScreen.assets.getTexture("spider");
        // Frames are squares as tall as the sheet, taken from its first row. A 320 by 64 sheet
        // gives five frames, each shown for 0.05 s.
        frames = TextureRegion.split(texture, texture.getHeight(), texture.getHeight())[0];
        setFrames(frames, 0.05f);
    }

    public void setMovement(float distance, float time) {
        start(distance, time);
    }
}
