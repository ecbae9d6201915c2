/*
 * Main Android activity: it starts the game, sets up Firebase analytics and crash reporting, and
 * is the PlatformBridge the game calls for platform services. onCreate builds the RunnerScreen,
 * initializes the libGDX backend, attaches Google billing, loads settings and then calls setupAds,
 * which also creates the shared Handler. Banner, rewarded-ad and toast work is posted through that
 * Handler. A rewarded video starts through requestReward or setRewardCallback and goes to
 * showRewardedAd, whose completion listener pays one of the two stored callbacks. signOut picks
 * its hooks by whether signedInAccount is set.
 */
package com.raldavik.mkenin.runner;

import ads.AdError;
import ads.AdInfo;
import ads.AdManagerCore;
import ads.AdShowListener;
import ads.AdType;
import ads.BannerAdListener;
import ads.ConsentFlow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.cleversolutions.ads.android.CASBannerView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

import settings.CasSettingsHolder;

public class AndroidLauncher extends AndroidApplication implements PlatformBridge {

	/**
	 * Does nothing, so every submitted score is dropped.
	 */
	@Override
	public void submitScore(String leaderboardId, int score) {
	}

	/**
	 * Null until onCreate obtains it, and stays null if that setup throws; logEvent checks for
	 * this before logging.
	 */
	private FirebaseAnalytics mFirebaseAnalytics = null;
	/**
	 * Null if Crashlytics setup fails in onCreate; reportError then only prints the trace.
	 */
	FirebaseCrashlytics crashReporter = null;
	RunnerScreen game = null;

	@Override
	public void reportError(Exception e) {
		if ( crashReporter != null ) {
			crashReporter.recordException(e);
		}
		// Printed whether or not Crashlytics recorded the exception.
		e.printStackTrace();
	}

	@Override
	public void hideBanner() {
		// Posts nothing when there is no banner or it is already invisible; the posted runnable
		// checks for null again when it runs.
		if ( bannerView != null && bannerView.getVisibility() != View.INVISIBLE ) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Banner ad.
					if ( bannerView != null ) {
						bannerView.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	void hideSystemUi() {
		// Hides the status and navigation bars in sticky immersive mode and lets the layout extend
		// beneath them; onWindowFocusChanged applies it again on every focus change.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	public PlatformBridge.AdStateListener adStateListener = null;

	@Override
	public void setAdStateListener(PlatformBridge.AdStateListener listener) {
		adStateListener = listener;
	}

	boolean bannerHidden = false;

	/**
	 * Builds the CAS ad manager, which serves rewarded ads only when adsEnabled is false and adds
	 * banner and interstitial when it is true. When enabled, it also creates a banner view that
	 * logs each impression's revenue to Firebase and adds it at bottom centre. When disabled, it
	 * takes the hideBanner path instead. onCreate calls it after loadSettings.
	 */
	public void setupAds(boolean adsEnabled) {

		if ( !adsEnabled ) {
			// Only rewarded ads stay available when the other ads are off
			adManager = CasSettingsHolder.buildManager().withConsentFlow(new ConsentFlow().withPrivacyPolicy("https://app-vendor.example/privacy_policy.html"))
					.withCasId("YOUR_CAS_MANAGER_ID").withListener(result -> {}).withAdTypes(AdType.Rewarded).withDemoAllowed(false).build(this);
		} else {
			adManager = CasSettingsHolder.buildManager().withConsentFlow(new ConsentFlow().withPrivacyPolicy("https://app-vendor.example/privacy_policy.html"))
					.withCasId("YOUR_CAS_MANAGER_ID").withListener(result -> {}).withAdTypes(AdType.Banner, AdType.Interstitial, AdType.Rewarded)
					.withDemoAllowed(false).build(this);
		}

		// showRewardedAd, showToast and setBannerPlacement post to this handler without a null
		// check, so setupAds must run first. The no-argument Handler is bound to the calling
		// thread's looper.
		if ( handler == null ) {
			handler = new Handler();
		}

		if ( adsEnabled ) {

			// Banner ad.
			bannerView = new CASBannerView(this, adManager);
			bannerView.setAdListener(new BannerAdListener() {
				@Override
				public void onAdLoaded(CASBannerView casBannerView) {

				}

				@Override
				public void onAdImpression(CASBannerView casBannerView, AdInfo adInfo) {
					// Log Ad Impression revenue to GA
					Bundle params = new Bundle();
					// The source name fills both the platform and the source parameter.
					params.putString(FirebaseAnalytics.Param.AD_PLATFORM, adInfo.getSourceName());
					params.putString(FirebaseAnalytics.Param.AD_SOURCE, adInfo.getSourceName());
					params.putString(FirebaseAnalytics.Param.AD_FORMAT, adInfo.getAdType().name());
					params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, adInfo.getIdentifier());
					// Example: adInfo.getRevenue() of 5.0 logs 5.0 / 1000 * 0.9 = 0.0045. When
					// adInfo.getRevenuePrecision() is 2, a fixed value is logged instead.
					if ( adInfo.getRevenuePrecision() != 2 ) {
						params.putDouble(FirebaseAnalytics.Param.VALUE, (adInfo.getRevenue() / 1000.0) * 0.9f);
					} else {
						// Fixed estimate, equal to an eCPM of 50
						params.putDouble(FirebaseAnalytics.Param.VALUE, 0.05d);
					}

					params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
					// Uses Firebase's predefined ad impression event and parameter names.
					getAnalytics(AndroidLauncher.this).logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
				}

				@Override
				public void onAdFailed(CASBannerView casBannerView, AdError adError) {

				}

				@Override
				public void onAdClicked(CASBannerView casBannerView) {

				}
			});

			// The post runs after the current message finishes, so when called from onCreate the
			// view is added after onCreate returns. addContentView layers the banner over the game
			// view.
			handler.post(new Runnable() {
				@Override
				public void run() {
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					// Bottom centre is only the starting position; setBannerPlacement replaces
					// these params later.
					layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

					addContentView(bannerView, layoutParams);
					bannerView.setAutoloadEnabled(true);

					// This is set only on the enabled path, inside the posted runnable.
					CasSettingsHolder.getSettings().setBannerRefreshInterval(15);
				}
			});
		} else {
			hideBanner();
		}
		// This runs whatever adsEnabled is, although only the enabled manager includes
		// interstitials.
		CasSettingsHolder.getSettings().setInterstitialInterval(120);

	}

	public void onMessageReceived(final String message) {
		// for override in children
	}


	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
	}

	public void onSignInRequired() {
		// for override in children
	}

	public void onSignOutStart() {
		// for override in children
	}

	public void onSignOutComplete() {
		// for override in children
	}

	/**
	 * Hands the message to onMessageReceived, which does nothing unless a subclass overrides it.
	 */
	@Override
	public void forwardMessage(final String message) {
		onMessageReceived(message);
	}

	/**
	 * Assigned by setupAds; requestReward and showRewardedAd call it without a null check.
	 */
	AdManagerCore adManager;

	/**
	 * Set by each requestReward call; onComplete pays it only when rewardCallback is null.
	 */
	public RewardCallback pendingRewardCallback = null;

	@Override
	public void requestReward(final PlatformBridge.RewardCallback callback) {
		// A callback handed in with an earlier video (setRewardCallback) no longer takes the reward.
		rewardCallback = null;
		pendingRewardCallback = callback;
		// If no ad is ready, the callback is only stored, and onAdReady does not fire from here.
		if ( adManager.isReady() ) {
			// Exceptions thrown by the game's onAdReady go to reportError and do not reach the
			// caller.
			try {
				if ( pendingRewardCallback != null ) {
					pendingRewardCallback.onAdReady();
				}
			} catch ( Exception e ) {
				reportError(e);
			}
		}
	}

	/**
	 * Set by setRewardCallback and cleared by requestReward; onComplete pays it before
	 * pendingRewardCallback.
	 */
	public RewardCallback rewardCallback = null;

	@Override
	public void showRewardedAd() {
		// When adManager.isReady() is false, nothing is shown and no callback fires.
		if ( adManager.isReady() ) {
			// Kept in a local so the inner listener can pass the activity to show.
			Activity activity = this;
			handler.post(new Runnable() {
				@Override
				public void run() {
					adManager.show(activity, new AdShowListener() {
						@Override
						public void onShown(AdInfo adInfo) {
							// Logs a custom event through logEvent and then logs the revenue
							// impression.
							logEvent("runnerball2", "showReward", "showReward");
							Bundle params = new Bundle();
							params.putString(FirebaseAnalytics.Param.AD_PLATFORM, adInfo.getSourceName());
							params.putString(FirebaseAnalytics.Param.AD_SOURCE, adInfo.getSourceName());
							params.putString(FirebaseAnalytics.Param.AD_FORMAT, adInfo.getAdType().name());
							params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, adInfo.getIdentifier());
							if ( adInfo.getRevenuePrecision() != 2 ) {
								// Same formula as for banners: a revenue of 2.0 logs 2.0 / 1000 *
								// 0.9, about 0.0018.
								params.putDouble(FirebaseAnalytics.Param.VALUE, (adInfo.getRevenue() / 1000.0) * 0.9f);
							} else {
								// Fixed estimate, equal to an eCPM of 2.5
								params.putDouble(FirebaseAnalytics.Param.VALUE, 0.0025f);
							}

							params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
							getAnalytics(AndroidLauncher.this).logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
						}

						@Override
						public void onFailed(String s) {

						}

						@Override
						public void onClicked() {

						}

						@Override
						public void onComplete() {
							// Only one callback is paid per completion, even when both fields are
							// set.
							RewardCallback rc = rewardCallback;
							if ( rc != null ) {
								// The source and amount are fixed. Neither field is cleared
								// afterwards, so the same callback is paid again on later
								// completions.
								rc.onReward("name", 20);
								return;
							}
							rc = pendingRewardCallback;
							if ( rc != null ) {
								rc.onReward("name", 20);
							}
						}

						@Override
						public void onClosed() {

						}
					});
				}
			});

		}
	}

	@Override
	public void showToast(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Runs on the handler's thread; getContext is this activity.
				Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public String getLanguage() {
		// Returns the language name in the default locale's own language, such as "English" or
		// "français", not an ISO code.
		return Locale.getDefault().getDisplayLanguage();
	}

	private final int requestCode = 90003;
	GoogleSignInAccount signedInAccount = null;

	@Override
	public void setRewardCallback(final PlatformBridge.RewardCallback callback) {
		// Shows the video at once. Unlike requestReward, it leaves pendingRewardCallback in place,
		// but onComplete prefers this callback.
		rewardCallback = callback;
		showRewardedAd();
	}

	/**
	 * Null until setupAds runs with ads enabled; each posted banner runnable checks it for null.
	 */
	com.cleversolutions.ads.android.CASBannerView bannerView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Applied here before initialize, and again on each focus change.
		hideSystemUi();
		// If this throws, both fields stay null, and reportError and logEvent check them before
		// use.
		try {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
			crashReporter = FirebaseCrashlytics.getInstance();
		} catch( Exception e ) {
			e.printStackTrace();
		}

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// Asks the libGDX backend to keep immersive mode for its own view as well.
		config.useImmersiveMode = true;

		game = new RunnerScreen(this);
		// initialize must precede loadSettings (it sets Gdx.app), which setupAds needs for
		// game.adsDisabled, and the billing assignment. create() runs later, on the GL thread.
		this.initialize(game, config);
		game.billing = new PurchaseManagerGoogleBilling(this);

		game.loadSettings();
		setupAds(game.adsDisabled);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		hideSystemUi();
	}

	/**
	 * Returns the field as it is, which may be null.
	 */
	static FirebaseAnalytics getAnalytics(AndroidLauncher launcher) {

		return launcher.mFirebaseAnalytics;
	}

	/**
	 * Moves the banner to top or bottom centre and makes it visible again, which undoes
	 * hideBanner. It does nothing while bannerHidden is true. Each branch builds fresh layout
	 * params on the handler's thread.
	 */
	@Override
	public void setBannerPlacement(boolean top) {
		if ( bannerHidden ) return;
		if ( top ) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Banner ad.
					if ( bannerView != null ) {
						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT,
								FrameLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
						bannerView.setLayoutParams(layoutParams);
						bannerView.setVisibility(View.VISIBLE);
					}
				}
			});
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Banner ad.
					if ( bannerView != null ) {
						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT,
								FrameLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
						bannerView.setLayoutParams(layoutParams);
						bannerView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	@Override
	public void signOut() {
		// With an account it runs start, clear and complete in that order; without one it only
		// asks for sign-in.
		if ( signedInAccount != null ) {
			onSignOutStart();
			signedInAccount = null;
			onSignOutComplete();
		} else {
			onSignInRequired();
		}
	}

	@Override
	public void logEvent(String imageName, String fullText, String name) {
		// imageName and fullText are stored under fixed keys and name becomes the event name.
		// Nothing is logged if analytics failed to start.
		if (mFirebaseAnalytics!=null) {
			Bundle bundle  = new Bundle();
			bundle.putString("image_name", imageName);
			bundle.putString("full_text", fullText);
			mFirebaseAnalytics.logEvent(name, bundle);
		}
	}
}
