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
	float startX, startY;
	float speed;
	public float travelTime = 0;
	public MovingSprite(TextureRegion region) {
		super(region);
	}
	public MovingSprite(Texture texture, int i, int i2, int i3, int i4) {
		super(texture, i, i2, i3, i4);
	}
	@Override
	public void setCenter(float f, float f2) {
		// position records every R call, and reset and settle reapply it.
		super.setCenter(f, f2);
		this.position.x = f;
		this.position.y = f2;
	}
	public float getCenterX() {
		return  getX() + (getWidth()/2);
	}
	public float getCenterY() {
		return  getY() + (getHeight()/2);
	}
	// grows the sprite towards the target size over the given duration
	public void launch(float targetWidth, float targetHeight, float dur) {
		 this.startX = targetWidth;
		 this.startY = targetHeight;
		// One rate from the width applies to width and height: 50 to 100 over 2 seconds gives 25
		// per second.
		this.speed = (targetWidth - getWidth())/dur;
		this.travelTime = dur;
	}
	public void reset() {
		this.moveTime=0.0f;
		velocity.set(0.0f, 0.0f);
		spin = 0.0f;
		this.setRotation(baseRotation);
		this.setCenter(position.x, position.y);
	}
	void settle() {
		travelTime = 0;
		// Snaps to the exact target size, removing any overshoot from the last step.
		setSize(startX, startY);
		this.setCenter(position.x, position.y);
	}
	
	public void update(float delta) {
		// The delay holds back both the resize and the move.
		if (this.delay > 0.0f) {
			this.delay -= delta;
			if (this.delay > 0.0f) {
				return;
			}
			this.delay = 0.0f;
		}
		if (this.travelTime > 0.0f) {
			this.travelTime  -= delta;
			setSize(getWidth() +  speed*delta, getHeight() + speed*delta);
			this.setCenter(position.x, position.y);
			if (this.travelTime <= 0.0f) {

				settle();
			}
		}
		// The resize and the move can both run in the same update.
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
