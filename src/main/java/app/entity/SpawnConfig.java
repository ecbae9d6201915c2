/*
 * Plain settings holder for a spawn target: its id, one-click and reverse flags, and a contact
 * limit. The clicked and destroy flags start false for callers to set.
 */
package app.entity;

public class SpawnConfig {
    public int targetId;
    public boolean oneClick;
    public boolean clicked = false;
    public boolean reverse;
    public boolean destroy = false;

    public int limitContact;
    /**
     * unclickTrigger, speedMul and unclickTrigger2 hold -1 until set after construction.
     */
    public int unclickTrigger = -1;
    public float speedMul = -1f;

    public int unclickTrigger2 = -1;

    public SpawnConfig(int targetId, boolean oneClick, boolean reverse, int limitContact) {
        this.targetId = targetId;
        this.oneClick = oneClick;
        this.reverse = reverse;
        this.limitContact = limitContact;
    }
}
