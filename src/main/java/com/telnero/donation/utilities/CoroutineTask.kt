/*
 * Launches fire-and-forget coroutines in fresh scopes tied to no lifecycle, so the returned Job is
 * the only way to cancel them. ioThenMain cannot tell a failure from work that returned null: both
 * reach callback as null.
 */
package com.telnero.donation.utilities

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object CoroutineTask {

    /** Runs work off the main thread, then hands its result (null when it failed) to callback on the main thread. */
    fun <T : Any> ioThenMain(work: suspend () -> T?, callback: (T?) -> Unit): Job =
        CoroutineScope(Dispatchers.Main).launch {
            val result = try {
                withContext(Dispatchers.IO) { work() }
            } catch (e: Exception) {
                null
            }
            callback(result)
        }

    /**
     * Discards the result and swallows any exception, so a failure leaves no trace.
     */
    fun io(work: suspend () -> Unit): Job =
        CoroutineScope(Dispatchers.IO).launch {
            try {
                work()
            } catch (e: Exception) {
            }
        }
}
