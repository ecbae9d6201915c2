package t4;

/**
 * Callback of an init, signals or consent request.
 */
public interface b_2 {
}
