/*
 * Flying enemy that patrols like AnimatedEnemy and drops bomb bodies on a target it passes over.
 * onCollide returns true when the target is below within dropRange and less than 4 units sideways;
 * it also turns the bomber toward the target and stores the aim in aimPoint. beforeStep starts an
 * attack by stopping the body and playing the hatch animation. That animation's listener sets
 * dropped once its time passes 600, and the next onCollide call then runs spawnBomb. update counts
 * down the attack, ammo and drop timers, and an expired drop timer returns the bomber to flying.
 */
package app.entity;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;
import com.raldavik.mkenin.runner.RunnerScreen;

import java.util.Random;

public class FlyingBomber extends AnimatedEnemy {
    /**
     * onCollide does nothing while this is false.
     */
    public boolean enabled = false;

    boolean inRange = false;
    float dropTimer = 0;
    float attackTimer = 0;
    boolean dropped = false;

    public int animFrame = 0;
    public float dropRange = 5.12f;

    public FlyingBomber(Body body, float halfWidth, float halfHeight) {
        super(body, halfWidth, halfHeight);
    }

    float ammoTimer = 0;

    @Override
    public void beforeStep(World world, Array entities) {

        // Outside rage each call restarts the drop timer at 10, so flight resumes once update's dt
        // has summed to 10 after the last call; while enraged the running timer is left alone.
        if (!enraged)
            dropTimer = 10;
        // attackTimer is set to 2 below, so an attack starts at most once per 2 of dt, and not
        // while an earlier drop is still locked.
        if (locked || attackTimer > 0 || paused)
            return;
        if (!(animation.getAnimation().name.equals("fly") && !enraged || enraged && ammoTimer < 0))
            RunnerScreen.playSound("changescreen");
        playAnim("open_close_bomb_hatch", 25, false);
        attackTimer = 2;
        if (ammoTimer <= 0)
            ammoTimer = 10;

        body.setLinearVelocity(0, 0);
        attacking = true;
        locked = true;
        //setup the trigger
        animation.addListener(new Player.PlayerListener() {

            @Override
            public void preProcess(Player animator) {

            }

            @Override
            public void mainlineKeyChanged(Mainline.Key key, Mainline.Key active) {

            }

            @Override
            public void animationFinished(Animation event) {
                // The listener removes itself on finish; outside rage flight resumes at play speed
                // 15 rather than resumeFlying's 20.
                animation.clearListeners();
                if (!enraged)
                    playAnim("flying", 15, true);
                else
                    resumeFlying();
            }

            @Override
            public void postProcess(Player animator) {
                // Time 600 in the hatch animation is the release moment. Clearing locked keeps
                // this from firing twice, and the bomb itself is created by onCollide once dropped
                // is set.
                if (animator.getTime()>600 && locked && !paused){
                    dropped = true;
                    locked = false;
                }
            }

            @Override
            public void animationChanged(Animation event, Animation matchedEvent) {

            }
        });
    }

    Vector2 aimPoint = new Vector2();

    @Override
    public boolean onCollide(Body target, World world, Array entities) {
        if (paused || !enabled)
            return false;
        // aimPoint is refreshed on every call before any spawn, because spawnBomb overwrites it.
        aimPoint.x = target.getPosition().x;
        aimPoint.y = target.getPosition().y;
        if (dropped) {
            spawnBomb(world, entities);
            dropped = false;
            return false;
        }
        // Only a target below, and at most dropRange (5.12 by default) beneath, can be attacked.
        if (this.body.getPosition().y > target.getPosition().y) {
            if (this.body.getPosition().y - target.getPosition().y > dropRange)
                return false;
            if (Math.abs(this.body.getPosition().x - target.getPosition().x) < 4f) {
                // Facing is changed only when the horizontal gap exceeds 0.3, so a target almost
                // directly beneath does not toggle it. Each toggle keeps velocity.x pointing
                // toward the target.
                if (Math.abs(this.body.getPosition().x - target.getPosition().x) > 0.3f) {
                    if (target.getPosition().x < this.body.getPosition().x)
                        if (!facingLeft) {
                            facingLeft = true;
                            animation.flipX();
                            if (velocity.x > 0) velocity.x = -velocity.x;
                        }
                    if (target.getPosition().x > this.body.getPosition().x)
                        if (facingLeft) {
                            facingLeft = false;
                            animation.flipX();
                            if (velocity.x < 0) velocity.x = -velocity.x;
                        }
                }

                aimPoint.x = target.getPosition().x;
                aimPoint.y = target.getPosition().y;

                if (enraged) {
                    // Lead the aim by the target's x velocity times a factor from 1.7 to 2.2.
                    // nextInt(6) gives 0..5, so 0/10+1.7 = 1.7 and 5/10+1.7 = 2.2.
                    float randVal = (new Random().nextInt(6) / 10f) + 1.7f;
                    aimPoint.x = aimPoint.x + target.getLinearVelocity().x * randVal;
                }

                inRange = true;
                // wasEnraged makes this scl(2) run once per rage episode. The scl(.5f) below ends the
                // episode and resets the flag.
                if (!wasEnraged && enraged) {
                    // Example: velocity.x 2 becomes 4 here and returns to 2 at the scl(.5f) below.
                    velocity.scl(2);
                    wasEnraged = true;
                }

                return true;
            }
        }
        // While raging, a forward-moving bomber is sped up to at least the target's x velocity, so it
        // is not outrun.
        if (enraged && wasEnraged) {
            if (velocity.x > 0) {
                if (target.getLinearVelocity().x > 0 && velocity.x < target.getLinearVelocity().x)
                    velocity.x = target.getLinearVelocity().x;
            }
        }
        // The episode ends only once the bomber is more than 10 units sideways from the target.
        if (Math.abs(this.body.getPosition().x - target.getPosition().x) > 10 && wasEnraged && enraged) {
            velocity.scl(.5f);
            attacking = false;
            wasEnraged = false;
        } else {
            attacking = false;
        }
        return false;
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        ammoTimer -= dt;
        attackTimer -= dt;
        if (dropTimer > 0 && !paused) {
            dropTimer -= dt;
            if (dropTimer <= 0) {
                dropTimer = 0;
                attacking = false;
                resumeFlying();
                animation.looping = true;
                if (velocity.x < 0 && !facingLeft)
                    animation.flipX();
                animation.setTime(0);
            }
        }
    }

    @Override
    void createAnimation(SpriteBatch batch) {
        setAnimation(batch, "alien_fly", true, animFrame);
        resumeFlying();
        animation.setScale(halfHeight / 650);
    }

    @Override
    public void syncAnimation(float dt) {

        if (animation != null) {
            if (!paused)
                this.animation.setPosition(body.getPosition().x * 100, (body.getPosition().y * 100) - halfHeight * 1.5f);
            this.animation.updateTransform();
        }
    }

    void spawnBomb(World world, Array entities) {
        BodyDef bdef = new BodyDef();
        FixtureDef fdef = new FixtureDef();

        bdef.type = BodyDef.BodyType.DynamicBody;

        float rx = this.body.getPosition().x;
        // The spawn point is two half heights below the centre; halfHeight is in animation units,
        // so dividing by 100 gives body units, as in syncAnimation.
        float ry = this.body.getPosition().y - ((halfHeight * 2) / 100);
        float rwidth = halfHeight / 5;
        float rheight = halfHeight / 3;

        // the target must stay below the spawn point
        if (aimPoint.y >= ry)
            aimPoint.y = ry - ((halfHeight * .1f) / 100f);
        // sub and nor mutate aimPoint, so toTarget, direction and aimPoint are one vector: the
        // unit direction times 3, giving the bomb a launch speed of 3.
        Vector2 toTarget = aimPoint.sub(rx, ry);
        Vector2 direction = toTarget.nor().scl(3f);
        // The bomb's angle is the angle between its flight direction and straight down.
        float angle = toTarget.angleRad(new Vector2(0, -1));
        bdef.linearVelocity.x = direction.x;
        bdef.linearVelocity.y = direction.y;
        if (bdef.linearVelocity.y > 0)
            bdef.linearVelocity.y = -.1f;

        bdef.angle = angle;
        bdef.position.set(rx, ry);

        PolygonShape bshape = new PolygonShape();
        // Half extents: with halfHeight 100 the bomb is a box 0.2 by about 0.33 in half size.
        bshape.setAsBox(rwidth / 100, rheight / 100);
        fdef.shape = bshape;
        fdef.filter.categoryBits = 256;
        fdef.density = .2f;

        Body bomb = world.createBody(bdef);
        // The fixture is tagged "ammo", and the body points back to its entity through user data.
        bomb.createFixture(fdef).setUserData("ammo");
        bomb.setAwake(true);
        // Near-zero gravity keeps the bomb on its aimed straight line.
        bomb.setGravityScale(.01f);
        bshape.dispose();
        TextureRegion region = new TextureRegion(RunnerScreen.assets.getOrLoadTexture("greenpoison.png", "missle"));
        BaseEntity entity = new TileEntity(bomb, rwidth, rheight, region);
        entity.flagged = true;
        entities.add(entity);
        bomb.setUserData(entity);

    }

    void resumeFlying() {
        animation.clearListeners();
        playAnim("flying", 20, true);
        animation.looping = true;
    }
}
