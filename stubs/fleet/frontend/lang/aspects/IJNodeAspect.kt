// Stand-in for the host platform's node aspects (fleet.frontend.lang.aspects): a syntax node paired with its aspect.
package fleet.frontend.lang.aspects

import fleet.ast.NodeWithAspect
import fleet.com.jetbrains.lang.syntax.SyntaxNode

data class IJNodeAspect<A>(override val node: SyntaxNode, override val aspect: A) : NodeWithAspect<A>
