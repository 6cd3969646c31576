// Stand-in for the multiple-images-selector library (not served here): the result key that
// ImagesSelectorActivity hands back.
package com.zfdang.multiple_images_selector

object SelectorSettings {
    const val SELECTOR_RESULTS = "selector_results"
}
