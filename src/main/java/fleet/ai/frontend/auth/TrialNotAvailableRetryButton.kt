package fleet.ai.frontend.auth

import fleet.compose.theme.ai.aiLargeButtonStyle
import fleet.compose.theme.components.Button

import noria.NoriaContext

/**
 * Disabled while authorizing, so a second log-in cannot start from this button.
 */
internal class TrialNotAvailableRetryButton(private val authorizing: Boolean) : (NoriaContext) -> Unit {
  override fun invoke(withModifier: NoriaContext) {
    val enabled = !authorizing
    val style = withModifier.aiLargeButtonStyle()
    withModifier.Button(onClick = TrialNotAvailableRetryAction, enabled = enabled, style = style, text = "Request Trial Again")
  }
}
