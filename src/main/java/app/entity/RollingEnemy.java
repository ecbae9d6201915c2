/*
 * Patrols a physics-body enemy back and forth. start sets a horizontal speed of dist per period.
 * update, after the base update, reverses that speed and mirrors every frame each period. It
 * pushes the velocity onto the body only while vertical motion is small.
 */
package app.entity;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerScreen;

public class RollingEnemy extends BaseEntity {
	Vector2 velocity;
	float period;
	float timer =0;
	TextureRegion[] frames;
	public RollingEnemy(Body body, float halfWidth, float halfHeight) {
		super(body, halfWidth, halfHeight*1.05f);
		
		Texture texture = RunnerScreen.assets.getTexture("ejik");
		frames = new TextureRegion[16];
		// Cuts the texture into a 4 by 4 grid of equal cells, row by row: frame 6 is the cell at
		// column 2, row 1.
		int w2 = texture.getWidth()/4;
		int h2 = texture.getHeight()/4;
		int pos = 0;
		for (int y=0; y<4; y++) {
			for (int x=0; x<4; x++) {
				frames[pos] = new TextureRegion(texture,x*w2,y*h2,w2,h2);
				pos++;
			}	
		}
		setFrames(frames, 0.05f);
	}

	@Override
	public void update(float delta) {
		
		super.update(delta);
		
		if (Math.abs(body.getLinearVelocity().y) > 0.04f) return;
		// Only a null velocity stops this, so nothing beyond the base update happens until start
		// creates velocity.
		if (velocity == null) return;
		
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
	public void start(float dist, float period) {
		this.period = period;
		this.timer = period;
		velocity = new Vector2();
		
		if (dist !=0) {
			velocity.x = dist/period;
			// The frames start mirrored when the enemy moves in the positive x direction.
			if (velocity.x > 0.0f) {
				for (int i=0; i < frames.length; i++) {
					frames[i].flip(true, false);
				}
			}
		}
		body.setLinearVelocity(velocity);
	}
}
