/*
 * Builds an editor model from a state cell through editorModelWithAttachments. The column content
 * passes it to textInputWithHistory.
 */
package fleet.ai.frontend.view

import andel.editor.SimpleEditorState
import fleet.ai.frontend.editorModelWithAttachments
import noria.StateCell
import noria.ui.components.editor.EditorModel

internal object AiChatInputEditorModelLambda : (StateCell<SimpleEditorState>) -> EditorModel {
  override fun invoke(state: StateCell<SimpleEditorState>) = editorModelWithAttachments(state)

}
