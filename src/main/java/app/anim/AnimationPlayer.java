/*
 * Wraps a Spriter player with play, stop and non-looping control. updateTransform drives each
 * frame by swapping a per-frame speed in around update. update counts nested calls, so clearing
 * listeners from inside a listener is put off until the outermost update returns.
 */
package app.anim;

import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Entity;
import com.brashmonkey.spriter.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * A Spriter player that can be started and stopped. While playing, each updateTransform advances
 * the animation by playSpeed time units; stopped, it only recomputes the pose.
 */
public class AnimationPlayer extends Player {

    public boolean looping = true;
    /** Animation time (ms of the Spriter timeline) advanced per updateTransform while playing. */
    public int playSpeed = 15;
    private boolean playing = true;
    private boolean held = false;
    /**
     * Depth of the update calls now running. Above 0, listeners may be in the middle of being
     * called.
     */
    private int updating = 0;
    private boolean clearPending = false;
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

    /**
     * Removes every listener added so far. Called from a listener while the player runs them, it
     * takes effect once that update is over.
     */
    public void clearListeners() {
        if (updating > 0) {
            clearPending = true;
            return;
        }
        for (PlayerListener listener : added) removeListener(listener);
        added.clear();
    }

    @Override
    public void update() {
        updating++;
        try {
            super.update();
        } finally {
            updating--;
        }
        // Checked after the finally block, so the deferred clear runs once, in the outermost call,
        // after the player has finished going through its listeners.
        if (updating == 0 && clearPending) {
            clearPending = false;
            clearListeners();
        }
    }

    /**
     * Recomputes the pose at the current time, then advances the time if playing. An animation
     * that does not loop tells its listeners it finished once, then holds its last pose until
     * another animation is set.
     */
    public void updateTransform() {
        int oldSpeed = speed;
        // speed is the amount update advances time by. A held or stopped player gets 0, so update
        // only recomputes the pose.
        speed = playing && !held ? playSpeed : 0;
        int before = getTime();
        update();
        speed = oldSpeed;
        // A drop in time means the player wrapped past the end. With length 1000, time 990 and
        // playSpeed 15, the time reads 5, so it is pinned at 1000 and held blocks any further
        // steps.
        if (!looping && getTime() < before) {
            held = true;
            setTime(getAnimation().length);
        }
    }

    @Override
    public void setAnimation(Animation animation) {
        // Setting the same animation again keeps the hold.
        if (animation != getAnimation()) held = false;
        super.setAnimation(animation);
    }
}
