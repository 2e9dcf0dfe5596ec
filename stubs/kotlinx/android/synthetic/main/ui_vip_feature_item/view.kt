// Stand-in for the Kotlin Android Extensions' synthetic properties of layout ui_vip_feature_item
// (a Gradle-only compiler plugin, not served by the registry): each finds the child view with
// the R.id of its name.
package kotlinx.android.synthetic.main.ui_vip_feature_item.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import kotlinx.android.synthetic.main.syntheticView

val View.yy_feature_item_image: ImageView?
    get() = syntheticView("yy_feature_item_image")

val View.yy_feature_item_titleview: TextView?
    get() = syntheticView("yy_feature_item_titleview")
