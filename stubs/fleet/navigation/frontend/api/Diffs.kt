// Stand-in for the host platform's diff views (fleet.navigation.frontend.api): the location of a diff of two texts.
package fleet.navigation.frontend.api

import fleet.api.workspace.document.LanguageId
import fleet.api.workspace.document.MediaType
import fleet.navigation.common.api.ViewTypeId

sealed interface DiffSideLocationTitle {
  data class Text(val text: String) : DiffSideLocationTitle
}

sealed interface DiffSideLocation {
  data class Text(
    val title: DiffSideLocationTitle,
    val text: String,
    val isEditable: Boolean = false,
    val languageId: LanguageId? = null,
    val mediaType: MediaType? = null,
  ) : DiffSideLocation
}

data class DiffLocation(val title: String, val left: DiffSideLocation, val right: DiffSideLocation)

val diffTabTypeId: ViewTypeId<DiffLocation> = ViewTypeId("diff")
