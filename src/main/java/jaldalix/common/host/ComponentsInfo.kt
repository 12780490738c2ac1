/*
 * Reads the JSON file names in an asset folder when constructed, strips the prefixes and suffix to
 * get component names, sorts them, and offers a view without names containing the common marker.
 * If reading assets fails, the error is logged and the list keeps only the names added before it,
 * unsorted.
 */
package jaldalix.common.host

import android.content.Context
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger

class ComponentsInfo(context: Context) {

    // Component names taken from the asset file names, sorted
    @JvmField
    val componentNames: MutableList<String> = mutableListOf<String>()

    init {
        try {
            // find json from assets/osdk/comps/info/osdk_*.json
            context.assets.list(ASSET_DIR)?.forEach { assetName ->
                if ((assetName.startsWith(OPTIONAL_PREFIX) || assetName.startsWith(PREFIX)) && assetName.endsWith(JSON_SUFFIX)) {
                    // The optional prefix must be removed first because it contains the plain
                    // prefix: "osdk_optional_pay.json" becomes "pay", but the other order would
                    // give "optional_pay".
                    val name = assetName
                        .replace(OPTIONAL_PREFIX, "")
                        .replace(PREFIX, "")
                        .replace(JSON_SUFFIX, "")

                    componentNames.add(name)
                }
            }

            componentNames.sort()

            ALogger.i(TAG, "[osdk_init]ComponentsInfo init success!!")
        } catch (e: Throwable) {
            ALogger.e(TAG, "[osdk_init]ComponentsInfo init error!!", e)
        }
    }

    /**
     * 获取非 common 组件
     *
     * @return 非 common 组件的名称列表
     */
    fun getNonCommonComponents(): List<String> {
        // The marker can appear anywhere in a name, so "user_common" is also dropped.
        return componentNames.filter { !it.contains(COMMON_MARKER) }
    }

    companion object {
        private const val ASSET_DIR = "osdk/comps/info"
        private const val OPTIONAL_PREFIX = "osdk_optional_"
        private const val PREFIX = "osdk_"
        private const val JSON_SUFFIX = ".json"
        private const val COMMON_MARKER = "common"
        private const val TAG = "ComponentsInfo"
    }
}
