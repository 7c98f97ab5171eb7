// Stand-in for the host platform's window layout (fleet.frontend.layout): tab groups, tool positions, show options and the views last shown.
package fleet.frontend.layout

import com.jetbrains.rhizomedb.entitiesOfClass
import fleet.frontend.navigation.ViewEntity
import fleet.navigation.common.api.ViewTypeId

interface TabGroupEntity : LayoutEntity

enum class ToolPosition { LeftPanel, RightPanel, BottomPanel }

data class SharedLayoutId(val id: String)

/** Where and how a view is shown. */
data class ShowOpts(
  val targetTabGroup: TabGroupEntity? = null,
  val opener: WindowEntity? = null,
  val preferredPosition: WindowEntity? = null,
  val windowId: WindowEntity? = null,
  val window: WindowEntity? = null,
  val requestFocus: Boolean = true,
)

/** The view of [viewTypeId] shown last. */
fun lastShownView(viewTypeId: ViewTypeId<*>): ViewEntity<*>? =
  entitiesOfClass(ViewEntity::class).lastOrNull { it.viewType.id == viewTypeId.id }

/** The view of [viewTypeId] focused last. */
fun lastFocusedView(viewTypeId: ViewTypeId<*>): ViewEntity<*>? =
  entitiesOfClass(ViewEntity::class).filter { it.viewType.id == viewTypeId.id }.maxByOrNull { it.focusCounter }
