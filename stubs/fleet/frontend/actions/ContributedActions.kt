// Stand-in for the host platform's action contributions (fleet.frontend.actions): a plug-in's `actions { }` block registers each action.
package fleet.frontend.actions

import fleet.kernel.plugins.ContributionScope
import noria.model.ActionsScope
import noria.model.registerActions

fun ContributionScope.actions(f: ActionsScope.() -> Unit) = registerActions(f)
