package fleet.ai.frontend.api.agent.project

suspend fun AiAgentProjectInDockerLocal.devcontainerFileContents(projectName: String): Map<String, String> {
    // Two requests, each a path plus plain-text rules. The devcontainer rules build from the
    // generated Dockerfile and share the work dir /home/root/app.
    val files = AiProjectGeneration.generateFiles(
      getProject(this.state),
      setOf(
        AiProjectGeneration.AiProjectFileRequest(
          "$projectName/.fleet/Dockerfile", """
            - Use last stable Ubuntu image
            - ALWAYS add git, zip, unzip, wget, curl, iputils-ping, nano, vim, openssh-client
            - ALWAYS add basic linux utils
            - DO NOT copy sources of project but mount them instead
            - ALWAYS use CMD with project build command as final command
            - ALWAYS use WORKDIR /home/root/app
            - Expose ports needed for applications 
        """.trimIndent()
        ),
        AiProjectGeneration.AiProjectFileRequest(
          "$projectName/.fleet/devcontainer.json", """
                - ALWAYS use build target '.fleet/Dockerfile'
                - ALWAYS use name $projectName
                - DO NOT add any vscode plugins
                - USE work dir /home/root/app
                - TAKE in mind exposed ports of the application
                """.trimIndent()
        )
      ),
    )
    // Keeps the keys from generateFiles but only the content of each value.
    return files.mapValues { it.value.content }
}
