// Stand-in for the Spriter runtime's libGDX drawer (not in com.github.trixt0r:Spriter:1.1): draws a player's sprites into a batch.
package com.brashmonkey.spriter;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * Draws each object of a player as its sprite, placed at the object's position around its pivot,
 * rotated, scaled and faded as the object says (and, if given, by one alpha for the whole player). Debug shapes go to the shape renderer.
 */
public class LibGdxDrawer extends Drawer<Sprite> {

    private final Batch batch;
    private final ShapeRenderer renderer;
    private float alpha = 1;

    public LibGdxDrawer(Loader<Sprite> loader, Batch batch, ShapeRenderer renderer) {
        super(loader);
        this.batch = batch;
        this.renderer = renderer;
    }

    /** Draws the player with every object's alpha multiplied by the given one. */
    public void draw(Player player, float alpha) {
        this.alpha = alpha;
        draw(player);
        this.alpha = 1;
    }

    @Override
    public void draw(Timeline.Key.Object object) {
        Sprite sprite = loader.get(object.ref);
        if (sprite == null) return;
        float pivotX = sprite.getWidth() * object.pivot.x;
        float pivotY = sprite.getHeight() * object.pivot.y;
        sprite.setPosition(object.position.x - pivotX, object.position.y - pivotY);
        sprite.setOrigin(pivotX, pivotY);
        sprite.setRotation(object.angle);
        sprite.setScale(object.scale.x, object.scale.y);
        sprite.setColor(1, 1, 1, object.alpha * alpha);
        sprite.draw(batch);
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        renderer.setColor(r, g, b, a);
    }

    @Override
    public void line(float x1, float y1, float x2, float y2) {
        renderer.line(x1, y1, x2, y2);
    }

    @Override
    public void rectangle(float x, float y, float width, float height) {
        renderer.rect(x, y, width, height);
    }

    @Override
    public void circle(float x, float y, float radius) {
        renderer.circle(x, y, radius);
    }
}
