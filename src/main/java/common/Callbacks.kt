package common

interface Consumer {
    fun accept(it: Any)
}

interface ListenerEvent {
    fun dispatch(it: Any)
}
