/*
 * Clamps value into min..max; for example, 12 with 0..10 gives minOf(12, 10) = 10.
 */
package common

object Numbers {
    fun constrain(
        value: Long,
        min: Long,
        max: Long,
    ): Long = maxOf(min, minOf(value, max))
}
