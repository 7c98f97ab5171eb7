package fleet.ai.frontend.providers

import ai.grazie.code.files.model.TextMatch
import fleet.api.LocationInFile
import fleet.api.ProtocolPath
import fleet.common.util.getFileAddress
import fleet.frontend.places.FindInPathItem

private fun FindInPathItem.toTextMatch(): TextMatch<ProtocolPath>? {
  val fileDescriptor = match.fileDescriptor
  // The cast throws if the descriptor is not a LocationInFile.
  val address = getFileAddress(fileDescriptor as LocationInFile)
  // Unresolvable addresses yield null.
  val path = address?.path ?: return null
  val match = match
  return TextMatch(path, match.lineNumber.toInt(), match.lineMatchStart, match.lineMatchEnd)
}
