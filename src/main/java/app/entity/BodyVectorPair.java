/*
 * Pairs a Box2D body with a vector; the getters return exactly what the constructor was given.
 */
package app.entity;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

public class BodyVectorPair {
	Body body;
	Vector2 vector;
	public BodyVectorPair(Body body, Vector2 vector) {
		this.body=body;
		this.vector=vector;
	}
	public Body getBody() {
		return body;
	}
	public Vector2 getVector() {
		return vector;
	}
}
