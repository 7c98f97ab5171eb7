// Stand-in for the host platform's dialog renderers (fleet.frontend.layout): plug-ins contribute the composable that draws each kind of dialog; the host draws a shown dialog with the one for its kind, and ConfirmDialog in it runs the dialog's default action.
package fleet.frontend.layout

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.jetbrains.rhizomedb.exists
import fleet.compose.foundation.contextActions
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import noria.NoriaContext
import noria.model.CommonTrigger
import noria.model.buildAction
import kotlin.reflect.KClass

class DialogRenderer<D : DialogEntity>(val type: KClass<D>, val render: @Composable NoriaContext.(D) -> Unit)

fun <D : DialogEntity> ContributionScope.dialogRenderer(type: KClass<D>, render: @Composable NoriaContext.(D) -> Unit) =
  contribute(DialogRenderer(type, render))

/**
 * Draws [dialog] with the renderer [contributions] hold for its kind; says whether there was one. ConfirmDialog
 * performed in it runs the dialog's default action, and the dialog closes when that answers CLOSE.
 */
@Composable
fun NoriaContext.renderDialog(dialog: DialogEntity, contributions: List<Any>): Boolean {
  @Suppress("UNCHECKED_CAST")
  val renderer = contributions.filterIsInstance<DialogRenderer<*>>().firstOrNull { it.type.isInstance(dialog) } as DialogRenderer<DialogEntity>?
    ?: return false
  val confirm = remember(dialog) {
    buildAction(CommonTrigger.ConfirmDialog, "OK") {
      callback { if (dialog.defaultAction?.invoke() == ConfirmDialogCommand.CLOSE) change { if (dialog.exists()) delete(dialog) } }
    }
  }
  Box(Modifier.contextActions(confirm)) { renderer.render(this@renderDialog, dialog) }
  return true
}
