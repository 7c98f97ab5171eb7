// Stand-in for the host platform's language ids (fleet.api.workspace.document): a language named by a plain string.
package fleet.api.workspace.document

import kotlinx.serialization.Serializable

@Serializable
data class LanguageId(val name: String) {
  override fun toString(): String = name
}
