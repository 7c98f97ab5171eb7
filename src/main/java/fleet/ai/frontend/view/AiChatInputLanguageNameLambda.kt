/*
 * Yields the presentable language name of the snippet's document and ignores the given context.
 * The result may be null, as the return type allows.
 */
package fleet.ai.frontend.view

import fleet.ai.common.ext.presentableLanguageName
import fleet.ai.frontend.api.internal.AiChatSnippetEntity
import noria.NoriaContext

private class AiChatInputLanguageNameLambda(private val chatSnippetEntity: AiChatSnippetEntity) : (NoriaContext) -> String? {
  override fun invoke(noriaContext: NoriaContext): String? = chatSnippetEntity.document.let { d -> d.presentableLanguageName }

}
