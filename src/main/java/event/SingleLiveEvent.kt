/*
 * Holds one observer and a pending flag. Setting a value delivers it at once if an observer
 * exists, and otherwise on the next observe. A new observer replaces the old one.
 */
package event

/**
 * A value that the host observes; each value set is delivered once, to the observer that is
 * there when it is set or to the next one.
 */
class SingleLiveEvent<T> {
    private var observer: ((T) -> Unit)? = null
    private var pending = false

    /**
     * Two sets before any observer leave only the second value, which is delivered once.
     */
    var value: T? = null
        set(value) {
            field = value
            pending = true
            deliver()
        }

    fun observe(observer: (T) -> Unit) {
        this.observer = observer
        deliver()
    }

    @Suppress("UNCHECKED_CAST")
    private fun deliver() {
        val observer = observer ?: return
        if (pending) {
            pending = false
            observer(value as T)
        }
    }
}
