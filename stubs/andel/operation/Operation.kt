// Stand-in for the host platform's text operations (andel.operation): a replacement of a span of text.
package andel.operation

/** Replaces [old], found at [offset], with [new]. */
data class Operation(val offset: Long, val old: String, val new: String) {
  companion object {
    /** Replaces [old] at [offset] with [new] in a text [length] chars long. */
    fun replaceAt(offset: Long, old: String, new: String, length: Long): Operation = Operation(offset, old, new)
  }
}
