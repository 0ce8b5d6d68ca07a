/*
 * Shows a league spinner and a group spinner and reports each choice as a 1-based league and group
 * number to an optional SelectionListener. setLeaguesInfo fills the league spinner from
 * LeaguesInfo and installs both selection listeners; picking a league rebuilds the group spinner
 * with that league's groups. setMode switches between National and GoupsOnly, and GoupsOnly builds
 * the group list from the public groupsCount, which must be set first. selectLeagueAndGroup
 * selects a league and group from code, storing pending positions so the league callback can
 * restore the group after it refills the list. The spinners are bound in onViewCreated and cleared
 * in onDetach, so the other methods need a live view.
 */
package com.pridevan.lpmandroid.fragments;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.Styleables;
import com.pridevan.lpmandroid.controls.ViewUtils;
import com.pridevan.lpmandroid.models.LeaguesInfo;

import junit.framework.Assert;

public class LeagueAndGroupFragment extends SuperFragment {

    /**
     * National reports real league numbers; GoupsOnly takes the league spinner out of use and
     * offers only groups 1..groupsCount.
     */
    public enum GroupMode {
        National,
        GoupsOnly
    }

    private GroupMode mode = GroupMode.National;
    private LeaguesInfo leaguesInfo;
    /**
     * -1 means unset. setMode(GoupsOnly) throws while it is still -1, so callers assign it before
     * switching mode.
     */
    public int groupsCount = -1;

    public Spinner leagueSpinner;
    public Spinner groupSpinner;
    public SelectionListener listener;
    private int orientation;
    private View selectedLeagueGroupView;
    /**
     * Pending 0-based league and group positions, set by selectLeagueAndGroup and applied once by
     * the league listener; -1 means no pending league.
     */
    private int pendingLeaguePosition = -1;
    private int pendingGroupPosition = 0;

    public interface SelectionListener {
        void onSelectionChanged(int leagueNo, int groupNo, GroupMode mode);
    }

    public final void setMode(GroupMode mode) {
        this.mode = mode;
        switch (mode) {

            case National:

                ViewUtils.setEnabledAlpha(leagueSpinner, true);
                break;

            case GoupsOnly:

                if (groupsCount == -1) {
                    throw new IllegalArgumentException("The groups count is not set!");
                } else {

                    ViewUtils.setEnabledAlpha(leagueSpinner, false);
                    ViewUtils.setEnabledAlpha(groupSpinner, true);

                    // The group list is rebuilt only when there is none or its size differs, so a
                    // matching list keeps its current selection; with groupsCount 4 and a 4-item
                    // adapter nothing changes.
                    if (
                            groupSpinner.getAdapter() == null ||
                                    groupSpinner.getAdapter().getCount() != groupsCount) {

                        // Labels are 1..groupsCount, so 3 gives [1, 2, 3].
                        Integer[] groups = new Integer[groupsCount];
                        for (int i = 0; i < groupsCount; i++) {
                            groups[i] = i + 1;
                        }
                        ArrayAdapter<Integer> groupSpinnerAdapter =
                                new ArrayAdapter<Integer>(getView().getContext(),
                                        R.layout.simple_item,
                                        groups);
                        groupSpinner.setAdapter(groupSpinnerAdapter);
                    }
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown mode: " + mode);
        }
    }

    public final void setLeaguesInfo(LeaguesInfo leaguesInfo) {
        this.leaguesInfo = leaguesInfo;

        if (this.leaguesInfo != null) {

            View v = getView();
            // When the fragment is detached or has no view, the info is stored but the spinners
            // are left as they are.
            if (!isAdded() || v == null || v.getContext() == null) {
                return;
            }
            ViewUtils.setEnabledAlpha(leagueSpinner, true);

            String[] leagues = new String[leaguesInfo.getLeaguesCount()];
            for (int i = 0; i < leagues.length; i++) {
                // LeaguesInfo is indexed from 1, so spinner position i shows league i + 1.
                leagues[i] = leaguesInfo.getInfo(i + 1).name;
            }

            ArrayAdapter<String> leagueSpinnerAdapter = new ArrayAdapter<String>(v.getContext(),
                    R.layout.simple_item,
                    leagues);
            leagueSpinner.setAdapter(leagueSpinnerAdapter);
            leagueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (isAdded() && view != null) {
                        // This local shadows the groupsCount field and holds the group count of
                        // the league just picked.
                        int groupsCount = LeagueAndGroupFragment.this.leaguesInfo.getGroupsCount(position + 1);
                        // With zero or one group the group spinner is not refilled, so this branch
                        // reports group 1 to the listener itself.
                        if (groupsCount <= 1) {
                            ViewUtils.setEnabledAlpha(groupSpinner, false);
                            if (listener != null) {
                                listener.onSelectionChanged(position + 1, 1, mode);
                            }
                        } else {
                            ViewUtils.setEnabledAlpha(groupSpinner, true);

                            Integer[] groups = new Integer[groupsCount];
                            for (int i = 0; i < groupsCount; i++) {
                                groups[i] = i + 1;
                            }
                            ArrayAdapter<Integer> groupSpinnerAdapter =
                                    new ArrayAdapter<Integer>(view.getContext(),
                                            R.layout.simple_item,
                                            groups);
                            groupSpinner.setAdapter(groupSpinnerAdapter);
                            // Restores the pending group only if this selection is the pending
                            // league and that group exists; for example, pending group 2 in a
                            // league with 2 groups gives 2 < 2 false, so position 0 is used.
                            groupSpinner.setSelection(position == pendingLeaguePosition
                                    && pendingGroupPosition < groupsCount ? pendingGroupPosition : 0);
                        }
                        // Cleared after every selection handled here, so a later manual pick of
                        // the same league starts at the first group.
                        pendingLeaguePosition = -1;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (isAdded() && listener != null) {
                        // The league is reported as -1 when the league spinner is not enabled, as
                        // setMode(GoupsOnly) arranges.
                        listener.onSelectionChanged(leagueSpinner.isEnabled() ?
                                        leagueSpinner.getSelectedItemPosition() + 1 : -1,
                                position + 1,
                                mode
                        );
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            // A null info empties both spinners; this branch uses the spinners directly, so
            // onViewCreated must have run.
            leagueSpinner.setAdapter(null);
            groupSpinner.setAdapter(null);
            ViewUtils.setEnabledAlpha(leagueSpinner, false);
            ViewUtils.setEnabledAlpha(groupSpinner, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_league_and_group, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        TypedArray typedArray = activity.obtainStyledAttributes(attrs, Styleables.FragmentStyleables.LeagueAndGroupFragment);
        // Reads the first attribute of the styleable (default 0, which is LinearLayout.HORIZONTAL)
        // and keeps it until onViewCreated applies it to the layout.
        orientation = typedArray.getInt(0, 0);
        typedArray.recycle();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout must hold a LinearLayout with this id; the assertion and the cast below
        // depend on it.
        selectedLeagueGroupView = getView().findViewById(R.id.selected_league_group);
        Assert.assertNotNull(selectedLeagueGroupView);
        LinearLayout main = (LinearLayout) selectedLeagueGroupView;
        main.setOrientation(orientation);

        leagueSpinner = (Spinner) getView().findViewById(R.id.spin_league);
        groupSpinner = (Spinner) getView().findViewById(R.id.spin_group);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the spinners are null, so calls to setMode, selectLeagueAndGroup or
        // setControlsEnabled must not follow.
        listener = null;
        leagueSpinner = null;
        groupSpinner = null;
        selectedLeagueGroupView = null;
        leaguesInfo = null;
    }

    /**
     * Takes 1-based numbers and needs leaguesInfo to be set. Values above range are lowered to the
     * last league or group; values below 1 are not raised.
     */
    public final void selectLeagueAndGroup(int league, int group) {

        if (league > leaguesInfo.getLeaguesCount()) {
            String.format("League: %1$d out of range!", league);
            // For example, league 5 with 3 leagues becomes 3, and the group is then checked
            // against league 3.
            league = leaguesInfo.getLeaguesCount();
        }
        if (group > leaguesInfo.getGroupsCount(league)) {
            String.format("Group: %1$d out of range!", group);
            group = leaguesInfo.getGroupsCount(league);
        }
        // The league listener may fire later and refill the groups, so it selects this group too.
        pendingLeaguePosition = league - 1;
        // Groups 0 and 1 both map to position 0.
        pendingGroupPosition = group > 1 ? group - 1 : 0;
        leagueSpinner.setSelection(league - 1);
        // A group below 1 leaves the group spinner untouched.
        if (group >= 1) {
            groupSpinner.setSelection(group - 1);
        }
    }

    /**
     * Applies the same state to both spinners and their containing layout.
     */
    public final void setControlsEnabled(boolean enabled) {
        ViewUtils.setEnabledAlpha(leagueSpinner, enabled);
        ViewUtils.setEnabledAlpha(groupSpinner, enabled);
        ViewUtils.setEnabledAlpha(selectedLeagueGroupView, enabled);
    }
}
