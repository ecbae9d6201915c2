package app.entity;

public class RepeatTimer {

    public int targetId;
    public int remaining = -1;

    public float speedMul = -1f;

    public boolean reverse = false;


    private float period;   // time between repeats
    private float elapsed;  // countdown to the next trigger
    public boolean running = true;


    public RepeatTimer(int targetId, float period, float startDelay) {
        this.targetId = targetId;
        this.period = period;
        elapsed = startDelay; // delay before first trigger
    }

    public void toggleRunning() {
        running = !running;
    }

    public boolean tick(float delta) {
        // remaining starts at -1 and decrements move it away from 0, so ticks keep firing until
        // remaining is set positive. targetId is not read here.
        if (!running || remaining == 0) return false;

        elapsed -= delta;
        if (elapsed <= 0) {
            remaining--;
            // Resets to the full period, so any overshoot past zero is dropped.
            elapsed = period;
            return true;
        }

        return false;
    }
}
