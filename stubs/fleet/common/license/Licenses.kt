// Stand-in for the host platform's licences (fleet.common.license): the shape of a product licence; nobody here holds one.
package fleet.common.license

import fleet.authentication.JbaLicense
import fleet.dock.connectors.ProductData

data class ProductLicenseData(
  val licenseId: String,
  val licensedTo: String,
  val licenseType: String,
  val paidUpTo: String,
  val validUntil: String,
  val perpetual: Boolean,
  val status: String,
  val metadata: String,
  val daysLeft: Int,
  val expired: Boolean,
  val product: ProductData,
)

fun ProductLicenseData.isExpired(): Boolean = expired || daysLeft <= 0

/** The product licences a licence of the account grants: none, since no licence is held here. */
fun JbaLicense.toProductLicenseData(): List<ProductLicenseData> = emptyList()
