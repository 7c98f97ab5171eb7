// Stand-in for the host platform's dialog renderers (fleet.frontend.layout): plug-ins contribute the composable that draws each kind of dialog; the host draws a shown dialog with the one for its kind.
package fleet.frontend.layout

import androidx.compose.runtime.Composable
import fleet.kernel.plugins.ContributionScope
import noria.NoriaContext
import kotlin.reflect.KClass

class DialogRenderer<D : DialogEntity>(val type: KClass<D>, val render: @Composable NoriaContext.(D) -> Unit)

fun <D : DialogEntity> ContributionScope.dialogRenderer(type: KClass<D>, render: @Composable NoriaContext.(D) -> Unit) =
  contribute(DialogRenderer(type, render))

/** Draws [dialog] with the renderer [contributions] hold for its kind; says whether there was one. */
@Composable
fun NoriaContext.renderDialog(dialog: DialogEntity, contributions: List<Any>): Boolean {
  @Suppress("UNCHECKED_CAST")
  val renderer = contributions.filterIsInstance<DialogRenderer<*>>().firstOrNull { it.type.isInstance(dialog) } as DialogRenderer<DialogEntity>?
    ?: return false
  renderer.render(this, dialog)
  return true
}
