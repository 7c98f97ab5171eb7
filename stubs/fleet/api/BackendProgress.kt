// Stand-in for the host platform's progress model (fleet.api): what a running task shows.
package fleet.api

data class BackendProgress(val id: String, val progressTitle: String = "", val progressMessage: String = "")
