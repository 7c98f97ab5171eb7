package fleet.ai.frontend.auth

import fleet.compose.theme.ai.aiLargeRecipeStyle
import fleet.compose.theme.components.Button

import noria.NoriaContext

/**
 * Uses the recipe style, unlike the large button style of the retry button above it.
 */
internal class TrialNotAvailableBuyButton(private val authorizing: Boolean) : (NoriaContext) -> Unit {
  override fun invoke(withModifier: NoriaContext) {
    val enabled = !authorizing
    val style = withModifier.aiLargeRecipeStyle()
    withModifier.Button(onClick = TrialNotAvailableBuyAction, enabled = enabled, style = style, text = "Get JetBrains AI Pro…")
  }
}
