/*
 * Declines the generated code inside a database change. If the review interline entity still
 * exists, it then deletes the entity that the interline references as its code generation.
 */
package fleet.ai.frontend.editor

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists

internal class ReviewDeclineChangesAction(
  private val codeGeneration: AiCodeGenerationEntity,
  private val reviewInterline: ReviewGeneratedFragmentInterlineEntity,
) : (ChangeScope) -> kotlin.Unit {
  override fun invoke(changeScope: ChangeScope): kotlin.Unit {
    declineChanges(changeScope, codeGeneration);

    // When the interline entity is gone, only the decline runs.
    if (reviewInterline.exists()) {
      changeScope.delete(reviewInterline.codeGeneration);
    }
  }
}
