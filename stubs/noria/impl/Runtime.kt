// Stand-in for the host's compiled-closure runtime (noria.impl): scopes are marks only, closures are the functions themselves.
package noria.impl

object Runtime {
  fun enterScope(context: Any?, id: Int) {}
  fun exitScope(context: Any?) {}
  fun <T> closure(captured: Array<Any?>, f: T): T = f
}
