/*
 * Drives a kinematic body by setting its velocity on every update. The velocity comes either from
 * a fixed back-and-forth movement or points toward the next point of a Path, and the path wins
 * when both are set. target is the index being headed for and step its direction; nextTarget moves
 * them on.
 */
package app.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.raldavik.mkenin.runner.RunnerScreen;

/**
 * Kinematic platform that moves while active: back and forth by a fixed offset (setMovement), or
 * along a Path (setPath). A one-way platform stops at the end of each leg, or at an end of an open
 * path, until it is toggled again. A null region falls back to the tiles texture, as TileEntity
 * does.
 */
public class PathPlatform extends BaseEntity {

    public boolean oneWay = false;
    public boolean active = true;

    Vector2 velocity;
    float legTime, timer;

    Path path;
    float speed;
    int target, step = 1;

    public PathPlatform(Body body, float halfWidth, float halfHeight, TextureRegion region) {
        super(body, halfWidth, halfHeight);
        setFrames(new TextureRegion[] { region == null ? new TextureRegion(RunnerScreen.assets.getOrLoadTexture("tiles.png", "tiles"), 64, 64, 64, 64) : region }, 1);
    }

    /** Moves by (moveX, moveY) over the given time, then back over the same time, and so on. */
    public void setMovement(float moveX, float moveY, float time) {
        // Speed is the offset over the time: 3 units in 1.5 s gives 2 units per second.
        velocity = new Vector2(moveX / time, moveY / time);
        legTime = time;
        timer = time;
    }

    /**
     * Places the platform on the path point start and moves it from point to point at speed,
     * toward lower indices when back is set.
     */
    public void setPath(Path path, float speed, int start, boolean back) {
        if (path.points.length == 0) return;
        this.path = path;
        this.speed = speed;
        step = back ? -1 : 1;
        // The start is held to a valid index, so 7 on a five-point path becomes 4.
        target = Math.max(0, Math.min(start, path.points.length - 1));
        body.setTransform(path.points[target], body.getAngle());
        // The body now sits on the start point, so the first goal is the next point. An open path
        // started at its last point turns back at once.
        nextTarget();
    }

    public void toggle() {
        active = !active;
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        if (!active) {
            body.setLinearVelocity(0, 0);
            return;
        }
        if (path != null) {
            followPath(dt);
        } else if (velocity != null) {
            timer -= dt;
            if (timer <= 0) {
                timer = legTime;
                // The velocity is already reversed when a one-way platform stops, so after toggle
                // it moves back the way it came.
                velocity.scl(-1);
                if (oneWay) {
                    active = false;
                    body.setLinearVelocity(0, 0);
                    return;
                }
            }
            body.setLinearVelocity(velocity);
        }
    }

    void followPath(float dt) {
        Vector2 to = path.points[target].cpy().sub(body.getPosition());
        float distance = to.len();
        // Returns before 1/dt is used, so a zero step sets no velocity.
        if (dt <= 0) return;
        // With speed 2 and dt 0.5 the reach is 1. A point 0.8 away gets velocity 1.6, which brings
        // the body onto it at the end of this step.
        if (distance <= speed * dt) {
            // Lands on the point in this step; the next step heads for the following point.
            body.setLinearVelocity(to.scl(1 / dt));
            if (!nextTarget() && oneWay) active = false;
        } else {
            body.setLinearVelocity(to.scl(speed / distance));
        }
    }

    /** Steps target on; returns false when an open path turned back at one of its ends. */
    boolean nextTarget() {
        int count = path.points.length;
        if (count < 2) return true;
        target += step;
        if (path.loop) {
            // Wraps in both directions: on four points, 3 plus 1 gives 0, and 0 minus 1 gives 3.
            target = (target + count) % count;
            return true;
        }
        if (target < 0 || target >= count) {
            step = -step;
            // Steps back over the end just passed: on four points heading up, 4 becomes 2, so the
            // point just reached is not visited twice.
            target += 2 * step;
            return false;
        }
        return true;
    }
}
