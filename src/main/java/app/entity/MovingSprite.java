/*
 * Extends a sprite with timed motion, spin and growth driven by update. A delay is waited out
 * first, then growth and movement each run while their timers are positive. Movement is temporary:
 * when moveTime runs out, reset returns the sprite to baseRotation and to the centre last given to
 * setCenter.
 */
package app.entity;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class MovingSprite extends Sprite {
	public float delay;
	public final Vector2 velocity = new Vector2();
	public float spin = 0.0f;
	public Vector2 position = new Vector2();
	public float moveTime = 0.0f;
	public float baseRotation;
	float targetWidth, targetHeight;
	float growthRate;
	public float growTime = 0;
	public MovingSprite(TextureRegion region) {
		super(region);
	}
	public MovingSprite(Texture texture, int srcX, int srcY, int srcWidth, int srcHeight) {
		super(texture, srcX, srcY, srcWidth, srcHeight);
	}
	@Override
	public void setCenter(float x, float y) {
		// position records every setCenter call, and reset and settle reapply it.
		super.setCenter(x, y);
		this.position.x = x;
		this.position.y = y;
	}
	public float getCenterX() {
		return  getX() + (getWidth()/2);
	}
	public float getCenterY() {
		return  getY() + (getHeight()/2);
	}
	// grows the sprite towards the target size over the given duration
	public void growTo(float targetWidth, float targetHeight, float duration) {
		 this.targetWidth = targetWidth;
		 this.targetHeight = targetHeight;
		// The rate comes from width alone and is added to both sides. Width 100 to 200 over 2
		// seconds adds 50 per second, so a height of 80 reaches about 180 until settle sets
		// targetHeight exactly. duration must be nonzero.
		this.growthRate = (targetWidth - getWidth())/duration;
		this.growTime = duration;
	}
	/**
	 * A sprite centred at x 100 with velocity.x 20 for 1 second drifts to about 120, then snaps
	 * back to 100.
	 */
	public void reset() {
		this.moveTime=0.0f;
		velocity.set(0.0f, 0.0f);
		spin = 0.0f;
		this.setRotation(baseRotation);
		this.setCenter(position.x, position.y);
	}
	void settle() {
		growTime = 0;
		// Replaces whatever size the last frame overshot to with the exact target.
		setSize(targetWidth, targetHeight);
		this.setCenter(position.x, position.y);
	}
	
	public void update(float delta) {
		if (this.delay > 0.0f) {
			this.delay -= delta;
			if (this.delay > 0.0f) {
				return;
			}
			this.delay = 0.0f;
		}
		if (this.growTime > 0.0f) {
			this.growTime  -= delta;
			setSize(getWidth() +  growthRate*delta, getHeight() + growthRate*delta);
			this.setCenter(position.x, position.y);
			if (this.growTime <= 0.0f) {

				settle();
			}
		}
		if (this.moveTime > 0.0f) {
			this.moveTime -= delta;
			translate(velocity.x*delta, velocity.y*delta);
			rotate(spin*delta);
			if (this.moveTime <= 0.0f) {
				
				reset();
			}
		}
	}

}
