/*
 * One shared bus kept in a copy-on-write list sorted by priority. notifyCmd walks a snapshot, so
 * observers added or removed meanwhile do not change the message in flight.
 */
package com.galnotra.sdk.base.observer

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's message bus: observers registered with a priority (lower first) get every message
 * that notifyCmd sends.
 */
object Observables {
    @JvmStatic
    val internal = Observable()

    class Observable {
        private class Entry(val observer: BaseObserver, val priority: Int)

        private val entries = CopyOnWriteArrayList<Entry>()

        @Synchronized
        fun addObserver(observer: BaseObserver, priority: Int) {
            /**
             * Removing first means a re-added observer moves rather than appearing twice.
             */
            deleteObserver(observer)
            /**
             * New entries go after all entries of equal priority: with priorities 1, 5, 9, adding
             * 5 lands at index 2, before 9.
             */
            val index = entries.indexOfFirst { it.priority > priority }
            entries.add(if (index < 0) entries.size else index, Entry(observer, priority))
        }

        fun deleteObserver(observer: BaseObserver?) {
            entries.removeAll { it.observer === observer }
        }

        /** Removes every observer of the same class as the given one. */
        fun deleteObserverByClass(observer: BaseObserver?) {
            if (observer != null) entries.removeAll { it.observer.javaClass == observer.javaClass }
        }

        fun notifyCmd(msgId: Int, vararg content: Any?) {
            entries.forEach { it.observer.onUpdate(msgId, content) }
        }
    }
}
