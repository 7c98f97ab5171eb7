// Stand-in for the host platform's UI matchers (fleet.frontend.ui): a name filter of lists and popups.
package fleet.frontend.ui

/** Tells whether a name matches. */
fun interface Matcher {
  fun matches(name: String): Boolean
}
