/*
 * Lists saved games and data sets from a list of GameData, sorted once at construction with
 * GameData.COMPARATOR_FEATURED_RANK_DATE. Each row shows kind and storage icons, rank, date, file
 * name core, description and author. Colors mark data sets, featured entries and beta entries, and
 * every view in a row is set on each bind so a reused row carries nothing over.
 */
package com.pridevan.lpmandroid.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.models.GameData;

import java.util.Collections;
import java.util.List;

public final class SavedGameAdapter extends BaseAdapter implements CursorListAdapter {

    private int selectedPosition = -1;
    private int rowLayout = R.layout.row_save_game;
    /**
     * Public, so callers can reach the list; it is sorted only in the constructor, and later
     * changes are shown in whatever order they are made.
     */
    public List<GameData> games;
    private final LayoutInflater inflater;

    public SavedGameAdapter(final Context context, final List<GameData> games) {
        this.games = games;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Sorts the caller's list in place, so the caller sees the new order too; a null list
        // throws here even though getCount allows null.
        Collections.sort(games, GameData.COMPARATOR_FEATURED_RANK_DATE);
    }

    @Override
    public final void setSelectedPosition(final int position) {
        selectedPosition = position;
    }

    @Override
    public final int getCount() {
        return games != null ? games.size() : 0;
    }

    @Override
    public final Object getItem(final int position) {
        return games != null ? games.get(position) : null;
    }

    @Override
    public final long getItemId(final int position) {
        return games != null ? position : -1;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(this.rowLayout, parent, false);
        }
        final GameData item = games.get(position);
        // Data sets use color_data_set for all texts; any other kind uses the main text color.
        final int textColor = convertView.getResources().getColor(
                item.kind == GameData.Kind.DataSet ? R.color.color_data_set : R.color.my_text_main_color);
        final int defaultBckgColor = convertView.getResources().getColor(
                item.isFeatured ? R.color.color_featured_data_set : R.color.color_transparent);

        // Beta wins over featured: a featured beta entry gets the beta background, a featured
        // non-beta entry gets the featured one, and any other entry gets the transparent color.
        convertView.setBackgroundColor(item.isBeta ? convertView.getResources().getColor(R.color.color_beta_data_set) : defaultBckgColor);

        final ImageView iconKind = (ImageView) convertView.findViewById(R.id.img_icon_kind);
        // SavedGame shows the tablet icon; every other kind shows the data set icon.
        iconKind.setImageResource(item.kind == GameData.Kind.SavedGame ? R.drawable.tablet : R.drawable.data_set);

        final ImageView iconLocal = (ImageView) convertView.findViewById(R.id.img_icon_is_local);
        iconLocal.setImageResource(item.isLocal ? R.drawable.flash_drive : R.drawable.cloud);

        final TextView txtRank = (TextView) convertView.findViewById(R.id.txt_rank);
        // Only positive ranks are shown; 0 or below sets empty text, which also wipes a rank left
        // in a reused row.
        if (item.rank > 0) {
            txtRank.setText(String.valueOf(item.rank));
        } else {
            txtRank.setText("");
        }
        txtRank.setTextColor(textColor);

        final TextView txtDate = (TextView) convertView.findViewById(R.id.txt_date);
        txtDate.setText(item.getDateShort());
        txtDate.setTextColor(textColor);

        final TextView txtTag = (TextView) convertView.findViewById(R.id.txt_tag);
        txtTag.setText(item.getFileNameCore());
        txtTag.setTextColor(textColor);

        final TextView txtDescription = (TextView) convertView.findViewById(R.id.txt_description);
        if (item.isBeta) {
            txtDescription.setText("(TEST) " + item.description);
        } else {
            txtDescription.setText(item.description);
        }
        txtDescription.setTextColor(textColor);

        TextView author = (TextView) convertView.findViewById(R.id.txt_author);
        author.setText(item.author);
        author.setTextColor(textColor);

        return convertView;
    }

    @Override
    public final Cursor swapCursor(final Cursor newCursor) {
        return null;
    }
}
