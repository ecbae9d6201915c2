/*
 * Moves a physics-body enemy back and forth at a constant horizontal speed and mirrors its frames
 * at each turn. start sets the speed and the period. update pushes that velocity onto the body and
 * reverses it every period, but pauses while the body moves vertically.
 */
package app.entity;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerScreen;

public class BeeEnemy extends BaseEntity {
	Vector2 velocity;
	float period;
	float timer =0;
	TextureRegion[] frames;
	public BeeEnemy(Body body, float halfWidth, float halfHeight) {
		super(body, halfWidth, halfHeight);
		frames = TextureRegion.split(RunnerScreen.assets.getTexture("bee"),64,64)[0];
		
		setFrames(frames, 0.04f);
	}

	@Override
	public void update(float delta) {
		
		super.update(delta);
		
		// While the body rises or falls faster than 0.04, the timer does not run, so time in the
		// air does not count toward the period.
		if (Math.abs(body.getLinearVelocity().y) > 0.04f) return;
		if (velocity == null || period == 0) return;
		
		// reverse direction and mirror the frames once per period
		timer -= delta;
		if (timer <= 0) {
			
			velocity.x = -velocity.x;
			velocity.y = -velocity.y;
			timer = period;
			for (int i=0; i < frames.length; i++) {
				frames[i].flip(true, false);
			}
		}
			if (Math.abs(body.getLinearVelocity().y) < 0.05f) body.setLinearVelocity(velocity);
	}
	/**
	 * dist 3 over period 2 gives velocity.x 1.5, reversed every 2 seconds; the frames start
	 * mirrored when dist is negative.
	 */
	public void start(float dist, float period) {
		this.period = period;
		this.timer = period;
		velocity = new Vector2();
		
		if (dist !=0) {
			velocity.x = dist/period;
			if (velocity.x < 0) {
				for (int i=0; i < frames.length; i++) {
					frames[i].flip(true, false);
				}
			}
		}
	
		body.setLinearVelocity(velocity);
	}
}
