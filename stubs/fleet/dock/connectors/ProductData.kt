// Stand-in for the host platform's product description (fleet.dock.connectors): the product a licence is for.
package fleet.dock.connectors

data class ProductData(
  val code: String,
  val name: String?,
  val version: String?,
  val releaseDate: String?,
  val properties: Map<String, String>,
)
