/*
 * Both instance-making APIs hold the Registrar given at construction, so what they create is
 * recorded in its registry.
 */
package webview

/** Host API whose calls only forward to the callback they carry. */
class CustomViewApi

/** Host API whose calls only forward to the callback they carry. */
class GeolocationApi

interface InstanceApi

class InstanceProxyApi(
    val registrar: Registrar,
) : InstanceApi

class UrlInstanceApi(
    val registrar: Registrar,
)
