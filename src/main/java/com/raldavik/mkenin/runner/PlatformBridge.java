/*
 * Contract the game uses to reach platform services: crash reporting, scores, banner and rewarded
 * ads, messages, toasts, language, sign-out and analytics. AndroidLauncher implements it, and
 * RewardCallback and AdStateListener are the types the game passes in.
 */
package com.raldavik.mkenin.runner;

public interface PlatformBridge {

    void reportError(Exception e);

    void submitScore(String leaderboardId, int score);

    void hideBanner();

    /**
     * onAdReady has an empty default, so a caller must override only onReward.
     */
    abstract class RewardCallback {
        public void onAdReady() {
        }

        public abstract void onReward(String source, int amount);
    }

    /**
     * Registers the callback and may signal readiness; setRewardCallback also shows the video.
     */
    void requestReward(final RewardCallback callback);

    void forwardMessage(final String message);

    void showRewardedAd();

    void showToast(String msg);

    String getLanguage();

    abstract class AdStateListener {
    }

    void setAdStateListener(AdStateListener listener);

    void setRewardCallback(RewardCallback callback);

    void setBannerPlacement(boolean top);

    void signOut();

    void logEvent(String imageName, String fullText, String name);
}
