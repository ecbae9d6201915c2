/*
 * Adapter contract. One method takes a game ID, config and callback; one takes a list of
 * placements; one renders a placement into a RelativeLayout at a given width and height; two more
 * take a placement and their own listener; one takes a consent flag. e works by activity, game ID
 * and placement ID.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import java.util.List;

public interface f_2 {
    void a(Context context, String gameId, s4.d_2 config, t4.b_2 callback);

    void b(Context context, List placements, t4.b_2 callback);

    void d(Context context, RelativeLayout layout, s4.c_2 placement, int width, int height, g_2 listener);

    void f(Context context, s4.c_2 placement, h_2 listener);

    void g(Context context, s4.c_2 placement, i_2 listener);

    void c(Context context, boolean consent, t4.b_2 callback);

    void e(Activity activity, String gameId, String placementId);
}
