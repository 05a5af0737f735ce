/*
 * Draws each child of a LinearLayout scaled by one shared factor, through Android's static child
 * transformation hook.
 */
package com.renterio.konfigurator;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ScalingLinearLayout extends LinearLayout {

    private float scaling = 1.0f;

    public ScalingLinearLayout(Context context) {
        super(context);
        // Without this flag the framework never calls getChildStaticTransformation.
        setStaticTransformationsEnabled(true);
    }

    public ScalingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {

        t.clear();

        // assume transformation with matrix
        t.setTransformationType(Transformation.TYPE_MATRIX);

        Matrix transformMatrix = t.getMatrix();

        // set scaling params
        transformMatrix.setScale(scaling, scaling);

        return true;
    }

    /**
     * Takes effect the next time the children are drawn.
     */
    public void setScaling(float scaling) {
        this.scaling = scaling;
    }
}
