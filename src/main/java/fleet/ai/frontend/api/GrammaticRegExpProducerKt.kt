/*
 * Registers a regex producer for a language as a database entity and looks it up again by
 * language, returning null when none is registered.
 */
package fleet.ai.frontend.api

import com.jetbrains.rhizomedb.entity
import fleet.api.workspace.document.LanguageId
import fleet.kernel.plugins.ContributionPoint
import fleet.kernel.plugins.ContributionScope

@ContributionPoint
fun ContributionScope.grammaticRegExpProducer(
  language: LanguageId,
  producer: GrammaticRegExpProducer,
) {
  // Both attributes are declared required, so each one is set in the builder.
  new(GrammaticRegExpProducerEntity) { builder ->
    builder[GrammaticRegExpProducerEntity.Language] = language
    builder[GrammaticRegExpProducerEntity.Producer] = producer
  }
}

fun obtainGrammaticRegExpProducer(language: LanguageId): GrammaticRegExpProducer? {
  return GrammaticRegExpProducerEntity.Language.entity(language)?.producer
}
