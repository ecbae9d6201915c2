/*
 * Single-frame entity that draws a glow texture at a body's position, scaled up by 3 percent on
 * each axis.
 */
package app.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;

public class  GlowSprite extends BaseEntity {
    public GlowSprite(Body body, float halfWidth, float halfHeight, TextureRegion glow) {
        super(body,halfWidth*1.03f, halfHeight*1.03f);
        setFrames(new TextureRegion[]{glow}, 1f);
    }
}
