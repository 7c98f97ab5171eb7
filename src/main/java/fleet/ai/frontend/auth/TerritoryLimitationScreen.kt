/*
 * A plain, non-composable screen object over a NoriaContext whose invoke adds no content.
 */
package fleet.ai.frontend.auth

import noria.NoriaContext

internal object TerritoryLimitationScreen : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
  }
}
