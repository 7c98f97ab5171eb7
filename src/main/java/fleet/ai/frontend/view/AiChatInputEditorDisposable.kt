/*
 * A disposable effect result whose dispose releases nothing, so disposal has no side effect.
 */
package fleet.ai.frontend.view

import androidx.compose.runtime.DisposableEffectResult

class AiChatInputEditorDisposable : DisposableEffectResult {
  override fun dispose() {
    // Nothing to release.
  }

}
