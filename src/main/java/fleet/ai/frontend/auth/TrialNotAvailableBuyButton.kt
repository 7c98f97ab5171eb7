/*
 * Renders the purchase button in the large recipe style; clicking it runs
 * TrialNotAvailableBuyAction, and the button is disabled whenever authorizing is true.
 */
package fleet.ai.frontend.auth

import androidx.compose.runtime.Composable
import fleet.compose.theme.ai.aiLargeRecipeStyle
import fleet.compose.theme.components.Button

import noria.NoriaContext

internal class TrialNotAvailableBuyButton(private val authorizing: Boolean) : @Composable (NoriaContext) -> Unit {
  @Composable
  override fun invoke(context: NoriaContext) {
    val enabled = !authorizing
    val style = aiLargeRecipeStyle()
    Button(onClick = TrialNotAvailableBuyAction, enabled = enabled, style = style, text = "Get JetBrains AI Pro…")
  }
}
