/*
 * Adds spinning and a joint-driven mode to PathPlatform. When connected, only the animation
 * advances, and neither the path nor the spin touches the body.
 */
package app.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;

/**
 * Round moving platform (the saw, "pila"). It moves as a PathPlatform does and, with rotate, spins
 * while active. A connected one hangs on a joint, which moves it, so it does not drive its own
 * velocity.
 */
public class MovingPlatform extends PathPlatform {

    /** Spin while active, in radians per second (clockwise). */
    static final float SPIN = -6f;

    public boolean connected = false;
    boolean rotate;

    public MovingPlatform(Body body, float halfWidth, float halfHeight, boolean on, boolean rotate, TextureRegion region) {
        super(body, halfWidth, halfHeight, region);
        this.active = on;
        this.rotate = rotate;
    }

    @Override
    public void update(float dt) {
        if (connected) {
            animator.update(dt);
        } else {
            super.update(dt);
        }
        // At -6 rad/s a full turn takes about 1.05 s. An inactive platform stops spinning.
        if (rotate && !connected) body.setAngularVelocity(active ? SPIN : 0);
    }
}
