/*
 * Encodes the config text as UTF-8 bytes and parses them into a Config.
 */
package com.wireguard.android.model

import com.wireguard.config.Config

internal fun parseConfig(confText: String): Config {
    return Config.parse(
        confText.byteInputStream(Charsets.UTF_8)
    )
}
