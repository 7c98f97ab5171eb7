// Stand-in for the host platform's usage statistics (fleet.dock.connectors.fus): the kinds of statistics API.
package fleet.dock.connectors.fus

enum class FusApiKind { Main }
