/*
 * Keeps the points array and the loop flag by reference, so the array stays shared with the
 * caller.
 */
package app.entity;

import com.badlogic.gdx.math.Vector2;

/**
 * Points (in world units) that a platform follows; a loop runs from the last point back to the
 * first, an open path turns back at its ends.
 */
public class Path {

    final Vector2[] points;
    final boolean loop;

    public Path(Vector2[] points, boolean loop) {
        this.points = points;
        this.loop = loop;
    }
}
