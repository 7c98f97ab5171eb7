// Stand-in for the host platform's icon lookup (fleet.frontend.icons): the theme key of an icon named by id.
package fleet.frontend.icons

import noria.model.ThemeKey

fun String?.icon(): ThemeKey<String>? = this?.let { ThemeKey(it, it) }
