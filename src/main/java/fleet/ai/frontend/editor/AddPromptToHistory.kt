/*
 * Change callback that passes its fixed prompt to addToHistory on the supplied ChangeScope.
 */
package fleet.ai.frontend.editor

import com.jetbrains.rhizomedb.ChangeScope

internal class AddPromptToHistory(private val prompt: String) : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    changeScope.addToHistory(prompt)
  }
}
