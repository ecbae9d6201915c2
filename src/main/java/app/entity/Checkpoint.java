/*
 * Draws a fixed checkpoint with no physics body. It shows frame 0 of the checkpoint strip until
 * activate switches it to frame 1, and nothing here switches it back. The constructor turns the
 * given corner into a centre by adding the half sizes, and draw tests that centre against the view
 * bounds without scaling.
 */
package app.entity;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.raldavik.mkenin.runner.RunnerScreen;

public class Checkpoint extends BaseEntity {

	float x,y;
	int state = 0;
	TextureRegion[] frames;
	public Checkpoint(float x, float y, float halfWidth, float halfHeight) {
		super(null, halfWidth,halfHeight);
		this.x=x+halfWidth;
		this.y=y+halfHeight;
		
		frames = TextureRegion.split(RunnerScreen.assets.getTexture("checkpoint"),192,299)[0];
	}
	
	@Override
	public void draw(SpriteBatch batch, float minX, float maxX, float minY, float maxY) {
		if (x-radius > maxX || y-radius > maxY || x+radius < minX || y+radius < minY) return;
		batch.draw(frames[this.state], x-halfWidth, y-halfHeight,  halfWidth, halfHeight, width, height, 1,1, 0);
	}
	public void activate() {
		this.state=1;
	}
	public float getCenterX() {
		return x+64;
	}
	public float getX() {
		return x;
	}
	public float getY() {
		return y;
	}
	public boolean isActivated() {
		return state==1;
	}

}
