// Stand-in for the host platform's storage keys (fleet.common): the key that keeps durable entities with the workspace.
package fleet.common

/** Entities stored under this key live as long as the workspace. */
val workspaceDbStorageKey: Any = "workspace-db"
