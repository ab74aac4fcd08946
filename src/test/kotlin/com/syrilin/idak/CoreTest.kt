/*
 * Checks that the application's Kodein container can build a non-null instance for every one of
 * its bindings, and that it holds at least 30 of them.
 */
package com.syrilin.idak

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.Kodein
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the core layer rests on. */
@RunWith(RobolectricTestRunner::class)
class CoreTest {

    @Test
    fun graphResolvesEveryBoundType() {
        val container = (RuntimeEnvironment.getApplication() as IdakApplzication).kodein.container
        val keys = container.tree.bindings.keys
        // The floor keeps the loop below from passing with an empty or much smaller binding set.
        assertTrue(keys.size >= 30)
        for (key in keys) {
            @Suppress("UNCHECKED_CAST")
            val provider = container.provider(key as Kodein.Key<Any?, Unit, Any>, null, 0)
            assertNotNull(key.toString(), provider())
        }
    }
}
