/*
 * Three operations, each given a context and a b_2 callback: a takes a game id and config, b takes
 * placements, and c takes a consent flag.
 */
package t4;

import android.content.Context;

import java.util.List;

/**
 * Does the init, signals and consent work that k_2 forwards.
 */
public interface c_2 {
    void a(Context context, String gameId, s4.d_2 config, b_2 callback);

    void b(Context context, List placements, b_2 callback);

    void c(Context context, boolean consent, b_2 callback);
}
