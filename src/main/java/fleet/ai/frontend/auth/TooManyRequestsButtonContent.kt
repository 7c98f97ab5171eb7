package fleet.ai.frontend.auth

import fleet.compose.theme.ai.aiLargeButtonStyle
import fleet.compose.theme.components.Button

import noria.NoriaContext

/**
 * While authorizing is true the button is disabled, so the log-in action cannot fire a second
 * time.
 */
internal class TooManyRequestsButtonContent(private val authorizing: Boolean) : (NoriaContext) -> Unit {
  override fun invoke(withModifier: NoriaContext) {
    val enabled = !authorizing
    val style = withModifier.aiLargeButtonStyle()
    withModifier.Button(onClick = TooManyRequestsRefreshAction, enabled = enabled, style = style, text = "Refresh")
  }
}
