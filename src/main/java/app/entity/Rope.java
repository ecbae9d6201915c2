/*
 * Builds one TileEntity per rope body, sized from the link size, with a larger end link, and draws
 * the rope by drawing every link. getAnchorOffset gives callers the joint distance used when
 * joining links, and getBody exposes a link's body.
 */
package app.entity;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerScreen;

/**
 * A rope of links, first link at the top. Each link is drawn with the "rope" texture and the last,
 * bigger one with "ropeEnd". The ends are where the rope is fastened to other bodies.
 */
public class Rope extends EnemyBehavior {

    BaseEntity[] links;
    float linkHeight, endHeight;

    /**
     * @param bodies the links, from the top
     * @param linkWidth the link width, in pixels
     * @param linkHeight the link height, in pixels
     */
    public Rope(Body[] bodies, float linkWidth, float linkHeight) {
        links = new BaseEntity[bodies.length];
        TextureRegion part = new TextureRegion(RunnerScreen.assets.getTexture("rope"));
        TextureRegion end = new TextureRegion(RunnerScreen.assets.getTexture("ropeEnd"));
        // Expects at least one body. Every body but the last gets a normal link.
        int last = bodies.length - 1;
        for (int i = 0; i < last; i++) {
            links[i] = new TileEntity(bodies[i], linkWidth / 2, linkHeight / 2, part);
        }
        // The last link is 1.42 times as wide and 2.1333 times as tall as it is wide (see the chain
        // that LevelBuilder builds).
        float endWidth = 1.42f * linkWidth;
        this.linkHeight = linkHeight;
        // For a linkWidth of 10, the end link is 14.2 wide and about 30.3 tall.
        this.endHeight = endWidth * 2.1333f;
        links[last] = new TileEntity(bodies[last], endWidth / 2, endHeight / 2, end);
    }

    public BaseEntity getStart() {
        return links[0];
    }

    public BaseEntity getEnd() {
        return links[links.length - 1];
    }

    /** Distance in pixels from the link's centre to its joint point, as between two links. */
    public float getAnchorOffset(BaseEntity link) {
        // A link 27 pixels tall gives 20. The end link uses its own, larger height.
        return (link == getEnd() ? endHeight : linkHeight) / 1.35f;
    }

    public Body getBody(BaseEntity link) {
        return link.body;
    }

    @Override
    public void draw(SpriteBatch batch, float regionLeft, float regionRight, float regionBottom, float regionTop) {
        for (BaseEntity link : links) {
            // Every link gets the same visible region and draws on its own.
            link.draw(batch, regionLeft, regionRight, regionBottom, regionTop);
        }
    }
}
