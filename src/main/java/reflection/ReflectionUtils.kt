/*
 * Describes a constructor as text; Failing() becomes
 * 'app.handlers.ChannelDispatcherTest$Failing()' in the tests.
 */
package reflection

import com.google.gson.internal.reflect.ReflectionHelper
import java.lang.reflect.Constructor

object ReflectionUtils {
    fun describeConstructor(constructor: Constructor<*>): String = ReflectionHelper.constructorToString(constructor)
}
