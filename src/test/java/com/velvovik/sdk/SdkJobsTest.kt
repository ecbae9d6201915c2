/*
 * Exercises the ad SDK end to end under Robolectric: building a manager and reporting init,
 * rewarded and interstitial units that load and show, banners that load and refresh, the waterfall
 * and the bidding auction against a local exchange server, native rendering, and rules for
 * consent, rewards, expiry, penalties and on-screen refresh time. Tests share static state: the
 * settings, the last close time, the ad timer, the advertising id and the network adapters'
 * config. For that reason @Before points the exchange at a no-fill server and @After restores
 * those values. The SDK works on its own threads and on the main looper, so every wait pumps the
 * looper in bounded steps until a condition holds.
 */
package com.velvovik.sdk

import ads.AdError
import ads.AdInfo
import ads.AdManagerCore
import ads.AdShowListener
import ads.AdSize
import ads.AdType
import ads.BannerAdListener
import ads.InitResult
import android.app.Activity
import android.os.Looper
import android.preference.PreferenceManager
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cleversolutions.ads.android.CASBannerView
import com.velvovik.exchange.AdExchangeServer
import com.velvovik.internal.consent.ConsentUtils
import com.velvovik.internal.content.screen.AbstractScreenAd
import com.velvovik.internal.main.AdUtils
import com.velvovik.internal.mediation.MediatedAd
import com.velvovik.internal.mediation.MediationUnit
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.core.FullscreenAd
import com.velvovik.mediation.core.MediationBaseAd
import com.velvovik.internal.content.screen.InterstitialUnit
import com.velvovik.internal.content.screen.RewardedUnit
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.mediation.AdNetwork
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.sdk.nativead.CASNativeView
import com.velvovik.sdk.nativead.NativeAdViewBase
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import settings.CasSettingsHolder
import java.lang.ref.WeakReference
import java.lang.reflect.Proxy
import java.time.Duration

/** The SDK's jobs through its own entry, as the launcher calls it, with a plain activity as the caller. */
@RunWith(RobolectricTestRunner::class)
class SdkJobsTest {

    /**
     * The activity is taken through its lifecycle by setup, so banner and native views attached to
     * it have a window.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private var exchange: AdExchangeServer? = null

    /** No bidder ever calls the exchange named in the code: every test points it at this machine. */
    @Before
    fun noFillExchange() {
        exchange(-1.0)
    }

    @After
    fun resetShared() {
        exchange?.stop()
        // Puts back the settings a test may have changed: no interstitial interval and a 30 s
        // refresh.
        CasSettingsHolder.settings.interstitialInterval = 0
        CasSettingsHolder.settings.refreshInterval = 30
        // Clearing the last close time and the timer's delay lets the next test's ads be ready at
        // once, since the interstitial test shows both of them gate readiness.
        AbstractScreenAd.lastAdCloseTime.set(0)
        ServiceLocator.adTimer.delayUntil = 0
        ServiceLocator.appInfo.advertisingId = null
    }

    /** The bidder's exchange: the stand-in on this machine, bidding up to ceiling (below 0: no fill). */
    private fun exchange(ceiling: Double): AdExchangeServer {
        // Stops the previous server first, since the adapter points at only one endpoint.
        exchange?.stop()
        val server = AdExchangeServer(ceiling)
        exchange = server
        // The adapter at index 8 is pointed at this server through its endpoint parameter. The
        // config outlives the test, which is why @Before calls this for every test.
        AdNetwork.adapters[8]!!.config.setParameter("endpoint", server.endpoint())
        return server
    }

    /** Runs the main looper, letting the SDK's threads work, until done (at most 400 steps). */
    private fun pump(stepMs: Long = 50, done: () -> Boolean) {
        // Returns early once done holds. After 400 steps it returns anyway and leaves the failure
        // to the caller's assertion; at the default 50 ms, that is at most 20 s of looper time.
        // Each step moves the looper clock by stepMs, then sleeps 5 ms of real time so the SDK's
        // threads can progress.
        repeat(400) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            Thread.sleep(5)
        }
    }

    /** Lets time pass in steps of 250 ms (the refresh timer ticks on the SDK's thread). */
    private fun advance(ms: Long) = repeat((ms / 250).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        Thread.sleep(5)
    }

    /**
     * The listener sets the init result on some later step. That is why the second value is a
     * getter to call after pumping, not a value read now.
     */
    private fun build(casId: String, vararg types: AdType): Pair<AdManagerCore, () -> InitResult?> {
        var result: InitResult? = null
        val manager = CasSettingsHolder.buildManager().withCasId(casId).withAdTypes(*types)
            .withListener { result = it }.build(activity)
        return manager to { result }
    }

    /**
     * Builds with no ad types, waits for init and fetches the main adapter registered under the
     * id; the !! fails the test if none was registered.
     */
    private fun initialized(casId: String): MainAdAdapter {
        val (_, init) = build(casId)
        pump { init() != null }
        return ServiceLocator.findAdapter(casId)!!
    }

    /**
     * An initialized main adapter whose mediation for the format passes over all but one network
     * (waterfall units penalized, Mintegral's bid failing for want of its unit id), and the
     * exchange, which each test sets by its ceiling.
     */
    private fun adapterWithOnly(casId: String, format: AdFormat, network: Int): MainAdAdapter {
        val adapter = initialized(casId)
        // With network -1, as the rule tests pass it, every waterfall unit is penalized and every
        // bidding unit of id 23 loses its unit id, so the exchange is the one bidder left.
        val controller = adapter.formatStates[format.index]!!
        for (unit in controller.waterfall.units) {
            if (unit.data.network.id != network) unit.applyErrorPenalty(AdError(3), true)
        }
        for (unit in controller.bidding.units) {
            if (unit.data.network.id == 23 && network != 23) unit.data.setParameter(format.paramKey + "_unit", "")
        }
        return adapter
    }

    /**
     * Records each callback's name in order, plus the source name of the shown impression, so that
     * tests can compare whole event sequences.
     */
    private class ShowEvents : AdShowListener {
        val events = ArrayList<String>()
        var source: String? = null
        override fun onShown(impression: AdInfo) { events.add("shown"); source = impression.getSourceName() }
        override fun onFailed(message: String) { events.add("failed") }
        override fun onClicked() { events.add("clicked") }
        override fun onComplete() { events.add("complete") }
        override fun onClosed() { events.add("closed") }
    }

    /** Loads the unit, shows it and returns its events once closed. */
    private fun loadAndShow(unit: AbstractScreenAd): ShowEvents {
        // Activating the unit starts its load. The assertion names the unit by its log tag if
        // readiness never comes.
        unit.setActive(true)
        pump { unit.isReadyToShow() }
        assertTrue("${unit.logTag} ready", unit.isReadyToShow())
        val listener = ShowEvents()
        unit.showListener = listener
        unit.showAd(activity, false)
        // Waits for either end, so a failed show returns its events instead of using up every
        // step.
        pump { "closed" in listener.events || "failed" in listener.events }
        return listener
    }

    @Test
    fun buildsManagerAndReportsInit() {
        // A ceiling of 10 lets the exchange fill, unlike the no-fill default from @Before.
        exchange(10.0)
        val (manager, init) = build("init.test", AdType.Banner, AdType.Interstitial, AdType.Rewarded)
        pump { init() != null }
        val result = init()!!
        assertNull(result.error)
        // Compared by identity: init must hand back the very manager that build returned.
        assertTrue(result.manager === manager)
    }

    @Test
    fun rewardedLoadsShowsAndRewards() {
        exchange(10.0)
        val (manager, _) = build("rewarded.test", AdType.Rewarded)
        pump { manager.isReady() }
        assertTrue(manager.isReady())
        val listener = ShowEvents()
        manager.show(activity, listener)
        pump { "closed" in listener.events }
        assertEquals(listOf("shown", "complete", "closed"), listener.events)
    }

    @Test
    fun interstitialLoadsShowsAndKeepsInterval() {
        exchange(10.0)
        CasSettingsHolder.settings.setInterstitialInterval(30)
        // Only the registration under this id matters here; the built manager itself is not used.
        build("interstitial.test")
        val unit = InterstitialUnit(null, "interstitial.test")
        assertEquals(listOf("shown", "closed"), loadAndShow(unit).events)
        // Waits for the next ad to load after the close, so the failed show below comes from the
        // 30 s interval and not from having no ad.
        pump { unit.activeAd != null }
        assertTrue(unit.getLoadDelay() > 20_000)
        assertFalse(unit.isReadyToShow())
        val early = ShowEvents()
        unit.showListener = early
        unit.showAd(activity, false)
        assertEquals(listOf("failed"), early.events)
        // 30 s later (the SDK reads the wall clock).
        AbstractScreenAd.lastAdCloseTime.addAndGet(-30_000)
        ServiceLocator.adTimer.delayUntil -= 30_000
        assertTrue(unit.isReadyToShow())
    }

    /** A banner view of a new manager, on screen in the activity's content; its loads are counted. */
    private fun bannerOnScreen(casId: String, loads: MutableList<String>, manager: AdManagerCore? = null): CASBannerView {
        // A given manager is used as it is. Otherwise a new banner manager is built, and its init
        // is awaited before the view is made.
        val view = CASBannerView(activity, manager ?: build(casId, AdType.Banner).let { (built, init) ->
            pump { init() != null }
            built
        })
        view.setAdListener(object : BannerAdListener {
            override fun onAdLoaded(view: CASBannerView) { loads.add("loaded") }
            override fun onAdImpression(view: CASBannerView, impression: AdInfo) {}
            override fun onAdFailed(view: CASBannerView, error: AdError) { loads.add("failed") }
            override fun onAdClicked(view: CASBannerView) {}
        })
        val frame = FrameLayout(activity)
        // The frame becomes the activity's content, so the banner is attached and has a root
        // through which it can be shown.
        activity.setContentView(frame)
        frame.addView(view)
        windowShown(view, true)
        pump { "loaded" in loads }
        return view
    }

    /** The window manager's part: the activity's window is shown or hidden. */
    private fun windowShown(view: CASBannerView, shown: Boolean) {
        // getViewRootImpl and dispatchAppVisibility are hidden framework methods, so they are
        // called by reflection on the runtime classes.
        val root = view.rootView.javaClass.getMethod("getViewRootImpl").invoke(view.rootView)
        root.javaClass.getMethod("dispatchAppVisibility", Boolean::class.javaPrimitiveType).invoke(root, shown)
    }

    @Test
    fun bannerLoadsAndRefreshes() {
        exchange(10.0)
        CasSettingsHolder.settings.setBannerRefreshInterval(10)
        val loads = ArrayList<String>()
        val view = bannerOnScreen("banner.test", loads)
        assertEquals(listOf("loaded"), loads)
        pump(500) { loads.size >= 2 }
        advance(1_000)
        assertEquals(listOf("loaded", "loaded"), loads)
        assertEquals(1, view.childCount)
    }

    @Test
    fun waterfallFallsBackToNextUnit() {
        val adapter = initialized("fallback.test")
        val first = adapter.formatStates[AdFormat.REWARDED.index]!!.waterfall.units[0]
        first.data.setParameter("reward_AdUnit", "")
        adapter.formatStates[AdFormat.REWARDED.index]!!.bidding.units.forEach { it.data.setParameter("reward_unit", "") } // no Mintegral bid
        val listener = loadAndShow(RewardedUnit(null, "fallback.test"))
        assertEquals("AppLovin", listener.source)
        assertTrue(first.error != null)
    }

    @Test
    fun auctionPicksHigherPriceAndSendsNotices() {
        val server = exchange(10.0)
        adapterWithOnly("auction.win", AdFormat.REWARDED, 0)
        val won = loadAndShow(RewardedUnit(null, "auction.win"))
        assertEquals("CASExchange", won.source)
        pump { server.requests.any { it.startsWith("/bill") } }
        // The bid of 0.5 (1.5 x floor, at least 0.5) clears at 80 %.
        assertEquals(listOf("/bid", "/win?price=0.4", "/bill?price=0.4"), server.requests.take(3))

        // An AdMob unit priced above the bid wins, and the bid is told that it lost.
        val adapter = adapterWithOnly("auction.loss", AdFormat.REWARDED, 0)
        // 2.0 is above the 0.5 bid, so this waterfall unit wins and the exchange must receive a
        // loss notice.
        adapter.formatStates[AdFormat.REWARDED.index]!!.waterfall.units[0].request.costPerMille = 2.0
        val lost = loadAndShow(RewardedUnit(null, "auction.loss"))
        assertEquals("AdMob", lost.source)
        pump { server.requests.any { it.startsWith("/loss") } }
        assertTrue(server.requests.toString(), server.requests.any { it.startsWith("/loss") })
    }

    @Test
    fun eachNetworkLoadsAndShowsThroughItsStandIn() {
        // Each case is a network id, a format and the source name that the shown ad must report.
        val cases = listOf(
            Triple(0, AdFormat.REWARDED, "AdMob"), Triple(5, AdFormat.REWARDED, "AppLovin"),
            Triple(15, AdFormat.REWARDED, "YandexAds"), Triple(24, AdFormat.REWARDED, "Pangle"),
            Triple(23, AdFormat.REWARDED, "Mintegral"),
            Triple(14, AdFormat.INTERSTITIAL, "IronSource"), Triple(0, AdFormat.INTERSTITIAL, "AdMob"),
            Triple(0, AdFormat.BANNER, "AdMob"), Triple(5, AdFormat.BANNER, "AppLovin"),
            Triple(14, AdFormat.BANNER, "IronSource"), Triple(24, AdFormat.BANNER, "Pangle")
        )
        for ((network, format, name) in cases) {
            // Each case gets its own id and therefore its own adapter, so no case reuses an
            // earlier case's adapter.
            val casId = "net.$name.${format.label}"
            val adapter = adapterWithOnly(casId, format, network)
            // A banner is checked by the package of its first child view, which must match the one
            // mapped from the network's name; banners skip the show steps below.
            if (format == AdFormat.BANNER) {
                val events = ArrayList<String>()
                val view = bannerOnScreen(casId, events, adapter.manager)
                assertEquals(casId, "loaded", events.first())
                val sdk = mapOf("AdMob" to "com.google", "AppLovin" to "com.applovin", "IronSource" to "com.ironsource", "Pangle" to "com.bytedance")
                val shown = view.getChildAt(0)?.javaClass?.name.orEmpty()
                assertTrue("$casId: $shown", shown.startsWith(sdk.getValue(name)))
                continue
            }
            val unit = if (format == AdFormat.REWARDED) RewardedUnit(null, casId) else InterstitialUnit(null, casId)
            val listener = loadAndShow(unit)
            assertEquals(casId, name, listener.source)
            val expected = if (format == AdFormat.REWARDED) listOf("shown", "complete", "closed") else listOf("shown", "closed")
            assertEquals(casId, expected, listener.events)
            // Clears the timer delay this case's show left, so that the next case can load at
            // once.
            ServiceLocator.adTimer.delayUntil = 0
        }
    }

    @Test
    fun nativeViewLaysOutOneTemplateAndReportsNoImpressionForAFailedRender() {
        val view = CASNativeView(activity)
        view.setAdTemplateSize(AdSize.BANNER)
        view.setAdTemplateSize(AdSize.MEDIUM_RECTANGLE)
        // Setting the template size twice must leave one template in the first child, not two.
        assertEquals(1, (view.getChildAt(0) as ViewGroup).childCount)
        // An ad already destroyed fails to render: the failure alone is reported.
        val ad = object : MediationNativeAd() {
            override fun onRenderedInView(view: ViewGroup, container: ViewGroup, adView: NativeAdViewBase, listener: AdEventListener) =
                throw UnsupportedOperationException()
        }
        val events = ArrayList<String>()
        // Every listener method is recorded by name and answers null.
        ad.listener = Proxy.newProxyInstance(AdEventListener::class.java.classLoader, arrayOf(AdEventListener::class.java)) { _, method, _ ->
            events.add(method.name)
            null
        } as AdEventListener
        view.setNativeAd(ad)
        activity.setContentView(view)
        // Attaching the view as content lets it render; the pump then waits for any event.
        pump { events.isNotEmpty() }
        assertEquals(listOf("onAdFailedToShow"), events)
    }

    // The rules the jobs rest on.

    @Test
    fun advertisingIdGoesToTheExchangeWhereGdprAppliesOnlyWithConsent() {
        ServiceLocator.appInfo.advertisingId = "ad-id"
        for ((purposes, sent) in listOf(null to false, "1" to true)) {
            val server = exchange(10.0)
            // Network -1 penalizes every waterfall unit, so the load goes to bidding and a bid
            // request reaches the exchange.
            val casId = adapterWithOnly("gdpr.$purposes", AdFormat.REWARDED, -1).casId
            // The SDK keeps the application it was first attached to, and caches its preferences.
            val prefs = PreferenceManager.getDefaultSharedPreferences(ServiceLocator.contextService.application)
            ConsentUtils.preferencesRef = WeakReference(prefs)
            // commit writes synchronously, so the keys are in place before the unit is activated.
            prefs.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", purposes).commit()
            RewardedUnit(null, casId).setActive(true)
            pump { server.bidRequests.isNotEmpty() }
            // The preferences belong to the shared application, so the keys are removed before the
            // next round.
            prefs.edit().remove("IABTCF_gdprApplies").remove("IABTCF_PurposeConsents").commit()
            assertEquals("purposes $purposes", sent, server.bidRequests[0].getJSONObject("device").has("ifa"))
        }
    }

    /** A test ad: shown, the reward earned (when it is given), closed; it expires when told. */
    private class TestAd(private val reward: Boolean) : MediationBaseAd(), FullscreenAd {
        var expired = false
        override fun isExpired() = expired
        /**
         * Calls the listener synchronously, in the order shown, rewarded (only when reward is
         * set), dismissed; this show never fails.
         */
        override fun show(listener: AdEventListener) {
            listener.onAdShown(this)
            if (reward) listener.onAdRewarded(this)
            listener.onAdDismissed(this)
        }
    }

    @Test
    fun rewardOnlyForAnAdThatEarnedIt() {
        val unit = RewardedUnit(null, adapterWithOnly("reward.rule", AdFormat.REWARDED, -1).casId)
        for ((reward, expected) in listOf(true to listOf("shown", "complete", "closed"), false to listOf("shown", "closed"))) {
            // Each round hands the same unit a test ad straight through onAdLoaded, without any
            // network load.
            unit.onAdLoaded(unit.request, TestAd(reward))
            val listener = ShowEvents()
            unit.showListener = listener
            unit.showAd(activity, false)
            pump { "closed" in listener.events }
            assertEquals("reward $reward", expected, listener.events)
        }
    }

    @Test
    fun expiredAdIsNotShownAndIsDropped() {
        // Readiness follows isExpired at once, but the ad is dropped only after onAdExpired, once
        // the looper has run.
        val unit = InterstitialUnit(null, adapterWithOnly("expiry.rule", AdFormat.INTERSTITIAL, -1).casId)
        val ad = TestAd(false)
        unit.onAdLoaded(unit.request, ad)
        assertTrue(unit.isReadyToShow())
        ad.expired = true
        assertFalse(unit.isReadyToShow())
        unit.onAdExpired(ad)
        pump { unit.activeAd == null }
        assertNull(unit.activeAd)
    }

    @Test
    fun failedUnitWaitsOutAGrowingPenaltyThatALoadClears() {
        val unit = MediatedAd(MediationUnit(AdNetwork.adapters[0]!!, "p"), AdUtils.createRequest(AdFormat.INTERSTITIAL, "penalty.rule"))
        // Generic errors: 60 s grows by a third per failure; no connection: 10 s; code 1: none.
        for ((code, seconds) in listOf(3 to 80L, 3 to 106L, 9 to 10L, 1 to 0L)) {
            unit.applyErrorPenalty(AdError(code), false)
            // Adding 500 ms before dividing rounds the milliseconds left to the nearest second,
            // which absorbs the time the test itself takes. Code 1 leaves no wait, so its load
            // time is not read.
            val wait = if (seconds == 0L) 0L else (unit.request.loadStartTime - System.currentTimeMillis() + 500) / 1000
            assertEquals("code $code", seconds, wait)
        }
        unit.applyErrorPenalty(AdError(3), false)
        assertTrue(unit.canPresent())
        // A load clears the penalty: loadStartTime goes back to 0, even though a generic error was
        // applied just before.
        unit.onAdLoaded(unit.request, TestAd(false))
        assertEquals(0L, unit.request.loadStartTime)
        assertTrue(unit.isAvailable())
    }

    @Test
    fun bannerRefreshCountsOnlyTimeOnScreen() {
        exchange(10.0)
        CasSettingsHolder.settings.setBannerRefreshInterval(10)
        val loads = ArrayList<String>()
        val view = bannerOnScreen("refresh.rule", loads)
        // With a 10 s refresh, 6 s pass on screen and then 30 s pass hidden with no new load. Once
        // the banner is shown again, 10 - 6 = 4 s remain, and 7 s are allowed for them.
        advance(6_000)
        windowShown(view, false)
        advance(30_000)
        assertEquals(listOf("loaded"), loads)
        // Counting resumes from 6 s: the refresh comes within the next 7 s.
        windowShown(view, true)
        advance(7_000)
        assertEquals(listOf("loaded", "loaded"), loads)
    }
}
