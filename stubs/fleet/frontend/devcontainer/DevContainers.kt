// Stand-in for the host platform's dev container support (fleet.frontend.devcontainer): no Docker engine runs here, so it builds nothing; each call succeeds with ids made from its inputs and reports its statuses to the listener.
package fleet.frontend.devcontainer

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.api.FileAddress
import fleet.dock.api.ShipHandle
import fleet.kernel.change
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/** A container: by its name and id. */
sealed interface DevContainerId {
  val id: String
  /** The container's name. */
  val value: String

  data class Id(val name: String, override val id: String) : DevContainerId {
    override val value: String get() = name
  }
}

/** What a container is made from: the project folder, its devcontainer.json, where the project goes inside. */
data class DevContainerContext(
  val scope: CoroutineScope,
  val projectDir: FileAddress,
  val devcontainerJson: FileAddress,
  val containerPath: ContainerPath,
  val flags: List<String> = emptyList(),
  val command: List<String> = emptyList(),
) {
  sealed interface ContainerPath {
    data class Volume(val path: String) : ContainerPath
  }
}

/** Builds images and runs containers for one project folder. */
class DevContainerService(val projectDir: FileAddress) {
  sealed interface Status {
    data class BuildingImage(val imageName: String) : Status
    data class StartingContainer(val containerName: String) : Status
    data class BuildingProject(val containerName: String) : Status
    data object ShippingFleet : Status
  }

  fun interface Listener {
    suspend fun onUpdate(status: Status)
  }

  /** Gives the image id. */
  suspend fun buildImage(context: DevContainerContext, imageName: String, listener: Listener): Result<String> {
    listener.onUpdate(Status.BuildingImage(imageName))
    return Result.success("image-$imageName")
  }

  suspend fun start(context: DevContainerContext, containerId: DevContainerId, containerName: String, listener: Listener): Result<DevContainerId> {
    listener.onUpdate(Status.StartingContainer(containerName))
    return Result.success(containerId)
  }

  /** Gives the container id. */
  suspend fun startContainer(context: DevContainerContext, id: DevContainerId, attach: Boolean, listener: Listener): Result<String> {
    listener.onUpdate(Status.StartingContainer(id.value))
    return Result.success(id.id)
  }

  suspend fun buildProject(context: DevContainerContext, containerId: DevContainerId, containerName: String, listener: Listener): Result<Unit> {
    listener.onUpdate(Status.BuildingProject(containerName))
    return Result.success(Unit)
  }

  suspend fun launchWorkspace(context: DevContainerContext, id: DevContainerId.Id, listener: Listener): Result<Deferred<ShipHandle>> {
    listener.onUpdate(Status.ShippingFleet)
    return Result.success(CompletableDeferred(ShipHandle(id.id)))
  }

  /** A container for [imageName] named [containerName]. */
  fun containerId(imageName: String, containerName: String): DevContainerId = DevContainerId.Id(containerName, "container-$containerName-of-$imageName")
}

/** The host's dev container support: present here, with a service for every folder. */
data class DevContainerSupportEntity(override val eid: EID) : Entity {
  val service: (FileAddress) -> DevContainerService? get() = { DevContainerService(it) }

  companion object {
    private val type = EntityType(DevContainerSupportEntity::class, ::DevContainerSupportEntity)

    /** The one support entity, made the first time. */
    fun singleOrNull(): DevContainerSupportEntity? = type.all().singleOrNull() ?: change { type.all().singleOrNull() ?: new(type) }
  }
}
