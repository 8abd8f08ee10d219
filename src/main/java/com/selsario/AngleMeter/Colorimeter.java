/*
 * Shows a round spectrum image inside a rim and a soft outer shadow, with an IndicatorView marker
 * that selects a colour. moveIndicator clamps a point to the spectrum's disc, reads the spectrum
 * pixel under the marker into pinColor and tints the marker with it. onMeasure sizes the spectrum
 * once from the measured width less 60dp and sizes the rim and shadow from it. onLayout positions
 * them with setX/setY and centres the marker, then marks indicatorReady and asks a
 * ColorSellectorActivity host to sync saved positions. The layout-param scheme mirrors
 * ColorSelector's.
 */
package com.selsario.AngleMeter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.camera.IndicatorView;
import app.camera.Utils;

public class Colorimeter extends ViewGroup {

    public ImageView spectrum;
    public IndicatorView indicator;
    /**
     * Last colour sampled by moveIndicator; until a sample succeeds it stays RED, while the marker
     * itself starts gray.
     */
    public int pinColor = Color.RED;
    public View rimView;
    public View outerShadow;
    /**
     * Set only in onLayout when the host is a ColorSellectorActivity; syncIndicator waits for this
     * and the selector's flag.
     */
    public boolean indicatorReady = false;

    public Colorimeter(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Add order is draw order: shadow, spectrum, rim over the spectrum edge, marker on top.
        outerShadow = new View(getContext());
        outerShadow.setBackgroundResource(R.drawable.round_shadow);
        addView(outerShadow);

        spectrum = new ImageView(context);
        spectrum.setImageResource(R.drawable.spectral);
        addView(spectrum);

        rimView = new View(getContext());
        rimView.setBackgroundResource(R.drawable.round_cant);
        addView(rimView);

        indicator = new IndicatorView(context);
        addView(indicator);

        // Indicator and its shadow are square; the inner view is smaller by the shadow size
        float indicatorSize = Utils.dpToPx(60f, indicator.getContext());
        int size = (int) indicatorSize;
        // addView already gave the marker default MATCH_PARENT params, so these lines overwrite
        // them with a fixed size.
        indicator.getLayoutParams().width = size;
        indicator.getLayoutParams().height = size;
        indicator.dot.setBackgroundResource(R.drawable.round_shadow);
        indicator.dot.getLayoutParams().width = size;
        indicator.dot.getLayoutParams().height = size;
        float shadowSize = Utils.dpToPx(10f, indicator.getContext());
        // For example, at 2 px per dp the marker is 120 px and the ring 120 - 20 = 100 px.
        int innerSize = (int) (indicatorSize - shadowSize);
        indicator.ring.getLayoutParams().width = innerSize;
        indicator.ring.getLayoutParams().height = innerSize;
        setIndicatorColor(Color.GRAY);
    }

    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ColorimeterLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attr) {
        return new ColorimeterLayoutParams(getContext(), attr);
    }

    private void setIndicatorColor(int color) {
        indicator.setIndicatorColor(color);
    }

    public void moveIndicator(PointF tap) {

        // Clamps the tap to a circle of radius (spectrum width / 2 - 3) around the spectrum's
        // centre point. For example, width 300 and a tap 200 away give radius 147 and fract
        // 0.735.
        float deltaX = tap.x - Utils.getCenterX(this.spectrum);
        float deltaY = tap.y - Utils.getCenterY(this.spectrum);
        double length = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

        double radius = Math.min( length, spectrum.getWidth()/2f - 3f);
        double fract = radius / length;
        double x, y;
        // A tap exactly at the centre gives 0/0, which is NaN; fract 1 then leaves the marker at
        // the centre.
        if (Double.isNaN(fract)) {
            fract = 1;
        }

        // Marker centre = spectrum centre + offset * fract, so taps inside the disc keep their
        // place and taps outside land on its edge along the same line.
        x = Utils.getCenterX(spectrum);
        x += (tap.x - Utils.getCenterX(spectrum)) * fract;
        y = Utils.getCenterY(spectrum);
        y += (tap.y - Utils.getCenterY(spectrum)) * fract;

        indicator.setXpos((float) x);
        indicator.setYpos((float) y);

        Bitmap bm = Utils.getBitmapFromView(spectrum);

        try{
            // Samples at the marker's centre in the spectrum's own coordinates; if getPixel
            // throws, the assignment and tint are skipped, so pinColor keeps its last value. The
            // bitmap is recycled after this one read.
            pinColor= bm.getPixel((int)(indicator.getX() + indicator.getWidth()/2  - spectrum.getX()),
                    (int)(indicator.getY()+ indicator.getHeight()/2 -  spectrum.getY()));
            setIndicatorColor(pinColor);
        }
        catch (Exception ex) {};
        bm.recycle();
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof ColorimeterLayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new ColorimeterLayoutParams(p);
    }

    public int getPinColor(){
        return pinColor;
            }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // Each child is laid out at its measured size; positions are then set by setX/setY
            // translations.
            child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
        }

        float spectrumInset = Utils.dpToPx(60f, getContext());

        // This reduces to spectrumInset/2 on each axis. Because onMeasure sizes the spectrum as
        // summaryWidth - spectrumInset, it is centred horizontally.
        spectrum.setX((getWidth() - (getWidth() - spectrumInset)) / 2f);
        spectrum.setY((getHeight() - (getHeight() - spectrumInset)) / 2f);

        // Every layout pass recentres the marker in this view; the syncIndicator call below is
        // what moves it back to a saved point.
        Utils.setCenterX(getWidth()/2f,indicator);
        Utils.setCenterY(getHeight()/2f,indicator);

        // onMeasure makes the rim 3 px larger than the spectrum, so a 1.5 px offset centres it.
        this.rimView.setX(this.spectrum.getX() - 1.5f);
        this.rimView.setY(this.spectrum.getY() - 1.5f);

        float shadowSize= Utils.dpToPx( 11f, getContext());
        // The outer shadow is shadowSize larger than the spectrum, so a shadowSize/2 offset centres
        // it.
        outerShadow.setX(spectrum.getX() - shadowSize/2f);
        outerShadow.setY(spectrum.getY() - shadowSize/2f);

        Activity host = Utils.getActivity(getContext());
        if (host != null  && host instanceof ColorSellectorActivity) {
            indicatorReady = true;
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

            if (child.getVisibility() == GONE) {
                continue;
            }

            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec,0 );

            ColorimeterLayoutParams lp = (ColorimeterLayoutParams) child.getLayoutParams();
//Width
            if ( lp.slot == ColorimeterLayoutParams.SLOT_START){
                // Start and end slots sum each child's width, floored at the centre width reached
                // so far.
                leftWidth += Math.max(centerWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            }
            else if ( lp.slot == ColorimeterLayoutParams.SLOT_END){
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

        // Spectrum params start as MATCH_PARENT (-1), so only the first pass sizes it; later
        // passes keep that square even if the width changes. For example, width 400 px at 2 px per
        // dp gives 400 - 120 = 280 px each side. The children were already measured above, so
        // these sizes apply from the next measure pass.
        if (spectrum.getLayoutParams().width <= 0) {
            float spectrumInset = Utils.dpToPx(60f, getContext());
            spectrum.getLayoutParams().width = (int)(summaryWidth - spectrumInset);
            spectrum.getLayoutParams().height = (int)(summaryWidth - spectrumInset);
        }
        rimView.getLayoutParams().width =(int)(spectrum.getLayoutParams().width + 3) ;
        rimView.getLayoutParams().height = (int)(spectrum.getLayoutParams().height + 3);

        float shadowSize= Utils.dpToPx( 11f, getContext());
        // The outer shadow is the spectrum plus 11dp per axis, matching the half-size offset in
        // onLayout.
        outerShadow.getLayoutParams().width = (int) (spectrum.getLayoutParams().width + shadowSize);
        outerShadow.getLayoutParams().height = (int) (spectrum.getLayoutParams().height + shadowSize);
    }

    public static class ColorimeterLayoutParams extends ViewGroup.MarginLayoutParams {

        /**
         * Slot values read by onMeasure; the default 0 and any other value count as centre, where
         * width is the widest child instead of a sum.
         */
        public static int SLOT_START = 1;
        public static int SLOT_END = 2;

        //From xml
        public int slot = 0;

        public ColorimeterLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public ColorimeterLayoutParams(int width, int height) {
            super(width, height);
        }

        public ColorimeterLayoutParams(LayoutParams source) {
            super(source);
        }
    }
}
