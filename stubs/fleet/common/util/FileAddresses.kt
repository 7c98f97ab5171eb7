// Stand-in for the host platform's address helpers (fleet.common.util): the file a location or a file descriptor points at.
package fleet.common.util

import fleet.api.FileAddress
import fleet.api.FileDescriptor
import fleet.api.LocationInFile
import fleet.common.document.DocumentEntity
import fleet.common.document.documentFileEntity
import fleet.kernel.byUidOrNull

fun getFileAddress(fileDescriptor: FileDescriptor): FileAddress? = when (fileDescriptor) {
  is FileDescriptor.Address -> fileDescriptor.fileAddress
  is FileDescriptor.Document -> fileDescriptor.documentId.byUidOrNull<DocumentEntity>()?.documentFileEntity?.fileAddress
}

fun getFileAddress(location: LocationInFile): FileAddress? = getFileAddress(location.fileDescriptor)
