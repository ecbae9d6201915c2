/*
 * Models a pressable button with a physics body. The constructor records the body's start
 * position, and changedState measures how far the body has been pushed from it. configure sets the
 * target id, reverse flag and press distance. draw renders one region at the fixed start position,
 * turned to the body angle, while drawBase uses the inherited drawing with the region given to
 * setFrames.
 */
package app.entity;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerScreen;

public class ButtonTrigger extends BaseEntity {
	public int targetId;
	public boolean pressed = false;
	public boolean reverse = false;
	public boolean destroy = false;
	public int unclickTrigger = -1, secondId = -1;
	public boolean oneClick = false;
	public boolean unclick = false;
	public boolean renderThisLayer =false;
	public String sound=null;
	
	float originX, originY;
	TextureRegion region;
	float threshold;
	public ButtonTrigger(Body body, float halfWidth, float halfHeight) {
		super(body, halfWidth*1.5f, halfHeight);
		originX = body.getPosition().x;
		originY = body.getPosition().y;
		this.setFrames(new TextureRegion[] { new TextureRegion(RunnerScreen.assets.getTexture("button"),128,0,128,128) }, 1);
		region = new TextureRegion(RunnerScreen.assets.getTexture("button"),0,0,128,128);
	}
	
	@Override
	public void draw(SpriteBatch batch, float minX, float maxX, float minY, float maxY) {
		// Body positions are multiplied by 100 for comparison with the view bounds; this is the
		// same factor that configure divides threshold by.
		float pixelX = originX*100;
		float pixelY = originY*100;
		if (pixelX-radius > maxX || pixelY-radius > maxY || pixelX+radius < minX || pixelY+radius < minY) return;
		float angle = (float) Math.toDegrees(body.getAngle());
		batch.draw(region, pixelX-halfWidth, pixelY-halfHeight, halfWidth, halfHeight,  width, height, 1,1,angle);
	}
	// true when the body crossed the press threshold in either direction
	public boolean changedState() {
		Vector2 diff = new Vector2(body.getPosition().x - originX, body.getPosition().y - originY);
		// Before configure, threshold is 0, so the first call reports a press. With 20 configured
		// as 0.2, a push of 0.25 returns true once, then false until the push drops back under
		// 0.2.
		if (diff.len() >= threshold) {
			if (!pressed) {
				pressed = true;
				return true;
			}
		}
		else {
			if (pressed) {
				pressed = false;
				return true;
			}
		}
		return false;
	}

	public void configure(int targetId, boolean reverse, float threshold) {
		this.targetId = targetId;
		this.reverse = reverse;
		this.threshold = threshold/100;
	}
	public void drawBase(SpriteBatch batch, float minX, float maxX, float minY, float maxY) {
		super.draw(batch, minX, maxX, minY, maxY);
	}
	
}
