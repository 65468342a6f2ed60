/*
 * A horizontal scroll view that can center a chosen child on screen and, once scrolling stops,
 * report which children lie around the visible range. onScrollChanged keeps indexOfFirstVisible
 * and indexOfLastVisible current, using the layout from setLayout and the activity from setWidth.
 * startScrollerTask polls the scroll position every newCheck ms; when two polls match, it passes
 * those indices to the listener.
 */
package com.obbera.roaming;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class CenterLockHorizontalScrollview extends HorizontalScrollView {

 private static final String TAG = "MyScrollView";

 private Runnable scrollerTask;
 private int initialPosition;

 /**
  * Poll interval, in milliseconds, between two scrollerTask checks.
  */
 private int newCheck = 100;

 public interface OnScrollStoppedListener{
  void onScrollStopped(int first, int last);
 }

 LinearLayout layout;
 Context context;

 private OnScrollStoppedListener onScrollStoppedListener;

 int width;
 Activity activity;
 int prevIndex = 0;
 public CenterLockHorizontalScrollview(Context context, AttributeSet attrs) {
     super(context, attrs);
     this.context = context;
     this.setSmoothScrollingEnabled(true);
     scrollerTask = new Runnable() {

   public void run() {

    int newPosition = getScrollX();
    // An unchanged position over one interval counts as stopped; the listener is then called once,
    // and polling ends until startScrollerTask runs again.
    if(initialPosition - newPosition == 0){//has stopped

     if(onScrollStoppedListener!=null){

      onScrollStoppedListener.onScrollStopped(indexOfFirstVisible,indexOfLastVisible);
     }
    }else{
     initialPosition = getScrollX();
     CenterLockHorizontalScrollview.this.postDelayed(scrollerTask, newCheck);
    }
   }
  };

 }

 public void setWidth (int w, Activity activity)
 {
  this.width = w;
  this.activity = activity;
 }

 public void setLayout(LinearLayout layout)
 {
  this.layout = layout;
 }

 int indexOfFirstVisible = 0; 
 int indexOfLastVisible =0 ;
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
   // Until setLayout and setWidth have run, or while the layout has no children, the exception is
   // swallowed and the previous indices stay.
   try
   {
    int scrollviewWidth = layout.getWidth(); 
    int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth(); 

    // Assumes equal-width children and uses oldl, the position before this change. Example: a 1000
    // px layout with 5 children gives 200; with a 480 px screen and oldl 300 the points are 60 and
    // 540, so the indices are 0 and 2. At oldl 100 the first point is -140, which integer division
    // truncates to 0.
    int childWidth = scrollviewWidth / layout.getChildCount();
    int firstVisiblePoint = oldl - screenWidth / 2 ;
    int lastVisiblePoint = screenWidth / 2 + oldl;   
    indexOfFirstVisible = firstVisiblePoint / childWidth;   
    indexOfLastVisible = lastVisiblePoint / childWidth;

    System.out.println("first : "+ indexOfFirstVisible);
    System.out.println("last : "+ indexOfLastVisible);

   }
   catch (Exception e) {
   }

        super.onScrollChanged(l, t, oldl, oldt);
    }
 public void setCenter(int pos)
 {

  try
  {
   // reset the previous child's margins, then scroll so the new child is centred on screen
   ViewGroup vg = (ViewGroup)this.getChildAt(0);
      View oldV = vg.getChildAt(prevIndex);

      // The previous child is reset to wrap-content with no margins, replacing whatever layout
      // params it had.
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      lp.setMargins(0, 0, 0, 0);
      oldV.setLayoutParams(lp);

      View v = vg.getChildAt(pos);

      // The constructor's context must be an Activity, or the cast throws and the catch only
      // prints the trace.
      int dm = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();

      // Puts the child's center at the screen's center. Example: left 400, width 100 and a 480 px
      // screen give 400 - 240 + 50 = 210.
      final int X = v.getLeft() - dm/2 + v.getWidth()/2 ;
      int Y = 0;

      this.smoothScrollTo(X,Y);

      prevIndex = pos;
  }
  catch(Exception e)
  {
   e.printStackTrace();
  }


 }
 public void setOnScrollStoppedListener(CenterLockHorizontalScrollview.OnScrollStoppedListener listener){ 
  onScrollStoppedListener = listener;
 }

 /**
  * Must be called, for instance when a touch ends, for the stop listener ever to fire.
  */
 public void startScrollerTask(){

  initialPosition = getScrollX();
  CenterLockHorizontalScrollview.this.postDelayed(scrollerTask, newCheck);
 }
}
