/*
 * Shows a tactics pitch made of a spinner of formation names from GameEngine and a custom
 * PitchView that draws field markings and eleven shirt bitmaps. Choosing a formation runs
 * PitchView.setFormation, which turns a three-digit formation string into shirt coordinates, then
 * notifies formationListener and redraws. PitchView also reports touches and drops of footballer
 * ids to formationListener, using hitTest to map a point to a shirt index from 0 to 10, or -1. The
 * flipped flag decides whether the goalkeeper sits at the top or the bottom. Sizes computed in
 * onSizeChanged feed setFormation, so a layout pass has to come before the first formation is
 * applied.
 */
package com.pridevan.lpmandroid.fragments;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.loaders.LpmDatabase;

public class SoccerPitchTacticsFragment extends SuperFragment {


    /**
     * Player indexes are shirt slots, with 0 for the goalkeeper and 1 to 10 for the outfield rows.
     * An index of -1 means the point hit no shirt.
     */
    public interface PitchListener {
        void onFormationSelected(int formationPosition);
        void onPlayerSelected(int playerPosition, PitchView pitchView);

        void onPlayerDropped(long id, int hitTest, PitchView pitchView);
    }

    public PitchListener formationListener;

    private Spinner formationSpinner;

    public PitchView pitchView;

    /**
     * flipped is read only inside setFormation, so a change shows on screen only after a formation
     * is applied again.
     */
    public boolean flipped = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_soccer_pitch_tactics, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //-= PITCH VIEW =-
        LinearLayout pitchLayout = (LinearLayout) getView().findViewById(R.id.id_soccer_pitch_layout);

        pitchView = new PitchView(getView().getContext());
        pitchView.setBackgroundResource(R.drawable.soccer_pitch3);
        // The pitch view is built in code and fills the width of the layout it is added to.
        pitchLayout.addView(pitchView, LinearLayout.LayoutParams.MATCH_PARENT);

        //-= formations spinner =-
        formationSpinner = (Spinner) getView().findViewById(R.id.spn_soccer_pitch_formations);
        ArrayAdapter<String> formationsAdapter = new ArrayAdapter<>(getView().getContext(), R.layout.simple_item, GameEngine.getFormationNames());
        formationSpinner.setAdapter(formationsAdapter);
        formationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isAdded()) {
                    // The spinner position indexes straight into GameEngine.formations, so the
                    // names adapter and that array have to stay in the same order.
                    pitchView.setFormation(GameEngine.formations[position]);

                    if (formationListener != null)
                        formationListener.onFormationSelected(position);

                    pitchView.invalidate();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
        formationListener = null;
        pitchView = null;
        formationSpinner = null;
    }

    public void setPlayerLabel(int index, String positionLabel) {
        pitchView.setLabel(index, positionLabel);
    }

    /**
     * THE PITCH VIEW wiget
     */
    public final class PitchView extends View {

        private Bitmap shirtBitmap;
        private int shirtWidth, shirtHeight, shirtHalfWidth;
        private int markerHalfWidth, goalBoxInset;
        /**
         * These values are read through BaseActivity.getCurrentActivity() while the view is being
         * built, so a current activity has to exist at that moment. Stroke widths and padding come
         * from integer resources, and the font size comes from a dimension in pixels.
         */
        private final float lineStroke = BaseActivity.getCurrentActivity().getResources().getInteger(R.integer.soccer_pitch_field_lines_stroke), arrowStroke = BaseActivity.getCurrentActivity().getResources().getInteger(R.integer.soccer_pitch_arrow_lines_stroke), padding = BaseActivity.getCurrentActivity().getResources().getInteger(R.integer.soccer_pitch_padding), fontSize = BaseActivity.getCurrentActivity().getResources().getDimension(R.dimen.soccer_pitch_font_size);
        /**
         * Holds eleven x,y pairs, each the top-left corner of a shirt bitmap. Pair 0 is the
         * goalkeeper.
         */
        private final int[] pointCoords = new int[2 * 11];
        private Paint linePaint, arrowPaint, textPaint;
        private RectF fieldRect, cornerTopLeft, cornerTopRight, cornerBottomLeft, cornerBottomRight;
        private float[] topBoxLines, bottomBoxLines, topGoalLines, bottomGoalLines;
        private RectF penaltyAreaTop, penaltyAreaBottom;
        private float cornerHalfSize;
        private int textOffsetX, textOffsetY;
        /**
         * Text drawn under each shirt, indexed like pointCoords. A null entry draws no label.
         */
        private String[] labels = new String[11];
        private int rowSpacing, rowGap;
        private int viewWidth, viewHeight;
        float centerX, centerY;
        private int innerWidth, innerHeight;

        private final float[] playerCenterX = new float[11];
        private final float[] markerLeft = new float[11];
        private final float[] markerRight = new float[11];
        private final float[] factorTopY = new float[11];
        private final float[] factorTopEndY = new float[11];
        private final float[] factorBottomY = new float[11];
        private final float[] factorBottomEndY = new float[11];
        private final float[] defenseAttackFactors = new float[11];

        private int centerCircleRadius;
        private int factorRange;
        /**
         * Holds the last ACTION_DOWN hit-test result, -1 when the touch missed every shirt.
         */
        private int selectedIndex = -1;

        public PitchView(Context context) {
            super(context);
            // The hardware layer is skipped in the layout editor's preview mode.
            if (!isInEditMode())
                setLayerType(LAYER_TYPE_HARDWARE, null);

            shirtBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.soccer_pitch_shirt);
            shirtWidth = shirtBitmap.getWidth();
            shirtHalfWidth = shirtWidth / 2;
            shirtHeight = shirtBitmap.getHeight();
            textOffsetX = shirtWidth / 2;
            // The label is centred horizontally on the shirt, with its baseline two thirds of the
            // way down the bitmap.
            textOffsetY = (int) (shirtHeight * 0.67);

            setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    boolean retval = false;
                    if (isAdded()) {
                        switch (event.getAction()) {
                            case DragEvent.ACTION_DRAG_STARTED:
                                // Only plain-text clips are accepted. Returning true here is what
                                // lets the view receive the later drop events, and the green
                                // overlay marks the pitch as a target.
                                if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                                    v.getBackground().setColorFilter(Color.GREEN, PorterDuff.Mode.OVERLAY);
                                    v.invalidate();
                                    retval = true;
                                }
                                break;
                            // Clears the tint whether the drag ended with a drop or not.
                            case DragEvent.ACTION_DRAG_ENDED:
                                v.getBackground().clearColorFilter();
                                v.invalidate();
                                retval = true;
                                break;
                            case DragEvent.ACTION_DROP: {
                                ClipData.Item item = event.getClipData().getItemAt(0);
                                // The first clip item's text must be a decimal footballer id;
                                // otherwise Long.parseLong throws NumberFormatException.
                                long footballerId = Long.parseLong((String) item.getText());

                                v.getBackground().clearColorFilter();
                                v.invalidate();

                                if (formationListener != null) {
                                    // The drop point is in this view's coordinates, so it can be
                                    // hit-tested against the shirt rectangles directly.
                                    final int hitTestResult = hitTest(event.getX(), event.getY());
                                    formationListener.onPlayerDropped(footballerId, hitTestResult, PitchView.this);
                                }
                                retval = true;
                            }
                            break;
                            case DragEvent.ACTION_DRAG_EXITED:
                                if (event.getResult()) {
                                    v.getBackground().clearColorFilter();
                                }
                                v.invalidate();
                                retval = true;
                                break;
                        }
                    }
                    return retval;
                }
            });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Every field marking is derived from the inner size, which is the view size minus
            // padding on each side. For example, with a 500 px tall view and 10 px padding,
            // innerHeight is 480, centerCircleRadius is 43 and factorRange is 33.
            viewWidth = getWidth();
            viewHeight = getHeight();

            innerWidth = (int) (viewWidth - 2 * padding);
            innerHeight = (int) (viewHeight - 2 * padding);

            centerCircleRadius = (int) (0.091 * innerHeight);
            factorRange = (int) (0.07F * innerHeight);
            markerHalfWidth = (int) (0.15F * factorRange);
            goalBoxInset = (int) (0.15F * innerHeight);

            //corner stuff
            cornerHalfSize = 0.02F * innerHeight;
            // Integer division: an odd width of 501 gives centerX 250.
            centerX = viewWidth / 2;
            centerY = viewHeight / 2;

            //field stuff
            fieldRect = new RectF(padding, padding, viewWidth - padding, viewHeight - padding);
            // Each corner rect is a small square centred on a field corner, so a quarter of its
            // arc lies inside the field.
            cornerTopLeft = new RectF(padding - cornerHalfSize, padding - cornerHalfSize, padding + cornerHalfSize, padding + cornerHalfSize);
            cornerTopRight = new RectF(padding + innerWidth - cornerHalfSize, padding - cornerHalfSize, padding + innerWidth + cornerHalfSize, padding + cornerHalfSize);
            cornerBottomLeft = new RectF(padding - cornerHalfSize, padding + innerHeight - cornerHalfSize, padding + cornerHalfSize, padding + innerHeight + cornerHalfSize);
            cornerBottomRight = new RectF(padding + innerWidth - cornerHalfSize, padding + innerHeight - cornerHalfSize, padding + innerWidth + cornerHalfSize, padding + innerHeight + cornerHalfSize);

            // Three segments per box, four floats each: left side, front edge at 16.5% of the
            // inner height, then right side, spanning the middle half of the width.
            topBoxLines = new float[]{
                    //penalty zone lines
                    (padding + innerWidth / 4), (padding + 1), (padding + innerWidth / 4), (float) (padding + innerHeight * 0.165),
                    (padding + innerWidth / 4), (float) (padding + innerHeight * 0.165), (float) (padding + innerWidth * 0.75), (float) (padding + innerHeight * 0.165),
                    (float) (padding + innerWidth * 0.75), (float) (padding + innerHeight * 0.165), (float) (padding + innerWidth * 0.75), (padding + 1)
            };

            bottomBoxLines = new float[]{
                    //penalty zone lines
                    (padding + innerWidth / 4), (float) (padding + innerHeight * 0.835), (padding + innerWidth / 4), viewHeight - padding,
                    (padding + innerWidth / 4), (float) (padding + innerHeight * 0.835), (float) (padding + innerWidth * 0.75), (float) (padding + innerHeight * 0.835),
                    (float) (padding + innerWidth * 0.75), (float) (padding + innerHeight * 0.835), (float) (padding + innerWidth * 0.75), viewHeight - padding
            };

            // The oval is centred horizontally and stands on the penalty spot area. Only the part
            // past the box edge is drawn, through the arc angles in onDraw.
            penaltyAreaTop = new RectF((float) (centerX - 0.0915 * innerHeight), (float) (padding + 0.02 * innerHeight),
                    (float) (centerX + 0.0915 * innerHeight), (float) (padding + innerHeight * 0.2));

            penaltyAreaBottom = new RectF((float) (centerX - 0.0915 * innerHeight), (float) (padding + 0.8 * innerHeight),
                    (float) (centerX + 0.0915 * innerHeight), (float) (padding + innerHeight * 0.98));

            // Goal box: posts at 37% and 63% of the inner width, reaching 5.5% of the inner height
            // into the field.
            topGoalLines = new float[]{
                    (float) (padding + innerWidth * 0.37), padding, (float) (padding + innerWidth * 0.37), (float) (padding + innerHeight * 0.055),
                    (float) (padding + innerWidth * 0.37), (float) (padding + innerHeight * 0.055), (float) (padding + innerWidth * 0.63), (float) (padding + innerHeight * 0.055),
                    (float) (padding + innerWidth * 0.63), padding, (float) (padding + innerWidth * 0.63), (float) (padding + innerHeight * 0.055)
            };

            bottomGoalLines = new float[]{
                    (float) (padding + innerWidth * 0.37), (float) (padding + innerHeight * 0.945), (float) (padding + innerWidth * 0.37), viewHeight - padding,
                    (float) (padding + innerWidth * 0.37), (float) (padding + innerHeight * 0.945), (float) (padding + innerWidth * 0.63), (float) (padding + innerHeight * 0.945),
                    (float) (padding + innerWidth * 0.63), (float) (padding + innerHeight * 0.945), (float) (padding + innerWidth * 0.63), viewHeight - padding
            };

            // rowSpacing separates the partial rows that a line longer than four players is split
            // into. rowGap adds extra space between two formation lines.
            rowSpacing = (int) (0.16F * innerHeight);
            rowGap = (int) (0.06F * innerHeight);

            // pointCoords[0] stays 0 until setFormation runs, so this fires on the first sizing
            // only. Setting the spinner selection triggers onItemSelected, which lays out the
            // saved formation.
            if (pointCoords[0] == 0 && LpmDatabase.isDatabaseOpen()) { //feltételezi h a 0-ás indexen a pont x koordinátája található
                //initial setup of formation LPM
                formationSpinner.setSelection(GameEngine.getInstance().getFormationIndex());
            }
        }

        //region Formation
        public void setFormation(String formation) {
            //shirt position
            pointCoords[0] = (int) (centerX - shirtHalfWidth);

            if (SoccerPitchTacticsFragment.this.flipped)
                pointCoords[1] = (int) (padding + innerHeight * 0.03);
            else
                pointCoords[1] = (int) (padding + innerHeight * 0.99) - shirtHeight;

            // Not flipped, the goalkeeper sits at the bottom and the rows climb upward from one
            // rowSpacing above him. Flipped, he sits at the top and the first row starts below him
            // by rowSpacing plus rowGap.
            int shirtY = (int) (SoccerPitchTacticsFragment.this.flipped ? padding + rowSpacing + rowGap : pointCoords[1] - rowSpacing);
            // Only the first three characters are read, each as one digit: "442" gives row lengths
            // 4, 4 and 2.
            int[] rowLengths = new int[]{Integer.valueOf(formation.substring(0, 1)), Integer.valueOf(formation.substring(1, 2)), Integer.valueOf(formation.substring(2, 3))};

            //counting in the GK -> 1, players

            int count = 1;

            int rowIndex = 0;
            while (rowIndex < 3) {
                // A line of more than four players is split into rows of at most four, each a
                // rowSpacing further on. For "352", the middle line of 5 becomes a row of 4 and
                // then a row of 1. A line of 0 still runs once with no players and so still moves
                // shirtY.
                do {
                    final int partRowLength = Math.min(rowLengths[rowIndex], 4);
                    // Spreads the row evenly, so n players leave n+1 gaps. For example, with
                    // innerWidth 400 and 4 players, the spacing is 80 and the centres are at
                    // padding plus 80, 160, 240 and 320.
                    final int spacing = innerWidth / (partRowLength + 1);
                    int shirtX = (int) padding + spacing;
                    rowLengths[rowIndex] -= partRowLength;
                    for (int n = 0; n < partRowLength; ++n) {
                        // count starts at 1 because slot 0 is the goalkeeper. Three digits summing
                        // to 10 fill slots 1 to 10.
                        pointCoords[count * 2] = shirtX - shirtHalfWidth;
                        pointCoords[count * 2 + 1] = shirtY;
                        shirtX += spacing;
                        ++count;
                    }

                    if (SoccerPitchTacticsFragment.this.flipped)
                        shirtY += rowSpacing;
                    else
                        shirtY -= rowSpacing;
                }

                while (rowLengths[rowIndex] > 0);

                // The extra rowGap is added only between formation lines, not between the partial
                // rows of one line.
                if (SoccerPitchTacticsFragment.this.flipped)
                    shirtY += rowGap;
                else
                    shirtY -= rowGap;

                ++rowIndex;
            }

            // The goalkeeper at index 0 is skipped; marker and factor values exist only for
            // outfield players.
            for (int i = 1; i < 11; i++) {
                playerCenterX[i] = pointCoords[i * 2] + shirtHalfWidth;
                markerLeft[i] = playerCenterX[i] - markerHalfWidth;
                markerRight[i] = playerCenterX[i] + markerHalfWidth;
            }

            // The bar positions depend on the new shirt y values, so they are recomputed right
            // after layout.
            computeBarPositions();
            initPaints();
        }

        private void initPaints() {
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(lineStroke);
            linePaint.setColor(Color.WHITE);
            linePaint.setTextAlign(Paint.Align.CENTER);

            arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            arrowPaint.setStyle(Paint.Style.STROKE);
            arrowPaint.setStrokeWidth(arrowStroke);
            arrowPaint.setColor(Color.LTGRAY);
            // The dash pattern is 1 px on and 2 px off.
            arrowPaint.setPathEffect(new DashPathEffect(new float[]{1, 2}, 0));

            //text paint
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(0xDD000000);
            textPaint.setTextSize(fontSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The paints are rebuilt every frame. This puts linePaint back to STROKE after the
            // FILL it is switched to below for the centre spot.
            initPaints();

            //field
            canvas.drawRect(fieldRect, linePaint);
            canvas.drawLine(padding, centerY, viewWidth - padding, centerY, linePaint);
            canvas.drawCircle(centerX, centerY, centerCircleRadius, linePaint);

            //corner stuff
            canvas.drawLines(topBoxLines, linePaint);
            canvas.drawLines(bottomBoxLines, linePaint);

            // Angles run clockwise from the 3 o'clock direction. The top arc covers 40 to 140
            // degrees, the lower part of its oval that sticks out of the top box, and the bottom
            // arc covers 220 to 320 degrees, the upper part.
            canvas.drawArc(penaltyAreaTop, 40, 100, false, linePaint);
            canvas.drawArc(penaltyAreaBottom, 220, 100, false, linePaint);

            canvas.drawLines(topGoalLines, linePaint);
            canvas.drawLines(bottomGoalLines, linePaint);

            // Each corner draws the quarter of its small circle that lies inside the field, such
            // as 0 to 90 degrees, the lower-right quarter, for the top-left corner.
            canvas.drawArc(cornerTopLeft, 0, 90, false, linePaint);
            canvas.drawArc(cornerTopRight, 90, 90, false, linePaint);
            canvas.drawArc(cornerBottomLeft, 270, 90, false, linePaint);
            canvas.drawArc(cornerBottomRight, 180, 90, false, linePaint);

            linePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, 5, linePaint);
            //endregion

            //shirts
            if (pointCoords != null) {
                for (int i = 0; i < 11; i++) {
                    // linePaint is in FILL mode here. Only its anti-aliasing matters for the
                    // bitmap.
                    canvas.drawBitmap(shirtBitmap, pointCoords[i * 2], pointCoords[i * 2 + 1], linePaint);

                    //text label
                    if (labels[i] != null) {
                        canvas.drawText(
                                labels[i],
                                pointCoords[i * 2] + textOffsetX,
                                pointCoords[i * 2 + 1] + textOffsetY,
                                textPaint
                        );
                    }
                }
            }
        }

        public void setLabel(int playerPosition, String label) {
            // playerPosition must be in 0..10. Invalidating schedules a redraw so the new text
            // shows.
            labels[playerPosition] = label;
            invalidate();
        }

        public void setDefenseAttackFactors(float[] defAttFactors) {
            // Only entries 1 to 10 are copied, so the array passed in must have at least 11
            // entries. Entry 0 is ignored.
            for (int i = 1; i < 11; i++) {
                defenseAttackFactors[i] = defAttFactors[i];
            }
            computeBarPositions();
        }

        private void computeBarPositions() {
            for (int i = 1; i < 11; i++) {
                // A factor of 0 puts the top bar a full factorRange above the shirt, and 1 puts it
                // at the shirt's top. The bottom bar mirrors this below the shirt, so with
                // factorRange 33 and a factor of 0.5, both bars are about 16 px away.
                factorTopY[i] = pointCoords[i * 2 + 1] - factorRange * (1 - defenseAttackFactors[i]);
                factorTopEndY[i] = factorTopY[i] + markerHalfWidth;
                factorBottomY[i] = pointCoords[i * 2 + 1] + shirtHeight + factorRange * defenseAttackFactors[i];
                factorBottomEndY[i] = factorBottomY[i] - markerHalfWidth;
            }
        }

        //region Touches
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!isAdded())
                return super.onTouchEvent(event);

            final int eventAction = event.getAction();

            // Masking with ACTION_MASK strips the pointer index bits, so multi-touch down codes
            // are not confused with ACTION_DOWN.
            switch (eventAction & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Only the initial press selects a player. Move and up events pass straight to
                    // View, and a miss still reports -1 to the listener.
                    selectedIndex = hitTest(event.getX(), event.getY());

                    if (formationListener != null) {
                        formationListener.onPlayerSelected(selectedIndex, this);
                    }

                    break;
            }

            return super.onTouchEvent(event);
        }
        //endregion

        public int hitTest(float x, float y) {
            if (pointCoords == null)
                throw new IllegalArgumentException("Shirt points not calculated!");

            for (int i = 0; i < 11; i++) {
                // The bounds are strict, so a point exactly on a shirt edge misses. When shirts
                // overlap, the lowest index wins.
                if (x > pointCoords[i * 2] && x < (pointCoords[i * 2] + shirtWidth)
                        && y > pointCoords[i * 2 + 1] && y < (pointCoords[i * 2 + 1] + shirtHeight))
                    return i;
            }

            return -1;
        }

    }

}
