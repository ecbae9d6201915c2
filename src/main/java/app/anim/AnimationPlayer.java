package app.anim;

import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Entity;
import com.brashmonkey.spriter.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * A Spriter player that can be started and stopped. While playing, each updateTransform advances
 * the animation by track time units; stopped, it only recomputes the pose. An animation that does
 * not loop holds its last pose.
 */
public class AnimationPlayer extends Player {

    public boolean looping = true;
    /** Animation time (ms of the Spriter timeline) advanced per updateTransform while playing. */
    public int track = 15;
    private boolean playing = true;
    private final List<PlayerListener> added = new ArrayList<PlayerListener>();

    public AnimationPlayer(Entity entity) {
        super(entity);
    }

    public void play() {
        playing = true;
    }

    public void stop() {
        playing = false;
    }

    public void setRotation(float degrees) {
        setAngle(degrees);
    }

    public float getRotation() {
        return getAngle();
    }

    public Animation getCurrentAnimation() {
        return getAnimation();
    }

    @Override
    public void addListener(PlayerListener listener) {
        super.addListener(listener);
        added.add(listener);
    }

    /** Removes every listener added so far. */
    public void reset() {
        for (PlayerListener listener : added) removeListener(listener);
        added.clear();
    }

    /** Recomputes the pose at the current time, then advances the time if playing. */
    public void updateTransform() {
        int step = playing ? track : 0;
        if (!looping && getTime() + step >= getAnimation().length) {
            step = 0;
            setTime(getAnimation().length);
        }
        int oldSpeed = speed;
        speed = step;
        update();
        speed = oldSpeed;
    }
}
