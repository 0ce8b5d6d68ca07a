/*
 * Binds match event rows from a cursor to a row layout with minute, event kind and name, and tints
 * every text in a row by the event kind. The base adapter fills the three views from the matching
 * columns, with the custom binder swapping the numeric event kind for its display name. getView
 * then reads the same column again to pick the text color.
 */
package com.pridevan.lpmandroid.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.controls.ViewUtils;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.MatchEventKinds;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;

public final class MatchEventAdapter extends TableWithHeaderFragment.HighlightingCursorAdapter {

    /**
     * Parallel arrays: the column at each index fills the view id at the same index, so both must
     * keep the same order and length.
     */
    private static String[] columnNames = {"minute", "event_kind", "name"};
    private static int[] viewIds = {R.id.txt_minute, R.id.txt_kind, R.id.txt_name};

    public MatchEventAdapter(final Context context) {
        super(context, R.layout.row_match_event, columnNames, viewIds);
        setViewBinder(new CustomViewBinder());
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        /* Change color of text */
        final Cursor c = (Cursor) getItem(position);
        // The column holds a MatchEventKinds ordinal, so the checks below compare against ordinal
        // values; reordering that enum would change which stored numbers mean which event.
        final int currentEventKind = c.getInt(c.getColumnIndex("event_kind"));

        // Three kinds count as a goal and share one color; for example, a stored value equal to
        // ME_ScoredVisitor's ordinal takes the scored color.
        if (currentEventKind == MatchEventKinds.ME_ScoredHost.ordinal()
                || currentEventKind == MatchEventKinds.ME_ScoredVisitor.ordinal()
                || currentEventKind == MatchEventKinds.RW_StrzelonoBramke.ordinal()) {
            /* Goal */
            ViewUtils.setChildrenTextColor((LinearLayout) view, view.getResources().getColor(R.color.match_event_scored));
        } else if (currentEventKind == MatchEventKinds.RE_ScoreAssist.ordinal()) {
            /* Assist */
            ViewUtils.setChildrenTextColor((LinearLayout) view, view.getResources().getColor(R.color.match_event_assist));
        } else if (currentEventKind == MatchEventKinds.RW_CzerwonaKartka.ordinal()) {
            /* Red card */
            ViewUtils.setChildrenTextColor((LinearLayout) view, view.getResources().getColor(R.color.match_event_red_card));
        } else if (currentEventKind == MatchEventKinds.RW_Kontuzja.ordinal()) {
            /* Injury */
            ViewUtils.setChildrenTextColor((LinearLayout) view, view.getResources().getColor(R.color.match_event_injury));
        } else if (currentEventKind == MatchEventKinds.RW_ZoltaKartka.ordinal()) {
            /* Yellow card */
            ViewUtils.setChildrenTextColor((LinearLayout) view, view.getResources().getColor(R.color.match_event_yellow_card));
        } else if (currentEventKind == MatchEventKinds.RW_StrzelonoBramkeKarny.ordinal()) {
            /* Scored penalty */
            ViewUtils.setChildrenTextColor((LinearLayout) view, view.getResources().getColor(R.color.match_event_scored_penalty));
        } else if (currentEventKind == MatchEventKinds.RW_NieStrzelonoBramkiKarny.ordinal()) {
            /* Not scored penalty */
            ViewUtils.setChildrenTextColor((LinearLayout) view, view.getResources().getColor(R.color.match_event_not_scored_penalty));
        } else {
            // Any other kind resets to the main text color, which matters because a reused row
            // would otherwise keep the tint of the event it showed before.
            ViewUtils.setChildrenTextColor((LinearLayout) view, view.getResources().getColor(R.color.my_text_main_color));
        }

        return view;
    }

    class CustomViewBinder implements SimpleCursorAdapter.ViewBinder {

        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            boolean handled = false;

            // Only the event kind view is handled; returning false for minute and name lets the
            // adapter's default binding set their text.
            if (view.getId() == viewIds[1]) {
                /* Event */
                final int eventKind = cursor.getInt(cursor.getColumnIndex(columnNames[1]));
                ((TextView) view).setText(GameEngine.getEventKindName(eventKind));
                handled = true;
            }

            return handled;
        }
    }
}
