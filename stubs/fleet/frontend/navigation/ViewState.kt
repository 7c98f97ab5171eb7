// Stand-in for the host platform's view state (fleet.frontend.navigation): where a view points.
package fleet.frontend.navigation

@Suppress("UNCHECKED_CAST")
fun <L> ViewEntity<L>.stateGetter(): L = location as L
