/*
 * Draws a horizontal colour strip that fades from white through a chosen colour to black, with a
 * shadow behind it and a narrow indicator on top, and reads back the colour under the indicator.
 * The color field feeds applyGradient, so a caller sets color first and then calls applyGradient
 * to rebuild the strip. onMeasure fixes the children's sizes in dp and in proportion to the widest
 * width seen. onLayout moves the children into place with setX/setY, then marks laidOut and asks a
 * ColorSellectorActivity host to sync its saved indicator positions. getColor samples the strip at
 * the indicator's centre, and setXpos slides the indicator along the strip.
 */
package com.selsario.AngleMeter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.camera.Utils;

public class ColorSelector extends ViewGroup {

    /**
     * Middle stop of the gradient; changing it alone does not repaint the strip, so applyGradient
     * must run afterwards.
     */
    public int color = Color.GRAY;
    public View gradientView;
    public ImageView indicator;
    /**
     * Largest summaryWidth seen by onMeasure; it only grows, so the strip keeps its widest size
     * when later passes report less.
     */
    public int maxWidth = 0;
    public View shadowView;
    /**
     * Set only in onLayout when the host is a ColorSellectorActivity; syncIndicator waits for this
     * and the Colorimeter's flag before restoring.
     */
    public boolean laidOut = false;

    public ColorSelector(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Children are added shadow, strip, indicator, so they draw in that order and the
        // indicator stays on top.
        shadowView = new View(getContext());
        shadowView.setBackgroundResource(R.drawable.cell_shadow);
        addView(shadowView);

        gradientView = new View(context);
        addView(gradientView);

        indicator = new ImageView(context);
        indicator.setImageResource(R.drawable.indicator1);
        addView(indicator);

        applyGradient();
    }

    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ColorSelectorLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attr) {
        return new ColorSelectorLayoutParams(getContext(), attr);
    }

    /**
     * Reloads cell_rectangle on every call and casts its drawable to GradientDrawable, then sets
     * three stops left to right: white, color, black.
     */
    public final void applyGradient() {

        final int[] colors = new int[] { Color.WHITE, color, Color.BLACK };

        gradientView.setBackgroundResource(R.drawable.cell_rectangle);

        GradientDrawable shape = (GradientDrawable)  gradientView.getBackground();
        shape.setColors(colors);
        shape.setOrientation( GradientDrawable.Orientation.LEFT_RIGHT );

    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof ColorSelectorLayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new ColorSelectorLayoutParams(p);
    }

    /**
     * Renders the strip to a bitmap and reads the pixel under the indicator's centre, in the
     * strip's own coordinates. For example, indicator x 100 and width 20 with the strip at x 30
     * read column 100 + 10 - 30 = 80. If getPixel throws, such as for a point outside the bitmap,
     * the result stays WHITE.
     */
    public int getColor(){
        Bitmap bm = Utils.getBitmapFromView(gradientView);
        int pix = Color.WHITE;
        try{
            pix= bm.getPixel((int)(indicator.getX() + indicator.getWidth()/2  - gradientView.getX()),
                    (int)(indicator.getY()+ indicator.getHeight()/2 -  gradientView.getY()));
        }
        catch (Exception ex) {};
        // The bitmap serves this single read only, so it is recycled here.
        bm.recycle();

        return pix;
    }

    public float getXpos(){
        return  Utils.getCenterX(indicator);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i ++) {
            final View child = getChildAt(i);
            // Every child is placed at the origin at its measured size; the real positions below
            // come from setX/setY translations.
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }

        float hg = Utils.dpToPx( 50f, getContext());

        // The strip is 90% of the width, so this leaves a 5% margin each side: width 400 puts it
        // at x 20. Its 50dp height is centred vertically.
        gradientView.setX((int)( (getWidth() - getWidth()*0.9)/2));
        gradientView.setY((getHeight() - hg)/2f );

        // Each layout pass puts the indicator back in the horizontal centre; the syncIndicator
        // call below is what restores a saved position.
        Utils.setCenterX(getWidth()/2f,indicator);
        Utils.setCenterY((indicator.getLayoutParams().height)/2f, indicator);

        float sw= Utils.dpToPx( 10f, getContext());
        // The shadow is 10dp larger than the strip on each axis, so shifting it by half that
        // centres it behind the strip.
        shadowView.setX(gradientView.getX() - sw/2f);
        shadowView.setY(gradientView.getY() - sw/2f);

        Activity host = Utils.getActivity(getContext());
        if (host != null  && host instanceof ColorSellectorActivity) {
            laidOut = true;
            ((ColorSellectorActivity) host).syncIndicator();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //Measure children layouts
        int maxHeight = 0;
        int summaryWidth = 0;

        int leftWidth = 0;
        int rightWidth = 0;
        int centerWidth = 0;


        final int count = getChildCount();

        // Measure all of the children
        int childState = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            if ( child.getVisibility() == GONE){
                continue;
            }

            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec,0 );

            // Children added in code get params from generateDefaultLayoutParams with slot 0, so
            // they take the centre branch, whose width is the widest child rather than a sum.
            ColorSelectorLayoutParams lp = (ColorSelectorLayoutParams) child.getLayoutParams();
//Width
            if ( lp.slot == ColorSelectorLayoutParams.SLOT_START){
                // Start and end children add their widths, each floored at the centre width
                // reached so far; for example, centre 100 and then a 60 wide start child adds 100.
                leftWidth += Math.max(centerWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            }
            else if ( lp.slot == ColorSelectorLayoutParams.SLOT_END){
                rightWidth += Math.max(centerWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            }
            else{
                centerWidth = Math.max(centerWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            }
//Height
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
//State
            childState = combineMeasuredStates(childState, child.getMeasuredState());
        }

//Size
        // Check against our minimum height and width
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        summaryWidth = Math.max(leftWidth+rightWidth+centerWidth, getSuggestedMinimumWidth());

//Set view Size
        setMeasuredDimension(resolveSizeAndState(summaryWidth, widthMeasureSpec, childState),
                resolveSizeAndState(maxHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));

        // These sizes are written after the children were measured above, so they take effect on
        // the next measure pass. The indicator is 21dp wide and as tall as the tallest child.
        indicator.getLayoutParams().width = (int) Utils.dpToPx( 21f, getContext());
        indicator.getLayoutParams().height = (int) maxHeight;

        float hg = Utils.dpToPx( 50f, getContext());

        // For example, passes reporting 400 and then 300 keep maxWidth at 400, so the strip stays
        // 360 wide.
        if ( summaryWidth > maxWidth) {
            maxWidth = summaryWidth;
        }
        gradientView.getLayoutParams().width = (int)(maxWidth* 0.9);
        gradientView.getLayoutParams().height = (int) hg;

        float sw= Utils.dpToPx( 10f, getContext());
        // The shadow is the strip plus 10dp on each axis, matching the half-offset used in
        // onLayout.
        shadowView.getLayoutParams().width = (int) (gradientView.getLayoutParams().width + sw);
        shadowView.getLayoutParams().height = (int) (gradientView.getLayoutParams().height + sw);
    }

    /**
     * Moves the indicator only when pos lies strictly between the strip's left edge plus 3 and its
     * right edge; otherwise the call is ignored. With the strip at x 20 and 360 wide, 23 < pos <
     * 380 is accepted.
     */
    public void setXpos (float pos) {
        if ((pos > (gradientView.getX() + 3)) &&
                (pos <  (gradientView.getX() + gradientView.getWidth()))
        )
        Utils.setCenterX(pos,indicator);
    }

//Color selector params
    public static class ColorSelectorLayoutParams extends ViewGroup.MarginLayoutParams {

        /**
         * Slot values read by onMeasure; any other slot value, including the default 0, counts as
         * centre.
         */
        public static int SLOT_START = 1;
        public static int SLOT_END = 2;

        //From xml
        public int slot = 0;

        public ColorSelectorLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public ColorSelectorLayoutParams(int width, int height) {
            super(width, height);
        }

        public ColorSelectorLayoutParams(LayoutParams source) {
            super(source);
        }
    }
}
