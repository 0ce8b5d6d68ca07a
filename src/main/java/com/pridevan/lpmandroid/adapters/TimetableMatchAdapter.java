/*
 * Lists timetable matches from an array rather than a cursor, one row per match showing the host
 * name, the result and the visitor name. The constructor requires exactly three view ids in that
 * order. getView fills them from the match at the row position and shows a team name in the
 * highlight color when its id equals the player's team id. A null array gives an empty list.
 */
package com.pridevan.lpmandroid.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.models.MatchInfo;

/**
 * Adapter responsible for displaying an array of {@link com.pridevan.lpmandroid.models.MatchInfo} objects in the timetable.
 * 
 */
public final class TimetableMatchAdapter extends BaseAdapter implements CursorListAdapter {
	private final LayoutInflater inflater;
	private int rowLayoutId;
	private int[] viewIds;
	private MatchInfo[] matches;
	private int selectedRow = -1;

	/**
	 * Standard constructor for the object
	 * @param context the {@link android.content.Context}
	 */
	public TimetableMatchAdapter(Context context, int[] viewIds,MatchInfo[]matches) {
		// viewIds[0] is the host, [1] the result and [2] the visitor; an array of any other length
		// is rejected.
		if(viewIds.length != 3){
			throw new IllegalArgumentException("Wrong size of the view ids. Expected: 3, found: " + viewIds.length);
		}
		this.rowLayoutId = R.layout.row_timetable_match;
		this.viewIds = viewIds;
		this.matches = matches;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final void setSelectedPosition(int position){
		this.selectedRow = position;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		return matches != null ? matches.length : 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getItem(int position) {
		return matches != null ? matches[position] : null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getItemId(int position) {
		// Gives -1 when the array is null; otherwise the match's own id.
		return matches != null ? matches[position].getId() : -1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and every text and color is rewritten below, so nothing
		// carries over from an earlier match.
		if (convertView == null) {
			convertView = inflater.inflate(rowLayoutId, parent, false);
		}


		TextView txtHost = (TextView) convertView.findViewById(viewIds[0]);
		txtHost.setText(matches[position].getTeamHostName());
		// Host and visitor are colored separately, so if either team is the player's, that name
		// alone is highlighted.
		txtHost.setTextColor(txtHost.getResources().getColor(matches[position].getTeamHostId() == GameEngine.getInstance().myTeamId ?
				R.color.my_team_or_player : R.color.my_text_main_color));
		((TextView) convertView.findViewById(viewIds[1])).setText(matches[position].getResult());

		TextView txtVisitor = (TextView)convertView.findViewById(viewIds[2]);
		txtVisitor.setText(matches[position].getTeamVisitorName());
		txtVisitor.setTextColor(txtVisitor.getResources().getColor(matches[position].getTeamVisitorId() == GameEngine.getInstance().myTeamId ?
				R.color.my_team_or_player : R.color.my_text_main_color));

		return convertView;
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		// The rows come from the constructor's array, so the incoming cursor is not used and null
		// is returned.
		return null;
	}
}
