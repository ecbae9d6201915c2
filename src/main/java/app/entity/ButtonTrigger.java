package app.entity;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerScreen;

public class ButtonTrigger extends BaseEntity {
	public int index;
	public boolean pressed = false;
	public boolean latched = false;
	public boolean enabled = false;
	public int firstId = -1, secondId = -1;
	public boolean visible3 = false;
	public boolean locked = false;
	public boolean active =false;
	public String message=null;
	
	float originX, originY;
	TextureRegion region;
	float threshold;
	public ButtonTrigger(Body body, float halfWidth, float halfHeight) {
		super(body, halfWidth*1.5f, halfHeight);
		// Rest position, read once; changedState measures from it and draw always places region
		// here.
		originX = body.getPosition().x;
		originY = body.getPosition().y;
		this.setFrames(new TextureRegion[] { new TextureRegion(RunnerScreen.assets.getTexture("button"),128,0,128,128) }, 1);
		region = new TextureRegion(RunnerScreen.assets.getTexture("button"),0,0,128,128);
	}
	
	@Override
	public void draw(SpriteBatch batch, float minX, float maxX, float minY, float maxY) {
		// Scaled by 100 into drawing units; region stays at the rest position while drawBase draws
		// the set frame.
		float halfScreenX = originX*100;
		float halfScreenY = originY*100;
		if (halfScreenX-radius > maxX || halfScreenY-radius > maxY || halfScreenX+radius < minX || halfScreenY+radius < minY) return;
		float angle = (float) Math.toDegrees(body.getAngle());
		batch.draw(region, halfScreenX-halfWidth, halfScreenY-halfHeight, halfWidth, halfHeight,  width, height, 1,1,angle);
	}
	// true when the body crossed the press threshold in either direction
	public boolean changedState() {
		// Returns true only on the call where pressed flips, so repeated calls while held return
		// false.
		Vector2 diff = new Vector2(body.getPosition().x - originX, body.getPosition().y - originY);
		// Before configure, threshold is 0, so the first call always reports a press.
		if (diff.len() >= threshold) {
			if (pressed == false) {
				pressed = true;
				return true;
			}
		}
		else {
			if (pressed == true) {
				pressed = false;
				return true;
			}
		}
		return false;
	}

	public void configure(int param1, boolean b, float param2) {
		index = param1;
		latched = b;
		// Stored at 1/100 of the given value, so 25 becomes 0.25, to match body positions.
		threshold = param2/100;
	}
	public void drawBase(SpriteBatch batch, float minX, float maxX, float minY, float maxY) {
		super.draw(batch, minX, maxX, minY, maxY);
	}
	
}
