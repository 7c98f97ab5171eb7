/*
 * Asks the project generator for a Dockerfile and a devcontainer.json under the project's .fleet
 * folder, each sent with its plain-text rules, and returns the generated contents.
 */
package fleet.ai.frontend.api.agent.project

suspend fun AiAgentProjectInDockerLocal.devcontainerFileContents(projectName: String): Map<String, String> {
    // Both requests go in one call, with the project read from the agent's current state.
    val files = AiProjectGeneration.generateFiles(
      getProject(this.state),
      setOf(
        AiProjectGeneration.AiProjectFileRequest(
          "$projectName/.fleet/Dockerfile", dockerfileRequirements
        ),
        AiProjectGeneration.AiProjectFileRequest(
          "$projectName/.fleet/devcontainer.json", devcontainerJsonRequirements(projectName)
        )
      ),
    )
    // Keeps the keys generateFiles returns, and only each result's content.
    return files.mapValues { it.value.content }
}

/** What a project's .fleet/Dockerfile must do, as plain-text rules for the LLM. */
internal val dockerfileRequirements: String = """
            - Use last stable Ubuntu image
            - ALWAYS add git, zip, unzip, wget, curl, iputils-ping, nano, vim, openssh-client
            - ALWAYS add basic linux utils
            - DO NOT copy sources of project but mount them instead
            - ALWAYS use CMD with project build command as final command
            - ALWAYS use WORKDIR /home/root/app
            - Expose ports needed for applications 
        """.trimIndent()

/** What a project's .fleet/devcontainer.json must hold, as plain-text rules for the LLM. */
internal fun devcontainerJsonRequirements(projectName: String): String = """
                - ALWAYS use build target '.fleet/Dockerfile'
                - ALWAYS use name $projectName
                - DO NOT add any vscode plugins
                - USE work dir /home/root/app
                - TAKE in mind exposed ports of the application
                """.trimIndent()
