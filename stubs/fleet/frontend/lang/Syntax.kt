// Stand-in for the host platform's language support (fleet.frontend.lang): sets a document's language from its file name, builds its syntax tree from its text, names its declarations.
package fleet.frontend.lang

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.entity
import fleet.api.name
import fleet.com.jetbrains.lang.syntax.BraceTreeBuilder
import fleet.com.jetbrains.lang.syntax.SyntaxElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.ast.NodeWithAspect
import fleet.common.document.DocumentCodeProfileEntity
import fleet.common.document.DocumentEntity
import fleet.common.document.getLocationFileAddress
import fleet.frontend.language.languageByFileName

/** Gives [document] its code profile: the language told by its file name (none for a document without a file). */
fun ChangeScope.initSyntax(document: DocumentEntity) {
  val language = document.getLocationFileAddress()?.name?.let { languageByFileName(it) }
  val profile = entity(DocumentCodeProfileEntity.DocumentAttr, document)
  if (profile == null) {
    new(DocumentCodeProfileEntity) {
      it[DocumentCodeProfileEntity.DocumentAttr] = document
      if (language != null) it[DocumentCodeProfileEntity.LanguageAttr] = language
    }
  }
}

/** The syntax tree of the document's current text. */
fun DocumentEntity.syntaxTree(): SyntaxNode = BraceTreeBuilder.build(text.charSequence())

/** A document's syntax tree as of its current text. */
class Ast(private val root: SyntaxNode) {
  fun root(): SyntaxNode = root
}

class AstAtOffset(val actualAstIfReady: Ast?) {
  val actualAst: Ast? get() = actualAstIfReady
  @JvmName("actualAstOf")
  fun getActualAst(): Ast? = actualAstIfReady
}

fun astAtOffset(document: DocumentEntity, offset: Long): AstAtOffset? = AstAtOffset(Ast(document.syntaxTree()))

enum class IndentingMode { ADJUST_EXISTING_LINE, NEW_LINE }

/** How a node kind is shown: its name, taken from the node's text. */
interface PresentableNodeAspect {
  fun name(node: SyntaxNode): String

  /** What the node shows as a symbol, or null when it shows none. */
  fun presentation(node: SyntaxNode): String? = name(node).takeIf { it.isNotBlank() }

  object Id
}

private object DeclarationAspect : PresentableNodeAspect {
  private val keyword = Regex("""\b(?:class|interface|object|enum|struct|trait|fun|def|function|func|fn|val|var|let|const)\s+([A-Za-z_][\w]*)""")
  private val beforeParen = Regex("""([A-Za-z_][\w]*)\s*\(""")

  override fun name(node: SyntaxNode): String {
    // The header is the node's first text, after the documentation comment it may start with.
    val header = (node.childList.firstOrNull { it.type == SyntaxElementType.TEXT } ?: node).text.trim().substringBefore('{').substringBefore('\n')
    return keyword.find(header)?.groupValues?.get(1) ?: beforeParen.find(header)?.groupValues?.get(1) ?: header.trim()
  }
}

/** The presentable aspect of each declaration kind of the tree. */
fun getAspectMap(id: PresentableNodeAspect.Id): Map<Any, PresentableNodeAspect> =
  listOf(SyntaxElementType.CLASS, SyntaxElementType.FUNCTION, SyntaxElementType.FIELD).associateWith { DeclarationAspect }

fun NodeWithAspect<out PresentableNodeAspect>.name(): String = aspect.name(node)
