// Stand-in for a node of the Flutter engine's semantics tree; only its identity is compared.
package io.flutter.view

class SemanticsNode
