// Stand-in for the host platform's locations (fleet.api): a place in a file or in an open document, with an optional range.
package fleet.api

import andel.text.TextRange
import fleet.util.UID

/** A file on a host, or a document that has no file; as a location, the whole file. */
sealed class FileDescriptor : LocationInFile {
  override val fileDescriptor: FileDescriptor get() = this

  data class Address(val fileAddress: FileAddress) : FileDescriptor()
  data class Document(val documentId: UID) : FileDescriptor()
}

interface LocationInFile {
  val fileDescriptor: FileDescriptor
}

data class Location(override val fileDescriptor: FileDescriptor, val range: TextRange? = null) : LocationInFile

/** The range to navigate to, when the location has one. */
fun Location.navigationRangeOptional(): TextRange? = range
