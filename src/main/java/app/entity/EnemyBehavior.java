/*
 * Set of enemy hooks with empty defaults: each method does nothing or returns 0 or false, so a
 * subclass overrides only what it needs, and onCollide and canInteract report no interaction
 * unless overridden.
 */
package app.entity;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

public abstract class EnemyBehavior {
    protected EnemyBehavior() {
    }

    public void beforeStep(World world, Array entities) {
    }

    public float getOffsetX() {
        return 0;
    }

    public float getOffsetY() {
        return 0;
    }

    public boolean onCollide(Body other, World world, Array entities) {
        return false;
    }

    public void dispose() {
    }

    public void destroy() {
    }


    public boolean canInteract(Body other) {
        return false;
    }

    public void draw(final SpriteBatch batch, float regionLeft, float regionRight, float regionBottom, float regionTop) {
    }

    public void update(float dt) {
    }
}
