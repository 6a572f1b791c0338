/*
 * RadioButton whose left drawable and text are drawn together, centered across the view width, by
 * shifting the canvas before the normal drawing.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class DrawableCenterRadioButton extends RadioButton {
    public DrawableCenterRadioButton(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
    }

    public DrawableCenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterRadioButton(Context context) {
        super(context);
    }

    // 通过translate将左侧图标和文字整体移到中间
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            // Index 0 is the left drawable; with no left drawable nothing is shifted.
            Drawable drawableLeft = drawables[0];

            if (drawableLeft != null) {
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = drawableLeft.getIntrinsicWidth();

                float allWidth = drawableWidth + textWidth + drawablePadding;

                float bodyWidth = getWidth();
                // Half the free width becomes the shift: width 200, drawable 24, padding 8 and
                // text 88 give 120 used, 80 free and a move of 40. Content wider than the view
                // gives a negative shift to the left.
                float dx = bodyWidth - allWidth;
                float move = dx / 2;
                canvas.translate(move, 0);
            }
        }

        super.onDraw(canvas);
    }
}
