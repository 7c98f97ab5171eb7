/*
 * Renders the Refresh button in the large AI button style; clicking it runs
 * TooManyRequestsRefreshAction, and the button is disabled whenever authorizing is true.
 */
package fleet.ai.frontend.auth

import androidx.compose.runtime.Composable
import fleet.compose.theme.ai.aiLargeButtonStyle
import fleet.compose.theme.components.Button

import noria.NoriaContext

internal class TooManyRequestsButtonContent(private val authorizing: Boolean) : @Composable (NoriaContext) -> Unit {
  @Composable
  override fun invoke(context: NoriaContext) {
    val enabled = !authorizing
    val style = aiLargeButtonStyle()
    Button(onClick = TooManyRequestsRefreshAction, enabled = enabled, style = style, text = "Refresh")
  }
}
