/*
 * Gets and caches a Grazie cloud token for the user signed in through JBA, and keeps the result in
 * rhizomedb entities. getGrazieJbaAuthToken first tries a stored token through
 * findExistingGrazieToken, which verifies or refreshes the token on the server only when needed.
 * Without a usable token it records a progress entity, resolves the cloud URL and calls
 * obtainNewToken, which looks up or registers the user and then requests access. A token obtained
 * this way goes to setGrazieToken, which stores it with its quota. Outcomes, failures and consent
 * are all written into the single AuthUserStateEntity.
 */
package fleet.ai.frontend.api.cloud

import ai.grazie.model.auth.GrazieUserState
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.utils.jwt.JWTToken
import ai.grazie.utils.mpp.time.Duration
import ai.grazie.utils.mpp.time.Timestamp
import com.jetbrains.rhizomedb.EntityBuilder
import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.takeIfExists
import fleet.ai.frontend.api.Result
import fleet.ai.frontend.api.Result.Error
import fleet.ai.frontend.api.Result.Ok
import fleet.ai.frontend.api.internal.AiReports
import fleet.ai.frontend.auth.showLicenseExpiredDialog
import fleet.authentication.JbaAuthenticationStatus
import fleet.authentication.JbaUser
import fleet.authentication.jbaAuthenticationStatus
import fleet.common.log
import fleet.common.withProgress
import fleet.kernel.change
import fleet.kernel.rete.filter
import fleet.kernel.rete.first
import fleet.kernel.rete.query
import fleet.util.async.catching
import fleet.util.logging.KLoggers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Window for skipping the server check: a token verified at 10:00 is used without a call until
 * 14:00, provided its JWT expiry is also later than now.
 */
private val verifyRemotelyEveryDuration = Duration.hours(4)

private val logger by lazy { KLoggers.logger(GrazieCloudUserStateEntity::class) }

/**
 * Yields Ok(null) when not authenticated or when obtainNewToken returns null, Ok with a cached or
 * new token, or Error when the cloud URL cannot be resolved.
 */
suspend fun getGrazieJbaAuthToken(): Result<UrlTiedGrazieToken?, GrazieTokenUpdateError> = run {
  val jbaStatus = jbaAuthenticationStatus()
  // if not authenticated, go away
  val user = (jbaStatus as? JbaAuthenticationStatus.Authenticated)?.user ?: return@run Ok(null)
  logger.debug { "Getting JBA token" }
  val existingToken = findExistingGrazieToken()
  if (existingToken != null) return@run Ok(existingToken)
  // The finally block deletes the progress entity even when obtaining the token throws or is
  // cancelled.
  try {
    logger.debug { "Trying to obtain new token" }
    withProgress("Logging in to JetBrains AI…") { progress ->
      // if there was no token, we'll try to create a new one
      change {
        // An existing progress entity is updated rather than duplicated, so the provider of the
        // current attempt replaces any earlier one.
        val newOrigin =
          EntityBuilder { this[GrazieCloudAuthorizationProgress.progressProvider] = progress }
        GrazieCloudAuthorizationProgress.singleOrNull()?.let { update(it, newOrigin) } ?: new(
          GrazieCloudAuthorizationProgress, newOrigin
        )
      }

      when (val url = obtainGrazieCloudUrlState()) {
        is GrazieCloudUrlState.Resolved -> {
          Ok(obtainNewToken(user = user, url = url.url))
        }
        is GrazieCloudUrlState.Unresolved -> Error(GrazieTokenUpdateError.AiServiceUnavailable)
      }
    }.also { token ->
      logger.debug { "Obtained token (error: ${token.isError}}). isNullOrEmpty=${token.valueOrNull?.token.isNullOrEmpty()}" }
      // Only a non-null Ok value is stored and reported; Error or Ok(null) leaves the stored state
      // unchanged.
      val newToken = (token as? Ok)?.value
      if (newToken != null) {
        log(AiReports.obtainGrazieTokenSuccessfully)
        setGrazieToken(user, newToken)
      }
    }
  } finally {
    change {
      GrazieCloudAuthorizationProgress.singleOrNull()?.let { delete(it) }
    }
  }
}

/**
 * Returns null when there is no state entity or its token string is empty, which makes the caller
 * request a new token.
 */
private suspend fun findExistingGrazieToken(): UrlTiedGrazieToken? {
  val userState = GrazieCloudUserStateEntity.singleOrNull() ?: return null

  val token = userState.token
  if (token.token.isEmpty()) {
    logger.warn { "Token value was empty for some reason for $userState" }
    return null
  }
  logger.debug { "Found existing token in entity. Expiration=${JWTToken(token.token).expiration}, now=${Timestamp.now()}, lastVerified=${userState.tokenVerificationTimestamp}" }
  // skip the remote check while the token is not expired and was verified within the last 4 hours
  if (
    JWTToken(token.token).expiration.after(Timestamp.now())
    && userState.tokenVerificationTimestamp.plus(verifyRemotelyEveryDuration).after(Timestamp.now())
    ) {
    return token
  }
  // store the token if it was refreshed
  return verifyRefreshGrazieToken(token)?.also {
    // The verification timestamp is renewed only through setGrazieToken, so a token that passes
    // verification unchanged keeps its old timestamp.
    if (it != token) {
      setGrazieToken(userState.user, it)
    }
  }
}

/**
 * @return token to use (same or refreshed) or null if the token is no longer valid and cannot be refreshed
 */
private suspend fun verifyRefreshGrazieToken(token: UrlTiedGrazieToken): UrlTiedGrazieToken? {
  val client = createGrazieClient(token)
  val expirationTimestamp = client.auth().verify()
  logger.debug { "Verified token on server, expirationTimestamp=${expirationTimestamp}" }
  // A null expiry, or one not later than now, counts as invalid. The token is then refreshed, and
  // copy replaces only the raw token while keeping the URL.
  if (expirationTimestamp == null || !expirationTimestamp.after(Timestamp.now())) {
    logger.debug { "Refreshing token" }
    // can't verify token, try to refresh it
    val updatedRawToken = client.auth().refresh() ?: return null
    val newToken = token.copy(token = GrazieToken(updatedRawToken))
    return newToken
  }
  return token
}

/**
 * The quota request runs before change, so if it throws, no entity has been written yet.
 */
suspend fun setGrazieToken(
  user: JbaUser,
  token: UrlTiedGrazieToken,
) {
  // fetch the current quota for this token
  val quota = createGrazieClient(token)
    .quota()
    .get()

  change {
    // skip if the user entity no longer exists
    if (!exists(user)) return@change

    val userStateBuilder = EntityBuilder {
      this[GrazieCloudUserStateEntity.user] = user
      this[GrazieCloudUserStateEntity.token] = token
      this[GrazieCloudUserStateEntity.tokenVerificationTimestamp] = Timestamp.now()
    }
    // Upsert keyed by user: the state entity found for this user is updated, otherwise a new one
    // is created.
    val userState = entities(GrazieCloudUserStateEntity.user, user).singleOrNull()
                      ?.also { update(it, userStateBuilder) }
                    ?: new(GrazieCloudUserStateEntity, userStateBuilder)

    val existingQuotaState = entities(GrazieCloudQuotaStateEntity.userState, userState).singleOrNull()
    if (existingQuotaState == null) {
      new(GrazieCloudQuotaStateEntity, EntityBuilder {
        this[GrazieCloudQuotaStateEntity.userState] = userState
        this[GrazieCloudQuotaStateEntity.quota] = quota
        // With replay 1 and DROP_OLDEST, only the latest update request is kept and emitting never
        // has to suspend.
        this[GrazieCloudQuotaStateEntity.updateRequests] =
          MutableSharedFlow(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
      })
    }
    else {
      // Only the quota is replaced, so an existing entity keeps its updateRequests flow.
      update(existingQuotaState, EntityBuilder {
        this[GrazieCloudQuotaStateEntity.quota] = quota
      })
    }

    // reset consent for the current user
    val authStateBuilder = EntityBuilder {
      this[AuthUserStateEntity.user] = user
      this[AuthUserStateEntity.consent] = null
    }
    // AuthUserStateEntity is looked up as a singleton rather than by user, so an entity belonging
    // to another user is overwritten.
    val existingAuthState = AuthUserStateEntity.singleOrNull()
    if (existingAuthState == null) {
      new(AuthUserStateEntity, authStateBuilder)
    }
    else {
      update(existingAuthState, authStateBuilder)
    }
  }
}

/**
 * Returns null when the user has no AI license, declines consent, fails registration or cannot get
 * access. Errors are recorded in AuthUserStateEntity rather than thrown.
 */
suspend fun obtainNewToken(user: JbaUser, url: String): UrlTiedGrazieToken? {
  val jwt = user.jwtToken
  val license = user.aiLicense() ?: return null
  val bareClient = createBareGrazieClient(url)
  // A NotFound from userInfo is the signal that the user is not yet registered; any other
  // exception becomes the failure of catching.
  val authenticationResult = catching {
    try {
      // if the user already exists, no registration is needed
      bareClient.auth().userInfo(jwt)
    } catch (e: HTTPStatusException.NotFound) {
      // the user doesn't exist yet, so register
      // AIL licenses need the user's consent before registering
      if (license.product.code != "AIL") {
        return@catching bareClient.auth().register(jwt)
      }
      // Sets consent to Waiting and returns the entity so the query below can watch it.
      val consentState = change {
        val consentBuilder = EntityBuilder {
          this[AuthUserStateEntity.user] = user
          this[AuthUserStateEntity.consent] = ConsentResult.Waiting
        }
        AuthUserStateEntity.singleOrNull()?.also { update(it, consentBuilder) }
        ?: new(AuthUserStateEntity, consentBuilder)
      }
      // Suspends until the consent changes from Waiting. If the entity is deleted, takeIfExists
      // gives null, which passes the filter and, not being Accepted, stops registration.
      val consentResult = first(filter(query {
        takeIfExists(consentState)?.consent
      }) { consentResult -> consentResult != ConsentResult.Waiting })
      if (consentResult != ConsentResult.Accepted) return@catching null

      bareClient.auth().register(jwt)
    }
  }
  // Known HTTP statuses map to specific AuthFailure values; everything else is logged and stored
  // as OTHER.
  authenticationResult.onFailure { error ->
    val failure = when (error) {
      is HTTPStatusException.UnavailableForLegalReasons -> AuthFailure.TERRITORY_LIMITATION
      is HTTPStatusException.TooManyRequests -> AuthFailure.TOO_MANY_REQUESTS
      else -> {
        logger.warn(error) { "Unable to register in JetBrains AI" }
        AuthFailure.OTHER
      }
    }
    change {
      val failureBuilder = EntityBuilder {
        this[AuthUserStateEntity.user] = user
        this[AuthUserStateEntity.failure] = failure
      }
      val existing = AuthUserStateEntity.singleOrNull()
      if (existing == null) {
        new(AuthUserStateEntity, failureBuilder)
      }
      else {
        update(existing, failureBuilder)
      }
    }
  }
  // A null result from declined consent also ends here, and no failure is recorded for it.
  val authState = authenticationResult.getOrNull() ?: return null
  change {
    val stateBuilder = EntityBuilder {
      this[AuthUserStateEntity.user] = user
      this[AuthUserStateEntity.state] = authState
    }
    val existing = AuthUserStateEntity.singleOrNull()
    if (existing == null) {
      new(AuthUserStateEntity, stateBuilder)
    }
    else {
      update(existing, stateBuilder)
    }
    // LICENSE_OUTDATED shows the dialog, but the code still goes on to request access below.
    when (authState) {
      GrazieUserState.LICENSE_OUTDATED -> showLicenseExpiredDialog()
      else -> {}
    }
  }

  val result = catching {
    val authResult = bareClient.auth().getAccess(jwt, license.licenseId)
    UrlTiedGrazieToken(GrazieToken(authResult.token), url)
  }
  // When access fails, consent is cleared and null is returned.
  result.onFailure { error ->
    logger.warn(error) { "Unable to access JetBrains AI" }
    change {
      val consentBuilder = EntityBuilder {
        this[AuthUserStateEntity.user] = user
        this[AuthUserStateEntity.consent] = null
      }
      val existing = AuthUserStateEntity.singleOrNull()
      if (existing == null) {
        new(AuthUserStateEntity, consentBuilder)
      }
      else {
        update(existing, consentBuilder)
      }
    }
  }
  return result.getOrNull()
}
