// Stand-in for the LLM service client's utilities (ai.grazie): a value computed once, on first use, by a suspending function.
package ai.grazie.utils

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SuspendLazy<T>(private val init: suspend () -> T) {
  private val mutex = Mutex()
  private var value: Any? = NONE

  @Suppress("UNCHECKED_CAST")
  suspend operator fun invoke(): T = mutex.withLock {
    if (value === NONE) value = init()
    value as T
  }

  private object NONE
}

fun <T> suspendLazy(init: suspend () -> T): SuspendLazy<T> = SuspendLazy(init)
