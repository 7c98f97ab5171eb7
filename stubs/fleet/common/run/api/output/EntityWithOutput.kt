// Stand-in for the host platform's run output (fleet.common.run.api.output): an entity whose output is shown, with overlays on it.
package fleet.common.run.api.output

import com.jetbrains.rhizomedb.LegacyEntity

interface EntityWithOutput : LegacyEntity
