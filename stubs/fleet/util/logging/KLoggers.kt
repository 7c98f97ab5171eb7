// Stand-in for the host platform's logging (fleet.util.logging): writes warnings and errors to standard error.
package fleet.util.logging

import kotlin.reflect.KClass

class KLogger(val name: String) {
  val isDebugEnabled: Boolean get() = false

  fun trace(message: () -> Any?) {}
  fun debug(message: () -> Any?) {}
  fun debug(message: Any?) {}
  fun info(message: () -> Any?) {}
  fun info(message: Any?) {}
  fun warn(message: () -> Any?) = write("WARN", message(), null)
  fun warn(message: Any?) = write("WARN", message, null)
  fun warn(t: Throwable?, message: () -> Any?) = write("WARN", message(), t)
  fun warn(t: Throwable?, message: Any?) = write("WARN", message, t)
  fun error(message: () -> Any?) = write("ERROR", message(), null)
  fun error(message: Any?) = write("ERROR", message, null)
  fun error(t: Throwable?) = write("ERROR", null, t)
  fun error(t: Throwable?, message: () -> Any?) = write("ERROR", message(), t)
  fun error(t: Throwable?, message: Any?) = write("ERROR", message, t)

  private fun write(level: String, message: Any?, t: Throwable?) {
    System.err.println("[$level] $name: ${message ?: ""}${t?.let { " ($it)" } ?: ""}")
  }
}

object KLoggers {
  fun logger(owner: () -> Unit): KLogger = KLogger(owner.javaClass.name.substringBefore("$"))
  fun logger(owner: KClass<*>): KLogger = KLogger(owner.qualifiedName ?: owner.toString())
}

inline fun <reified T : Any> logger(): KLogger = KLoggers.logger(T::class)
