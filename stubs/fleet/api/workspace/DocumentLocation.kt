// Stand-in for the host platform's document locations (fleet.api.workspace): where a document lives.
package fleet.api.workspace

import fleet.api.FileAddress
import kotlinx.serialization.Serializable

/** A document at [address] (null for one that has no file); [exists] tells whether the file is there. */
@Serializable
data class DocumentLocation(val address: FileAddress?, val exists: Boolean = true)
