/*
 * Builds the outer row of the review toolbar. It reads the scroll state cell and sizes the row to
 * the content width once that width is known. It then fills the height, pads the row, and attaches
 * the review navigation actions and a focus traversal scope. The row is filled with
 * ReviewToolbarRowBlock, which receives every constructor value except the scroll state.
 */
package fleet.ai.frontend.editor

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import fleet.ai.frontend.api.internal.AiReports
import fleet.common.document.EditorEntity
import fleet.compose.foundation.focusTraversalScope
import fleet.frontend.editor.components.EntityBasedInterline
import fleet.kernel.plugins.PluginScope
import fleet.util.UID

import noria.NoriaContext
import noria.StateCell
import noria.ui.core.ScrollState

/**
 * Holds the scroll state cell plus the ten values the inner row block needs.
 */
internal class ReviewToolbarScrollBlock(
  private val scrollState: StateCell<ScrollState>,
  private val generationParams: AiGenerationParams,
  private val defaultCursorModifier: Modifier,
  private val reporter: AiReports.AiEditorReporter,
  private val session: UID,
  private val pluginScope: PluginScope,
  private val codeGeneration: AiCodeGenerationEntity,
  private val editor: EditorEntity,
  private val reviewInterline: ReviewGeneratedFragmentInterlineEntity,
  private val interline: EntityBasedInterline,
  private val lineHeight: Dp,
) : @Composable (NoriaContext) -> kotlin.Unit {
  @Composable
  override fun invoke(context: NoriaContext): kotlin.Unit {
    // The cell is read through the context on each invocation; contentSize stays null until the
    // content has been measured.
    val state = context.read(scrollState);
    val contentSize = state.contentSize;
    // Match the toolbar width to the scrolled content once it is known
    val scrollModifier =
      if (contentSize != null) {
        // For example, a 300 dp content width gives a 300 dp wide row; while the size is null, no
        // width is set.
        Modifier.Companion.width(contentSize.width)
      } else Modifier.Companion;
    // Order matters: padding comes after the width, so it is taken from inside it, and a 300 dp
    // width leaves 296 dp for children after 2 dp on each side.
    val reviewToolbarModifier =
      scrollModifier
        .fillMaxHeight()
        .padding(horizontal = 2.dp, vertical = 4.dp)
        .then(reviewNavigationActions())
        .focusTraversalScope();
    noria.impl.Runtime.enterScope(context, 207);
    // The content closure captures the same ten values it hands to ReviewToolbarRowBlock;
    // scrollState is not among them because only this outer block reads it.
    Row(reviewToolbarModifier,
      verticalAlignment = Alignment.Companion.CenterVertically,
      destroyable = true,
      content = noria.impl.Runtime.closure<@Composable RowScope.() -> Unit>(arrayOf<Any?>(
          generationParams, defaultCursorModifier, reporter, session,
          pluginScope, codeGeneration, editor, reviewInterline,
          interline, lineHeight,
        )) { ReviewToolbarRowBlock(generationParams, defaultCursorModifier, reporter, session,
        pluginScope, codeGeneration, editor, reviewInterline, interline, lineHeight,
      )(this) });
    noria.impl.Runtime.exitScope(context);
  }
}
