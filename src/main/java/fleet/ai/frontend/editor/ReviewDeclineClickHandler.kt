/*
 * Click handler for the Decline button: it logs the decline for the session, then queues
 * ReviewDeclineChangesAction as an asynchronous change through the plugin scope.
 */
package fleet.ai.frontend.editor

import fleet.ai.frontend.api.internal.AiReports
import fleet.kernel.plugins.PluginScope
import fleet.util.UID

import noria.ui.events.HandlerScope

internal class ReviewDeclineClickHandler(
  private val reporter: AiReports.AiEditorReporter,
  private val session: UID,
  private val pluginScope: PluginScope,
  private val codeGeneration: AiCodeGenerationEntity,
  private val reviewInterline: ReviewGeneratedFragmentInterlineEntity,
) : (HandlerScope) -> kotlin.Unit {
  override fun invoke(handlerScope: HandlerScope): kotlin.Unit {
    // The report is recorded on the click itself, before the queued change has run.
    reporter.logDecline(session);
    pluginScope
      .changeAsync(ReviewDeclineChangesAction(codeGeneration, reviewInterline));
  }
}
