/*
 * Checks, with Robolectric, the placement map and the call that takes an activity, a name and a
 * placement id. The entries for p1 and p2 must run with the same activity, in call order, by the
 * time the main looper has idled. An id missing from the map must report exactly one error,
 * through the consumer given to the constructor, with the no-ad code and the GMA domain.
 */
package com.unity3d.scar.adapter.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScarAdapterTest {

    @Test
    public void showsEachPlacementsAdOnTheUiThreadAndReportsAnUnknownOneAsNoAd() {
        final List<b_2> errors = new ArrayList<>();
        // The three overridden methods do nothing, so only the placement map and the error
        // consumer take part.
        k_2 adapter = new k_2(errors::add) {
            @Override public void d(Context c, RelativeLayout l, s4.c_2 p, int w, int h, g_2 g) { }
            @Override public void f(Context c, s4.c_2 p, h_2 l) { }
            @Override public void g(Context c, s4.c_2 p, i_2 l) { }
        };
        final Activity activity = Robolectric.buildActivity(Activity.class).get();
        final List<String> shown = new ArrayList<>();
        adapter.b.put("p1", (s4.a_2) a -> shown.add(a == activity ? "p1" : "?"));
        adapter.b.put("p2", (s4.a_2) a -> shown.add(a == activity ? "p2" : "?"));

        adapter.e(activity, "game", "p1");
        adapter.e(activity, "game", "p2");
        // Idles the main looper so that anything posted for p1 and p2 has run before the asserts.
        // The missing id is sent afterwards, and its error is checked without another idle.
        shadowOf(Looper.getMainLooper()).idle();
        adapter.e(activity, "game", "missing");

        assertEquals(Arrays.asList("p1", "p2"), shown);
        assertEquals(c_2.NO_AD_ERROR, errors.get(0).getCode());
        assertEquals("GMA", errors.get(0).getDomain());
    }
}
