/*
 * Publishes the request to QetraApiClient.otpRequestFlow and returns true once emit returns.
 */
package com.wireguard.android.model

import com.wireguard.android.util.QetraApiClient

internal suspend fun emitOtpRequest(
    request: QetraApiClient.OtpRequest
): Boolean {
    QetraApiClient.otpRequestFlow.emit(request)
    return true
}
