/*
 * Callback with a single notification and no arguments.
 */
package callback;

/**
 * Told when the billing info of one product type has been gathered and sent.
 */
public interface UpdateListener {
    void onUpdate();
}
