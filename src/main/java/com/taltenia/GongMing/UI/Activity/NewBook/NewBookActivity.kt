/*
 * Opens the new-book screen. It reads a NewBookDataSource from IntentExtraManager under the key
 * "NewBookActivity", sets the window behaviour, then gives that data source to a NewBookFragment
 * placed in the layout root.
 */
package com.taltenia.GongMing.UI.Activity.NewBook

import android.os.Bundle

import com.taltenia.GongMing.Beans.IntentExtraManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.UI.base.YYFragmentActivity

class NewBookActivity: YYFragmentActivity() {

    private var dataSource : NewBookDataSource? = null
    private var newBookFragment: NewBookFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The cast yields null when nothing was stored, and it throws if a different type was
        // stored under this key.
        dataSource = IntentExtraManager.fetchExtra("NewBookActivity") as NewBookDataSource?
        setSwipeBackEnable(true)
        setUseSlideActivityAnimation(false)
        setTransparentStatusBar(false)
        setUseFadeAnimation(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_book)

        newBookFragment = NewBookFragment()
        // This may be null, and the fragment gets it as is.
        newBookFragment?.dataSource = dataSource
        this@NewBookActivity.addFragmentToView(R.id.yy_new_book_root,
            newBookFragment)

    }
}
