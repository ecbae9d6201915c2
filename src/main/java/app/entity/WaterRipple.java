/*
 * Draws the water texture as one unanimated frame at a fixed pixel position, with no culling or
 * rotation. powerMul is a stored multiplier, 1 by default, exposed through a getter and setter.
 */
package app.entity;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerScreen;

/**
 * Simple animated ripple effect entity.
 */
public class WaterRipple extends BaseEntity {

    float posX;
    float posY;

    float powerMul = 1f;

    TextureRegion[] frames;

    public WaterRipple(Body body, float x, float y, float halfWidth, float halfHeight, TextureRegion region) {
        super(body,halfWidth,halfHeight);

        // x and y give the drawn rectangle's origin in pixels; adding the half-sizes stores the
        // centre, which draw subtracts them from again.
        posX = x+this.halfWidth;
        posY = y+this.halfHeight;

        Texture texture = RunnerScreen.assets.getTexture("water");

        frames = new TextureRegion[1];

        frames[0] = new TextureRegion(texture);

        playFrames(frames,1/8f,false,false);
    }

    @Override
    public void draw(SpriteBatch batch, float regionLeft, float regionRight, float regionBottom, float regionTop) {
       TextureRegion r = animator.getKeyFrame();
        batch.draw(r, posX - halfWidth, posY - halfHeight, halfWidth, halfHeight, width, height, 1,1,0);
    }

    public float getPowerMul() {
        return powerMul;
    }

    public void setPowerMul(float powerMul) {
        this.powerMul=powerMul;
    }
}
