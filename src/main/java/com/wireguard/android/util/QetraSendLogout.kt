package com.wireguard.android.util

/** Best-effort TCP logout; any failure is captured in the returned Result. */
internal fun qetraSendLogout(gatewayIp: String, assignedIp: String, remoteIp: String): Result<Unit> = runCatching {
    QetraApiClient.sendTcpSession(gatewayIp, "vpn vpn_client --logout --type=qetra --ipaddr=$assignedIp --remote=$remoteIp")
    // Discard the session's return value; callers only see success or failure.
    Unit
}
