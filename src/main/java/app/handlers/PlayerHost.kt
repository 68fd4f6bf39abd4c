/*
 * Holds a player whose metadata can be replaced after the host is built.
 */
package app.handlers

import core.MediaInfo

class PlayerHost(
    val player: Player,
) {
    class Player(
        var metadata: MediaInfo,
    )
}
