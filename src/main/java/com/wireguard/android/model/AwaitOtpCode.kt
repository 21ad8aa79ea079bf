/*
 * Suspends until the deferred is completed, then returns its string value.
 */
package com.wireguard.android.model

import kotlinx.coroutines.CompletableDeferred

internal suspend fun awaitOtpCode(
    deferred: CompletableDeferred<String>
): String {
    return deferred.await()
}
