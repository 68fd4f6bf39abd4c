/*
 * Gives Guava's ImmutableList and its builder read-only names, plus a builder factory.
 */
package collect

import com.google.common.collect.ImmutableList

typealias ReadOnlyList<T> = ImmutableList<T>

typealias ReadOnlyListBuilder<T> = ImmutableList.Builder<T>

object ReadOnlyLists {
    fun <T : Any> builder(): ReadOnlyListBuilder<T> = ImmutableList.builder()
}
