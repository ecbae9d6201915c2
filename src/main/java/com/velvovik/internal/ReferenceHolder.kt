package com.velvovik.internal

import java.lang.ref.WeakReference

/**
 * A replaceable weak reference: null or cleared means the referent is gone.
 */
class ReferenceHolder<T>(@Volatile var reference: WeakReference<out T>?)
