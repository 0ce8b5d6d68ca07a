/*
 * Shows a pressure value from 0 to 100 as a rounded bar that slides vertically inside a custom
 * view. The fragment creates the PressureView in onViewCreated, appends it to the layout, and
 * forwards setPressure calls to it while attached. The bar is half the view's height, and its top
 * moves from 0 to the remaining free height in proportion to the pressure.
 */
package com.pridevan.lpmandroid.fragments;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pridevan.lpmandroid.R;

import junit.framework.Assert;

public class MatchPressureFragment extends Fragment {

    /**
     * Null before the view exists and after onDetach, which is why setPressure checks it.
     */
    public PressureView pressureView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_match_pressure, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout main = (LinearLayout) getView().findViewById(R.id.id_main);
        Assert.assertNotNull(main);
        pressureView = new PressureView(getView().getContext());
        pressureView.setBackgroundResource(R.drawable.match_pressure_bckg);
        // Index -1 appends the view after the layout's existing children.
        main.addView(pressureView, -1);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pressureView = null;
    }

    public final void setPressure(int pressure) {
        if (isAdded()) {
            if (pressureView != null) {
                pressureView.setPressure(pressure);
            }
        }
    }

    public static final class PressureView extends View {

        private int height;
        private int pressure;
        private int barHeight;
        private final RectF barRect = new RectF();
        /**
         * ARGB value whose top byte sets the bar's transparency.
         */
        private final int color = 0xcdb3cbb4;
        private Paint p;

        public PressureView(Context context) {
            super(context);
            if (!isInEditMode()) {
                setLayerType(LAYER_TYPE_HARDWARE, null);
            }
            //fill
            p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            p.setStyle(Paint.Style.FILL);
            p.setColor(color);
        }

        private int getPressure() {
            return pressure;
        }

        private void setPressure(int pressure) {
            // Clamps to 0..100. With height 200 and barHeight 100, pressure 50 gives top
            // 50*100/100 = 50 and bottom 150; before the first layout, height is 0 and the bar
            // stays at the top.
            this.pressure = Math.min(100, Math.max(0, pressure));
            float top = this.pressure * (height - barHeight) / 100.f;
            barRect.top = top;
            barRect.bottom = top + barHeight;
        }

        @Override
        protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            this.height = h;
            // The bar is half the view's height and is inset 1 pixel on the left and 2 on the
            // right.
            barHeight = height / 2;
            barRect.left = 1;
            barRect.right = w - 2;
            //Update the position
            setPressure(getPressure());
        }

        @Override
        protected final void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Draws only the bar, with corner radius 5, over the background set by the fragment.
            canvas.drawRoundRect(barRect, 5, 5, p);
        }
    }
}
