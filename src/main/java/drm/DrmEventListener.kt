/*
 * Told of a DRM failure; the tests expect the very exception object.
 */
package drm

interface DrmEventListener {
    fun onDrmError(error: Exception)
}
