/*
 * Hosts a full-size TrimMaskView and routes touch drags to it through a ViewDragHelper. The helper
 * captures only the mask view. Its clamp callbacks hand each proposed drag offset to the mask's
 * moveHorizontal and moveVertical, and whatever those return becomes the position the helper
 * applies. The public methods forward selection bounds, the move rect, the clip rect and mask
 * toggling to the mask. The mask is created in the constructor, so these forwarders work right
 * after construction.
 */
package com.dallevex.smile.ui.trim;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MaskLayout extends FrameLayout {
   private TrimMaskView maskView;
   private ViewDragHelper dragHelper;

   public MaskLayout(@NonNull Context context) {
      this(context, null);
   }

   public MaskLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public MaskLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.initDragHelper();
   }

   public void setMaskBounds(int left, int top, int right, int bottom) {
      this.maskView.setSelection(left, top, right, bottom);
   }

   public void setMoveRect(Rect rect) {
      this.maskView.setMoveRect(rect);
   }

   private void initDragHelper() {
      // The layout and its children are drawn on a software layer rather than on a hardware layer.
      this.setLayerType(LAYER_TYPE_SOFTWARE, null);
      this.maskView = new TrimMaskView(this.getContext());
      // MATCH_PARENT in both directions, so the mask covers the whole layout.
      this.maskView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      this.addView(this.maskView);
      // A sensitivity of 1.0F keeps ViewDragHelper's default touch slop before a drag starts.
      this.dragHelper = ViewDragHelper.create(this, 1.0F, new ViewDragHelper.Callback() {
         public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Any other child is refused, so only the mask view can be dragged.
            return child == MaskLayout.this.maskView;
         }

         public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            Log.d("DragLayout", "clampViewPositionHorizontal " + left + "," + dx);
            return MaskLayout.this.maskView.moveHorizontal(left, dx);
         }

         public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            Log.d("DragLayout", "clampViewPositionVertical " + top + "," + dy);
            return MaskLayout.this.maskView.moveVertical(top, dy);
         }
      });
   }

   /**
    * Takes over the gesture from children once the helper decides a drag on the mask has begun.
    */
   public boolean onInterceptTouchEvent(MotionEvent ev) {
      return this.dragHelper.shouldInterceptTouchEvent(ev);
   }

   public boolean onTouchEvent(MotionEvent event) {
      this.dragHelper.processTouchEvent(event);
      // Always returning true keeps this view receiving the rest of the gesture, so the helper
      // sees every move and up event.
      return true;
   }

   public Rect getClipRect() {
      return this.maskView.getClipRect();
   }

   public void toggleMask() {
      this.maskView.toggleMask();
   }
}
