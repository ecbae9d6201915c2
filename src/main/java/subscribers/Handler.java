/*
 * Single-method sink that subscribers to analytics events are handed to.
 */
package subscribers;

/**
 * Takes a subscriber to analytics events.
 */
public interface Handler {
    void accept(Subscriber subscriber);
}
