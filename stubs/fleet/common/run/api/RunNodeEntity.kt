// Stand-in for the host platform's run nodes (fleet.common.run.api): a run (here a terminal) named in the run tree.
package fleet.common.run.api

import fleet.common.run.api.output.EntityWithOutput
import fleet.kernel.DurableEntity

interface RunNodeEntity : EntityWithOutput, DurableEntity {
  var name: String
}
