// Stand-in for the host's service regions (fleet.dock.connectors.region): the regions and where the AI service is unavailable.
package fleet.dock.connectors.region

data class Region(val externalId: String, val isJetBrainsAiCloudProhibited: Boolean = false)

object Regions {
  val default = Region("default")
  val china = Region("china", isJetBrainsAiCloudProhibited = true)
  private val all = listOf(default, china)

  fun fromExternalId(id: String?): Region = all.firstOrNull { it.externalId == id } ?: default
}
