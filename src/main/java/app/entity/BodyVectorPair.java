package app.entity;

import app.math.Vec2;
import com.badlogic.gdx.physics.box2d.Body;

/**
 * Both references are stored as given, without copying.
 */
public class BodyVectorPair {
	Body body;
	Vec2 vector;
	public BodyVectorPair(Body b, Vec2 v) {
		body=b;
		vector=v;
	}
	public Body getBody() {
		return body;
	}
	public Vec2 getVector() {
		return vector;
	}
}
