// Stand-in for the host platform's editor notifications (fleet.frontend.editor.components): a note shown over an editor, kept so the host can print it.
package fleet.frontend.editor.components

import com.jetbrains.rhizomedb.ChangeScope
import fleet.common.document.EditorEntity
import java.util.concurrent.CopyOnWriteArrayList

object HostEditorNotifications {
  val shown: MutableList<Pair<EditorEntity, String>> = CopyOnWriteArrayList()
}

fun ChangeScope.showEditorNotification(editor: EditorEntity, message: String) {
  HostEditorNotifications.shown.add(editor to message)
}
