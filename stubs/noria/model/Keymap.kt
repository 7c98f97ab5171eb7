// Stand-in for the host platform's keymap (noria.model): the keys bound to each trigger; none are bound unless the host binds them.
package noria.model

import java.util.concurrent.ConcurrentHashMap

object Keymap {
  val bindings: MutableMap<String, List<String>> = ConcurrentHashMap()

  fun keystrokes(trigger: Trigger): List<String> = bindings[trigger.id].orEmpty()
}
