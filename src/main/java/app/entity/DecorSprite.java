/*
 * Draws one map picture in pixel coordinates, while a body, if any, lives in world units of 100
 * pixels each. attach records the picture's corner and angle in the body's own frame. update turns
 * them back into pixels every frame, and draw skips the picture when it is hidden or lies well
 * outside the visible region.
 */
package app.entity;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

/**
 * A picture from the map (pixels, turned about its bottom left corner). Once attached to a body it
 * moves and turns with that body, keeping its place on it.
 */
public class DecorSprite extends EnemyBehavior {

    public boolean visible = true;
    public boolean underWater = false;

    Sprite sprite;
    float radius;

    Body body;
    Vector2 localCorner;
    float rotationOnBody;

    public DecorSprite(float x, float y, float width, float height, float rotation, TextureRegion region) {
        sprite = new Sprite(region);
        sprite.setBounds(x, y, width, height);
        sprite.setOrigin(0, 0);
        sprite.setRotation(rotation);
        // The picture turns about its corner, so every point of it lies within the diagonal of
        // that corner. Width plus height is never smaller than the diagonal, so draw's margin
        // never cuts off a visible part.
        radius = width + height;
    }

    /** Brightness from 0 (black) to 1 (as drawn). */
    public void setLight(float light) {
        sprite.setColor(light, light, light, 1);
    }

    public Texture getTexture() {
        return sprite.getTexture();
    }

    /**
     * Fastens the picture to the body where it now lies. The body's half size is not needed: the
     * place is kept in the body's own frame.
     */
    public void attach(Body body, float halfWidth, float halfHeight) {
        this.body = body;
        localCorner = body.getLocalPoint(new Vector2(sprite.getX() / 100, sprite.getY() / 100)).cpy();
        // Keeps the angle relative to the body: a sprite at 10 degrees on a body at 0 shows at 100
        // degrees once the body turns by 90.
        rotationOnBody = sprite.getRotation() - (float) Math.toDegrees(body.getAngle());
    }

    @Override
    public void update(float dt) {
        if (body == null) return;
        Vector2 corner = body.getWorldPoint(localCorner);
        // Scaled by 100 to undo the division by 100 in attach.
        sprite.setPosition(corner.x * 100, corner.y * 100);
        sprite.setRotation(rotationOnBody + (float) Math.toDegrees(body.getAngle()));
    }

    @Override
    public void draw(SpriteBatch batch, float regionLeft, float regionRight, float regionBottom, float regionTop) {
        if (!visible) return;
        float x = sprite.getX(), y = sprite.getY();
        if (x - radius > regionRight || y - radius > regionTop || x + radius < regionLeft || y + radius < regionBottom) return;
        sprite.draw(batch);
    }
}
