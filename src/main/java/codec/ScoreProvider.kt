/*
 * Rates how well one codec fits, as an Int score.
 */
package codec

interface ScoreProvider {
    fun matches(codec: Any): Int
}
