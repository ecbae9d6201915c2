package app.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerScreen;

public class TileEntity extends BaseEntity {

	public TileEntity(Body b, float w, float h, TextureRegion region) {
		// Drawn 3% larger than the body, so 64 becomes 65.92.
		super(b, w*1.03f, h*1.03f);
		// A null region falls back to the 64x64 cell at (64,64) of the tiles texture.
		setFrames(new TextureRegion[] { region==null? new TextureRegion(RunnerScreen.assets.getOrLoadTexture("tiles.png", "tiles"),64,64,64,64) : region }, 1);
	}

}
