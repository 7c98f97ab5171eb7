// Stand-in for the host platform's commenters (fleet.frontend.lang.commenter): the comment syntax of the language at an editor's offset.
package fleet.frontend.lang.commenter

import fleet.api.workspace.document.LanguageId
import fleet.common.document.EditorEntity
import fleet.common.document.languageId

open class Commenter(val lineCommentPrefix: String?, val blockCommentPrefix: String?, val blockCommentSuffix: String?)

class CodeDocumentationAwareCommenter(
  val documentationCommentPrefix: String,
  val documentationCommentLinePrefix: String,
  val documentationCommentSuffix: String,
) : Commenter("//", "/*", "*/")

object CommentUtil {
  private val cLike = setOf("java", "kotlin", "js", "typescript", "groovy", "php", "scala", "swift", "c", "cpp", "csharp", "go", "rust")
  private val hashed = setOf("python", "ruby", "shell", "yaml")

  /** The commenter of the document's language and that language; null for a language without comments. */
  fun findCommenter(editor: EditorEntity, start: Long, end: Long): Pair<Commenter, LanguageId>? {
    val language = editor.document.languageId ?: return null
    val commenter = when (language.name.lowercase()) {
      in cLike -> CodeDocumentationAwareCommenter("/**", " * ", " */")
      in hashed -> Commenter("#", null, null)
      else -> return null
    }
    return commenter to language
  }
}
