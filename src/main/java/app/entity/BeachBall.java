/*
 * Ball-shaped entity whose half width and half height both equal r, given to setFrames as a single
 * region: the one passed in, or a texture loaded by name from the shared assets when region is
 * null.
 */
package app.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerScreen;

public class BeachBall extends BaseEntity {
    public BeachBall(Body body, float r, TextureRegion region) {
        super(body, r, r);
        TextureRegion[] regions = new TextureRegion[1];

        if (region == null)
            regions[0] = new TextureRegion(RunnerScreen.assets.getOrLoadTexture("beachball.png", "beachball"));
        else
            regions[0] = region;

        setFrames(regions, 1);

    }

}
