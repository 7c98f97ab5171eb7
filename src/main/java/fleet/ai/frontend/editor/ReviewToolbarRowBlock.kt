/*
 * Lays out the review toolbar row from left to right: an indent gap, the leading block, an edit
 * block only for GenerateCode, then the Regenerate and Decline buttons. Fixed 4 dp spacers
 * separate the blocks. Every interactive block is wrapped with the default cursor modifier. After
 * all children are emitted, updateInterlineHeight is called with the interline and the line
 * height.
 */
package fleet.ai.frontend.editor

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import fleet.ai.frontend.api.internal.AiReports
import fleet.common.document.EditorEntity
import fleet.frontend.editor.components.EntityBasedInterline
import fleet.kernel.plugins.PluginScope
import fleet.util.UID

import noria.NoriaContext
import noria.ui.withModifier

/**
 * The row itself reads generationParams, defaultCursorModifier, pluginScope, interline and
 * lineHeight; the other values are only passed down to the child blocks.
 */
internal class ReviewToolbarRowBlock(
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
) : @Composable (RowScope) -> kotlin.Unit {
  @Composable
  override fun invoke(row: RowScope): kotlin.Unit {
    // Every scope below is opened on NoriaContext itself.
    val context = NoriaContext;
    noria.impl.Runtime.enterScope(context, 191);
    // The gap is sized from generationParams.indent, so the toolbar starts at the generation's
    // indent.
    IndentGap(generationParams.indent);
    noria.impl.Runtime.exitScope(context);
    noria.impl.Runtime.enterScope(context, 193);
    // ReviewLeadingBlock receives only the reporter, session, plugin scope and code generation.
    context.withModifier(defaultCursorModifier,
      noria.impl.Runtime.closure<@Composable NoriaContext.() -> Unit>(arrayOf<Any?>(
          reporter, session, pluginScope, codeGeneration,
        )) { ReviewLeadingBlock(reporter, session, pluginScope, codeGeneration,
        )(this) });
    noria.impl.Runtime.exitScope(context);
    noria.impl.Runtime.enterScope(context, 194);
    // Each block except Decline is followed by a 4 dp spacer; Decline ends the row.
    Spacer(Modifier.Companion.width(4.dp));
    noria.impl.Runtime.exitScope(context);
    // The edit button is only offered when generating new code
    when(generationParams) {
      is AiGenerationParams.GenerateCode -> {
        // The edit block and its spacer are added together, so every other params variant still
        // leaves exactly one spacer between the leading block and Regenerate.
        noria.impl.Runtime.enterScope(context, 197);
        // ReviewEditBlock is the only child that receives the editor entity.
        context.withModifier(defaultCursorModifier,
          noria.impl.Runtime.closure<@Composable NoriaContext.() -> Unit>(arrayOf<Any?>(
              reporter, session, pluginScope, codeGeneration,
              editor, reviewInterline,
            )) { ReviewEditBlock(reporter, session, pluginScope, codeGeneration, editor,
              reviewInterline,
            )(this) });
        noria.impl.Runtime.exitScope(context);
        noria.impl.Runtime.enterScope(context, 198);
        Spacer(Modifier.Companion.width(4.dp));
        noria.impl.Runtime.exitScope(context);
      }
      else -> {
      }
    }
    // Regenerate gets generationParams whatever its variant, so it can repeat either kind of
    // generation.
    noria.impl.Runtime.enterScope(context, 201);
    context.withModifier(defaultCursorModifier,
      noria.impl.Runtime.closure<@Composable NoriaContext.() -> Unit>(arrayOf<Any?>(
          reporter, session, pluginScope, codeGeneration,
          generationParams, reviewInterline,
        )) { ReviewRegenerateBlock(reporter, session, pluginScope, codeGeneration,
        generationParams, reviewInterline,
      )(this) });
    noria.impl.Runtime.exitScope(context);
    noria.impl.Runtime.enterScope(context, 202);
    Spacer(Modifier.Companion.width(4.dp));
    noria.impl.Runtime.exitScope(context);
    noria.impl.Runtime.enterScope(context, 205);
    // Decline is the last button and has no trailing spacer.
    context.withModifier(defaultCursorModifier,
      noria.impl.Runtime.closure<@Composable NoriaContext.() -> Unit>(arrayOf<Any?>(
          reporter, session, pluginScope, codeGeneration,
          reviewInterline,
        )) { ReviewDeclineButtonBlock(reporter, session, pluginScope, codeGeneration,
        reviewInterline,
      )(this) });
    noria.impl.Runtime.exitScope(context);
    noria.impl.Runtime.enterScope(context, 206);
    // This runs after all children each time the row is invoked, passing the plugin scope,
    // interline and line height to updateInterlineHeight.
    updateInterlineHeight(pluginScope, interline, 146L, lineHeight);
    noria.impl.Runtime.exitScope(context);
  }
}
