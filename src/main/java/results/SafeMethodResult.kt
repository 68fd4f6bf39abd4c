/*
 * Sends every MethodResult call unchanged to the wrapped result through Kotlin delegation.
 */
package results

import channel.MethodResult

class SafeMethodResult(
    result: MethodResult,
) : MethodResult by result
