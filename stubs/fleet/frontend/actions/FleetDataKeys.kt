// Stand-in for the host platform's action data keys (fleet.frontend.actions): the editor and window an action is performed in.
package fleet.frontend.actions

import fleet.common.document.EditorEntity
import fleet.frontend.layout.WindowEntity
import noria.model.ActionBuilder
import noria.model.DataKey

object FleetDataKeys {
  val editorEntity: DataKey<EditorEntity> = DataKey("editor")
  val lastEditorEntity: DataKey<EditorEntity> = DataKey("lastEditor")
  val window: DataKey<WindowEntity> = DataKey("window")
}

/** The action may run while a supervisor (a remote controller) drives the window. */
fun ActionBuilder.allowSupervisor() = this.allowSupervisor()
