/*
 * Callback contract for a value that may arrive late. A Handler registered through whenAvailable
 * receives a Provider to fetch the value from.
 */
package deferred;

/**
 * A dependency that may become available later; the host that creates the bridge hands it in.
 */
public interface DeferredProvider {

    /**
     * Calls the handler once the value is available (at once when it already is).
     */
    void whenAvailable(Handler handler);

    interface Handler {
        void handle(Provider provider);
    }

    interface Provider {
        /**
         * Returns an untyped Object, so callers must cast it.
         */
        Object get();
    }
}
