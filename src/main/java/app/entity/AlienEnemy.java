/*
 * Enemy that reacts to a body roughly level with it. onCollide turns it toward that body once
 * enraged, and speeds it up the first time it detects one. It then picks a bite, charge or walk
 * animation by distance. update pauses it in an ambush crouch when its flip timer is about to run
 * out. The biting flag set in onCollide stops update from replacing an attack animation with the
 * crouch. The attacking flag set by update blocks further ambush checks until onCollide or onReset
 * clears it.
 */
package app.entity;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import java.util.Random;

public class AlienEnemy extends AnimatedEnemy {

    /**
     * Passed to setAnimation as the sprite variant in createAnimation.
     */
    int variant;
    /**
     * Type 0 walks with walk_crouched and any other value with walk_raised_neck; type 1 also
     * selects the larger scale divisor.
     */
    int type;
    boolean wasCollided = false;

    boolean biting = false;

    public boolean enabled = true;

    /**
     * Cleared at the start of each update and set when that update enters the crouch; while true,
     * onCollide does not switch back to walking.
     */
    boolean ambushing = false;

    public AlienEnemy(Body body, float halfWidth, float halfHeight,int variant, int type) {
        super(body, halfWidth, halfHeight);
        this.variant = variant;
        this.type = type;
    }

    @Override
    public boolean onCollide(Body other, World world, Array bodies) {
        if (paused || !enabled) return false;
        // Both flags are cleared on every active call, so they describe only what this call finds.
        wasCollided = false;
        biting = false;
        // the other body is roughly level with this creature and within range
        if (Math.abs(body.getPosition().y - other.getPosition().y) < 0.8f && Math.abs(body.getPosition().x - other.getPosition().x) < 6.5f) {
            if (wasEnraged){
                // turn around to face the other body
                if (other.getPosition().x < body.getPosition().x && !facingLeft) {
                    facingLeft = true;
                    animation.flipX();
                    velocity.x = -velocity.x;
                    flipTimer = flipInterval-flipTimer;
                } else if (other.getPosition().x > body.getPosition().x && facingLeft) {
                    facingLeft = false;
                    animation.flipX();
                    velocity.x = -velocity.x;
                    flipTimer = flipInterval-flipTimer;
                }
            }
        // Reacts when other is left and facingLeft, or right and not facingLeft.
        if (other.getPosition().x < body.getPosition().x && facingLeft || other.getPosition().x > body.getPosition().x && !facingLeft) {
            wasCollided = true;

            if (!wasEnraged){
                // Runs on first detection only. Dividing interval and timer by 3 keeps the timer's
                // share of the interval. Example: velocityX 6 with flipInterval 3 becomes interval
                // 1 and speed 6 rather than 2.
                flipInterval/=3f;
                flipTimer/=3f;
                if (velocity.x != 0){
                    velocity.x = velocityX / flipInterval;

                    // Forces the sign: negative x when facingLeft, positive otherwise.
                    if (facingLeft && velocity.x > 0) velocity.x = -velocity.x;
                    if (!facingLeft && velocity.x < 0) velocity.x = -velocity.x;
                }

                if (velocity.y != 0){
                    // Vertical speed is recomputed the same way, taking its sign from velocityY.
                    velocity.y = velocityY / flipInterval;
                }

                wasEnraged = true;
            }

            // Distance bands: under 1.5 bites, 1.5 up to 4.5 charges, and farther out (up to the
            // 6.5 range) walks unless ambushing or the flip timer is negative.
            if (Math.abs(body.getPosition().x - other.getPosition().x) < 1.5f) {
                playAnim("bite_crouched", 25, true);
                biting = true;
            } else if (Math.abs(body.getPosition().x - other.getPosition().x) < 4.5f) {
                playAnim("charge", 25, true);
                biting = true;
            } else if (!ambushing && flipTimer>=0){
                playWalk();
            }
            // Clearing attacking lets update run its ambush check again after a contact.
            attacking = false;
            return true;
        }
        }
        return false;
    }

    @Override
    public void update(float dt) {
        ambushing = false;
        if ((!paused && !attacking) && wasEnraged){
            if (velocity.x < 0f){
                // wait when the flip timer is about to run out
                if (facingLeft) {
                    // Ambushes when this step would bring flipTimer to zero or below while moving
                    // left and facingLeft. Setting attacking skips this check on later updates.
                    if (flipTimer-dt <= 0){
                        ambushing = true;
                        attacking = true;
                        if (!biting){playAnim("idle_crouched",10,true);}
                        flipTimer-=dt;
                    }
                }
            }else if (velocity.x > 0f) {

                // wait when the flip timer is about to run out
                if (!facingLeft) {
                    if (flipTimer-dt <= 0) {
                        ambushing = true;
                        attacking = true;
                        if (!biting){playAnim("idle_crouched",10,true);}
                        flipTimer-=dt;
                    }
                }
            }


        }

        // The base update runs on every call, including while ambushing or paused.
        super.update(dt);

    }

    @Override
    void createAnimation(SpriteBatch batch) {
        setAnimation(batch, "AlienCreature", true,variant);
        // Moving enemies that cannot flip start walking; all others start in the idle crouch with
        // a random second argument of 10 to 12.
        if (velocity.x!=0 && !canFlip){
            playWalk();
            animation.looping = true;
        } else {
            playAnim("idle_crouched",new Random().nextInt(3)+10,true);
            animation.looping = true;
        }
        // Example: halfHeight 80 gives scale about 0.073 for type 1 and 0.1 otherwise.
        float div = (type == 1? 1100f : 800f);
        animation.setScale(halfHeight/div);
        // Enemies that can flip start with attacking set, so update skips the ambush check until
        // onCollide or onReset clears it.
        if (canFlip){
            attacking = true;
        }
    }

    @Override
    public void onReset() {
        playWalk();

        animation.looping = true;
        attacking = false;
    }

    /**
     * The random second argument of 18 to 20 varies the walk between instances.
     */
    void playWalk() {
        if (type == 0){
            playAnim("walk_crouched", new Random().nextInt(3)+18,true);
        } else {
            playAnim("walk_raised_neck", new Random().nextInt(3)+18,true);
        }
    }
}
