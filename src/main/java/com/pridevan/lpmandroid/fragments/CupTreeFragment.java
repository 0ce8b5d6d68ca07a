/*
 * Hosts a custom view that draws a cup bracket as a mirrored tree and reports which match the user
 * taps. The fragment appends a BracketView to main_layout in onViewCreated and drops it and its
 * listener in onDetach. Callers pass one array of matches per round to setMatchInfosForRounds,
 * which computes each slot's vertical position and the content size. onDraw reads those arrays and
 * puts even-indexed matches of a round on the left half and odd-indexed ones mirrored on the
 * right. Tap hit-testing reuses the same column and slot geometry, and scrolling runs through a
 * GestureDetector.
 */
package com.pridevan.lpmandroid.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.Styleables;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.models.MatchInfo;

import junit.framework.Assert;

public class CupTreeFragment extends SuperFragment
{
//region Controls

    ViewGroup mainLayout;

    /**
     * Built in code in onViewCreated rather than inflated, so it is null before that and again
     * after onDetach.
     */
    public BracketView treeView;
//endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_cup_tree, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mainLayout = (ViewGroup) getView().findViewById(R.id.main_layout);
        // main_layout must exist in fragment_cup_tree, or the assertion fails here.
        Assert.assertNotNull(mainLayout);

        treeView = new BracketView(getView().getContext());
        // Index -1 appends the bracket after any children main_layout already has.
        mainLayout.addView(treeView, -1);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // The tap handler checks listener for null, so clearing it first means a tap delivered
        // after detach reaches no callback.
        treeView.listener = null;

        treeView = null;
        mainLayout = null;
    }

    /**
     * Called only for a confirmed single tap that hit a match; it receives the element from
     * matches itself.
     */
    public interface MatchClickListener
    {
        void onMatchClick(MatchInfo.DoubleMatch match);
    }

    /**
     * Draws a two-sided bracket. Round r's slot m pairs matches[r][2m] (left half) with
     * matches[r][2m+1] (right half) at the same heights, and a lone match in a later round sits
     * between the halves.
     */
    public static final class BracketView extends View
    {
        public MatchClickListener listener;

        /**
         * True only when the content is larger than the padded viewport on that axis; recomputed
         * by updateScrollFlags.
         */
        private boolean horizontalScrollable;
        private boolean verticalScrollable;
        /**
         * The area inside the padding, set in onSizeChanged; its width and height serve as the
         * scroll extents.
         */
        private Rect contentRect = new Rect();

        /**
         * The size of the whole tree, computed by setMatchInfosForRounds; it stays 0 until the
         * first non-empty call.
         */
        public int contentWidth = 0;
        public int contentHeight = 0;
        public int columnWidth = 0;
        public int columnOffset;
        final int margin = 20;
        public MatchInfo.DoubleMatch[][] matches;

        /**
         * tops[r][m] is the baseline of the host names in slot m of round r, and bottoms[r][m] is
         * the baseline of the visitor names. Both halves of the tree use the same pair of values.
         */
        public int[][] tops;
        public int[][] bottoms;

        /**
         * While true, onDraw shows the processing message instead of the tree;
         * setMatchInfosForRounds clears it.
         */
        public boolean processing;
        private final GestureDetector gestureDetector;
        private Paint linePaint;
        public Paint textPaint;
        private Paint highlightPaint;
        private Paint infoPaint;

        /**
         * Keeps scrolling near the content. Once scrollX has gone below 0, the step becomes
         * exactly -scrollX, which snaps back to 0. Once scrollX is past contentWidth minus the
         * viewport width, the step is forced to move at least one pixel back toward the start,
         * whatever the finger did. The vertical axis works the same way, and an axis that is not
         * scrollable gets a step of 0.
         */
        private GestureDetector.OnGestureListener scrollListener = new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY)
            {
                if (horizontalScrollable)
                {
                    if (getScrollX() < 0)
                    {
                        distanceX = -getScrollX();
                    }
                    if (getScrollX() > contentWidth - contentRect.width())
                    {
                        distanceX = Math.min(distanceX, -1);
                    }
                }

                if (verticalScrollable)
                {
                    if (getScrollY() < 0)
                    {
                        distanceY = -getScrollY();
                    }
                    if (getScrollY() > contentHeight - contentRect.height())
                    {
                        distanceY = Math.min(distanceY, -1);
                    }
                }

                scrollBy(horizontalScrollable ? (int) distanceX : 0,
                        verticalScrollable ? (int) distanceY : 0);

                return true;
            }
        };

        public BracketView(Context context)
        {
            super(context);

            setHorizontalScrollBarEnabled(true);
            setVerticalScrollBarEnabled(true);

            context.obtainStyledAttributes(Styleables.FragmentStyleables.View).recycle();

            gestureDetector = new GestureDetector(getContext(), scrollListener);

            gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }

                // Hit-tests the tap against the same geometry onDraw uses and reports at most one
                // match.
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {

                    // Adding the scroll offset turns the touch point into content coordinates, the
                    // space in which tops, bottoms and the columns are laid out.
                    int x = (int) (getScrollX() + e.getX());
                    int y = (int) (getScrollY() + e.getY());

                    MatchInfo.DoubleMatch selected = null;
                    if (matches != null && matches.length != 0)
                    {
                        // columns in the right half mirror the rounds of the left half
                        int column = (x - margin - ((x<contentWidth/2)?0:columnOffset))/columnWidth;
                        // Example with 2 rounds, columnWidth 100, columnOffset 160 and
                        // contentWidth 570: x=100 gives column (100-20)/100=0, so row 0 on the
                        // left. x=500 gives column (500-20-160)/100=3, so row 4-3-1=0 on the
                        // right.
                        int row = (column < matches.length)?column:matches.length*2-column-1;

                        // A tap left of the margin or beyond the last column gives a row outside
                        // the array, and nothing is selected.
                        if (row >= 0 && matches.length > row && row < matches.length && matches[row] != null)
                        {
                            // A round with one match has no left/right split, so any y within its
                            // column picks it.
                            if (matches[row].length == 1)
                                selected = matches[row][0];
                            else for (int i=0;i<matches[row].length/2;i++)
                                if (y >= tops[row][i]-18 && y <= bottoms[row][i])
                                {
                                    // The band checked for slot i runs from 18 px above the host
                                    // baseline (the text size) down to the visitor baseline.
                                    // Within that band, the right half picks the odd index and the
                                    // left half picks the even one.
                                    selected = matches[row][i*2+((column>=matches.length)?1:0)];
                                    break;
                                }
                        }
                    }

                    if (listener != null && selected != null)
                        listener.onMatchClick(selected);

                    return false;
                }
            });

            // Lines, team names, the player's own team (highlightPaint) and scores or status
            // messages each get their own paint. The text is 18 px, which matches the 18 and 19 px
            // offsets used in drawing and in hit-testing.
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(0x7700AA00);

            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(0xBBFFFFFF);
            textPaint.setTextSize(18f);

            highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            highlightPaint.setStyle(Paint.Style.FILL);
            highlightPaint.setColor(0xDD00FF00);
            highlightPaint.setTextSize(18f);

            infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            infoPaint.setStyle(Paint.Style.FILL);
            infoPaint.setColor(0xBBFFFF00);
            infoPaint.setTextSize(18);
        }

        public final void setListener(MatchClickListener listener)
        {
            this.listener = listener;
        }

        /**
         * contentRect has to be updated before updateScrollFlags, which compares the content size
         * against it.
         */
        @Override
        protected final void onSizeChanged(int w, int h, int oldW, int oldH)
        {
            super.onSizeChanged(w, h, oldW, oldH);

            contentRect.set(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());

            updateScrollFlags();
        }

        /**
         * Must run after the content size or the view size changes. For example, a contentWidth of
         * 570 in a 480-wide viewport makes the tree horizontally scrollable.
         */
        public final void updateScrollFlags()
        {
            horizontalScrollable = (contentWidth - contentRect.width() > 0);
            verticalScrollable = (contentHeight - contentRect.height() > 0);

        }

        /**
         * Always consuming the event keeps the later move and up events of the same gesture coming
         * to this view, which the detector needs for scrolls and taps.
         */
        @Override
        public final boolean onTouchEvent(MotionEvent e)
        {
            gestureDetector.onTouchEvent(e);

            return true;
        }

        /**
         * The scroll bars treat the full tree size as the range and the padded viewport as the
         * visible extent.
         */
        @Override
        protected final int computeHorizontalScrollRange()
        {
            return contentWidth;
        }

        @Override
        protected final int computeHorizontalScrollExtent()
        {
            return contentRect.width();
        }

        @Override
        protected final int computeVerticalScrollRange()
        {
            return contentHeight;
        }

        @Override
        protected final int computeVerticalScrollExtent()
        {
            return contentRect.height();
        }

        /**
         * While the view is pulled before the start, the scroll-bar offset is held at 0 rather
         * than going negative.
         */
        @Override
        protected final int computeHorizontalScrollOffset()
        {
            return Math.max(0, getScrollX());
        }

        @Override
        protected final int computeVerticalScrollOffset()
        {
            return Math.max(0, getScrollY());
        }

        /**
         * Stores the rounds and lays them out: one top and bottom baseline per slot, the widest
         * team name, and the resulting content size. It then refreshes the scroll flags and
         * redraws.
         */
        public final void setMatchInfosForRounds(MatchInfo.DoubleMatch[][] matches)
        {
            processing = false;
            this.matches = matches;
            // On null or empty input it returns early, so tops, bottoms and the content size keep
            // the values from the previous call.
            if (matches == null || matches.length == 0)
                return;

            tops = new int[matches.length][];
            bottoms = new int[matches.length][];

            int maxTextWidth=0;
            int height=0;

            for(int r = 0; r < matches.length;r++)
            {
                // A null round is skipped, and its tops and bottoms entries stay null.
                if (matches[r] == null)
                    continue;

                int pairs = matches[r].length/2;
                // A round with a single match still gets one slot, so tops[r] is never empty for a
                // non-null round.
                if (pairs == 0)
                    pairs = 1;

                tops[r] = new int[pairs];
                bottoms[r] = new int[pairs];

                for(int m = 0; m < pairs; m++)
                {
                    // When the previous round had twice as many matches, each slot is centered on
                    // its two feeder slots. For example, earlier slots at 15..54 and 78..117 give
                    // top (15+54)/2=34 and bottom (78+117)/2=97.
                    if (r > 0 && matches[r-1] != null && matches[r].length > 1 && matches[r].length*2 == matches[r-1].length)
                    {
                        tops[r][m] = (tops[r-1][m*2] + bottoms[r-1][m*2])/2;
                        bottoms[r][m] = (tops[r-1][m*2 + 1] + bottoms[r-1][m*2 + 1])/2;
                    }
                    else
                    {
                        // Otherwise slots are stacked 63 px apart with names 39 px apart: 15/54,
                        // 78/117 and so on. Only these rows are measured for text width, and the
                        // min bound covers a one-match round.
                        tops[r][m] = 15 + m*63;
                        bottoms[r][m] = tops[r][m] + 39;
                        for (int i = m*2; i < Math.min(m*2 + 2, matches[r].length); i++)
                        {
                            maxTextWidth = (int)Math.max(maxTextWidth, textPaint.measureText(matches[r][i].getBaseMatch().getTeamHostName()));
                            maxTextWidth = (int)Math.max(maxTextWidth, textPaint.measureText(matches[r][i].getBaseMatch().getTeamVisitorName()));
                        }
                    }

                    // The content height is the lowest visitor baseline plus 15, for example
                    // 117+15=132 for two slots.
                    height = Math.max(height,bottoms[r][m]+15);
                }
            }

            // The gap between the halves shrinks as rounds are added: 240 for 1 round, 160 for 2,
            // and 80 for 3 or more.
            columnOffset = matches.length < 3?(4 - matches.length)*80:80;
            contentHeight = height;
            columnWidth = maxTextWidth + 5;
            // Example: 2 rounds with columnWidth 100 and columnOffset 160 give 4*100+10+160=570.
            contentWidth = (matches.length*2)*columnWidth + 10 + columnOffset;

            updateScrollFlags();

            invalidate();
        }

        @Override
        protected final void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
            // Nothing is drawn until a non-empty setMatchInfosForRounds has built tops and
            // bottoms, and that includes the processing and no-data messages.
            if (tops == null || bottoms == null)
            {
                return;
            }
            else if (processing)
            {
                infoPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(getContext().getString(R.string.msg_processing_data), getWidth()/2, getHeight()/2, infoPaint);
            }
            else if (matches == null || matches.length == 0)
            {
                infoPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(getContext().getString(R.string.msg_no_data), getWidth()/2, getHeight()/2, infoPaint);
            }
            else
            {
                int rounds = matches.length;
                int maxRow = rounds*2;
                int left;
                int right;
                int mid;

                int teamId = GameEngine.getInstance().myTeamId;
                for(int r = 0; r < rounds;r++)
                {
                    // left is the right edge of round r's text on the left half, and right is its
                    // mirror on the right half. With 2 rounds, width 100, margin 20 and offset
                    // 160: round 0 gives 120/480 and round 1 gives 220/380.
                    left = margin + (r+1)*columnWidth;
                    right = maxRow*columnWidth-(r+1)*columnWidth + margin + columnOffset;

                    if (matches[r] == null)
                        continue;

                    int pairs = matches[r].length/2;
                    // The lone match is placed at the midpoint of the previous round's first slot,
                    // and its result is centered between left and right.
                    if (pairs == 0 && r > 0) //single match in a later round, drawn between both halves
                    {
                        textPaint.setTextAlign(Paint.Align.RIGHT);
                        highlightPaint.setTextAlign(Paint.Align.RIGHT);
                        MatchInfo m = matches[r][0].getBaseMatch();

                        if (m != null && m.getTeamHostName() != null
                                && tops[r-1] != null && tops[r-1].length > 0
                                && bottoms[r-1] != null && bottoms[r-1].length > 0)
                        {
                            canvas.drawText(m.getTeamHostName(), left, (tops[r-1][0] + bottoms[r-1][0])/2,
                                    (m.getTeamHostId() == teamId)?highlightPaint:textPaint);
                            textPaint.setTextAlign(Paint.Align.LEFT);
                            highlightPaint.setTextAlign(Paint.Align.LEFT);
                            canvas.drawText(m.getTeamVisitorName(), right, (tops[r-1][0] + bottoms[r-1][0])/2,
                                    (m.getTeamVisitorId() == teamId)?highlightPaint:textPaint);
                            // The first leg reads host : visitor, and the return leg prints
                            // visitor goals before host goals. An unplayed leg shows "? : ?".
                            String resultText = "? : ?";
                            if (m.isPerformed())
                                resultText = m.getGoalsScoredHost() + " : " + m.getGoalsScoredVisitor();
                            if (matches[r][0].getReturningMatch() != null)
                                resultText += "    " + (matches[r][0].getReturningMatch().isPerformed()
                                        ?matches[r][0].getReturningMatch().getGoalsScoredVisitor() + " : " +matches[r][0].getReturningMatch().getGoalsScoredHost()
                                        :"? : ?");

                            infoPaint.setTextAlign(Paint.Align.CENTER);
                            canvas.drawText(resultText, (left+right)/2, 18+(tops[r-1][0] + bottoms[r-1][0])/2, infoPaint);

                            // These horizontal lines run from the previous round's column to this
                            // one, 6 px above the baseline.
                            canvas.drawLine(left - columnWidth + 10, (tops[r-1][0] + bottoms[r-1][0])/2 - 6, left + 10, (tops[r-1][0] + bottoms[r-1][0])/2 - 6, linePaint);//H
                            canvas.drawLine(right - 10, (tops[r-1][0] + bottoms[r-1][0])/2 - 6, columnWidth + right - 10, (tops[r-1][0] + bottoms[r-1][0])/2 - 6, linePaint);//H
                        }

                    }

                    // A one-match first round becomes a single slot. Only its left side is drawn,
                    // because the right half needs more than one match.
                    if (pairs == 0 && r == 0) //first round with a single match
                        pairs = 1;

                    for(int m = 0; m < pairs; m++)
                    {
                        mid = tops[r][m];

                        // Draws the bracket joining the two feeder lines at left+10. Each line
                        // sits 6 px above the text baselines.
                        canvas.drawLine(left - columnWidth + 10, tops[r][m] - 6, left + 10, tops[r][m] - 6, linePaint);//H
                        canvas.drawLine(left + 10, tops[r][m] - 6, left + 10, bottoms[r][m] - 6, linePaint);//V
                        canvas.drawLine(left - columnWidth + 10, bottoms[r][m] - 6, left + 10, bottoms[r][m] - 6, linePaint);//H

                        // The paints are shared and the right half leaves them left-aligned, so
                        // the alignment is set again for every slot.
                        textPaint.setTextAlign(Paint.Align.RIGHT);
                        highlightPaint.setTextAlign(Paint.Align.RIGHT);
                        infoPaint.setTextAlign(Paint.Align.RIGHT);

                        MatchInfo m1 = matches[r][m*2].getBaseMatch();
                        if (m1 != null)
                        {
                            canvas.drawText(m1.getTeamHostName(), left, mid,
                                    (m1.getTeamHostId() == teamId)?highlightPaint:textPaint);
                            canvas.drawText(m1.getTeamVisitorName(), left, bottoms[r][m], (m1.getTeamVisitorId() == teamId)?highlightPaint:textPaint);

                            String m1txt = "? : ?";
                            if (m1.isPerformed())
                                m1txt = m1.getGoalsScoredHost() + " : " + m1.getGoalsScoredVisitor();
                            if (matches[r][m*2].getReturningMatch() != null)
                                m1txt += "    " + (matches[r][m*2].getReturningMatch().isPerformed()
                                        ?matches[r][m*2].getReturningMatch().getGoalsScoredVisitor() + " : " +matches[r][m*2].getReturningMatch().getGoalsScoredHost()
                                        :"? : ?");

                            // The score line goes 19 px under the host name, between the two team
                            // names.
                            canvas.drawText(m1txt, left, 19 + mid, infoPaint);

                            // The right half is drawn only when the round has at least two
                            // matches, so matches[r][m*2+1] exists.
                            if (matches[r].length > 1)
                            {
                                canvas.drawLine(right - 10, tops[r][m] - 6, columnWidth + right - 10, tops[r][m] - 6, linePaint);//H
                                canvas.drawLine( right - 10, tops[r][m] - 6, right - 10, bottoms[r][m] - 6, linePaint);//V
                                canvas.drawLine( right - 10, bottoms[r][m] - 6, columnWidth + right - 10, bottoms[r][m] - 6, linePaint);//H

                                textPaint.setTextAlign(Paint.Align.LEFT);
                                highlightPaint.setTextAlign(Paint.Align.LEFT);
                                infoPaint.setTextAlign(Paint.Align.LEFT);

                                MatchInfo m2 = matches[r][m*2 + 1].getBaseMatch();
                                if (m2 != null)
                                {
                                    canvas.drawText(m2.getTeamHostName(), right, mid,
                                            (m2.getTeamHostId() == teamId)?highlightPaint:textPaint);
                                    canvas.drawText(m2.getTeamVisitorName(), right, bottoms[r][m],
                                            (m2.getTeamVisitorId() == teamId)?highlightPaint:textPaint);

                                    String m2txt = "? : ?";
                                    if (m2.isPerformed())
                                        m2txt = m2.getGoalsScoredHost() + " : " + m2.getGoalsScoredVisitor();
                                    if (matches[r][m*2 + 1].getReturningMatch() != null)
                                        m2txt += "    " + (matches[r][m*2 + 1].getReturningMatch().isPerformed()
                                                ?matches[r][m*2 + 1].getReturningMatch().getGoalsScoredVisitor() + " : " +matches[r][m*2 + 1].getReturningMatch().getGoalsScoredHost()
                                                :"? : ?");

                                    canvas.drawText(m2txt, right, 19 + mid, infoPaint);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
