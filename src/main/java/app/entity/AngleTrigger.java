/*
 * Watches a body's rotation in degrees, with the sign flipped, against a window set relative to
 * the angle at setWindow time. updateTrigger returns true once when the angle reaches maxAngle
 * (latching) and once when it falls back to minAngle (unlatching). Angles between the two change
 * nothing.
 */
package app.entity;

import com.badlogic.gdx.physics.box2d.Body;

public class AngleTrigger {

    Body body;
    float midAngle = 0f;

    public boolean destroy = false;


    public int jointId;
    float minAngle;
    float maxAngle;

    public int unclickTrigger = -1;

    public int targetId;
    public boolean reverse;
    public boolean latched;


    public AngleTrigger(Body body, int targetId, boolean reverse, boolean latched) {
        this.body = body;
        this.targetId = targetId;
        this.reverse = reverse;
        this.latched = latched;
    }

    public boolean isPastMid(){
        float currentAngle = -( (float) Math.toDegrees(body.getAngle()));
        return currentAngle <= midAngle;
    }

    public boolean updateTrigger() {
        float currentAngle = -((float) Math.toDegrees(body.getAngle()));

        if (currentAngle <= minAngle) {
            if (latched) {
                latched = false;
                return true;
            } else {
                return false;
            }
        } else if (currentAngle >= maxAngle) {
            if (!latched) {
                latched = true;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void setWindow(float min, float max){
        float currentAngle = -((float) Math.toDegrees(body.getAngle()));
        minAngle = currentAngle+min;
        maxAngle = currentAngle+max;

        // With min 0, the midpoint is max/2, the same as (min+max)/2. Example: current 10, min 0,
        // max 40 gives mid 30.
        if (min == 0){
            midAngle = currentAngle+max/2f;
        } else {
            midAngle = currentAngle+(min+max)/2f;
        }
    }
}
