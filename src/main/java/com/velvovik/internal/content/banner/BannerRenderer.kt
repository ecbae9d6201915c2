/*
 * Renders mediated banner ads into a CASBannerView and drives their lifecycle: loading, placing
 * the ad view, reporting events to the BannerAdListener, and reloading. The size lives in the
 * shared BannerAdRequest, which this unit exposes as bannerSize. After an ad is placed and the
 * banner is on screen, RefreshTimer counts visible seconds and calls loadAd when the refresh
 * interval is reached. Failures in rendering, listener callbacks or view removal are logged and do
 * not propagate; a failed render resets the ad and starts a new load.
 */
package com.velvovik.internal.content.banner

import ads.AdError
import ads.AdSize
import ads.AdSourceNames
import ads.BannerAdListener
import settings.CasSettingsHolder
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velvovik.internal.BannerViewUtils
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.content.AdContentUnit
import com.velvovik.internal.content.AdImpression
import com.velvovik.internal.content.ContentLoadException
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.services.AnalyticsEventTask
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.MediationSourceAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.SingleAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.android.R
import com.velvovik.sdk.base.BackgroundExecutor
import com.cleversolutions.ads.android.CASBannerView

internal class BannerRenderer(
    context: Context,
    view: CASBannerView,
    casID: String,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : AdContentUnit<BannerAdRequest>(
    context,
    BannerAdRequest(AdFormat.BANNER, casID)
) {

    /**
     * The tag includes the current size, so log lines show which banner size they belong to.
     */
    override val logTag: String get() = super.logTag + bannerSize

    var listener: BannerAdListener? = null
    val bannerView: CASBannerView? = view
    val refreshTimer = RefreshTimer(this)
    /**
     * Raw refresh value from the remote settings, stored even when negative.
     */
    var adapterSize = -1

    @Volatile
    var lastValidSize = -1

    var bannerSize: AdSize
        get() = request.bannerSize
        set(value) {
            // Going through the request keeps sizeId and format in step with the new size.
            request.setBannerSize(value)
        }

    init {
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.CASBannerView, defStyleAttr, 0)
            val sizeCode = array.getInt(R.styleable.CASBannerView_bannerSize, 0)
            array.recycle()
            // Layout attribute codes: 0 keeps the default size, 1 smart, 3 adaptive, 4
            // leaderboard, 5 medium rectangle, and 2 or any unknown code gives a standard banner.
            val adSize = when (sizeCode) {
                0 -> null
                1 -> AdSize.getSmartBanner(context)
                3 -> AdSize.getAdaptiveBannerInScreen(context)
                4 -> AdSize.LEADERBOARD
                5 -> AdSize.MEDIUM_RECTANGLE
                else -> AdSize.BANNER
            }
            if (adSize != null) bannerSize = adSize
        }
        // In the layout editor a colored placeholder of the banner's pixel size is shown instead
        // of an ad.
        if (view.isInEditMode) {
            val innerView = TextView(context).apply {
                setBackgroundColor(Color.rgb(0, 196, 147))
                setTextColor(Color.BLACK)
                text = "CAS Banner View"
                gravity = Gravity.CENTER
            }
            // An adaptive size is swapped for a standard banner before measuring the placeholder.
            if (bannerSize.isAdaptive) {
                bannerSize = AdSize.BANNER
            }
            val size = bannerSize.toPx(context)
            view.addView(innerView, size.x, size.y)
        }
    }

    override fun selectLoader(mainAdapter: MainAdAdapter) {
        super.selectLoader(mainAdapter)
        if (mainAdapter.isInitialized()) {
            // Read only after the main adapter is initialized; otherwise the previous values stay.
            val adapterSize = mainAdapter.remoteSettings.bannerRefresh
            this.adapterSize = adapterSize
            if (adapterSize > -1) {
                lastValidSize = adapterSize
            }
        }
    }

    override fun loadAdContent(ad: MediationAd) {
        val bannerView = bannerView
        // With no host view the ad cannot be shown, so it is destroyed and the unit reset without
        // notifying the listener.
        if (bannerView == null) {
            kotlin.runCatching {
                ad.destroy()
            }.onFailure {
                Log.println(
                    Log.ERROR, "CAS.AI",
                    "$logTag: On Destroy" + ThrowableFormatter.format(it, StringBuilder(": "))
                )
            }
            resetAd(false)
            return
        }
        // A new ad restarts the visible-seconds count toward the next refresh.
        refreshTimer.secondsVisible = 0
        try {
            // A non-banner ad fails this cast, and like any other error it lands in the catch
            // below.
            val bannerAd = ad as MediationBannerAd
            ad.listener = this
            val adView = bannerAd.createView(request, this)
            BannerViewUtils.prepare(adView)
            kotlin.runCatching {
                // Old ad views are cleared first, so the banner view holds only the new ad.
                bannerView.removeAllViews()
            }.onFailure {
                Log.println(Log.ERROR, "CAS.AI", "$logTag: Remove all child" + ": " + Log.getStackTraceString(it))
            }
            bannerView.addView(adView)
            if (adView.visibility != View.VISIBLE) {
                adView.setVisibility(View.VISIBLE)
            }
            notifyAdLoaded()
            val tracker = tracker
            if (tracker != null) {
                // Flag 32 marks the ad as placed; if flag 2 is already set, the pending impression
                // is reported right now.
                tracker.markFlag(32)
                if ((tracker.flags and 2) == 2) {
                    handleImpression(tracker)
                }
            }
            this.tracker?.onShown(ad, this)

            // The refresh timer starts only when the banner is attached, visible, in a visible
            // window and its parent, if a ViewGroup, is shown; otherwise it stays idle until
            // started elsewhere.
            if (bannerView.parent != null && bannerView.visibility == View.VISIBLE
                && bannerView.windowVisibility == View.VISIBLE
            ) {
                val parent = bannerView.parent as? ViewGroup
                if (parent == null || parent.isShown) {
                    refreshTimer.start(this)
                    // Usually does nothing here, since an active ad is set; it only loads if the
                    // unit is idle with no ad.
                    scheduleRefresh()
                }
            }

            if (ServiceLocator.isAvailable() && CasSettingsHolder.settings.debugMode) {
                val sb = StringBuilder("\n")
                // The view tree is dumped up to four levels deep, only in debug mode.
                dumpViewTree(sb, bannerView, "", true, 1)
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag: $sb")
            }
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI",
                "$logTag: Render banner ad failed" + ThrowableFormatter.format(e, StringBuilder(": "))
            )
            // The render failure is reported as an analytics event off the main thread, then the
            // unit is reset and a load with reason 3 starts.
            val task = AnalyticsEventTask(
                16,
                request.casId,
                ContentLoadException("Render banner ad failed", e),
                ad.sourceId,
                request.format,
                32
            )
            BackgroundExecutor.execute(task)
            resetAd(false)
            loadAd(null, 3)
        }
    }

    override fun notifyError(error: AdError) {
        // Error code 1 drops the current ad. If an ad is still active after this, it keeps
        // showing: its visible-seconds count restarts and the listener gets onAdLoaded again, not
        // a failure.
        if (error.code == 1) {
            resetAd(false)
        }
        if (activeAd == null) {
            notifyLoadError(error)
        } else {
            refreshTimer.secondsVisible = 0
            notifyAdLoaded()
        }
    }

    override fun loadAdForFormat(format: AdFormat) {
        // A load already in progress or finished is never restarted; this only logs in debug mode.
        if (isLoading || isLoaded) {
            if (CasSettingsHolder.settings.debugMode) {
                Log.println(
                    Log.DEBUG, "CAS.AI",
                    "$logTag: Loading Ad in progress, please wait for the load response"
                )
            }
            return
        }
        val activeAd = activeAd
        if (activeAd != null) {
            if (activeAd is MediationSourceAd) {
                // A source ad has its impression completed before a new load replaces it; a
                // failure here is only logged and the load goes on.
                try {
                    activeAd.setPending(false)
                    activeAd.completeImpression()
                } catch (e: Throwable) {
                    val sourceName = if (activeAd.sourceId == 32) activeAd.sourceName
                    else AdSourceNames.getName(activeAd.sourceId)
                    Log.println(
                        Log.WARN, "CAS.AI",
                        "$logTag > $sourceName: Impression complete" + ThrowableFormatter.format(e, StringBuilder(": "))
                    )
                }
            } else if (activeAd is SingleAd) {
                if (CasSettingsHolder.settings.debugMode) {
                    val sourceName = if (activeAd.sourceId == 32) activeAd.sourceName
                    else AdSourceNames.getName(activeAd.sourceId)
                    Log.println(Log.DEBUG, "CAS.AI", "$logTag > $sourceName: Single Ad destroy before load new ad")
                }
                // A single ad is instead reset and reloaded as a whole on the background executor,
                // and this call returns without loading.
                BackgroundExecutor.execute { stopAndReload(this) }
                return
            }
        }

        // An empty casId is filled from the settings manager when one exists.
        if (request.casId.isEmpty()) {
            val provider = CasSettingsHolder.manager
            if (provider != null) {
                request.casId = provider.casId
            }
        }

        // The request's own format is passed on, not the argument, so the format set by the banner
        // size wins.
        super.loadAdForFormat(request.format)
    }

    override fun destroyAd(ad: MediationAd) {
        // The refresh timer stops before the ad view is removed, so no refresh is counted for a
        // removed ad.
        refreshTimer.stop()
        kotlin.runCatching {
            bannerView?.removeAllViews()
        }.onFailure {
            Log.println(
                Log.ERROR, "CAS.AI",
                "$logTag: Remove all child views" + ThrowableFormatter.format(it, StringBuilder(": "))
            )
        }
        super.destroyAd(ad)
    }

    override fun handleClick(ad: MediationAd) {
        // The click is reported only when both a listener and a banner view exist.
        listener?.let { bannerView?.let(it::onAdClicked) }
    }

    override fun handleImpression(impression: AdImpression) {
        // Reported once (bit 128), though both loadAdContent and the impression's dispatch may
        // call this once bits 2 and 32 are set.
        if ((impression.flags and 32) == 32 && !impression.markFlag(128)) {
            kotlin.runCatching {
                listener?.let { bannerView?.let { v -> it.onAdImpression(v, impression) } }
            }.onFailure {
                Log.println(
                    Log.ERROR, "CAS.AI",
                    "$logTag: On Ad View impression" + ThrowableFormatter.format(it, StringBuilder(": "))
                )
            }
        }
    }

    override fun handleFailure(ad: MediationAd, error: AdError) {
        if (CasSettingsHolder.settings.debugMode) {
            val sourceName = if (ad.sourceId == 32) ad.sourceName else AdSourceNames.getName(ad.sourceId)
            Log.println(Log.DEBUG, "CAS.AI", "$logTag > $sourceName: Failed: $error")
        }
        // The failed ad is dropped, the listener told, and a new load tried if auto reload allows
        // it.
        resetAd(false)
        notifyLoadError(error)
        scheduleRefresh()
    }

    override fun resetAd(force: Boolean) {
        // A forced reset is ignored here; only the non-forced reset reaches the base class.
        if (force) return
        super.resetAd(false)
    }

    /**
     * Listener exceptions are caught and logged, so a faulty callback cannot break the load flow.
     */
    fun notifyLoadError(error: AdError) {
        kotlin.runCatching {
            listener?.let { bannerView?.let { v -> it.onAdFailed(v, error) } }
        }.onFailure {
            Log.println(
                Log.ERROR, "CAS.AI",
                "$logTag: Ad View Failed" + ThrowableFormatter.format(it, StringBuilder(": "))
            )
        }
    }

    fun notifyAdLoaded() {
        kotlin.runCatching {
            listener?.let { bannerView?.let(it::onAdLoaded) }
        }.onFailure {
            Log.println(
                Log.ERROR, "CAS.AI",
                "$logTag: On Ad View Loaded" + ThrowableFormatter.format(it, StringBuilder(": "))
            )
        }
    }

    /**
     * A new load starts only with auto reload on, no load running or finished, no active ad, and
     * either a casId or a settings manager to supply one; the 1 passed to loadAd tells this path
     * apart from refresh (2) and render failure (3).
     */
    fun scheduleRefresh() {
        if (isAutoReload && !isLoading && !isLoaded && activeAd == null
            && (request.casId.isNotEmpty() || CasSettingsHolder.manager != null)
        ) {
            loadAd(null, 1)
        }
    }

    companion object {
        /**
         * Runs on the background executor from loadAdForFormat.
         */
        fun stopAndReload(unit: BannerRenderer) {
            unit.resetAd(false)
            unit.postLoad()
        }

        fun dumpViewTree(
            sb: StringBuilder,
            view: View,
            indent: String = "",
            isLast: Boolean = true,
            depth: Int = 1
        ) {
            // The root is at depth 1 and children are added only below depth 4, so at most four
            // levels are printed.
            if (depth > 4) return

            // The last child gets the closing branch; siblings before it get the tee branch.
            val branch = if (isLast) "└── " else "├── "
            sb.append(indent).append(branch)

            // Basic view info
            val lp = view.layoutParams
            // -1 stands for a view with no layout params.
            val width = lp?.width ?: -1
            val height = lp?.height ?: -1
            val tag = view.tag?.let { " tag=$it" } ?: ""

            val id = if (view.id != View.NO_ID) {
                // Ids without a resource entry name fall back to their number.
                try {
                    val idName = view.resources.getResourceEntryName(view.id)
                    " id=$idName"
                } catch (e: Exception) {
                    " id=${view.id}"
                }
            } else ""

            sb.append(view.javaClass.simpleName)
                .append(" (w=$width, h=$height)")
                .append(id)
                .appendLine(tag)

            // Recurse into children
            if (view is ViewGroup && depth < 4) {
                // Below a last child the indent is blank; otherwise a vertical bar continues the
                // open branch.
                val newIndent = indent + if (isLast) "    " else "│   "
                for (i in 0 until view.childCount) {
                    val child = view.getChildAt(i)
                    dumpViewTree(
                        sb,
                        child,
                        newIndent,
                        i == view.childCount - 1,
                        depth + 1
                    )
                }
            }
        }
    }
}
