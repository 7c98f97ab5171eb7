/*
 * Renders the Decline button of the review toolbar. It reads the shared AI button style, then
 * draws a Button with the close icon whose click runs ReviewDeclineClickHandler. All five
 * constructor values go unchanged to that handler, and they are also listed in the closure's
 * capture array.
 */
package fleet.ai.frontend.editor

import androidx.compose.runtime.Composable
import fleet.ai.frontend.api.internal.AiReports
import fleet.compose.theme.ai.aiButtonStyle
import fleet.compose.theme.components.Button
import fleet.frontend.icons.IconKeys
import fleet.kernel.plugins.PluginScope
import fleet.util.UID

import noria.NoriaContext

internal class ReviewDeclineButtonBlock(
  private val reporter: AiReports.AiEditorReporter,
  private val session: UID,
  private val pluginScope: PluginScope,
  private val codeGeneration: AiCodeGenerationEntity,
  private val reviewInterline: ReviewGeneratedFragmentInterlineEntity,
) : @Composable (NoriaContext) -> kotlin.Unit {
  @Composable
  override fun invoke(context: NoriaContext): kotlin.Unit {
    noria.impl.Runtime.enterScope(context, 203);
    val style = aiButtonStyle();
    noria.impl.Runtime.exitScope(context);
    noria.impl.Runtime.enterScope(context, 204);
    // The style is computed in its own scope before the button's scope opens, so Button receives a
    // ready value.
    Button(
      text = "Decline", icon = IconKeys.close,
      style = style,
      onClick = noria.impl.Runtime.closure(arrayOf<Any?>(
          reporter, session, pluginScope, codeGeneration,
          reviewInterline,
        ), ReviewDeclineClickHandler(reporter, session, pluginScope, codeGeneration,
        reviewInterline,
      )));
    noria.impl.Runtime.exitScope(context);
  }
}
