/*
 * A container fragment whose only job is to place FindFragment in yy_wrap_find_fl_root. Pages
 * opened from it into the same container stack on top and are popped one by one on back.
 */
package com.taltenia.GongMing.UI.Activity.Find

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.base.YYFragment

/**
 * 旧版“发现”页的外壳：FindFragment 放在 yy_wrap_find_fl_root 里，
 * 它打开的标签页、热门作者页（openFragment 到同一个容器）叠在它上面，返回时逐个退出。
 */
class WrapFindFragment : YYFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_wrap_find, container, false)
        // FindFragment is added only when the container is empty. If the child fragments were
        // restored, the existing one is kept instead of stacking a second copy.
        if (childFragmentManager.findFragmentById(R.id.yy_wrap_find_fl_root) == null) {
            // commitAllowingStateLoss lets the add go through even after state is saved; in that
            // case the add may be lost on restore.
            childFragmentManager.beginTransaction()
                    .add(R.id.yy_wrap_find_fl_root, FindFragment())
                    .commitAllowingStateLoss()
        }
        return rootView
    }
}
