/*
 * Holds one SpawnConfig event and hands it back through getEvent.
 */
package app.entity;

/**
 * Links an entity (by id) to the trigger event that fires when the entity is destroyed.
 */
public class TriggerLink {

    SpawnConfig event;

    public TriggerLink(SpawnConfig event) {
        this.event = event;
    }

    public SpawnConfig getEvent() {
        return event;
    }
}
