/*
 * Wraps a SeekBar with a text label and an optional action button, and maps the bar's zero-based
 * progress onto an integer range by adding an offset. XML attributes read in onInflate supply the
 * label text and whether the value is passed through AppUtils.formatCurrency. onViewCreated binds
 * the views and wires the bar so that each progress change rewrites the label and releasing the
 * thumb reports the value to valueListener. setRange, setValue, setMax, setButton and updateLabel
 * work on the bound views, so they are meant to be called after onViewCreated.
 */
package com.pridevan.lpmandroid.fragments;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.Styleables;
import com.pridevan.lpmandroid.controls.ViewUtils;
import com.pridevan.lpmandroid.format.AppUtils;

import junit.framework.Assert;

public class SeekBarLabelFragment extends SuperFragment{
    public int max;

    private int offset = 0;

    private SeekBar seekBar;

    private ChangeNotifier changeNotifier;

    public ValueListener valueListener;

    private TextView labelView;

    public void setLabelFormatter(LabelFormatter labelFormatter) {
        this.labelFormatter = labelFormatter;
        updateLabel();
    }

    private LabelFormatter labelFormatter;

    private View mainLayout;

    private Button actionButton;

    private ButtonListener buttonListener;

    public String label;

    float disabledAlpha;

    private boolean showAsTime;

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

        // Attribute index 0 is read as the label text and index 1 as the showAsTime flag. The
        // TypedArray is recycled once both values are read.
        TypedArray a = activity.obtainStyledAttributes(attrs, Styleables.FragmentStyleables.SeekBarLabelFragment);


        // disabledAlpha is loaded only if the fragment is already added at inflation time;
        // otherwise it keeps its default of 0.
        if(isAdded())
            disabledAlpha = getResources().getFraction(R.fraction.control_disabled_alpha, 1, 1);

        CharSequence tmp = a.getText(0);
        if (tmp != null)
            label = tmp.toString();

        showAsTime = a.getBoolean(1, false);

        a.recycle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_seek_bar_label, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainLayout = getView().findViewById(R.id.id_main_layout);

        actionButton = (Button)getView().findViewById(R.id.button);
        Assert.assertNotNull(actionButton);

        // The button stays hidden until setButton gives it text and a listener.
        actionButton.setVisibility(View.GONE);

        seekBar = (SeekBar)getView().findViewById(R.id.seekBar);
        Assert.assertNotNull(seekBar);

        labelView = (TextView)getView().findViewById(R.id.txt_label);
        Assert.assertNotNull(labelView);
        // Draws the label once with the initial progress, so it is filled in before the user first
        // moves the bar.
        updateLabel();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Stop-tracking fires once when the thumb is released, so valueListener gets the
                // final value rather than every intermediate step.
                if (isAdded()) {
                    if (valueListener != null)
                        valueListener.onValueSelected(getValue(), max);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isAdded()) {
                    // Every progress change refreshes the text, whether it came from the user or
                    // from setValue.
                    updateLabel();

                    if (changeNotifier != null && fromUser) {
                        getValue();
                    }
                }
            }
        });

    }

    /**
     * A labelFormatter, when set, builds the whole text. Otherwise the text is "label: value"; for
     * example, label "Goal" and value 25 give "Goal: 25". The isAdded check skips the update when
     * no view is bound.
     */
    public void updateLabel() {
        if(isAdded()) {
            if (labelFormatter != null)
                labelView.setText(labelFormatter.format(getValue()));
            else
                labelView.setText(String.format("%s: %s", label,
                        showAsTime ? AppUtils.formatCurrency(getValue()) : getValue()));
        }
    }

    public int getValue()
    {
        // With setRange(10, 50) and progress 15, this returns 25.
        return offset + seekBar.getProgress();
    }

    public void setValue(int value)
    {
        // This is the inverse of getValue: with offset 10, setValue(25) moves the bar to progress
        // 15. SeekBar clamps progress that falls outside 0..max.
        seekBar.setProgress(value - offset);
    }

    public void setMax(int max) {
        this.seekBar.setMax(max);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping every callback after detach keeps the fragment from holding on to the host
        // objects that supplied them.
        changeNotifier = null;
        valueListener = null;
        labelFormatter = null;

        buttonListener = null;
    }

    public void setControlsEnabled(boolean enabled) {
        ViewUtils.setEnabledAlpha(seekBar, enabled);
        ViewUtils.setEnabledAlpha(labelView, enabled);
        ViewUtils.setEnabledAlpha(actionButton, enabled);
    }

    public interface ChangeNotifier {

    }

    public interface ValueListener {
        void onValueSelected(int value, int max);
    }

    public interface ButtonListener {
        void onButtonClick(int value);
    }

    public interface LabelFormatter {
        String format(int size);
    }

    /**
     * Clicks report getValue() at click time through the listener passed in here. If the fragment
     * is not added, the call changes nothing.
     */
    public void setButton(String buttonText, final ButtonListener listener) {
        if (isAdded()) {
            actionButton.setText(buttonText);
            actionButton.setVisibility(View.VISIBLE);

            buttonListener = listener;
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onButtonClick(getValue());
                }
            });
        }
    }

    public void setRange(int x, int y) {
        // For example, setRange(10, 50) sets the bar maximum to 40 and the offset to 10, so values
        // run from 10 to 50. The public max field is not touched.
        setMax(y - x);
        offset = x;
    }

}
