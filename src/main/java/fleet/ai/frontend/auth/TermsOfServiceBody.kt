/*
 * Wraps the terms-of-service content in a horizontally centered Column and passes the region and
 * waiting flag unchanged to TermsOfServiceColumnContent, which it invokes with that Column's
 * scope.
 */
package fleet.ai.frontend.auth

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.Alignment

import fleet.dock.connectors.region.Region

import noria.NoriaContext

internal class TermsOfServiceBody(private val region: Region, private val waiting: Boolean) : @Composable (NoriaContext) -> Unit {
  @Composable
  override fun invoke(context: NoriaContext) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
      TermsOfServiceColumnContent(waiting = waiting, region = region)(this)
    }
  }
}
