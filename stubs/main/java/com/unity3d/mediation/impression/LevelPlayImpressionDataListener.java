// Stand-in for LevelPlay's LevelPlayImpressionDataListener.
package com.unity3d.mediation.impression;

public interface LevelPlayImpressionDataListener {
    void onImpressionSuccess(LevelPlayImpressionData impressionData);
}
