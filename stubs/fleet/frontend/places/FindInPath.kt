// Stand-in for the host platform's find-in-path results (fleet.frontend.places): one hit of a text search with how to show it.
package fleet.frontend.places

import fleet.api.FileDescriptor

/** A hit: the offsets are offsets in the file, [lineNumber] counts from 0. */
data class FindInPathMatch(
  val fileDescriptor: FileDescriptor,
  val lineNumber: Long,
  val lineStartOffset: Long,
  val lineMatchStart: Int,
  val lineMatchEnd: Int,
  val linePreview: String,
)

/** How a hit is shown: the folder of the file relative to the workspace, and the file name. */
data class FindInPathPresentation(val relativeFilePath: String, val fileName: String)

/** A hit of a search of kind [T]. */
data class FindInPathItem<T>(val match: FindInPathMatch, val presentation: FindInPathPresentation, val source: T)
