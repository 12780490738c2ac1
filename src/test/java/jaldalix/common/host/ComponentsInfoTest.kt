/*
 * Checks that ComponentsInfo lists the component names from the shipped assets in order, and that
 * the non-common list is the same list without "common".
 */
package jaldalix.common.host

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComponentsInfoTest {
    @Test
    fun componentNamesFromShippedAssets() {
        val info = ComponentsInfo(RuntimeEnvironment.getApplication())
        assertEquals(listOf("account", "common", "pay", "share"), info.componentNames)
        assertEquals(listOf("account", "pay", "share"), info.getNonCommonComponents())
    }
}
