/*
 * Builds the review toolbar that sits in an interline below generated code, along with its blocks.
 * The view reads the review interline entity and its code generation, then hands the generation's
 * params, reporter, session and editor, plus the editor's line height, to
 * ReviewToolbarScrollBlock. Accept deletes the generation entity. Edit deletes the review
 * interline and reopens the prompt at the end of the generated range. Regenerate gets the cloud
 * configuration, rebuilds the generation inside a change and requests the AI again. Entities may
 * disappear between rendering and a click, so each handler checks them again with takeIfExists.
 */
package fleet.ai.frontend.editor

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.takeIfExists
import fleet.ai.frontend.api.Result
import fleet.ai.frontend.api.cloud.obtainGrazieCloudConfiguration
import fleet.ai.frontend.api.cloud.withGrazieClient
import fleet.ai.frontend.api.internal.AiReports
import fleet.ai.frontend.auth.showAiAuthErrorDialog
import fleet.common.document.EditorEntity
import fleet.compose.theme.ai.aiButtonStyle
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.Icon
import fleet.frontend.editor.components.EntityBasedInterline
import fleet.frontend.icons.IconKeys
import fleet.frontend.localPluginScope
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.util.UID
import fleet.util.openmap.BoundedOpenMap
import noria.NoriaContext
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorLineHeightKey
import noria.ui.core.ScrollState
import noria.ui.events.HandlerScope
import noria.state

/** Room for [indent], so a row starts where the code it belongs to starts. */
@Composable
fun IndentGap(indent: String) {
  // A tab counts as 4 columns and any other character as 1, so "\t  " gives 6 columns.
  val columns = indent.sumOf { if (it == '\t') 4 else 1 }
  // Every column is a fixed 7.8 dp, so 6 columns take 46.8 dp whatever the editor's font is.
  Spacer(Modifier.width((columns * 7.8).dp))
}

/** Keeps [interline]'s height at [ratio] hundredths of a line ([lineHeight] each). */
@Composable
fun updateInterlineHeight(pluginScope: PluginScope, interline: EntityBasedInterline, ratio: Long, lineHeight: Dp) {
  // The ratio is in hundredths, so a ratio of 150 with an 18 dp line gives a 27 dp spacer.
  Spacer(Modifier.height(lineHeight * ratio.toInt() / 100))
  LaunchedEffect(interline.entity, ratio) {
    // The entity is written only when its stored ratio differs, so recomposing with the same ratio
    // starts no transaction.
    if (interline.entity.lineBasedHeight.ratio != ratio) {
      // The entity may be deleted before the async change runs; takeIfExists skips the write in
      // that case.
      pluginScope.changeAsync { interline.entity.takeIfExists()?.lineBasedHeight = andel.lines.LineBasedHeight(ratio) }
    }
  }
}

/** Left and right arrows move the focus between the review buttons. */
@Composable
fun reviewNavigationActions(): Modifier {
  val focusManager = LocalFocusManager.current
  // This is a preview handler, so the arrows are seen before the focused button handles the event.
  return Modifier.onPreviewKeyEvent { event ->
    when {
      // Only key-down events move focus; key-up and other events are not consumed.
      event.type != KeyEventType.KeyDown -> false
      // The result of moveFocus is returned, so an arrow is consumed only when focus actually
      // moved.
      event.key == Key.DirectionLeft -> focusManager.moveFocus(FocusDirection.Previous)
      event.key == Key.DirectionRight -> focusManager.moveFocus(FocusDirection.Next)
      else -> false
    }
  }
}

/** The review's lead: the assistant's mark and the Accept button, which keeps the generated text. */
internal class ReviewLeadingBlock(
  private val reporter: AiReports.AiEditorReporter,
  private val session: UID,
  private val pluginScope: PluginScope,
  private val codeGeneration: AiCodeGenerationEntity,
) : @Composable (NoriaContext) -> Unit {
  @Composable
  override fun invoke(context: NoriaContext) {
    androidx.compose.foundation.layout.Row {
      Icon(IconKeys.Ai.assistant)
      Spacer(Modifier.width(4.dp))
      // The click only deletes the generation entity, and only if it still exists.
      Button(text = "Accept", style = aiButtonStyle(), onClick = {
        pluginScope.changeAsync { codeGeneration.takeIfExists()?.delete() }
      })
    }
  }
}

/** Edit: opens the prompt again on the generation, to ask for a change of it. */
internal class ReviewEditBlock(
  private val reporter: AiReports.AiEditorReporter,
  private val session: UID,
  private val pluginScope: PluginScope,
  private val codeGeneration: AiCodeGenerationEntity,
  private val editor: EditorEntity,
  private val reviewInterline: ReviewGeneratedFragmentInterlineEntity,
) : @Composable (NoriaContext) -> Unit {
  @Composable
  override fun invoke(context: NoriaContext) {
    Button(text = "Edit", icon = IconKeys.Ai.send, style = aiButtonStyle(), onClick = {
      pluginScope.changeAsync {
        // If the generation is already gone, the click does nothing and the review interline
        // stays.
        val generation = codeGeneration.takeIfExists() ?: return@changeAsync
        // The review interline is removed before the prompt opens again on the same generation.
        reviewInterline.takeIfExists()?.delete()
        // The prompt is placed at the end of the generated range; the offset is null when the
        // generation has no range.
        showPromptInterline(pluginScope, editor, oldCodeGeneration = generation, preserveReviewInterline = true,
                            overrideTargetOffset = generation.range()?.end)
      }
    })
  }
}

/** Regenerate: behind the licence check, deletes the generated text and generates it again with the same parameters. */
internal class ReviewRegenerateClickHandler(
  private val reporter: AiReports.AiEditorReporter,
  private val session: UID,
  private val pluginScope: PluginScope,
  private val codeGeneration: AiCodeGenerationEntity,
  private val generationParams: AiGenerationParams,
  private val reviewInterline: ReviewGeneratedFragmentInterlineEntity,
) : (HandlerScope) -> Unit {
  override fun invoke(handlerScope: HandlerScope) {
    pluginScope.saga {
      // On an error, only the auth dialog is shown; the old generation is left untouched.
      when (val result = obtainGrazieCloudConfiguration()) {
        is Result.Error -> change { showAiAuthErrorDialog(result.error) }
        is Result.Ok -> withGrazieClient(result.value) { client ->
          val regenerated = change { rebuildCodeGeneration(codeGeneration, generationParams, reviewInterline) }
          // The AI is requested only when the rebuild inside the change returned a generation.
          if (regenerated != null) requestAi(pluginScope, client, regenerated)
        }
      }
    }
  }
}

/** The review toolbar shown below generated text. */
@Composable
fun NoriaContext.reviewGeneratedFragmentInterlineEntityView(interline: EntityBasedInterline, meta: BoundedOpenMap<EditorData, Any>) {
  // The cast holds only because this view is registered as the renderer for
  // ReviewGeneratedFragmentInterlineEntity.
  val reviewInterline = interline.entity as ReviewGeneratedFragmentInterlineEntity
  val codeGeneration = reviewInterline.codeGeneration
  // state keeps the same ScrollState across recompositions.
  val scrollState = state { ScrollState() }
  // The line height falls back to 18 dp when the editor meta lacks it; the block is built and then
  // invoked with this context.
  ReviewToolbarScrollBlock(scrollState, codeGeneration.params, Modifier, codeGeneration.reporter, codeGeneration.session,
                           current(localPluginScope), codeGeneration, codeGeneration.editor, reviewInterline, interline,
                           meta[EditorLineHeightKey] ?: 18.dp)(this)
}
