// Stand-in for the host platform's workspace symbols (fleet.protocol.code.symbols): a named declaration at a location.
package fleet.protocol.code.symbols

import fleet.api.Location

data class WorkspaceSymbol(
  val name: String,
  val location: Location,
  val presentableText: String? = null,
  /** The id of the symbol's icon. */
  val icon: String? = null,
)
