// Stand-in for the LLM service client's quota (ai.grazie.quota): credits used and allowed, and until when.
package ai.grazie.quota

import ai.grazie.utils.mpp.time.Timestamp
import kotlinx.serialization.Serializable

@Serializable
data class Quota(val current: Credit, val maximum: Credit, val until: Timestamp? = null) {
  @Serializable
  data class Credit(val amount: Long)
}
