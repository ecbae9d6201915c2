/*
 * Plays a one-shot explosion at a fixed centre without a physics body, drawing frames only until
 * the animator reports a completed play.
 */
package app.entity;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.raldavik.mkenin.runner.RunnerScreen;

public class Explosion extends BaseEntity {

	float x,y;
	boolean finished = false;
	TextureRegion[] frames;
	public Explosion(float x, float y, float halfWidth, float halfHeight) {
		super(null, halfWidth,halfHeight*1.2f);
		this.x=x;
		this.y=y;
		Texture texture = RunnerScreen.assets.getTexture("explosion");
		frames = new TextureRegion[12];
		int pos = 0;
		// Cuts 12 cells of 128 pixels row by row from a 3-row, 4-column grid: frame 5 comes from x
		// 128, y 128.
		for (int i=0;i<3;i++) {
			for (int j=0;j<4;j++) {
				frames[pos++] = new TextureRegion(texture,j*128,i*128,128,128);
			}
		}
		this.playFrames(frames, 0.05f, false, true);
	}
	
	@Override
	public void draw(SpriteBatch batch, float minX, float maxX, float minY, float maxY) {
		if (this.animator.getPlayCount() == 0) {
			if (x-radius > maxX || y-radius > maxY || x+radius < minX || y+radius < minY) return;
			batch.draw(animator.getKeyFrame(), x-halfWidth, y-halfHeight,  halfWidth, halfHeight, width, height, 1,1, 0);
		}
		finished = this.animator.getPlayCount()>0;
	}
}
