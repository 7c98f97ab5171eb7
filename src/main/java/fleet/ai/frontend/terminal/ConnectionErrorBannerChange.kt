/*
 * Applies showConnectionErrorBanner to a given ChangeScope, packaged as a reusable function
 * object.
 */
package fleet.ai.frontend.terminal

import com.jetbrains.rhizomedb.ChangeScope
import fleet.ai.frontend.showConnectionErrorBanner

internal object ConnectionErrorBannerChange : (ChangeScope) -> Unit {
  override fun invoke(change: ChangeScope) {
    change.showConnectionErrorBanner()
  }
}
