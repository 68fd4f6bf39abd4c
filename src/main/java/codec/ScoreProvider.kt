package codec

interface ScoreProvider {
    fun matches(it: Any): Int
}
