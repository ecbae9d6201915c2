/*
 * Shows a box as a single frame. Without a region it takes the 64 by 64 cell at (64, 64) of the
 * tiles texture, loading the texture if needed.
 */
package app.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerScreen;

/**
 * Low-friction box ("papperbox"). A null region falls back to the tiles texture, as TileEntity
 * does.
 */
public class SlipperySurface extends BaseEntity {

    public SlipperySurface(Body body, float halfWidth, float halfHeight, TextureRegion region) {
        super(body, halfWidth, halfHeight);
        setFrames(new TextureRegion[] { region == null ? new TextureRegion(RunnerScreen.assets.getOrLoadTexture("tiles.png", "tiles"), 64, 64, 64, 64) : region }, 1);
    }
}
