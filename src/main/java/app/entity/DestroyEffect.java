/*
 * Plays a one-shot animation from the first row of 128-pixel cells of the destroy texture, centred
 * on the given point. draw shows frames only while the animator reports no completed play.
 */
package app.entity;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.raldavik.mkenin.runner.RunnerScreen;

public class DestroyEffect extends BaseEntity {

	float x,y;
	boolean finished=false;
	TextureRegion[] frames;
	public DestroyEffect(float x, float y, float halfWidth, float halfHeight) {
		super(null, halfWidth,halfHeight*1.2f);
		this.x=x;
		this.y=y;
		
		frames = TextureRegion.split(RunnerScreen.assets.getTexture("destroy"),128,128)[0];
		this.playFrames(frames, 0.04f, false, true);
	}
	
	@Override
	public void draw(SpriteBatch batch, float minX, float maxX, float minY, float maxY) {
		if (this.animator.getPlayCount() == 0) {
			if (x-radius > maxX || y-radius > maxY || x+radius < minX || y+radius < minY) return;
			batch.draw(animator.getKeyFrame(), x-halfWidth, y-halfHeight,  halfWidth, halfHeight, width, height, 1,1, 0);
		}
		// finished changes only here, so isFinished reflects the animation state as of the most
		// recent draw call.
		finished = this.animator.getPlayCount()>0;
	}
	public boolean isFinished() {
		return finished;
	}
}
