/*
 * A candidate ties one track index of a renderer's group to the selection parameters and a support
 * value. The factory takes one support value per track.
 */
package selection

import collect.ReadOnlyList
import core.TrackGroup

class SelectionParameters

class TrackCandidate(
    val rendererIndex: Int,
    val group: TrackGroup,
    val trackIndex: Int,
    val parameters: SelectionParameters,
    val support: Int,
)

interface TrackInfoFactory {
    fun createItems(
        rendererIndex: Int,
        group: TrackGroup,
        supports: IntArray,
    ): ReadOnlyList<TrackCandidate>
}
