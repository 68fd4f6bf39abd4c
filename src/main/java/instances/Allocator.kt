/*
 * Gson's UnsafeAllocator skips field initializers, so the fields of an allocated object keep JVM
 * default values.
 */
package instances

import com.google.gson.internal.UnsafeAllocator

/** Makes objects without running a constructor. */
class Allocator {
    fun allocate(clazz: Class<*>): Any = UnsafeAllocator.INSTANCE.newInstance(clazz)

    companion object {
        val instance = Allocator()
    }
}
