// Stand-in for the host platform's tabs (fleet.frontend.layout): a tab shows an entity and sits in a tab group.
package fleet.frontend.layout

import com.jetbrains.rhizomedb.Entity

interface TabEntity : LayoutEntity {
  var content: Entity?
}

val TabEntity.tabGroup: TabGroupEntity? get() = parent as? TabGroupEntity
