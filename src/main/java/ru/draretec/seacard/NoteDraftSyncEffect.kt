/*
 * Hand-written suspend lambda; the suppression lets it subclass the compiler-internal
 * SuspendLambda. Each invoke builds a fresh instance over the same three states through create and
 * runs invokeSuspend once. That run never suspends, so it completes on the first call and returns
 * Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ru.draretec.seacard

import androidx.compose.runtime.MutableState
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

/** Copies [note] into [noteDraft] when the note dialog is shown. */
internal class NoteDraftSyncEffect(
    private val showNoteDialog: MutableState<Boolean>,
    private val note: MutableState<String>,
    private val noteDraft: MutableState<String>,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion),
    Function2<CoroutineScope, Continuation<Unit>, Any?> {

    override fun invokeSuspend(result: Result<Any?>): Any {
        // A failed resume result is rethrown here before the body runs.
        result.getOrThrow()
        if (getShowNoteDialog(showNoteDialog)) {
            setNoteDraft(noteDraft, getNote(note))
        }
        return Unit
    }

    /**
     * The value argument (the coroutine scope) is ignored, because the body uses only the captured
     * states.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        NoteDraftSyncEffect(showNoteDialog, note, noteDraft, completion as Continuation<Any?>)

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? =
        (create(scope, continuation) as NoteDraftSyncEffect).invokeSuspend(Result.success(Unit))
}
