/*
 * Adds prompt state to an editor interline: indent text, a session UID, an optional range to
 * rewrite, a preserve flag and an optional linked code generation.
 */
package fleet.ai.frontend.editor

import andel.text.TextRange
import com.jetbrains.rhizomedb.CascadeDeleteBy
import fleet.frontend.editor.components.EditorInterlineEntity
import fleet.util.UID

interface PromptInterlineEntity : EditorInterlineEntity {
  var indent: String

  var session: UID

  var selectionToRewrite: TextRange?

  var preserveReviewInterline: Boolean

  @CascadeDeleteBy
  var oldCodeGeneration: AiCodeGenerationEntity?
}
