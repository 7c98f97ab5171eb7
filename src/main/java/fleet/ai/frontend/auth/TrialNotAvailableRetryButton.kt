/*
 * Renders the Request Trial Again button in the large AI button style; clicking it runs
 * TrialNotAvailableRetryAction, and the button is disabled whenever authorizing is true.
 */
package fleet.ai.frontend.auth

import androidx.compose.runtime.Composable
import fleet.compose.theme.ai.aiLargeButtonStyle
import fleet.compose.theme.components.Button

import noria.NoriaContext

internal class TrialNotAvailableRetryButton(private val authorizing: Boolean) : @Composable (NoriaContext) -> Unit {
  @Composable
  override fun invoke(context: NoriaContext) {
    val enabled = !authorizing
    val style = aiLargeButtonStyle()
    Button(onClick = TrialNotAvailableRetryAction, enabled = enabled, style = style, text = "Request Trial Again")
  }
}
