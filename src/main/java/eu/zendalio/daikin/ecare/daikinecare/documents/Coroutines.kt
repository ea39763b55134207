/*
 * Wraps a two-argument callback as a Continuation, so a suspend function can report its result or
 * its exception through it.
 */
package eu.zendalio.daikin.ecare.daikinecare.documents

import java.util.function.BiConsumer
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class Coroutines {
    @JvmOverloads
    fun <R> getContinuation(onFinished: BiConsumer<R?, Throwable?>, dispatcher: CoroutineDispatcher = Dispatchers.Default): Continuation<R> {
        return object : Continuation<R> {
            override val context: CoroutineContext
                get() = dispatcher

            override fun resumeWith(result: Result<R>) {
                // On success the throwable is null; on failure the value is null.
                onFinished.accept(result.getOrNull(), result.exceptionOrNull())
            }
        }
    }
}
