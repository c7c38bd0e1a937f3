/*
 * Checks that a value set before observing still arrives, and that each value reaches only one of
 * the two observers.
 */
package event

import org.junit.Assert.assertEquals
import org.junit.Test

class SingleLiveEventTest {
    @Test
    fun eachValueIsDeliveredOnce() {
        val event = SingleLiveEvent<String>()
        val delivered = mutableListOf<String>()
        event.value = "first"
        event.observe { delivered += it }
        event.observe { delivered += it }
        event.value = "second"
        assertEquals(listOf("first", "second"), delivered)
    }
}
