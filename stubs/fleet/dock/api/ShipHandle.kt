// Stand-in for the host platform's workspace launcher (fleet.dock.api): the handle of a workspace started in a container.
package fleet.dock.api

/** The workspace started in the container [containerId]. */
data class ShipHandle(val containerId: String)
