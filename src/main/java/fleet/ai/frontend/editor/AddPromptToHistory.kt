package fleet.ai.frontend.editor

import com.jetbrains.rhizomedb.ChangeScope

private class AddPromptToHistory(private val prompt: String) : (ChangeScope) -> Unit {
  override fun invoke(changeAsync: ChangeScope) {
    // Records the prompt inside whatever change scope the caller supplies.
    addToHistory(changeAsync, prompt)
  }
}
