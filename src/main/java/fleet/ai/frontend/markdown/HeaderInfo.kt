/*
 * Holds a Markdown heading level together with an AST node, private to this file.
 */
package fleet.ai.frontend.markdown

import org.intellij.markdown.ast.ASTNode

private data class HeaderInfo(val level: Int, val child: ASTNode)
