/*
 * Wraps a LegacyEntity callback in a class that forwards each call unchanged.
 */
package fleet.ai.frontend.terminal

import com.jetbrains.rhizomedb.LegacyEntity

class GetOrCreateDefault1(private val f: (LegacyEntity) -> Unit) : (LegacyEntity) -> Unit {
  override fun invoke(entity: LegacyEntity) {
    f(entity)
  }
}
