// Stand-in for the host platform's dialog validation (fleet.frontend.util): the error a dialog shows for its input.
package fleet.frontend.util

import fleet.api.IOError

data class ValidationError(val message: String)

fun fileError(error: IOError): ValidationError = ValidationError(error.message)
