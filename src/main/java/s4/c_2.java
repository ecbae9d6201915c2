/*
 * Read-only pair of strings that describe a placement, with no other behaviour.
 */
package s4;

/**
 * A placement to load or show: c() is its placement id, d() its query id.
 */
public interface c_2 {
    String c();

    String d();
}
