// Stand-in for the host platform's utilities (fleet.util.channels): a channel as its two ends.
package fleet.util.channels

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

/** A channel of [capacity], as its sending and receiving ends. */
fun <T> channels(capacity: Int = Channel.RENDEZVOUS): Pair<SendChannel<T>, ReceiveChannel<T>> =
  Channel<T>(capacity).let { it to it }
