/*
 * Builds the commit-message generation feature from the Fleet Git diff provider and the gateway
 * client's streaming tasks API.
 */
package fleet.ai.frontend.vcs

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.features.vcs.VcsGenerateCommitMessageFeature

import fleet.ai.frontend.vcs.providers.FleetGitDiffProvider
import fleet.git.frontend.RepositoryEntity

class VcsCodeEngine(val client: SuspendableAPIGatewayClient) {
    val generateCommitMessage: VcsGenerateCommitMessageFeature<RepositoryEntity, String> =
        VcsGenerateCommitMessageFeature(FleetGitDiffProvider, client.tasksWithStreamData())
}
