/*
 * An empty value passed to onCueGroupChanged; it compares by identity.
 */
package text

class CueGroup
