// Stand-in for Jewel's icon keys (org.jetbrains.jewel.ui.icon): an icon named by its path.
package org.jetbrains.jewel.ui.icon

interface IconKey {
  val path: String
}

data class PathIconKey(override val path: String) : IconKey
