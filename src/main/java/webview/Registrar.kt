/*
 * Registering an id twice replaces the earlier instance, as HashMap.put does. ProxyInstance and
 * UrlInstance keep the API that made them.
 */
package webview

class Registrar {
    val instances = InstanceRegistry()
}

/** The instances made for the Dart side, under the ids it gave them. */
class InstanceRegistry : HashMap<Long, Any>() {
    fun register(
        id: Long,
        instance: Any,
    ) {
        put(id, instance)
    }
}

class ProxyInstance(
    val api: InstanceProxyApi,
)

class UrlInstance(
    val url: String,
    val api: UrlInstanceApi,
)
