package app.entity;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerScreen;

public class TileEntity extends BaseEntity {

	/** Switched by triggers: a disabled tile is not drawn and its body is inactive. */
	public boolean enabled = true;
	boolean wasEnabled = true;

	public TileEntity(Body body, float halfWidth, float halfHeight, TextureRegion region) {
		// Drawn 3% larger than the body, so 64 becomes 65.92.
		super(body, halfWidth*1.03f, halfHeight*1.03f);
		// A null region falls back to the 64x64 cell at (64,64) of the tiles texture.
		setFrames(new TextureRegion[] { region==null? new TextureRegion(RunnerScreen.assets.getOrLoadTexture("tiles.png", "tiles"),64,64,64,64) : region }, 1);
	}

	@Override
	public void update(float dt) {
		super.update(dt);
		// Only a switch changes the body, so a body deactivated elsewhere stays inactive.
		if (enabled != wasEnabled) {
			body.setActive(enabled);
			wasEnabled = enabled;
		}
	}

	@Override
	public void draw(SpriteBatch batch, float regionLeft, float regionRight, float regionBottom, float regionTop) {
		if (enabled) super.draw(batch, regionLeft, regionRight, regionBottom, regionTop);
	}
}
