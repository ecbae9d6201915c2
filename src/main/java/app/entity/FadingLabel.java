/*
 * Extends a bitmap label with a vertical drift and a timed fade-out. update moves it by drift
 * times delta each frame. After startFade and its delay, alpha falls by delta each frame, so a
 * fade lasts one second. Once alpha reaches zero the label is marked done, and it is neither drawn
 * nor updated again.
 */
package app.entity;

import ui.BitmapLabel;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class FadingLabel extends BitmapLabel {

	private boolean done = false;
	private boolean fading = false;
	private float alpha = 1.0f;
	private float delay = 0;
	private float drift = 0;
	
	public FadingLabel(BitmapFont font, String text) {
		super(font, text);
	}
	
	  @Override
	  public void draw(SpriteBatch batch, float minX, float maxX, float minY, float maxY) {
	        if (!done) {
	            if (fading) {
	            	super.drawWithAlpha(batch, alpha);
	            } else {
	                super.draw(batch);
	            }
	        }
	    }
	@Override
	public void update(float delta) {
	        if (!done) {
	        	if (drift != 0) {
	        		this.setPosition(this.getX(), this.getY()+drift*delta);
	        	}
	            if (fading) {
	                // The frame on which the delay runs out still returns, so alpha starts falling
	                // on the next frame.
	                if (this.delay > 0.0f) {
	                    this.delay -= delta;
	                    return;
	                }
	                if (this.alpha > 0.0f) {
	                    this.alpha -= delta;
	                    if (this.alpha <= 0.0f) {
	                        this.done = true;
	                    }
	                }
	            }
	        }
	    }
	
	
	public void startFade(float delay) {
		fading = true;
		this.delay = delay;
	}

	public void setDrift(float drift) {
		this.drift  = drift;
		
	}
	 
}
