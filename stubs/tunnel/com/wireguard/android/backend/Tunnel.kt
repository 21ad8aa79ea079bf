// Stand-in for the tunnel library's Tunnel (the library is not fetched here): what the app calls.
package com.wireguard.android.backend

interface Tunnel {
    val name: String

    enum class State { DOWN, TOGGLE, UP }
}
