/*
 * Keeps its own position and angle, since it has no body. It draws the current frame turned about
 * its centre until the animation has played through once.
 */
package app.entity;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.raldavik.mkenin.runner.RunnerScreen;

/**
 * Flash where a lazer ends: the two laser-end frames ("laserOver0", "laserOver1") played once from
 * the given frame, then nothing is drawn. No body.
 */
public class LaserSpark extends BaseEntity {

    float posX, posY, angle;

    public LaserSpark(float x, float y, float halfWidth, float halfHeight, float angle, int startFrame, float frameTime) {
        super(null, halfWidth, halfHeight);
        posX = x;
        posY = y;
        this.angle = angle;
        TextureRegion[] frames = {
                new TextureRegion(RunnerScreen.assets.getTexture("laserOver0")),
                new TextureRegion(RunnerScreen.assets.getTexture("laserOver1")) };
        playFrames(frames, frameTime, false, true);
        animator.startAt(startFrame, false);
    }

    @Override
    public void draw(SpriteBatch batch, float regionLeft, float regionRight, float regionBottom, float regionTop) {
        // Once the play count passes 0 the run is over, and nothing more is drawn.
        if (animator.getPlayCount() > 0) return;
        if (posX - radius > regionRight || posY - radius > regionTop || posX + radius < regionLeft || posY + radius < regionBottom) return;
        // Drawn from a corner half the size back from the centre, with the origin at half the
        // size, so the angle turns the frame about its centre.
        batch.draw(animator.getKeyFrame(), posX - halfWidth, posY - halfHeight, halfWidth, halfHeight, width, height, 1, 1, angle);
    }
}
