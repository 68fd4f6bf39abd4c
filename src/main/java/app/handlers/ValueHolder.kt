/*
 * A bare marker type, and a holder whose value may change later.
 */
package app.handlers

class ProvidedValue

class ValueHolder(
    var value: Any?,
)
