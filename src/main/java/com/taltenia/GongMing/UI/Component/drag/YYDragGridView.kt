/*
 * Lets the user long-press a grid cell and drag it to a new slot. A delayed runnable, posted on
 * touch-down, is removed if the finger moves more than a few pixels. If it fires, a bitmap
 * snapshot of the pressed cell floats in a window overlay that follows later moves. While
 * dragging, a widened hit test finds the cell under the finger. The cells between the start slot
 * and that target each slide one slot by a translate animation, and when the target's animation
 * ends the listener gets the from/to positions. A handler loop scrolls the grid while the finger
 * is in the top or bottom quarter, and up or cancel removes the overlay. The touch handlers,
 * runnables and animation callbacks share state through fields such as the down point,
 * mStartPosition, mDragPosition, isDrag and isMoving, and all posting goes through one Handler.
 */
package com.taltenia.GongMing.UI.Component.drag

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Handler
import android.os.Vibrator
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import com.taltenia.GongMing.R

import bramenix.kyle.library_third.utils.ViewUtils

class YYDragGridView : GridView {

    //是否可以拖拽
    private var canDrag = false
    private val TAG = "YYDragGridView"
    //分别记录上，中，下三部分的滑动分界值，由于上下两部分是可滑动的，因此这里分成三部分
    private var mDownScrollBorder: Int = 0
    /**
     * Both borders are set only in cropItem, to a quarter and three quarters of the grid height;
     * with height 800, a finger y above 600 makes ScrollRunnable scroll by +20 each run and one
     * below 200 scrolls by -20.
     */
    private var mUpScrollBorder: Int = 0
    //定义一个速度
    private val speed = 20
    //按下的点到所在item的上边缘的距离
    private var mPoint2ItemTop: Int = 0
    //按下的点到所在item的左边缘的距离
    private var mPoint2ItemLeft: Int = 0
    //该控件在窗体的y坐标
    private var mOffset2Top: Int = 0
    //该控件在窗体的x坐标
    private var mOffset2Left: Int = 0
    //状态栏的高度
    private var mStatusHeight: Int = 0
    //GridView的item长按响应的时间， 默认是450毫秒，用户可以自己设置
    private var dragResponseMS: Long = 450
    //手指按下x的坐标
    private var mDownX: Int = 0
    //手指按下y的坐标
    private var mDownY: Int = 0
    //手指按下点相对于手机屏幕的x坐标，包括状态栏
    private var mDownRawX: Int = 0
    //手指按下点相对于手机屏幕的y坐标，包括状态栏
    private var mDownRawY: Int = 0
    //移动的时候的x
    private var moveX: Int = 0
    //移动的时候的y
    private var moveY: Int = 0
    //长按的item的position
    private var mDragPosition: Int = 0
    /**
     * Taken from the child under the press on ACTION_DOWN and again when the long press fires;
     * cropItem snapshots its drawing cache and measures the finger's offset from its corner.
     */
    private var mStartDragItemView: View? = null
    /**
     * Non-null only between createDragImage and removeDragImage; onTouchEvent treats the gesture
     * as a drag only while this overlay exists.
     */
    private var mDragImageView: ImageView? = null
    private var mWindowManager: WindowManager? = null
    /**
     * Created in createDragImage and reused by onDragItem, which moves the overlay by changing x
     * and y and calling updateViewLayout.
     */
    private var mWindowLayoutParams: WindowManager.LayoutParams? = null
    private var mDragBitmap: Bitmap? = null
    private var mVibrator: Vibrator? = null
    /**
     * Told of each completed swap and asked to hide the held item during a drag and show it again
     * on release.
     */
    private var onChangeListener: OnChangeListener? = null
    //是否可以拖拽，主要用于滑动距离太小取消判断
    private var isDrag: Boolean = false
    /**
     * Fixed 10dp values in pixels: the horizontal one widens the hit rects, and both stretch the
     * slide animations so they cover the gap between cells.
     */
    private var mHorizontalSpacing = ViewUtils.dip2px(10f)
    private val mVerticalSpacing = ViewUtils.dip2px(10f)
    /**
     * 5dp movement threshold: before the long press fires, moving past it cancels the drag; in
     * drag mode, only moves past it from the down point move the overlay.
     */
    private val mMoveValidity = ViewUtils.dip2px(5f)

    /**
     * True from the first swap animation's start until the target cell's animation ends;
     * swapItemAnim and onDragItem start no new swap while it is set.
     */
    private var isMoving: Boolean = false
    //是否在拖动item
    private var isDragItem: Boolean = false

    /**
     * Adapter position of the held item; moved to the target when a swap animation run finishes,
     * so the next swap is counted from there.
     */
    private var mStartPosition = 0

    //用于计算触摸点所在item的矩形
    private var mTouchFrame: Rect? = null

    /**
     * Bound to the looper of the thread that builds the view; the long-press and scroll runnables
     * are posted and removed through it.
     */
    private val mHandler = Handler()
    private val mLongClickRunnable = LongClickRunnable()
    private val mShowDeleteImageRunnable = ShowDeleteImageRunnable()
    private val mScrollRunnable = ScrollRunnable()

    /**
     * Each constructor ends in initCurView, so the system services and status bar height are ready
     * before any touch arrives.
     */
    constructor(context: Context) : super(context) {
        initCurView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initCurView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initCurView()
    }

    /**
     * step 1
     */
    fun initCurView() {
        // Used by the long-press runnable for a 50 ms vibration when a drag starts.
        mVibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        mWindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        /** 获取状态栏高度  */
        mStatusHeight = getStatusHeight(context)
    }

    fun setOnChangeListener(onChangeListener: OnChangeListener) {
        this.onChangeListener = onChangeListener
    }

    /**
     * Read each time ACTION_DOWN posts the long-press runnable, so a new value affects only
     * presses that start afterwards.
     */
    fun setDragResponseMS(dragResponseMS: Long) {
        this.dragResponseMS = dragResponseMS
    }

    /**
     * step 2
     */
    internal fun cropItem() {
        Log.v(TAG, "cropItem")
        // Distance from the press to the item's top-left corner keeps the overlay under the finger
        // at the same spot; a press at y=130 on an item with top 100 gives 30, so the overlay's
        // top tracks moveY - 30.
        mPoint2ItemTop = mDownY - (mStartDragItemView!!.top)
        mPoint2ItemLeft = mDownX - (mStartDragItemView!!.left)
        // Raw minus local coordinates gives the grid's position on screen, which converts grid
        // coordinates into the screen-based coordinates the overlay window uses.
        mOffset2Top = mDownRawY - mDownY
        mOffset2Left = mDownRawX - mDownX

        /**
         * 这里的高度问题不进行处理的话，离屏幕下方较远的拖拽的时候会出现卡顿现象
         */
        //这里的mDownScrollBorder是全局变量，表示一个授东区域的中心线Y坐标值,
        // mUpScrollBorder表示拖动项被交换的中心线Y坐标值，，这里取中是为了上下滑动的流程顺利，
        // 如果item高度超过一半就会有高度剪切失常现象，所以上下需要此值作为缓冲
        mDownScrollBorder = height / 4
        mUpScrollBorder = height * 3 / 4

        // 获取Item视图的截图
        mStartDragItemView!!.isDrawingCacheEnabled = true
        //初始化bitmap
        mDragBitmap = Bitmap.createBitmap(mStartDragItemView!!.drawingCache)
        //回首到缓存位图
        mStartDragItemView!!.destroyDrawingCache()
        //显示拖动的部件
        createDragImage(mDragBitmap, mDownX, mDownY)

        //初始化全局变量
        isMoving = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For WRAP_CONTENT height, measures with AT_MOST and a very large size (MAX_VALUE shr 2
        // stays clear of the spec's mode bits), so the grid takes the full height of all its rows
        // instead of a bounded one.
        if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            val expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST)
            super.onMeasure(widthMeasureSpec, expandSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }


    /**
     * step 3
     */
    public override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        // With dragging off, every event goes straight to GridView and none of the drag state
        // changes.
        if (!canDrag) {
            return super.dispatchTouchEvent(ev)
        }

        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                Log.v(TAG, "dispatchTouchEvent ACTION_DOWN")
                // Cleared on each press, so drag mode starts only from a fresh long press.
                isDrag = false
                //模拟长按
                mDownX = ev.x.toInt()
                mDownY = ev.y.toInt()
                mDownRawX = ev.rawX.toInt()
                mDownRawY = ev.rawY.toInt()

                // Uses the overridden pointToPosition, so a press in the horizontal gap next to a
                // cell still counts as that cell.
                mDragPosition = pointToPosition(mDownX, mDownY)
                mStartPosition = pointToPosition(mDownX, mDownY)
                mStartDragItemView = getChildAt(mDragPosition - firstVisiblePosition)
                //无效区域
                if (mDragPosition == AdapterView.INVALID_POSITION) {
                    return super.dispatchTouchEvent(ev)
                }
                //最后一项不可拖动
                if (mStartPosition + 1 == count) {
                    // The last adapter item never starts a drag; with count 9, a press on position
                    // 8 returns here without posting the long-press runnable.
                    return super.dispatchTouchEvent(ev)
                }

                Log.v(TAG, "mLongClickRunnable start")
                // Fires after dragResponseMS unless a move past mMoveValidity, an up or a cancel
                // removes it first.
                mHandler.postDelayed(mLongClickRunnable, dragResponseMS)
            }
            MotionEvent.ACTION_MOVE -> {
                val moveX = ev.x.toInt()
                val moveY = ev.y.toInt()

                // Straight-line distance from the down point: dx 3 and dy 4 give 5 px, which
                // cancels only if it exceeds mMoveValidity.
                val moveDistance = Math.sqrt(Math.pow((mDownX - moveX).toDouble(), 2.0) + Math.pow((mDownY - moveY).toDouble(), 2.0))
                if (moveDistance > mMoveValidity) {
                    mHandler.removeCallbacks(mLongClickRunnable)
                    mHandler.removeCallbacks(mShowDeleteImageRunnable)
                }
            }
            MotionEvent.ACTION_UP -> {
                Log.v(TAG, "ACTION_UP")
                // Pending runnables are removed first so none fires after the finger lifts;
                // onStopDrag then runs on every up while dragging is enabled, even when no drag
                // started.
                mHandler.removeCallbacks(mLongClickRunnable)
                mHandler.removeCallbacks(mScrollRunnable)
                mHandler.removeCallbacks(mShowDeleteImageRunnable)
                onStopDrag()
                if (isDragItem) {
                    isDragItem = false
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                Log.v(TAG, "ACTION_CANCEL")
                // A cancel tears down the overlay and the scroll loop, even mid-drag.
                mHandler.removeCallbacks(mLongClickRunnable)
                mHandler.removeCallbacks(mScrollRunnable)
                mHandler.removeCallbacks(mShowDeleteImageRunnable)
                onStopDrag()
                if (isDragItem) {
                    isDragItem = false
                }
            }
        }

        // Events are always passed on afterwards, so GridView and onTouchEvent still see the whole
        // gesture.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Bounds are inclusive on every side, so a point exactly on the right or bottom edge counts as
     * inside; a null view counts as outside.
     */
    private fun isTouchInItem(dragView: View?, x: Int, y: Int): Boolean {
        if (dragView == null) {
            return false
        }
        val leftOffset = dragView.left
        val topOffset = dragView.top
        return if (x >= leftOffset && x <= leftOffset + dragView.width && y >= topOffset && y <= topOffset + dragView.height) {
            true
        } else false
    }


    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // The grid consumes events itself only in drag mode with the overlay present; otherwise
        // GridView handles scrolling and clicks.
        if (isDrag && mDragImageView != null) {
            when (ev.action) {
                MotionEvent.ACTION_MOVE -> {
                    moveX = ev.x.toInt()
                    moveY = ev.y.toInt()

                    val moveDistance = Math.sqrt(Math.pow((mDownX - moveX).toDouble(), 2.0) + Math.pow((mDownY - moveY).toDouble(), 2.0))
                    // Once past the threshold, each move repositions the overlay and may trigger a
                    // swap and a scroll step.
                    if (moveDistance > mMoveValidity) {
                        //拖动item
                        onDragItem(moveX, moveY)
                        isDragItem = true
                    }
                }
                MotionEvent.ACTION_UP -> {
                    onStopDrag()
                    isDrag = false
                }
            }
            // Stops parent views from intercepting the rest of the gesture while a cell is being
            // dragged.
            requestDisallowInterceptTouchEvent(true)
            return true
        }

        return super.onTouchEvent(ev)
    }


    /**
     *
     * 创建拖动的镜像
     *
     * step 4
     *
     * @param bitmap
     * @param downX
     * presset的X坐标
     * @param downY
     * presset的Y坐标
     */
    private fun createDragImage(bitmap: Bitmap?, downX: Int, downY: Int) {
        mWindowLayoutParams = WindowManager.LayoutParams()
        mWindowLayoutParams!!.format = PixelFormat.TRANSLUCENT
        mWindowLayoutParams!!.gravity = Gravity.TOP or Gravity.LEFT// 这里的xy坐标数值和ev.getRawXY()获得的数值有关系
        // Places the overlay's top-left where the item's top-left is under the finger, in screen
        // terms; downX 130, mPoint2ItemLeft 30 and mOffset2Left 20 give x = 120.
        mWindowLayoutParams!!.x = downX - mPoint2ItemLeft + mOffset2Left
        mWindowLayoutParams!!.y = downY - mPoint2ItemTop + mOffset2Top - mStatusHeight
        mWindowLayoutParams!!.alpha = 1f

        mWindowLayoutParams!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
        mWindowLayoutParams!!.height = ViewGroup.LayoutParams.WRAP_CONTENT

        // NOT_TOUCHABLE lets touches pass through the overlay, so the grid keeps receiving the
        // moves that drive the drag, and NOT_FOCUSABLE leaves focus with the activity.
        mWindowLayoutParams!!.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE

        mDragImageView = ImageView(context)
        mDragImageView!!.setImageBitmap(bitmap)

        mWindowManager?.addView(mDragImageView, mWindowLayoutParams)

    }

    /**
     *
     * 将镜像从windowmanager中移除
     *
     */
    private fun removeDragImage() {
        // The null guard makes removal repeatable, since onStopDrag can run several times per
        // gesture and on gestures that never made an overlay.
        if (mDragImageView != null) {
            mWindowManager?.removeView(mDragImageView)
            mDragImageView = null
        }
    }

    /**
     *
     * 拖动item
     *
     * step 5
     *
     * @param moveX
     * @param moveY
     */
    private fun onDragItem(moveX: Int, moveY: Int) {
        // Called on every drag move, so the listener is asked repeatedly to hide the cell at
        // mStartPosition while the overlay stands in for it.
        onChangeListener?.onShowHoldItem(mStartPosition, false)

        mWindowLayoutParams!!.x = moveX - mPoint2ItemLeft + mOffset2Left
        mWindowLayoutParams!!.y = moveY - mPoint2ItemTop + mOffset2Top - mStatusHeight
        //mStatusHeight 是系统状态栏的高度
        mWindowManager?.updateViewLayout(mDragImageView, mWindowLayoutParams)// 实时更新镜像的位置
        // Skipped while animations run, because the start and drag positions are updated only when
        // the target cell's animation ends.
        if (!isMoving) {
            onSwapItem(moveX, moveY)
        }
        // Removing before posting keeps a single scroll loop alive however often moves arrive.
        mHandler.removeCallbacks(mScrollRunnable)
        mHandler.post(mScrollRunnable)
    }

    /**
     * 交换item,并且控制item之间的显示与隐藏效果
     *
     *
     * step 6
     *
     * @param moveX
     * @param moveY
     */
    internal fun onSwapItem(moveX: Int, moveY: Int) {
        // 获取我们手指移动到的那个item的position
        var tempPosition = pointToPosition(moveX, moveY)
        // A point on no cell, such as below the last row, maps to the last position; swapItemAnim
        // then does nothing because it acts only for positions before count - 1.
        if (tempPosition == AdapterView.INVALID_POSITION) {
            tempPosition = count - 1
        }

        //不在一个item上并且不再动画时候
        if (tempPosition != mDragPosition && tempPosition != AdapterView.INVALID_POSITION) {
            // 为了避免调换时中间的间距动画，需要传递自定义位置
            swapItemAnim(tempPosition)
        }
    }

    /**
     * 根据我们所传递的坐标(移动过程的)来确定我们要交换的item
     *
     *
     * step 7
     *
     * @param x
     * 传递过来的坐标 -- x
     * @param y
     * 传递过来的坐标 -- y
     * @return 根据坐标转换的相应item的位置
     */
    override fun pointToPosition(x: Int, y: Int): Int {

        //一个矩形
        if (mTouchFrame == null) {
            // Overrides GridView's hit test, so both the ACTION_DOWN lookup and swap targeting use
            // child rects widened by half the horizontal spacing; the Rect is kept and reused
            // across calls.
            mTouchFrame = Rect()
        }

        val frame = mTouchFrame
        //获取仍然看到的item的数量
        val count = childCount
        //根据childCount获取字view的个数
        var i = count - 1
        while (i >= 0) {

            val child = getChildAt(i)
            // Hidden children are skipped, and children are scanned from last to first, returning
            // the first match.
            if (child.visibility == View.VISIBLE) {
                child.getHitRect(frame)
                calculationItemRect(frame)
                if (frame!!.contains(x, y)) {
                    // Child index plus the first visible position gives the adapter position.
                    return firstVisiblePosition + i
                }
            }
            i--
        }
        return AdapterView.INVALID_POSITION
    }

    /**
     * 计算item 正确的区域
     *
     * @param itemRect
     */
    private fun calculationItemRect(itemRect: Rect?) {
        if (itemRect == null) {
            return
        }
        // Widens by half the spacing on each side, truncated to whole pixels: with spacing 30 px
        // the rect grows 15 px left and 15 px right.
        itemRect.left -= (mHorizontalSpacing * 0.5f).toInt()
        itemRect.right += (mHorizontalSpacing * 0.5f).toInt()
    }

    /**
     * 次方法是完成插入动画的核心动画，相当陌生，难以理解。
     *
     *
     * step 8
     *
     *
     * 插入item动画效果
     *
     * @param dPosition
     * 插入的位置
     */
    private fun swapItemAnim(dPosition: Int) {
        // Targets at or past the last position never animate, matching the rule that the last item
        // stays put.
        if (dPosition < count - 1) {
            if (!isMoving) {
                // Animations always start from mStartPosition: the reset below makes tempMove
                // equal tempDragPosition before the move is counted.
                val tempDragPosition = mStartPosition

                var tempMove = mDragPosition

                //已经在一个区域里面了
                if (dPosition == -1 || dPosition == tempMove) {
                    return
                }

                //从起始位置开始移动
                if (tempMove != tempDragPosition) {
                    tempMove = tempDragPosition
                }

                //移动显示dPosition
                if (tempMove != tempDragPosition) {
                    if (tempMove == dPosition) {
                        return
                    }
                }
                //显示dposition和当前移动项差值
                val move = dPosition - tempMove
                if (move == 0) {
                    return
                }
                //绝对值
                val moveAbs = Math.abs(move)

                //换到的head

                if (dPosition != tempMove) {
                    // Returns quietly when the start cell is scrolled off screen and has no child
                    // view.
                    val dragView = getChildAt(tempMove - firstVisiblePosition) ?: return

                    val view = dragView as ViewGroup
                    // Each item view must be a ViewGroup holding a TextView with id
                    // yy_uc_book_name, or the cast or the text read fails.
                    val dragTitle = view.findViewById<TextView>(R.id.yy_uc_book_name).text

                    val startView = getChildAt(tempDragPosition - firstVisiblePosition) as ViewGroup
                    val startTitleT = startView.findViewById<TextView>(R.id.yy_uc_book_name).text

                    //每行item个数
                    val itemColumnCount = numColumns
                    // Offsets are in units of the cell's own size: width 200 px with spacing 30 px
                    // gives 1.15, one cell plus the gap.
                    val offsetX = mHorizontalSpacing.toFloat() / dragView.measuredWidth + 1.0f//x轴的偏移量
                    val offsetY = mVerticalSpacing.toFloat() / dragView.measuredHeight + 1.0f//y轴的偏移量
                    var nextPosition: Int
                    //存储被换到做右大格的那一项的id
                    var lastAnimationID: String? = ""
                    // Every cell after the start up to and including the target slides one slot
                    // back toward the start; moving from 2 to 5 animates cells 3, 4 and 5.
                    for (i in 0 until moveAbs) {
                        nextPosition = if (move > 0) tempMove + i + 1 else tempMove - i - 1

                        //当前移动项和将要移动项不在一行
                        val lineFrom = tempMove / itemColumnCount
                        val lineTo = nextPosition / itemColumnCount

                        val moveView: ViewGroup
                        val animation: Animation
                        //正向移动
                        if (move > 0) {
                            if (lineFrom != lineTo && nextPosition % itemColumnCount == 0) {// 在行尾
                                moveView = getChildAt(nextPosition - firstVisiblePosition) as ViewGroup
                                animation = getMoveAnimation((itemColumnCount - 1).toFloat() * offsetX, -offsetY)
                            } else {// 其他item
                                moveView = getChildAt(nextPosition - firstVisiblePosition) as ViewGroup
                                animation = getMoveAnimation(-offsetX, 0f)
                            }
                        } else {
                            // Moving backward, a cell at a row's end ((next + 1) % columns == 0)
                            // in another row wraps to the start of the row below; other cells
                            // slide one slot right.
                            if (lineFrom != lineTo && (nextPosition + 1) % itemColumnCount == 0) {// 在行尾
                                moveView = getChildAt(nextPosition - firstVisiblePosition) as ViewGroup
                                animation = getMoveAnimation(-(itemColumnCount - 1).toFloat() * offsetX, offsetY)
                            } else {// 其他item
                                moveView = getChildAt(nextPosition - firstVisiblePosition) as ViewGroup
                                animation = getMoveAnimation(offsetX, 0f)
                            }
                        }

                        moveView.startAnimation(animation)

                        //最后一项item
                        if (nextPosition == dPosition) {
                            // Records the target cell's animation by its string form;
                            // onAnimationEnd compares against it, so only that animation's end
                            // commits the swap.
                            lastAnimationID = animation.toString()
                        }

                        //start move
                        animation.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(arg0: Animation) {
                                // Any animation starting sets isMoving, which blocks new swaps
                                // from onDragItem and ScrollRunnable until the commit below.
                                isMoving = true
                            }

                            override fun onAnimationRepeat(arg0: Animation) {

                            }

                            override fun onAnimationEnd(arg0: Animation) {
                                if (arg0.toString().equals(lastAnimationID!!, ignoreCase = true)) {
                                    // The listener gets the move from the old start to the target,
                                    // and both positions advance to the target so the next step is
                                    // counted from there.
                                    onChangeListener?.onChange(tempDragPosition, dPosition)
                                    mStartPosition = dPosition
                                    mDragPosition = dPosition
                                    isMoving = false
                                }

                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Values are fractions of the view's own size, and fillAfter keeps the view drawn at its end
     * offset after the 200 ms run; (-1.15, 0) ends one cell plus the gap to the left.
     */
    fun getMoveAnimation(toXValue: Float, toYValue: Float): Animation {
        val mTranslateAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, toXValue,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, toYValue)

        mTranslateAnimation.fillAfter = true
        mTranslateAnimation.duration = 200
        return mTranslateAnimation
    }

    /**
     *
     * 放手时候动画移动
     * step 9
     */
    fun onStopDrag() {
        // After a completed swap mDragPosition is the target, so the listener is asked to show the
        // item in its new slot.
        onChangeListener?.onShowHoldItem(mDragPosition, true)
        removeDragImage()
    }

    /**
     *
     * 获取状态栏高度
     * step 11
     *
     * @param context
     * @return
     */
    private fun getStatusHeight(context: Context): Int {
        // The top of the window's visible frame gives the height; when that is 0 it falls back to
        // the platform's internal status_bar_height dimen via reflection, and any failure prints
        // the stack trace and leaves 0.
        var statusHeight = 0
        val localRect = Rect()
        (context as Activity).window.decorView.getWindowVisibleDisplayFrame(localRect)
        statusHeight = localRect.top
        if (0 == statusHeight) {
            val localClass: Class<*>
            try {
                localClass = Class.forName("com.android.internal.R\$dimen")
                val localObject = localClass.newInstance()
                val statusBarId = Integer.parseInt(localClass.getField("status_bar_height")[localObject].toString())
                statusHeight = context.resources.getDimensionPixelSize(statusBarId)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return statusHeight
    }

    /**
     * 可以拖动的回调函数
     * step 1
     */
    internal inner class LongClickRunnable : Runnable {
        override fun run() {

            // Acts only while the view is enabled, and looks the child up again here because the
            // grid may have scrolled since the press.
            if (isEnabled) {
                Log.v(TAG, "LongClickRunnable run")
                //vibration
                mVibrator!!.vibrate(50)

                // Turns on drag mode for onTouchEvent; cropItem then adds the overlay that
                // onTouchEvent also requires.
                isDrag = true
                mStartDragItemView = getChildAt(mDragPosition - firstVisiblePosition)
                //按下状态
                isPressed = true

                //crop item
                cropItem()
            }
        }
    }

    /**
     * 显示删除search图标
     * step 2
     */
    internal inner class ShowDeleteImageRunnable : Runnable {
        override fun run() {
            val mStartDragItemView = getChildAt(mDragPosition - firstVisiblePosition) as ViewGroup
        }
    }

    /**
     *
     * 继承runnable接口，滚动处理类
     * step 3
     */
    private inner class ScrollRunnable : Runnable {
        override fun run() {
            var speed = 0
            // Re-posts itself every 25 ms while the finger is beyond a border, and removes itself
            // with speed 0 once it is between them; each run also retries a swap, so the held item
            // keeps moving while the content scrolls under a still finger.
            if (moveY > mUpScrollBorder) {
                speed = this@YYDragGridView.speed
                mHandler.postDelayed(this, 25)
            } else if (moveY < mDownScrollBorder) {
                speed = -this@YYDragGridView.speed
                mHandler.postDelayed(this, 25)
            } else {
                speed = 0
                mHandler.removeCallbacks(this)
            }
            //当前手指滑动到边界进行手动控制置换，使元素能够移动
            onSwapItem(moveX, moveY)
            //总是用异步的方法进行平滑滑动
            smoothScrollBy(speed, 10)
        }
    }

    /**
     *
     * item移动监听器
     * step 1
     */
    interface OnChangeListener {
        /**
         * Called once per completed animation run, with the held item's old position and the slot
         * it moved to.
         */
        fun onChange(from: Int, to: Int)

        /**
         * Called with false on each drag move and with true on every up or cancel while dragging
         * is enabled.
         */
        fun onShowHoldItem(holdPosition: Int, show: Boolean)

    }
}
