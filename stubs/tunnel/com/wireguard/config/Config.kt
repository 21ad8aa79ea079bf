// Stand-in for the tunnel library's Config (the library is not fetched here): parses the INI-style
// tunnel config text and keeps what the app reads.
package com.wireguard.config

import java.io.InputStream

class Config private constructor(
    /** The [Interface] section's Address, such as 10.8.0.2/32. */
    val address: String?,
    /** The [Peer] section's Endpoint, such as 192.0.2.1:51820. */
    val endpoint: String?
) {
    companion object {
        /** Throws IllegalArgumentException on text with no [Interface] or a line that is neither a section nor a key/value pair. */
        fun parse(stream: InputStream): Config {
            val values = HashMap<String, String>()
            val sections = HashSet<String>()
            var section: String? = null
            stream.bufferedReader().forEachLine { raw ->
                val line = raw.substringBefore('#').trim()
                when {
                    line.isEmpty() -> Unit
                    line.startsWith('[') && line.endsWith(']') -> section = line.substring(1, line.length - 1).also { sections += it }
                    section != null && '=' in line ->
                        values["$section.${line.substringBefore('=').trim()}"] = line.substringAfter('=').trim()
                    else -> throw IllegalArgumentException("Not a config line: $line")
                }
            }
            require("Interface" in sections) { "No [Interface] section" }
            return Config(values["Interface.Address"], values["Peer.Endpoint"])
        }
    }
}
