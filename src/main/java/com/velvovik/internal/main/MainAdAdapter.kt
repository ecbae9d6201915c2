/*
 * Runs mediation for one CAS id. initAds reads the bundled config, resets the core units and
 * applies the settings. It then builds a MediationController for each format and reports success
 * to the request, then to the init listeners, then to the screen manager. loadAd for every format
 * returns a loader that hands the request to that format's controller.
 */
package com.velvovik.internal.main

import ads.AdError
import ads.InitListener
import ads.InitResult
import android.util.Log
import com.velvovik.internal.bidding.AbstractBidAd
import com.velvovik.internal.bidding.BidAd
import com.velvovik.internal.bidding.BidAuction
import com.velvovik.internal.bidding.source.CasExchangeBidRequest
import com.velvovik.internal.bidding.source.ChartboostBidder
import com.velvovik.internal.bidding.source.VungleBidRequest
import com.velvovik.internal.bidding.source.YandexBidRequest
import com.velvovik.internal.bidding.source.YsoBidRequest
import com.velvovik.internal.content.LoadQueue
import com.velvovik.internal.mediation.MediatedAd
import com.velvovik.internal.mediation.MediationController
import com.velvovik.internal.mediation.MediationUnit
import com.velvovik.internal.mediation.ScreenAdManager
import com.velvovik.internal.mediation.Waterfall
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.AdapterInitRequest
import com.velvovik.mediation.core.BackgroundAdLoader
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.NativeAdRequest
import com.velvovik.mediation.core.SdkVersionInfo
import com.velvovik.sdk.AdFormat
import settings.CasSettingsHolder

/**
 * The main adapter of a CAS id (network 33): it reads the mediation config, builds each format's
 * controller of bidding and waterfall units, tells the init listeners, and serves each load by
 * running the controller of the request's format.
 */
class MainAdAdapter(val casId: String) : SdkVersionInfo() {

    val state = MainAdAdapterState()

    val services = AdServices()

    /** One load queue per format slot (all banner kinds share slot 0). */
    internal val loadQueues = arrayOfNulls<LoadQueue>(MainConfig.FORMATS)

    /** The controller of each format, by format index, once initialized. */
    internal val formatStates = arrayOfNulls<MediationController>(MainConfig.FORMATS)

    /** Settings of the remote config: a locked interstitial interval and banner refresh, -1 unset. */
    val remoteSettings = RemoteSettings()

    @Volatile
    internal var manager: ScreenAdManager? = null

    /**
     * Null until set elsewhere; while it is null, notifyListeners does nothing.
     */
    var listeners: ArrayList<InitListener>? = null

    /**
     * Both values are written by initAds from the config; -1 means the key was absent.
     */
    class RemoteSettings {
        @Volatile var minInterval = -1
        @Volatile var bannerRefresh = -1
    }

    init {
        config.setAdapter(33, this)
        config.casId = casId
    }

    override fun getSDKVersion(): String = CasSettingsHolder.VERSION

    override val adapterVersion: String = CasSettingsHolder.VERSION

    override val activityClass: Class<*> get() = MainAdAdapter::class.java

    override fun initAds(request: AdapterInitRequest) {
        // A failure to read or parse the config fails the request with error 10 and passes the
        // same text to the listeners. The earlier config, core units and controllers stay as they
        // were.
        val mainConfig = try {
            MainConfig.read(ServiceLocator.contextService.application)
        } catch (e: Throwable) {
            Log.println(Log.ERROR, "CAS.AI", "Service: Read mediation config" + ThrowableFormatter.format(e, StringBuilder(": ")))
            request.onLoadFailed(AdError(10, "Invalid mediation config"))
            notifyListeners("Invalid mediation config")
            return
        }
        // Clearing coreUnits along with the config swap, under the state lock, makes them be
        // collected again from the new config and keeps skipUnit off stale lists.
        synchronized(state.lock) {
            state.config = mainConfig
            state.coreUnits.fill(null)
        }
        // Must run before the getInt calls below and before createController, which reads
        // "priority" from this config.
        services.config.apply(mainConfig.settings)
        remoteSettings.minInterval = services.config.getInt("min_interval", -1)
        remoteSettings.bannerRefresh = services.config.getInt("banner_refresh", -1)
        // Every format gets a controller, even one without units; its loads then run an empty
        // auction and an empty waterfall.
        for (format in AdFormat.values()) {
            formatStates[format.index] = createController(format, mainConfig)
        }
        request.onSuccess()
        notifyListeners(null)
        manager?.onInitialized()
    }

    private fun notifyListeners(error: String?) {
        // Without a manager no InitResult can be built, so the listeners are not told at all.
        // Reading the field once keeps a concurrent change from affecting this call.
        val manager = manager ?: return
        val consent = ServiceLocator.consentManager
        val result = InitResult(error, manager, ServiceLocator.location.countryCode,
            consent.isConsentRequired(), consent.status)
        val list = listeners ?: return
        // Iterates over a copy so that a listener may change the list. A listener that throws is
        // logged and the rest still run.
        for (listener in ArrayList(list)) {
            try {
                listener.onResult(result)
            } catch (e: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", "Service: Init listener" + ThrowableFormatter.format(e, StringBuilder(": ")))
            }
        }
    }

    /**
     * The units with a rate above 0 for the format, in config order: units whose settings hold an
     * "auction_mode" bid in the auction, the others form the waterfall.
     */
    private fun createController(format: AdFormat, config: MainConfig): MediationController {
        // Rates are matched to units by position. A missing rate array, or one shorter than the
        // unit list, counts as 0 and leaves the unit out. Example: rates [0.5, 0, 1] with four
        // units keep units 0 and 2.
        val rates = config.unitRates[format.index]
        val bidding = ArrayList<AbstractBidAd>()
        val waterfall = ArrayList<MediatedAd>()
        config.units.forEachIndexed { index, unit ->
            if ((rates?.getOrNull(index) ?: 0f) <= 0f) return@forEachIndexed
            // Each unit gets its own request, bound to that unit.
            val request = AdUtils.createRequest(format, casId)
            request.mediationUnit = unit
            // Any non-zero auction_mode makes the unit a bidder.
            if (unit.getInt("auction_mode", 0) != 0) bidding.add(createBidder(unit, request))
            else waterfall.add(MediatedAd(unit, request))
        }
        // The same priority goes to both the auction and the controller.
        val priority = services.config.getInt("priority", 0)
        return MediationController(
            format, BidAuction(bidding.toTypedArray(), priority), Waterfall(waterfall.toTypedArray(), true),
            priority, true
        )
    }

    /** The bidder of a unit: OpenRTB for the exchanges, else the network adapter's own bidding. */
    private fun createBidder(unit: MediationUnit, request: com.velvovik.internal.content.ContentAdRequest): AbstractBidAd {
        // The unit's "endpoint" setting, else the network's, points the bidder at another exchange.
        val endpoint = unit.getString("endpoint") ?: unit.network.config.getString("endpoint")
        // Networks 1 and 3 bid with the network's config. The endpoint, possibly null, is passed
        // only to networks 8, 15 and 25. Any other network uses the generic BidAd.
        return when (unit.network.id) {
            1 -> VungleBidRequest(unit, request, unit.network.config)
            3 -> ChartboostBidder(unit, request, unit.network.config)
            8 -> CasExchangeBidRequest(unit, request, endpoint)
            15 -> YandexBidRequest(unit, request, endpoint)
            25 -> YsoBidRequest(unit, request, endpoint)
            else -> BidAd(unit, request)
        }
    }

    /** A loader that runs the format's controller for the request. */
    private fun controllerLoader(request: MediationRequest): AdLoadResult = object : BackgroundAdLoader {
        override fun load(request: MediationRequest) {
            // Both branches give the request format's own index.
            val index = if (request.format == AdFormat.NATIVE) AdFormat.NATIVE.index else request.format.index
            val controller = formatStates[index]
            // A format without a controller, before initAds or after a failed one, fails at once
            // with error 10.
            if (controller == null) request.onLoadFailed(AdError(10, "Format not initialized"))
            else controller.onRequest(request)
        }
    }

    /**
     * All five formats share controllerLoader, so behaviour that differs by format lives in the
     * controllers.
     */
    override fun loadAd(request: BannerRequest): AdLoadResult? = controllerLoader(request)

    override fun loadAd(request: MediationInterstitialAdRequest): AdLoadResult? = controllerLoader(request)

    override fun loadAd(request: MediationRewardedAdRequest): AdLoadResult? = controllerLoader(request)

    override fun loadAd(request: MediationAppOpenAdRequest): AdLoadResult? = controllerLoader(request)

    override fun loadAd(request: NativeAdRequest): AdLoadResult? = controllerLoader(request)
}
