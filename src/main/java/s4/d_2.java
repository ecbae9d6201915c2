package s4;

/**
 * The adapter's init settings.
 */
public interface d_2 {
}
