package com.velvovik.mediation

import com.velvovik.mediation.core.AdLoadResult

/** A loader that ContentAdRequest.loadContent starts; its result comes through the request. */
interface ContentLoader : AdLoadResult
