// Stand-in for LevelPlay's LevelPlay: the impression data listeners, told of each test impression.
package com.unity3d.mediation;

import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;
import java.util.concurrent.CopyOnWriteArrayList;

public class LevelPlay {
    private static final CopyOnWriteArrayList<LevelPlayImpressionDataListener> listeners = new CopyOnWriteArrayList<>();

    public static void addImpressionDataListener(LevelPlayImpressionDataListener listener) {
        listeners.addIfAbsent(listener);
    }

    public static void removeImpressionDataListener(LevelPlayImpressionDataListener listener) {
        listeners.remove(listener);
    }

    /** Stand-in only: tells every listener of an impression served by ironSource. */
    public static void reportImpression(String auctionId, String instanceId, double revenue) {
        LevelPlayImpressionData data = new LevelPlayImpressionData(auctionId, instanceId, "ironSource", "BID", revenue);
        for (LevelPlayImpressionDataListener listener : listeners) listener.onImpressionSuccess(data);
    }
}
