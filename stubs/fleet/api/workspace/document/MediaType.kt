// Stand-in for the host platform's media types (fleet.api.workspace.document): a document's media type by name.
package fleet.api.workspace.document

import kotlinx.serialization.Serializable

@Serializable
data class MediaType(val name: String) {
  override fun toString(): String = name
}
