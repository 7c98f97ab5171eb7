/*
 * Declares an editor interline entity that references one AiCodeGenerationEntity, marked
 * @CascadeDeleteBy.
 */
package fleet.ai.frontend.editor

import com.jetbrains.rhizomedb.CascadeDeleteBy

import fleet.frontend.editor.components.EditorInterlineEntity

interface ReviewGeneratedFragmentInterlineEntity : EditorInterlineEntity {
  @CascadeDeleteBy
  var codeGeneration: AiCodeGenerationEntity
}
