// Stand-in for the host platform's view type ids (fleet.navigation.common.api): a kind of view, by name, with the type of its location.
package fleet.navigation.common.api

data class ViewTypeId<L>(val id: String)
