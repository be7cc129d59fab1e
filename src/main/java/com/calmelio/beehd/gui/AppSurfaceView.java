/*
 * Lets the user drag a surface around inside its RelativeLayout with one finger and resize it with
 * a pinch, keeping the aspect ratio from the layout params last set from outside. onTouch hands
 * every event to the scale detector first. Single-pointer moves then shift the margins, while
 * onScale rewrites the width, height and margins. Both paths clamp the view inside the root view's
 * bounds. mbScaleInProcess stops a drag after a pinch until the next finger-down.
 */
package com.calmelio.beehd.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class AppSurfaceView extends SurfaceView implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
    private final String LOG_TAG = getClass().getName();
    /**
     * Last touch position in view coordinates, set on ACTION_DOWN.
     */
    private int mLastTouchX, mLastTouchY;
    /**
     * Milliseconds onTouch sleeps after each event when positive; 0 turns the pause off.
     */
    int mDelay = 0;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Width divided by height of the params last passed through the override below; it stays 0
     * until the first call.
     */
    private float mAspectRatio = 0.0f;
    private boolean mbScaleInProcess = false;



    public AppSurfaceView(Context context) {
        super(context);
        setOnTouchListener(this);
        mScaleDetector = new ScaleGestureDetector(context, this);
    }

    public AppSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        mScaleDetector = new ScaleGestureDetector(context, this);
    }

    public AppSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(this);
        mScaleDetector = new ScaleGestureDetector(context, this);
    }



    public void setDelay(int delay){
        mDelay = delay;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // 320 by 240 params give 1.333f; onScale bypasses this override, so the ratio is not
        // recomputed from rounded sizes.
        mAspectRatio = (params.width * 1.0f)/params.height;
        super.setLayoutParams(params);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        mbScaleInProcess = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        int parentWidth = getRootView().getWidth();
        int parentHeight = getRootView().getHeight();
        // Span change in pixels since the previous scale event, positive when the fingers spread;
        // it grows the height, and half of it is taken off the margins.
        int zx = Math.round(detector.getCurrentSpan() - detector.getPreviousSpan());
        int width;
        // Height is held between 180 and the root height. Width follows from the ratio, and if it
        // overflows the root width it is capped and the height is recomputed. For example, a ratio
        // of 1.333 with height 600 in a 720 by 1280 root gives width 800, which is capped to 720
        // with height 540.
        int height = Math.min(parentHeight, Math.max(180, layoutParams.height + zx));

        width = Math.round(height * 1.0f * mAspectRatio);

        if (width >  parentWidth) {
            width = parentWidth;
            height = Math.round(width * 1.0f / mAspectRatio);
        }

        // Each margin is first capped so the new size fits, then reduced by half the span change
        // and floored at 0.
        int topMargin = Math.max(0, Math.min(layoutParams.topMargin, parentHeight - height) - zx / 2);
        int rightMargin = 0;
        int leftMargin = 0;
        // Only the anchored side keeps a margin; a view not aligned to the parent's left is placed
        // by its right margin, and the other margin is zeroed.
        if (layoutParams.getRules()[RelativeLayout.ALIGN_PARENT_LEFT] != 0) {
            leftMargin = Math.max(0, Math.min(layoutParams.leftMargin, parentWidth - width) - zx / 2);
        }else {
            rightMargin = Math.max(0, Math.min(layoutParams.rightMargin, parentWidth - width) - zx / 2);
        }

        if (leftMargin != layoutParams.leftMargin || rightMargin != layoutParams.rightMargin || topMargin != layoutParams.topMargin) {
            layoutParams.leftMargin = leftMargin;
            layoutParams.rightMargin = rightMargin;
            layoutParams.topMargin = topMargin;
        }
        layoutParams.width = width;
        layoutParams.height = height;

        AppSurfaceView.super.setLayoutParams(layoutParams);

        return true;
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent){
    	
        // The detector sees every event, including multi-pointer ones, before the single-finger
        // filter below.
        mScaleDetector.onTouchEvent(motionEvent);	    	
    	
    	
        // With two or more fingers only scaling applies, and the event is consumed without a drag.
        if (motionEvent.getPointerCount() > 1) {
            return true;
        }

       switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
    	    case MotionEvent.ACTION_DOWN:
    	        // A new gesture clears the flag set in onScaleBegin, which allows dragging again.
    	        mbScaleInProcess = false;
	            mLastTouchX = (int) motionEvent.getX();
	            mLastTouchY = (int) motionEvent.getY();
	            break;
    	            
            case MotionEvent.ACTION_MOVE:
            	
                // After a pinch, a finger left on the screen does not drag until it is lifted and
                // pressed again.
                if (mbScaleInProcess) {
                    break;
                }
            	
	            int dx = (int) motionEvent.getX() - mLastTouchX;
	            int dy = (int) motionEvent.getY() - mLastTouchY;
	
	            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
	            // The top margin is clamped to the range 0 through root height minus view height.
	            // The right-margin branch subtracts dx because a larger right margin moves the
	            // view left.
	            int topMargin = Math.min(getRootView().getHeight() - layoutParams.height, Math.max(layoutParams.topMargin + dy, 0));
	            int rightMargin = 0;
	            int leftMargin = 0;
	            if (layoutParams.getRules()[RelativeLayout.ALIGN_PARENT_LEFT] != 0) {
	                leftMargin = Math.min(getRootView().getWidth() - layoutParams.width, Math.max(layoutParams.leftMargin + dx, 0));
	            }
	            else {
	                rightMargin = Math.min(getRootView().getWidth() - layoutParams.width, Math.max(layoutParams.rightMargin - dx, 0));
	            }
	            
	                                
	            // When the clamped margins change, the view moves under the finger, so the last
	            // touch point, which is relative to the view, is left unchanged.
	            if (leftMargin != layoutParams.leftMargin || rightMargin != layoutParams.rightMargin || topMargin != layoutParams.topMargin) {
	                layoutParams.leftMargin = leftMargin;
	                layoutParams.rightMargin = rightMargin;
	                layoutParams.topMargin = topMargin;
	                super.setLayoutParams(layoutParams);
	    		}
	            else {
	                // view did not move, so the touch point is tracked in view coordinates
	                mLastTouchX += dx;
	                mLastTouchY += dy;
	            }
	            break;
           
           case MotionEvent.ACTION_UP:{
        	   break;
           }
           
       }
       
       // Touch events arrive on the UI thread, so each event there is held up by mDelay
       // milliseconds; an interrupt is logged and the event still returns true.
       if(mDelay > 0)
       {
           Log.i(LOG_TAG,"onTouch event");		
           try { Thread.sleep(mDelay); } catch (Exception e) 
           { 
            	Log.e(LOG_TAG,e.getMessage());
            	e.printStackTrace();
            	}
       }    	  

        return true;
    }


}
