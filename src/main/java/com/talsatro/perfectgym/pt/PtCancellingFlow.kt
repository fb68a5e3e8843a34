package com.talsatro.perfectgym.pt

/** Cancelling a personal training: PT lies outside this program, so the state stays Idle. */
interface PtCancellingFlow {
    sealed class State {
        object Idle : State()
    }

    sealed class Event {
        /**
         * Only a confirmed answer is logged; a declined one logs nothing.
         */
        data class Answer(val confirm: Boolean) : Event()
    }
}
