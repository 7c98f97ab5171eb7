// Stand-in for the host platform's front-end storage (fleet.frontend.core): the key of entities kept with the front end's state.
package fleet.frontend.core

val FrontendDbStorageKey: Any = "frontend-db"
