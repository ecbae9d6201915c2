package com.velvovik.mediation

import com.velvovik.mediation.core.MediationAd

/** An ad made for one network instance, which a registry tracks by its unit id. */
interface MediationAdInstance : MediationAd
