/*
 * Draws an animated flame with a glow sprite at a fixed centre, without a physics body. toggle
 * switches between burning and extinguished; while extinguished, neither the flame nor its glow is
 * drawn.
 */
package app.entity;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.raldavik.mkenin.runner.RunnerScreen;

public class Flame extends BaseEntity {

	float x,y;
	boolean extinguished = false;
	TextureRegion[] frames;
	Sprite glow;
	
	public Flame(float x, float y, float halfWidth, float halfHeight) {
		super(null, halfWidth,halfHeight);
		this.x=x+halfWidth;
		this.y=y+halfHeight;
		
		frames = TextureRegion.split(RunnerScreen.assets.getTexture("flame"),128,208)[0];
		this.playFrames(frames, 1.0f/12.0f, true, true);
		
		glow = new Sprite(RunnerScreen.assets.getTexture("glow"));
		// Six widths wide at a 1.2 ratio: halfWidth 20 gives 120 by 100.
		glow.setSize(halfWidth*6, (halfWidth*6)/1.2f);
		glow.setCenter(this.x, this.y);
		// The glow is mirrored top to bottom and centred only here; it never moves, since x and y
		// do not change.
		glow.setFlip(false, true);
	}
	
	@Override
	public void draw(SpriteBatch batch, float minX, float maxX, float minY, float maxY) {
		if (extinguished) return;
		
		 if (x-radius > maxX || y-radius > maxY || x+radius < minX || y+radius < minY) return;
		 batch.draw(animator.getKeyFrame(), x-halfWidth, y-halfHeight,  halfWidth, halfHeight, width, height, 1,1, 0);
		 // The glow is drawn after the flame, so it overlaps it, and it is only drawn when the
		 // flame passes its own bounds test.
		 glow.draw(batch);
	}

	public void toggle() {
		extinguished = !extinguished;
	}
	
}
