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
	
	public FadingLabel(BitmapFont fon, String text) {
		super(fon, text);
	}
	
	  @Override
	  public void draw(SpriteBatch batch, float minX, float maxX, float minY, float maxY) {
	        if (!done) {
	            if (fading) {
	            	super.drawFaded(batch, alpha);
	            } else {
	                super.drawText(batch);
	            }
	        }
	    }
	@Override
	public void update(float delta) {
	        if (!done) {
	        	if (drift != 0) {
	        		// Drift runs before the delay check, so the label keeps moving while the fade
	        		// waits.
	        		this.setPosition(this.getX(), this.getY()+drift*delta);
	        	}
	            if (fading) {
	                float f = this.delay;
	                if (f > 0.0f) {
	                    // Leftover delay is not carried into the alpha decrease.
	                    this.delay = f - delta;
	                    return;
	                }
	                float f2 = this.alpha;
	                if (f2 > 0.0f) {
	                    // Alpha falls by 1 per second, so a fade from 1.0 lasts one second after
	                    // the delay.
	                    this.alpha = f2 - delta;
	                    if (this.alpha <= 0.0f) {
	                        this.done = true;
	                    }
	                }
	            }
	        }
	    }
	
	
	/**
	 * Neither alpha nor done is reset, so calling again after a fade does not show the label
	 * again.
	 */
	public void startFade(float delay2) {
		fading = true;
		this.delay = delay2;
	}

	public void setDrift(float f) {
		drift  = f;
		
	}
	 
}
