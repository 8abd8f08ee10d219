/*
 * Draws a coloured rounded shape over a shadow background by stacking two child views: shadowView
 * is added first and colorView second. onMeasure sizes the group from its children, summing widths
 * by each child's ShadowLayoutParams alignment, and makes colorView 10dp smaller than the widest
 * shared child in each direction. onLayout then places every child at the origin and re-centres
 * both built-in views in the group. setColor recolours only colorView's mutated background, so
 * colorView must exist before it is called.
 */
package com.selsario.AngleMeter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.camera.Utils;

public class RectangleWithShadow extends ViewGroup {
    public View shadowView;

    public View colorView;

    public RectangleWithShadow(Context context, AttributeSet attrs) {
        super(context, attrs);

        shadowView = new View(getContext());
        shadowView.setBackgroundResource(R.drawable.cell_shadow);
        // Added before colorView, so the ViewGroup draws it underneath the coloured rectangle.
        addView(shadowView);
        colorView = new View(context);
        addView(colorView);
        // setColor works on colorView, so it can only run after colorView has been created and
        // added.
        setColor(Color.GREEN);
    }

    public static class ShadowLayoutParams extends MarginLayoutParams {

        public static int LEFT_ALIGN = 1;

        public static int RIGHT_ALIGN = 2;

        // Children with LEFT_ALIGN or RIGHT_ALIGN add their width to the total; others share the widest width
        public int alignment = 0;

        public ShadowLayoutParams(int width, int height) {
            super(width, height);
        }

        public ShadowLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public ShadowLayoutParams(LayoutParams source) {
            super(source);
        }

    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        // addView without parameters takes these defaults, so both built-in children get
        // ShadowLayoutParams with alignment 0 and fall into the shared-width branch of onMeasure.
        return new ShadowLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ShadowLayoutParams(getContext(), attrs);
    }

    public void setColor(int color) {
        // The background is set again on each call, so mutate works on a fresh drawable; the cast
        // below requires cant to be a GradientDrawable, or a ClassCastException is thrown.
        colorView.setBackgroundResource(R.drawable.cant);
        // Mutated so that the colour stays with this view and not with every view showing cant.
        Drawable stateDrawable = colorView.getBackground().mutate();
        ((GradientDrawable) stateDrawable).setColor(color);
    }

    @Override
    public boolean checkLayoutParams(LayoutParams p) {
        // Rejecting other types makes addView convert them through
        // generateLayoutParams(LayoutParams), which keeps the cast in onMeasure valid.
        return p instanceof ShadowLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(LayoutParams p) {
        // Only width and height are carried over; margins start at zero and alignment at 0.
        return new ShadowLayoutParams(p);
    }


    @Override
    public void onLayout(boolean changed, int l, int t, int right, int b) {
        for (int index = 0; index < getChildCount(); ++index) {
            final View child = getChildAt(index);
            // Margins and alignment are ignored here; every child starts at the top-left with its
            // measured size.
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }

        // The centre is half the group's size, e.g. a 100x60 group passes (50, 30) for both views.
        Utils.setCenterX(getWidth()/2.0F,shadowView);
        Utils.setCenterY(getHeight()/2.0F,shadowView);
        Utils.setCenterX(getWidth()/2.0F,colorView);
        Utils.setCenterY(getHeight()/2.0F,colorView);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = 0;
        int widthSizeLeft = 0;
        int widthSizeRight = 0;
        int heightSize = 0;
        int childState = 0;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            // Nothing is counted as already used, so each child is measured against the full
            // parent specs on its own.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            ShadowLayoutParams offsetParams = (ShadowLayoutParams) child.getLayoutParams();

            // E.g. a left-aligned child 40 wide with margins 2 and 2 adds 44 to widthSizeLeft.
            if(offsetParams.alignment == ShadowLayoutParams.LEFT_ALIGN){
                widthSizeLeft += child.getMeasuredWidth() + offsetParams.leftMargin + offsetParams.rightMargin;
            }  else
            if(offsetParams.alignment == ShadowLayoutParams.RIGHT_ALIGN){
                widthSizeRight += child.getMeasuredWidth() + offsetParams.leftMargin + offsetParams.rightMargin;
            }  else{
                widthSize = Math.max(widthSize, child.getMeasuredWidth() + offsetParams.leftMargin + offsetParams.rightMargin);
            }
            // Height is the tallest child plus its margins, whatever its alignment.
            heightSize = Math.max(heightSize, child.getMeasuredHeight() + offsetParams.topMargin + offsetParams.bottomMargin);
            childState = combineMeasuredStates(childState, child.getMeasuredState());

            // Because this runs after shadowView (index 0) is measured, colorView (index 1) is
            // measured with the reduced size in the same pass; e.g. widthSize 200 at a density of
            // 3 gives 200 - 30 = 170.
            float shadowWidth = Utils.dpToPx(10.0F, getContext());
            colorView.getLayoutParams().width = (int) (widthSize - shadowWidth);
            colorView.getLayoutParams().height = (int) (heightSize - shadowWidth);
        }

        heightSize = Math.max(heightSize, getSuggestedMinimumHeight());
        // The shared width and the summed side widths are added, e.g. 200 + 44 + 0 = 244, and then
        // raised to at least the suggested minimum.
        widthSize = Math.max(widthSize + widthSizeLeft + widthSizeRight, getSuggestedMinimumWidth());

        int widthSizeAndState = ViewGroup.resolveSizeAndState(widthSize, widthMeasureSpec, childState);
        // The height state is shifted so the combined child state lands in the height bits of the
        // result.
        int heightSizeAndState = ViewGroup.resolveSizeAndState(heightSize,
                heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT);
        this.setMeasuredDimension(widthSizeAndState, heightSizeAndState);
    }
}
