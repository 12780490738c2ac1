// Stand-in for androidx.lifecycle.LifecycleRegistry (lifecycle-runtime is served only as an AAR):
// the Lifecycle that an owner drives by handing it its events. Lifecycle, LifecycleOwner and
// lifecycleScope themselves come from the real lifecycle-common jar.
package androidx.lifecycle

class LifecycleRegistry(private val owner: LifecycleOwner) : Lifecycle() {
    private val observers = LinkedHashMap<LifecycleObserver, LifecycleEventObserver>()
    private var state = State.INITIALIZED

    override val currentState: State
        get() = state

    /** A new observer is brought up to the current state before it sees later events. */
    override fun addObserver(observer: LifecycleObserver) {
        val eventObserver = Lifecycling.lifecycleEventObserver(observer)
        // A second add of the same observer replaces it and replays its events, where androidx
        // keeps the first and returns.
        observers[observer] = eventObserver
        var reached = State.INITIALIZED
        while (reached < state) {
            val event = Event.upFrom(reached) ?: break
            eventObserver.onStateChanged(owner, event)
            reached = event.targetState
        }
    }

    override fun removeObserver(observer: LifecycleObserver) {
        observers.remove(observer)
    }

    /**
     * No main-thread check is made here, unlike androidx's registry.
     */
    fun handleLifecycleEvent(event: Event) {
        state = event.targetState
        observers.values.toList().forEach { it.onStateChanged(owner, event) }
    }
}
