// Stand-in for the host Compose's flow collection (androidx.compose.runtime): hands on to the served collectAsState.
package androidx.compose.runtime

import kotlinx.coroutines.flow.StateFlow

@Composable
fun <T> StateFlow<T>.noriaCollectAsState(): State<T> = collectAsState()
