package fleet.ai.frontend.editor

import com.jetbrains.rhizomedb.ChangeScope

internal class AddPromptToHistory(private val prompt: String) : (ChangeScope) -> Unit {
  override fun invoke(changeAsync: ChangeScope) {
    // Records the prompt inside whatever change scope the caller supplies.
    changeAsync.addToHistory(prompt)
  }
}
