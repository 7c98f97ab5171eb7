package fleet.ai.common.ext

import com.jetbrains.rhizomedb.ChangeScope
import fleet.ai.frontend.api.internal.AiChatSnippetEntity
import fleet.ai.frontend.api.internal.ChatComponentEntity
import fleet.api.workspace.document.LanguageId
import fleet.common.document.DocumentCodeProfileEntity
import fleet.common.document.DocumentEntity
import fleet.common.document.languageId
import fleet.common.document.newDocument
import fleet.common.workspaceDbStorageKey
import fleet.kernel.Durable

/** A code snippet of a chat: a new document holding [text], in [language] when one is named. */
fun ChangeScope.createSnippet(identity: Int, chatMessage: ChatComponentEntity?, language: String?, text: String): AiChatSnippetEntity {
  val document = newDocument(text)
  if (!language.isNullOrBlank()) {
    new(DocumentCodeProfileEntity) {
      it[DocumentCodeProfileEntity.DocumentAttr] = document
      it[DocumentCodeProfileEntity.LanguageAttr] = LanguageId(language)
    }
  }
  return new(AiChatSnippetEntity) {
    it[Durable.storageKeyAttr] = workspaceDbStorageKey
    it[AiChatSnippetEntity.identityAttr] = identity
    it[AiChatSnippetEntity.chatMessageAttr] = chatMessage
    it[AiChatSnippetEntity.documentAttr] = document
    it[AiChatSnippetEntity.fileNameAttr] = "snippet" + (language?.let { ".$it" } ?: "")
    it[AiChatSnippetEntity.startIndexAttr] = 0
    it[AiChatSnippetEntity.endIndexAttr] = text.lines().size - 1
  }
}

/** The language of the document as people write it ("Kotlin"), or null when it has none. */
val DocumentEntity.presentableLanguageName: String?
  get() = languageId?.name?.replaceFirstChar { it.uppercase() }
