/*
 * Draws an animated finish flag, with no physics body, centred on the given corner plus the half
 * sizes. Its frames come from the first row of 152 by 256 cells. trigger sets the animator to
 * looping, passing 4, and restarts the animation. draw shows the current key frame whenever the
 * flag is within the view bounds.
 */
package app.entity;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.raldavik.mkenin.runner.RunnerScreen;

public class FinishFlag extends BaseEntity {
	float x, y;


	TextureRegion[] frames;

	public FinishFlag(float x, float y, float halfWidth, float halfHeight) {
		super(null, halfWidth, halfHeight);
		this.x=x + halfWidth;
		this.y=y + halfHeight;

		frames = TextureRegion.split(RunnerScreen.assets.getTexture("finishflag"), 152, 256)[0];
		this.playFrames(frames, 0.06666667f, false, false);
	}

	@Override
	public void draw(SpriteBatch batch, float minX, float maxX, float minY, float maxY) {
		if (x - radius > maxX || y - radius > maxY || x + radius < minX || y + radius < minY) return;
		batch.draw(animator.getKeyFrame(), x - halfWidth, y - halfHeight, halfWidth, halfHeight, width, height, 1, 1, 0);
	}

	public void trigger() {
		this.animator.setLooping(true, 4);
		this.resetAnimation();

	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
