/*
 * Change callback that rebuilds an earlier code generation using the same parameters with the
 * prompt replaced, and returns the rebuilt entity.
 */
package fleet.ai.frontend.editor

import com.jetbrains.rhizomedb.ChangeScope

internal class RebuildCodeGenerationChange(
  private val oldCodeGeneration: AiCodeGenerationEntity?,
  private val generationParams: AiGenerationParams.GenerateCode,
  private val prompt: String,
  private val promptInterline: PromptInterlineEntity?
) : (ChangeScope) -> AiCodeGenerationEntity? {
  override fun invoke(changeScope: ChangeScope): AiCodeGenerationEntity? {
    // If there is no old generation, the elvis return yields null before rebuildCodeGeneration is
    // called.
    return changeScope.rebuildCodeGeneration(
      oldCodeGeneration ?: return null,
      generationParams.copy(prompt = prompt), promptInterline
    )
  }
}
