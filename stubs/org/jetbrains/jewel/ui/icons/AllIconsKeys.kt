// Stand-in for Jewel's platform icon keys (org.jetbrains.jewel.ui.icons): the keys the screens name.
package org.jetbrains.jewel.ui.icons

import org.jetbrains.jewel.ui.icon.PathIconKey

object AllIconsKeys {
  object Nodes {
    val Console = PathIconKey("nodes/console")
    val DataColumn = PathIconKey("nodes/dataColumn")
  }
  object Actions {
    val Search = PathIconKey("actions/search")
  }
  object General {
    val ErrorDialog = PathIconKey("general/errorDialog")
  }
  object Status {
    val TypeKnown = PathIconKey("status/typeKnown")
  }
  object Ide {
    val External_link_arrow = PathIconKey("ide/external_link_arrow")
  }
}
