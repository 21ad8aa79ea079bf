package com.wireguard.android.util

import com.wireguard.android.Application
import kotlinx.coroutines.CoroutineScope

/** The app-wide scope, for work that outlives the caller's scope. */
val CoroutineScope.applicationScope: CoroutineScope
    get() = Application.getCoroutineScope()
