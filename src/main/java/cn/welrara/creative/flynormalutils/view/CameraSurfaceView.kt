/*
 * Sizes a SurfaceView to a caller-given aspect ratio so that it covers the whole screen, then
 * centres it on the screen. init reads the screen size once, at construction. setAspectSize stores
 * the ratio and asks for a new layout. onMeasure turns the screen size and ratio into mTargetWidth
 * and mTargetHeight. layout then places the view using those targets, so it depends on onMeasure
 * having run first.
 */
package cn.welrara.creative.flynormalutils.view

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import cn.welrara.creative.flynormalutils.utils.DeviceUtils

/**
 * Description:通过传入宽高，绘制SurfaceView
 *
 */
class CameraSurfaceView: SurfaceView {

    companion object {
        private val TAG = CameraSurfaceView::class.java.simpleName
    }

    private var mAspectHeight = 0
    private var mAspectWidth = 0

    private var mTargetHeight = 0
    private var mTargetWidth = 0

    private var mScreenWidth = 0
    private var mScreenHeight = 0

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context)
    }

    private fun init(context: Context) {
        mScreenWidth = DeviceUtils.getScreenWidth(context)
        mScreenHeight = DeviceUtils.getScreenHeight(context)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // With no positive ratio set, the view takes exactly the screen size.
        mTargetWidth = mScreenWidth
        mTargetHeight = mScreenHeight
        if (mAspectWidth > 0 && mAspectHeight > 0) {
            // 如果手机屏幕的宽高比小于传入的宽高比
            if (mScreenWidth < mScreenHeight * mAspectWidth / mAspectHeight) {
                // Example on a 1080x1920 screen with ratio 3:4: 1920*3/4=1440, and 1080<1440, so
                // the target is 1440x1920, wider than the screen; integer division truncates.
                mTargetWidth = mScreenHeight * mAspectWidth / mAspectHeight;
            } else {
                // 否则以屏幕宽度乘以传入的高宽比作为view的高度
                mTargetHeight = mScreenWidth * mAspectHeight / mAspectWidth;
            }
        }
        // The parent's measure specs are ignored, because this call overwrites whatever
        // super.onMeasure set.
        setMeasuredDimension(mTargetWidth, mTargetHeight)
    }

    /**
     * 处理绘制后的位置
     */
    override fun layout(l: Int, t: Int, r: Int, b: Int) {
        var left = l; var top = t; var right = r; var bottom = b
        // Before the first measure the targets are 0, so the parent's bounds pass through
        // unchanged.
        if (mScreenWidth > 0 && mScreenHeight > 0 && mTargetWidth > 0 && mTargetHeight > 0) {
            // 将SurfaceView在手机屏幕中居中
            left = (mScreenWidth - mTargetWidth) / 2
            // For the 1440x1920 target on a 1080-wide screen, left is (1080-1440)/2=-180 and right
            // is 1260, so the overflow spills equally off both sides.
            top = (mScreenHeight - mTargetHeight) / 2
            right = left + mTargetWidth
            bottom = top + mTargetHeight
        }
        super.layout(left, top, right, bottom)
    }

    fun setAspectSize(aspectWidth: Int, aspectHeight: Int){
        mAspectWidth = aspectWidth
        mAspectHeight = aspectHeight
        // This reruns onMeasure and layout with the new ratio.
        requestLayout()
    }
}
