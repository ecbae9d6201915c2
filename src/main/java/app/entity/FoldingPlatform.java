/*
 * Animates a folding platform that swaps between two collision bodies: body and the optional
 * body2. init must run before draw or update, because it cuts the frames, creates the sprite and
 * sets openTime, timer and the start delay. update counts timer down and, each time it reaches
 * zero, calls setOpenState. That replays the fold, flips open and marks the bodies dirty.
 * updateBody applies the pending switch once the animator reports the play finished or stopped.
 */
package app.entity;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerScreen;

public class FoldingPlatform extends BaseEntity {
	
	public static byte TYPE_NONE = 0;
	public static byte  TYPE_SIMPLE = 1;
	public static byte  TYPE_TRIGGERED = 2;
	
	Sprite sprite;
	float x,y;
	TextureRegion[] frames;
	float openTime, timer, delay;
	boolean open = false, dirty = false;
	float frameTime = 0;
	byte type;
	public boolean flipped = false;
	public Body body2 = null;
	public FoldingPlatform(Body body, float x, float y, float halfWidth, float halfHeight, byte type) {
		super(body, halfWidth, halfHeight);
		this.type = type;
		this.x=x*100;
		this.y = y*100;
	}
	
	@Override
	public void draw(SpriteBatch batch, float minX, float maxX, float minY, float maxY) {
		if (x-radius > maxX || y-radius > maxY || x+radius < minX || y+radius < minY) return;
		sprite.draw(batch);
	}
	@Override
	public void update(float timeStep) {
		// The start delay counts down only while the animator is playing.
		if (animator.isPlaying() && delay > 0) {
			delay -= timeStep;
			if (delay > 0) return;
		}
		// With openTime 0 the timer never runs, so the platform plays its first animation and
		// never toggles.
		if (timer > 0) {
			timer -= timeStep;
			if (timer <= 0) {
				timer = openTime;
				this.setOpenState(open);
				sprite.setRegion(animator.getKeyFrame());
				if (flipped) sprite.flip(true, false);
				// Returns before advancing the animation and before updateBody, so the new play
				// starts on the next frame.
				return;
			}
			if (animator.getPlayCount() == 0) {
				animator.update(timeStep);
				sprite.setRegion(animator.getKeyFrame());
				if (flipped) sprite.flip(true, false);
			}
		}
		else {
			if (animator.getPlayCount() == 0) {
				animator.update(timeStep);
				sprite.setRegion(animator.getKeyFrame());
				if (flipped) sprite.flip(true, false);
			}
		}
		updateBody();
	}
	void setOpenState(boolean open) {
		// When open is true, body2 turns on and body turns off at once. Otherwise only dirty is
		// set, so turning body back on waits in updateBody until the fold finishes.
		if (open) {
			playFramesFrom(frames, frameTime, false, true, true);
			if (body2 != null) body2.setActive(true);
			 body.setActive(false);
			 this.open=false;
		}
		else {
			playFramesFrom(frames, frameTime, false, true, false);
			this.open = true;
		}
		this.dirty = true;
	}
	// applies the pending body switch once the fold animation has finished
	void updateBody() {
		
		if (dirty && (animator.getPlayCount() > 0 || !animator.isPlaying())) {
			if (open) {
				if (body2 != null) body2.setActive(false);
				 body.setActive(true);

			}
			else {
				if (body2 != null) body2.setActive(true);
				 body.setActive(false);
			}
			dirty = false;
		}
	}
	/**
	 * Each call flips open and replays the fold, so two calls return to the starting state.
	 */
	public void refresh() {
		setOpenState(open);
	}
	public void init(boolean alternate, boolean startOpen, float time, float delay) {
		Texture texture = RunnerScreen.assets.getOrLoadTexture("foldplatform.png", "foldplatform");
		openTime = time;
		this.timer = openTime;
		this.delay = delay;
		frameTime = 0.033333335f;
		int count = 4;
		int cells, offset, spaceX;
		int spaceY, cellW=128, cellH;
		if (alternate) {
			cells = 3;
			spaceX = 1;
			offset = 4;
		}
		else {
			offset = 0;
			spaceX = 0;
			cells = 4;
		}
		// Types other than SIMPLE and TRIGGERED take 120-high cells from the top row, 3 or 4 of
		// them depending on alternate. SIMPLE and TRIGGERED ignore alternate and take 4 cells 160
		// high from y 120; TRIGGERED is also mirrored.
		if (type != TYPE_TRIGGERED && type != TYPE_SIMPLE) {
			count = cells;
			spaceY = 0;
			cellH = 120;
		}
		else {
			flipped = type == TYPE_TRIGGERED;
			cellH = 160;
			spaceX = 1;
			offset = 0;
			spaceY = 120;
		}
	
	
		frames = new TextureRegion[count];
		for (int i=0;i<count;i++) {
			// Example: alternate and TYPE_NONE put frame 0 at x 4*128+1 = 513, width 126.
			frames[i] = new TextureRegion(texture,(offset+i)*cellW+spaceX,spaceY,cellW-spaceX*2,cellH);
		}
		
		TextureRegion region = frames[0], end = frames[frames.length-1];
		this.open = startOpen;
		if (startOpen) region = end;
		 sprite = new Sprite(region);
		sprite.setSize(width,  height);
		sprite.setPosition(x, y);
		if (flipped) sprite.flip(true, false);
		this.playFramesFrom(frames, frameTime, false, false, startOpen);
		this.dirty = true;
		// Setting dirty lets updateBody set the bodies for startOpen now if the animator already
		// reports finished or stopped; otherwise a later update does it.
		this.updateBody();
	}

}
