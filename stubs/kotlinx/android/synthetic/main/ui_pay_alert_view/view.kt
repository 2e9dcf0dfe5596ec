// Stand-in for the Kotlin Android Extensions' synthetic properties of layout ui_pay_alert_view
// (a Gradle-only compiler plugin, not served by the registry): each finds the child view with
// the R.id of its name.
package kotlinx.android.synthetic.main.ui_pay_alert_view.view

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import kotlinx.android.synthetic.main.syntheticView

val View.yy_pay_alert_bg: ViewGroup?
    get() = syntheticView("yy_pay_alert_bg")

val View.yy_pay_alert_card: ViewGroup?
    get() = syntheticView("yy_pay_alert_card")

val View.pay_alert_wechat_wrap: ViewGroup?
    get() = syntheticView("pay_alert_wechat_wrap")

val View.pay_alert_alipay_wrap: ViewGroup?
    get() = syntheticView("pay_alert_alipay_wrap")

val View.pay_alert_title: TextView?
    get() = syntheticView("pay_alert_title")
