/*
 * Energy gauge that empties at maxWidth/drainDuration per unit of elapsed time and refills at
 * maxWidth/fillDuration, with GaugeBase.adjustWidth clamping the value and setting the animated
 * target.
 */
package game.scene;

public class EnergyMeter extends GaugeBase{

    float drainRate;
    float fillRate;

    public EnergyMeter(float left, float bottom, float width, float height, float drainDuration, float fillDuration) {
        super("energymeter", left, bottom, width, height);
        setRates(drainDuration, fillDuration);
    }

    @Override public void init() {
    }

    public void charge(float elapsedTime) {
        adjustWidth(fillRate * elapsedTime);
    }

    public boolean hasEnergy() {
        // Any width above zero counts as having energy.
        return currentWidth > 0;
    }

    public void setRates(float drainDuration, float fillDuration) {
        // maxWidth is set by the superclass constructor's layout first; for maxWidth 300 and
        // drainDuration 5, drainRate is 60, so 5 units of drain empty the gauge. Each call also
        // refills the gauge.
        drainRate = maxWidth / drainDuration;
        fillRate = maxWidth / fillDuration;
        currentWidth = maxWidth;
        targetWidth = maxWidth;
        fill.setSize(maxWidth, barHeight);
    }

    public void drain(float elapsedTime) {
        adjustWidth(-drainRate * elapsedTime);
    }
}
