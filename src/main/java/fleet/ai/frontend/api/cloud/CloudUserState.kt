/*
 * Declares the database entity types for AI service authentication: consent and failures, the
 * stored token, the quota, and token-fetch progress. Each entity class reads its fields through
 * attributes declared in its companion, and all of them are transient. The quota entity refers to
 * a user-state entity, so it is tied to one stored token and user.
 */
package fleet.ai.frontend.api.cloud

import ai.grazie.model.auth.GrazieUserState
import ai.grazie.quota.Quota
import ai.grazie.utils.mpp.time.Timestamp
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import fleet.authentication.JbaUser
import fleet.common.SimpleProgressProvider
import kotlinx.coroutines.flow.MutableSharedFlow

enum class ConsentResult { Waiting, Accepted }

/**
 * OTHER is the catch-all for any failure with no entry of its own.
 */
enum class AuthFailure {
  AI_SERVICE_UNAVAILABLE, TERRITORY_LIMITATION, TRIAL_IS_NOT_AVAILABLE, FAILED_TO_LOGIN, USER_WAS_BANNED, TOO_MANY_REQUESTS, OTHER
}

/**
 * The licence products of the AI service: AIL is the trial, AIP the paid one.
 */
enum class AiLicenseKind(val code: String) { AIL("AIL"), AIP("AIP") }

/**
 * What the AI service said of the signed-in user: the consent asked, a failure met, the user's state.
 */
data class AuthUserStateEntity(override val eid: EID) : Entity {
  val user: JbaUser by AuthUserStateEntity.user
  /**
   * These three fields are optional attributes and read as null when absent.
   */
  val consent: ConsentResult? by AuthUserStateEntity.consent
  val failure: AuthFailure? by AuthUserStateEntity.failure
  val state: GrazieUserState? by AuthUserStateEntity.state

  companion object : EntityType<AuthUserStateEntity>(AuthUserStateEntity::class, ::AuthUserStateEntity) {
    /**
     * Indexed, so the entity can be looked up by its user, while consent, failure and state need
     * not be set.
     */
    val user = requiredTransient<JbaUser>("user", Indexing.INDEXED)
    val consent = optionalTransient<ConsentResult>("consent")
    val failure = optionalTransient<AuthFailure>("failure")
    val state = optionalTransient<GrazieUserState>("state")
  }
}

/**
 * The signed-in user's token of the AI service, and when the service last confirmed it.
 */
data class GrazieCloudUserStateEntity(override val eid: EID) : Entity {
  val user: JbaUser by GrazieCloudUserStateEntity.user
  /**
   * Required, together with its verification time, so the entity cannot exist without a token.
   */
  val token: UrlTiedGrazieToken by GrazieCloudUserStateEntity.token
  val tokenVerificationTimestamp: Timestamp by GrazieCloudUserStateEntity.tokenVerificationTimestamp

  companion object : EntityType<GrazieCloudUserStateEntity>(GrazieCloudUserStateEntity::class, ::GrazieCloudUserStateEntity) {
    /**
     * Indexed, so the stored token can be found for a given user.
     */
    val user = requiredTransient<JbaUser>("user", Indexing.INDEXED)
    val token = requiredTransient<UrlTiedGrazieToken>("token")
    val tokenVerificationTimestamp = requiredTransient<Timestamp>("tokenVerificationTimestamp")
  }
}

data class GrazieCloudQuotaStateEntity(override val eid: EID) : Entity {
  val userState: GrazieCloudUserStateEntity by GrazieCloudQuotaStateEntity.userState
  val quota: Quota by GrazieCloudQuotaStateEntity.quota
  /**
   * The flow carries Unit, so its items are bare signals with no payload.
   */
  val updateRequests: MutableSharedFlow<Unit> by GrazieCloudQuotaStateEntity.updateRequests

  companion object : EntityType<GrazieCloudQuotaStateEntity>(GrazieCloudQuotaStateEntity::class, ::GrazieCloudQuotaStateEntity) {
    /**
     * Indexed, so the quota entity can be found from its user-state entity.
     */
    val userState = requiredTransient<GrazieCloudUserStateEntity>("userState", Indexing.INDEXED)
    val quota = requiredTransient<Quota>("quota")
    val updateRequests = requiredTransient<MutableSharedFlow<Unit>>("updateRequests")
  }
}

/**
 * Present while a token is being obtained.
 */
data class GrazieCloudAuthorizationProgress(override val eid: EID) : Entity {
  val progressProvider: SimpleProgressProvider by GrazieCloudAuthorizationProgress.progressProvider

  companion object : EntityType<GrazieCloudAuthorizationProgress>(GrazieCloudAuthorizationProgress::class, ::GrazieCloudAuthorizationProgress) {
    /**
     * Required, so the progress entity exists only together with a progress provider.
     */
    val progressProvider = requiredTransient<SimpleProgressProvider>("progressProvider")
  }
}
