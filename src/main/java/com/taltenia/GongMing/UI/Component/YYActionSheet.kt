/*
 * Shows a bottom action sheet: a full-screen FrameLayout holding a dimming mask and a column of
 * rows built from a list of YYActionSheetItem. Assigning actionItems calls reLayoutItems, which
 * may append a default cancel row, inflates one row per item in one of six layouts, and adds the
 * rows' heights into itemsHeight. showInView attaches the sheet and either fades the whole view in
 * or fades in the mask and slides the rows up from itemsHeight; cancel plays the reverse and
 * removes the view once the animation ends. Mask taps and the cancel row only close the sheet,
 * ordinary rows close it and then report the item, and share icons report a platform without
 * closing.
 */
package com.taltenia.GongMing.UI.Component

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.taltenia.GongMing.App.BaseApplication
import com.taltenia.GongMing.Beans.NightImageAlpha
import com.taltenia.GongMing.Beans.YanNightModeManager
import com.taltenia.GongMing.R
import com.taltenia.GongMing.Utils.FastClickUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.fadeAnimation
import com.taltenia.GongMing.Utils.translateAnimation
import com.taltenia.GongMing.share.YYSharePlatform

import org.jetbrains.anko.sdk25.coroutines.onClick

import bramenix.kyle.library_third.context.ContextUtils

open class YYActionSheet : FrameLayout {


  var hintText : String? = null
  /**
   * Read only inside reLayoutItems. The constructor already builds the rows, so changing this
   * later has no effect until actionItems is assigned again.
   */
  var hideCancel: Boolean = false
  /**
   * Both showInView and cancel branch on this, so it should keep the same value between showing
   * and closing.
   */
  var useFadeAni: Boolean = false

  /**
   * Called at the end of cancel, so it also runs right before onClickActionSheetItem whenever an
   * ordinary row is tapped.
   */
  var onCancel: (() -> Unit)? = null

  var onClickActionSheetItem: ((YYActionSheetItem) -> Unit)? = null
  /**
   * Called by the share row's platform icons. The sheet stays open afterwards.
   */
  var onTapShareToPlatform: ((YYSharePlatform) -> Unit)? = null
  // 调用处也以 setXxx { } 的形式设置这两个回调
  @JvmName("onCancelOf") fun setOnCancel(block: (() -> Unit)?) { onCancel = block }
  /**
   * The JVM names are changed because the property setters already produce setOnCancel and
   * setOnClickActionSheetItem with the same parameter types.
   */
  @JvmName("onClickActionSheetItemOf") fun setOnClickActionSheetItem(block: ((YYActionSheetItem) -> Unit)?) { onClickActionSheetItem = block }

  /**
   * Every assignment rebuilds all rows right away. The list itself is kept and changed:
   * reLayoutItems may append a cancel item to it.
   */
  var actionItems: ArrayList<YYActionSheetItem>? = null
    set(value) {
      field = value
      reLayoutItems()
    }

  var itemContainer: LinearLayout? = null
  var topContainer: FrameLayout? = null
  var maskView: View? = null
  /**
   * Sum in pixels of each row's counted height plus its top margin. It is the offset that slides
   * the column fully off screen in showInView and cancel.
   */
  var itemsHeight: Float = 0f

  /**
   * itemContainer must be looked up before actionItems is set, because the setter builds the rows
   * into it. If it were still null, the ?. calls would skip every row.
   */
  constructor(context: Context, actionItems: ArrayList<YYActionSheetItem>) : super(context) {
    val view = LayoutInflater.from(context).inflate(R.layout.ui_actionsheet, null)
    itemContainer = view.findViewById(R.id.as_item_container)
    addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    this.actionItems = actionItems
    maskView = view.findViewById(R.id.as_item_bg_mask)
    // Returning true consumes every touch, so views behind the sheet get none. Only the finger
    // lifting on the mask closes the sheet.
    maskView?.setOnTouchListener { _, event -> if (event != null && event.action == MotionEvent.ACTION_UP) cancel(); true }
    // Rows are painted cardBg and sit apart by their top margins, so this colour shows through in
    // those gaps as separator lines.
    itemContainer?.setBackgroundColor(UIUtils.getColor(R.color.actionSheetSepLine))
    topContainer = view.findViewById(R.id.as_top_container)
  }


  open fun reLayoutItems() {
    // A null list builds nothing. The list must not be empty, because last() is read before any
    // other check.
    val actionItems = this.actionItems ?: return
    val itemContainer = this.itemContainer
    // Adds the cancel row only when the last item is not a cancel item. A rebuild of the same list
    // therefore finds the appended cancel item last and does not add a second one.
    if (!actionItems.last().isCancelItem && !hideCancel) {
      actionItems.add(YYActionSheetItem.DefaultCancelItem())
    }

    // Clears old rows and resets the height sum, so rebuilding does not duplicate rows or grow
    // itemsHeight.
    itemContainer?.removeAllViews()
    itemsHeight = 0f

    // One share item changes the height of plain rows, turns off the rounded first-row background
    // here and the panel background in showInView.
    var hasShareItem = false
    for (item in actionItems) {
      if (item.isShareItem) {
        hasShareItem = true
        break
      }
    }
    for (item in actionItems) {
      // indexOf gives the position of the first equal element. Index 0 later selects the rounded
      // first-row background.
      item.index = actionItems.indexOf(item)
      if (item.isShareItem){
        val v = LayoutInflater.from(context).inflate(R.layout.ui_share_actionsheet_item,null)

        val circle = v.findViewById<ViewGroup>(R.id.rl_share_wechat_circle)
        val we = v.findViewById<ViewGroup>(R.id.rl_share_wechat)
        val weibo = v.findViewById<ViewGroup>(R.id.rl_share_weibo)
        val photo = v.findViewById<ViewGroup>(R.id.rl_share_photo_album)

        circle?.alpha = NightImageAlpha()
        we?.alpha = NightImageAlpha()
        weibo?.alpha = NightImageAlpha()
        photo?.alpha = NightImageAlpha()

        v.findViewById<TextView>(R.id.tv_share_fc).setTextColor(UIUtils.getColor(R.color.mainTextColor))
        v.findViewById<TextView>(R.id.tv_share_fr).setTextColor(UIUtils.getColor(R.color.mainTextColor))
        v.findViewById<TextView>(R.id.tv_share_photo).setTextColor(UIUtils.getColor(R.color.mainTextColor))
        v.findViewById<TextView>(R.id.tv_share_wb).setTextColor(UIUtils.getColor(R.color.mainTextColor))


        // Each icon only reports its platform. Nothing here calls cancel, so the caller decides
        // whether to close.
        circle.onClick {
          onTapShareToPlatform?.invoke(YYSharePlatform.WechatCircle)
        }
        we.onClick {
          onTapShareToPlatform?.invoke(YYSharePlatform.Wechat)
        }
        weibo.onClick {
          onTapShareToPlatform?.invoke(YYSharePlatform.Weibo)
        }
        photo.onClick {
          onTapShareToPlatform?.invoke(YYSharePlatform.PhotoAlbum)
        }

        // Icons for platforms missing from item.sharePlatforms are removed from the row's layout
        // with GONE.
        if (!item.sharePlatforms.contains(YYSharePlatform.WechatCircle)){
          circle.visibility = View.GONE
        }

        if (!item.sharePlatforms.contains(YYSharePlatform.Wechat)){
          we.visibility = View.GONE
        }

        if (!item.sharePlatforms.contains(YYSharePlatform.Weibo)){
          weibo.visibility = View.GONE
        }

        if (!item.sharePlatforms.contains(YYSharePlatform.PhotoAlbum)){
          photo.visibility = View.GONE
        }


        val height = context.resources.getDimensionPixelSize(R.dimen.share_item_height)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        if (item.withTopMargin) {
          params.topMargin = context.resources.getDimensionPixelSize(R.dimen.as_item_sep_line_large)
        } else {
          params.topMargin = context.resources.getDimensionPixelSize(R.dimen.as_item_sep_line)
        }
        itemsHeight += (params.height + params.topMargin).toFloat()
        v.setBackgroundColor(UIUtils.getColor(R.color.cardBg))
        itemContainer?.addView(v, params)
        // the share row handles its own clicks, so it skips the common item setup below
        continue
      }

      val v = LayoutInflater.from(context).inflate(R.layout.ui_actionsheet_item, null)
      // Hint rows wrap their text and keep the default top margin of 0. itemsHeight counts only
      // the 60dp minimum, so taller text makes the slide offset fall short.
      if (item.isHint) {
        val hintLabel = v.findViewById<TextView>(R.id.as_item_hint)
        hintLabel.visibility = View.VISIBLE
        hintLabel.setText(item.title)
        val height = UIUtils.dip2Px(60)
        hintLabel.setMinHeight(height)

        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        itemsHeight += (height + params.topMargin).toFloat()
        itemContainer?.addView(v, params)
      } else if (item.style == YYActionSheetItem.Style_TopTitle) {
        val topTitleLabel = v.findViewById<TextView>(R.id.as_item_title)
        topTitleLabel.visibility = View.VISIBLE
        topTitleLabel.setText(item.title)
        val height = UIUtils.dip2Px(44)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        itemsHeight += height.toFloat()
        itemContainer?.addView(v, params)
      } else if (item.style == YYActionSheetItem.Style_BigImageStyle && item.imageName != null) {
        val wrapView = v.findViewById<LinearLayout>(R.id.as_item_bigImage_wrap)
        wrapView.visibility = View.VISIBLE
        val imageView = v.findViewById<ImageView>(R.id.as_item_bigImage_image)
        val imageParams = imageView.layoutParams as ViewGroup.MarginLayoutParams
        // imageWidth sets both width and height, giving a square image. A value of 0 or less keeps
        // the size from the layout file; for example, 0 leaves the XML size and 40 gives 40×40 px.
        if (item.imageWidth != null) {
          imageParams.width = if (item.imageWidth!! > 0) item.imageWidth!! else imageParams.width
          imageParams.height = if (item.imageWidth!! > 0) item.imageWidth!! else imageParams.height
        }
        if (item.imageMarginRight != null) {
          imageParams.rightMargin = if (item.imageMarginRight!! > 0) item.imageMarginRight!! else imageParams.rightMargin
        }
        imageView.setLayoutParams(imageParams)
        val bigTitleLabel = v.findViewById<TextView>(R.id.as_item_bigImage_title)
        bigTitleLabel.setText(item.title)
        val bigDescLabel = v.findViewById<TextView>(R.id.as_item_bigImage_desc)
        bigDescLabel.setText(item.desc)
        // The description stays at its layout visibility unless it has at least one character.
        if (item.desc != null && item.desc!!.length > 0) {
          bigDescLabel.visibility = View.VISIBLE
        }

        if (item.imageTintColorId != null) {
          imageView.setImageDrawable(YanNightModeManager.tintImage(UIUtils.getDrawable(item.imageName!!),
              UIUtils.getColor(item.imageTintColorId!!)))
        } else {
          imageView.setImageDrawable(UIUtils.getDrawable(item.imageName!!))
        }

        // A colour int of 0 counts as "not set" and falls back to basicGray.
        if (item.textColor != 0) {
          bigTitleLabel.setTextColor(item.textColor)
        } else {
          bigTitleLabel.setTextColor(UIUtils.getColor(R.color.basicGray))
        }

        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // An explicit topMargin overrides withTopMargin. The same rule applies in the image and
        // plain branches below.
        if (item.topMargin != null) {
          params.topMargin = item.topMargin!!
        } else {
          if (item.withTopMargin) {
            params.topMargin = context.resources.getDimensionPixelSize(R.dimen.as_item_sep_line_large)
          } else {
            params.topMargin = context.resources.getDimensionPixelSize(R.dimen.as_item_sep_line)
          }
        }
        // The row may wrap taller than 72dp, but itemsHeight always counts exactly 72dp plus its
        // margin.
        v.minimumHeight = UIUtils.dip2Px(72)

        itemsHeight += (UIUtils.dip2Px(72) + params.topMargin).toFloat()
        itemContainer?.addView(v, params)
      } else if (item.imageName != null) {
        val title = v.findViewById<TextView>(R.id.as_item_text)
        // INVISIBLE rather than GONE, so the centred text view still reserves its space while the
        // text is shown in as_item_text2.
        title.visibility = View.INVISIBLE
        val imageAndTextWrap = v.findViewById<LinearLayout>(R.id.as_item_imgandtext_wrap)
        val image = v.findViewById<ImageView>(R.id.as_item_image)
        val params = image.layoutParams as ViewGroup.MarginLayoutParams
        if (item.imageWidth != null) {
          params.width = if (item.imageWidth!! > 0) item.imageWidth!! else params.width
          params.height = if (item.imageWidth!! > 0) item.imageWidth!! else params.height
        }
        if (item.imageMarginRight != null) {
          params.rightMargin = if (item.imageMarginRight!! > 0) item.imageMarginRight!! else params.rightMargin
        }
        image.setLayoutParams(params)
        val title2 = v.findViewById<TextView>(R.id.as_item_text2)
        imageAndTextWrap.visibility = View.VISIBLE
        if (item.imageTintColorId != null) {
          image.setImageDrawable(YanNightModeManager.tintImage(UIUtils.getDrawable(item.imageName!!),
              UIUtils.getColor(item.imageTintColorId!!)))
        } else {
          image.setImageDrawable(UIUtils.getDrawable(item.imageName!!))
        }
        title2.setText(item.title)

        if (item.textColor != 0) {
          title2.setTextColor(item.textColor)
        } else {
          title2.setTextColor(UIUtils.getColor(R.color.basicGray))
        }

        val height = UIUtils.dip2Px(50)
        val newParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        if (item.topMargin != null) {
          newParams.topMargin = item.topMargin!!
        } else {
          if (item.withTopMargin) {
            newParams.topMargin = context.resources.getDimensionPixelSize(R.dimen.as_item_sep_line_large)
          } else {
            newParams.topMargin = context.resources.getDimensionPixelSize(R.dimen.as_item_sep_line)
          }
        }
        itemsHeight += (newParams.height + newParams.topMargin).toFloat()
        itemContainer?.addView(v, newParams)
      } else {

        val title = v.findViewById<TextView>(R.id.as_item_text)
        title.setText(item.title)
        if (item.textColor != 0) {
          title.setTextColor(item.textColor)
        } else {
          title.setTextColor(UIUtils.getColor(R.color.basicGray))
        }

        // With a share row present, plain rows use the as_item_height dimension. Otherwise they
        // are 50dp, and the cancel row is 60dp. For example, with no share row, a cancel row with
        // a 1px margin adds dip2Px(60)+1 to itemsHeight.
        var height: Int
        if (hasShareItem) {
          height = context.resources.getDimensionPixelSize(R.dimen.as_item_height)
        } else {
          height = UIUtils.dip2Px(50)
        }

        if (item.isCancelItem && !hasShareItem) {
          height = UIUtils.dip2Px(60)
        }
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        if (item.topMargin != null) {
          params.topMargin = item.topMargin!!
        } else {
            if (item.withTopMargin) {
              params.topMargin = context.resources.getDimensionPixelSize(R.dimen.as_item_sep_line_large)
            } else {
              params.topMargin = context.resources.getDimensionPixelSize(R.dimen.as_item_sep_line)
            }
        }
        itemsHeight += (params.height + params.topMargin).toFloat()
        itemContainer?.addView(v, params)
      }
      // Rapid repeat taps are dropped. Hint and top-title rows ignore taps. Because cancel runs
      // first, onCancel is called before onClickActionSheetItem.
      v.setOnClickListener {
        if (FastClickUtils.isFastClick()) {
          return@setOnClickListener
        }
        if (!item.isHint && item.style != YYActionSheetItem.Style_TopTitle) {
          if (item.isCancelItem) {
            cancel()
          } else if (!item.isShareItem){
            cancel()
            onClickActionSheetItem?.invoke(item)
          }
        }
      }
      v.setBackgroundColor(UIUtils.getColor(R.color.cardBg))
      // Only the list's first item gets the rounded top background, in a night or day version, and
      // only when there is no share row.
      if (item.index == 0 && !hasShareItem) {
        if (YanNightModeManager.isNight()) {
          v.setBackgroundResource(R.drawable.bg_actionsheet_firstitem_night)
        } else {
          v.setBackgroundResource(R.drawable.bg_actionsheet_firstitem)
        }
      }
    }
    itemContainer?.requestLayout()
  }

  /**
   * In both modes the view removes itself from its parent when the 250ms fade ends. onCancel is
   * called right away, not after the animation. The slide needs itemContainer to be present.
   */
  fun cancel() {
    if (useFadeAni) {
      fadeAnimation(this, 1f, 0f, 250, {
        (parent as ViewGroup?)?.removeView(this)
      })
    } else {
      // Slides from the current offset, so closing during the opening animation still ends fully
      // off screen at itemsHeight.
      translateAnimation(itemContainer!!, 0f, 0f, itemContainer!!.getTranslationY(), itemsHeight, 250, {})
      fadeAnimation(maskView, 1f, 0f, 250, {
        (parent as ViewGroup?)?.removeView(this)
      })
    }
    onCancel?.invoke()
  }

  /**
   * Adds the sheet at full size. With a null parent nothing is attached, but the animations below
   * still run on the detached view.
   */
  fun showInView(viewGroup: ViewGroup?) {
    viewGroup?.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    if (useFadeAni) {
      setAlpha(0f)
      fadeAnimation(this, 0f, 1f, 250, null)
    } else {

      // Repeats the share check from reLayoutItems, so the panel background matches how the rows
      // were built.
      var hasShareItem = false
      actionItems?.let {


        for (item in it) {
          if (item.isShareItem) {
            hasShareItem = true
            break
          }
        }

      }

      maskView?.setAlpha(0f)
      // Starts the column itemsHeight pixels down, just out of view, so the 250ms translation back
      // to 0 slides it in while the mask fades from 0 to 1.
      itemContainer?.setTranslationY(itemsHeight)
      if (!hasShareItem){
        if (YanNightModeManager.isNight()) {
          itemContainer?.setBackgroundResource(R.drawable.bg_actionsheet_panel_night)
        } else {
          itemContainer?.setBackgroundResource(R.drawable.bg_actionsheet_panel)
        }
      }


      fadeAnimation(maskView, 0f, 1f, 250, { })

      translateAnimation(itemContainer, 0f, 0f, itemsHeight, 0f, 250, { })
    }
  }

  fun showInGlobalWindow() {
    // Casts the application context to BaseApplication, so it only works when the app's
    // Application class is that type. The sheet is then attached to that class's current window
    // view.
    showInView((ContextUtils.getAppContext() as BaseApplication).curWindowView())
  }

}
