/*
 * Runs the squad screen, which combines a player table, a chart panel and a tactics pitch, all
 * found by id in the layout. Tapping a row either edits that player's shirt number or opens a
 * popup that lists or unlists the player on the sale or loan market, starts a contract extension,
 * or dismisses the player for a computed payoff. Long-pressing a row drags the player onto the
 * pitch, and the pitch listener turns drops, list picks and formation choices into main or reserve
 * status. Each edit goes into GameEngine's selected-players Hashtable and sets a dirty flag, and
 * onPause writes flagged changes back.
 */
package com.pridevan.lpmandroid.activities;

import android.app.FragmentManager;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.controls.MessageBox;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.fragments.PlayerChartsFragment;
import com.pridevan.lpmandroid.fragments.SoccerPitchTacticsFragment;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.fragments.TeamPlayersFragment;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.SelectedTeamPlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Holds the three fragments wired up in onCreate and three dirty flags. onPause checks each flag
 * to decide what to persist, so every edit path must set its flag or the change is not saved.
 */
public class TeamPlayersActivity extends BaseActivity {
    /**
     * The chart panel reloads for the tapped player on every row click, before the column decides
     * what else happens.
     */
    private PlayerChartsFragment chartsFragment;
    TeamPlayersFragment playersFragment;
    SoccerPitchTacticsFragment pitchFragment;
    /**
     * When set, onPause writes the defense and attack factors to the database as
     * semicolon-separated percents.
     */
    private boolean factorsChanged = false;
    /**
     * Set by number edits, removals, dismissals, pitch drops and list assignments. It makes
     * onPause refresh and save the team selection.
     */
    boolean teamChanged = false;
    /**
     * Set only when the pitch reports a formation different from the engine's current index.
     */
    private boolean formationChanged = false;

    /**
     * Builds the layout and then checks the database. The selection is refreshed before anything
     * reads it, because the table, the number lists and the pitch labels are all built from that
     * map.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_players);
        initViews();

        // Without an open database this returns before any fragment or listener is wired, so the
        // screen shows its views but does not react to input.
        if(!LpmDatabase.isDatabaseOpen())
        {
            logError("Strange: no active DB in TeamPlayersActivity.onCreate?!");
            return;
        }

        // Refreshes the engine's selected players before the loop below copies their numbers onto
        // the pitch shirts.
        GameEngine.getInstance().refreshSelection();

        //get fragment manager to get fragments
        FragmentManager fm = getFragmentManager();

        chartsFragment = (PlayerChartsFragment)fm.findFragmentById(R.id.team_member_charts);
        // A final copy of the chart fragment so the anonymous row listener can call it.
        final PlayerChartsFragment pcf = chartsFragment;

        playersFragment = (TeamPlayersFragment)fm.findFragmentById(R.id.id_table_team_members);
        // Row listener for the player table. Columns 0 and 1 edit the shirt number, and every
        // other column opens the action popup.
        playersFragment.tableListener = new TableWithHeaderFragment.TableRowListener() {
            public void onColumnTouched(int columnIndex){}

            @Override
            public void onRowClicked(final int rowIndex, final long playerId, int columnIndex,  boolean selected) {
                // Loads charts for the tapped player whichever column was hit, so the chart panel
                // follows the last tapped row.
                pcf.loadData(playerId);

                if(columnIndex < 2) {
                    // check that this player still exists
                    if(!LpmDatabase.getInstance().isTeamPlayerOk(playerId))
                    {
                        return;
                    }

                    // edit team number!
                    // get available numbers
                    final String playerName = playersFragment.getStringValue(rowIndex, "name");
                    // Shirt numbers cannot change while a match is running; the user gets a
                    // warning and nothing else happens.
                    if(GameEngine.getInstance().isMatchRunning())
                    {
                        String msg = getString(R.string.msg_no_changes_during_match_to_play);
                        showMessage(MessageType.WARNING, msg, 0);
                    }
                    else
                    {
                        // Gathers the numbers already given out. Zero means the player has no
                        // number and is left out, so that slot never blocks a choice.
                        final Hashtable<Long, SelectedTeamPlayer> selectedPlayers = GameEngine.getInstance().getSelectedPlayers();
                        Set<Byte> usedNumbers = new HashSet<>();
                        for (SelectedTeamPlayer v : selectedPlayers.values())
                        {
                            if(v.getNumber() > 0) {
                                usedNumbers.add((byte) v.getNumber());
                            }
                        }
                        // Offers every number from 1 to 99 that is not in use, as strings. For
                        // example, if 1 and 7 are taken the list holds "2" to "6" and "8" to "99",
                        // 97 entries in all.
                        ArrayList<Serializable> free = new ArrayList<>();
                        for(int i = 1; i < 100; i++)
                        {
                            if(!usedNumbers.contains((byte) i))
                                free.add(String.valueOf(i));
                        }
                        String header = String.format(getString(R.string.lbl_select_player_number), playerName);
                        //show selection and let user select free number
                        showSelectableList(header, R.drawable.shirt_256_2,
                                free,
                                new MessageBox.SelectionListener() {
                                    // Handles the picked number. A null pick or text that does not
                                    // parse as an int is ignored, and the catch below swallows the
                                    // parse error without a message.
                                    @Override
                                    public void onItemSelected(Serializable data) {
                                        //save number to playerId
                                        try {
                                            if(data == null) return;
                                            String number = data.toString().trim();
                                            int num = Integer.parseInt(number);
                                            //set selection locally
                                            //player id, number, shirt index, status
                                            SelectedTeamPlayer stp;
                                            // A player already in the selection keeps his status
                                            // and shirt. If he is in the main team, his pitch
                                            // shirt label is updated at once so it shows the new
                                            // number.
                                            if(selectedPlayers.containsKey(playerId)) {
                                                //no problem: only change the number
                                                stp = selectedPlayers.get(playerId);
                                                if(stp.getStatus() == SelectedTeamPlayer.Statuses.SelectedTeamMain) {
                                                    pitchFragment.setPlayerLabel(stp.getShirtIndex(), number);
                                                }
                                            }
                                            else {
                                                // A player without an entry gets a new one with
                                                // shirt index -1 and status NotSelected, so he has a
                                                // number but no pitch place yet.
                                                stp = new SelectedTeamPlayer(playerId,
                                                        num, -1, SelectedTeamPlayer.Statuses.NotSelected);
                                                selectedPlayers.put(playerId, stp);
                                            }
                                            // Sets the number in both branches; for a new entry
                                            // this repeats the value passed to the constructor.
                                            stp.setNumber((byte)num);
                                            teamChanged = true;
                                            playersFragment.reloadData();
                                        }
                                        catch (NumberFormatException ex){}
                                    }
                                },
                                new MessageBox.SelectionListener() {
                                    @Override
                                    public void onItemSelected(Serializable data) {
                                        if(selectedPlayers.containsKey(playerId)) {
                                            SelectedTeamPlayer stp = selectedPlayers.get(playerId);
                                            if(stp.getStatus() == SelectedTeamPlayer.Statuses.SelectedTeamMain) {
                                                pitchFragment.setPlayerLabel(stp.getShirtIndex(), null);
                                            }
                                            selectedPlayers.remove(playerId);
                                            teamChanged = true;
                                            playersFragment.reloadData();
                                        }
                                    }
                                }, R.string.lbl_remove);
                    }
                } else {
                    //extended "popup" behaviour
                    if(selected) return;

                    // The fragment can refuse to prepare a popup for this row and column, and then
                    // nothing is shown.
                    if(!playersFragment.preparePopupMenu(rowIndex,columnIndex)) return;

                    // Loaned-in players get only an info message; the sale, loan, extension and
                    // dismissal items are not offered.
                    boolean isLoaned = LpmDatabase.getInstance().getFieldBoolean(playerId,"team_players","is_loaned");
                    if(isLoaned)
                    {
                        showInfo(getString(R.string.msg_player_is_loaned_from_other_team));

                    } else {
                        String onSale = getString(R.string.lbl_put_on_sale_market);
                        playersFragment.addPopupItem(onSale, new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Toggles the listing from the current database state. An unlisted
                                // player gets ON_SALE, and any listed player goes back to
                                // NOT_LISTED; both are stored minus one in the on_sale column.
                                boolean onSale = !LpmDatabase.getInstance().isTeamPlayerListed(playerId);
                                LpmDatabase.getInstance().setFieldInt(playerId, "team_players", "on_sale",
                                        onSale ? GameEngine.MarketState.ON_SALE - 1 : GameEngine.MarketState.NOT_LISTED - 1);
                                // The table reloads only after the user closes the message dialog,
                                // so the listing column updates then.
                                showMessageDialog(getString(onSale ? R.string.msg_player_put_on_transfer_market :
                                                R.string.msg_player_removed_from_transfer_market),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                playersFragment.reloadData();
                                            }
                                        });
                                return true;
                            }
                        });

                        String onLoan = getString(R.string.lbl_put_on_loan_market);
                        // Uses the same listed check as the sale item, so choosing loan for a
                        // player already listed for sale removes the listing instead of switching
                        // it to loan.
                        playersFragment.addPopupItem(onLoan, new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                boolean onLoan = !LpmDatabase.getInstance().isTeamPlayerListed(playerId);
                                LpmDatabase.getInstance().setFieldInt(playerId, "team_players", "on_sale",
                                        onLoan ? GameEngine.MarketState.ON_LOAN - 1 :
                                                GameEngine.MarketState.NOT_LISTED - 1);
                                showMessageDialog(getString(onLoan ? R.string.msg_player_put_on_loan_market :
                                                R.string.msg_player_removed_from_loan_market),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                playersFragment.reloadData();
                                            }
                                        });
                                return true;
                            }
                        });

                        //extend contract NEGOTIATION
                        String extendContract = getString(R.string.lbl_extend_contract);
                        // Opens contract negotiation for this player in extension mode.
                        // onActivityResult reloads the table afterwards.
                        playersFragment.addPopupItem(extendContract, new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                //extend contract for chosen player
                                //start Player_Contract_Negotiation activity with chosen player
                                PlayerContractNegotiationActivity.start(PlayerContractNegotiationActivity.NegotiationKind.ExtendContractOfOurPlayer,
                                        TeamPlayersActivity.this, playerId, null, 0, 0);
                                return true;
                            }
                        });

                        // Dismissal is offered only while the database still reports the player as
                        // ok.
                        if(LpmDatabase.getInstance().isTeamPlayerOk(playerId)) {
                            String dismissContract = getString(R.string.lbl_dismiss_contract);
                            playersFragment.addPopupItem(dismissContract, new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(final MenuItem item) {
                                    //dismiss player (calculate payoff from remaining months and player salary)

                                    //get player current monthly contract cost and months remaining
                                    final String playerName = LpmDatabase.getInstance().getTeamPlayerName(playerId);
                                    GameEngine ge = GameEngine.getInstance();
                                    // Counts the months left as the months to the end of this
                                    // season plus twelve for each contract year after the first.
                                    // For example, 4 months and a 2-year contract give 4 + 12 =
                                    // 16.
                                    int remaining_months = ge.getCalendar().getMonthsCountToSeasonEnd();

                                    int additional_years = LpmDatabase.getInstance().getTeamPlayerContractDuration(playerId);

                                    remaining_months += 12 * (additional_years - 1);
                                    // A zero or negative count is raised to 2. For example, 4
                                    // months with a contract duration of 0 gives 4 - 12 = -8,
                                    // which becomes 2.
                                    if (remaining_months <= 0) remaining_months = 2;
                                    // A missing monthly cost counts as 0, so the payoff then comes
                                    // from the league salary part alone.
                                    Double monthly_cost_prop = LpmDatabase.getInstance().getFieldDouble((int) playerId, "team_players", "contract_monthly_cost");
                                    int monthly_cost = 0;
                                    if(monthly_cost_prop != null)
                                        monthly_cost = monthly_cost_prop.intValue();

                                    // Uses the league of the player's team when the team id is
                                    // positive, and otherwise the engine's current league.
                                    int playerTeamId = LpmDatabase.getInstance().getTeamPlayerTeamId(playerId);
                                    int league_id = ge.currentLeague;
                                    if(playerTeamId > 0) {
                                        league_id = LpmDatabase.getInstance().getTeamLeague(playerTeamId);
                                    }
                                    // Takes 80 percent of the league's optimal player salary,
                                    // truncated to an int.
                                    int optimal_payout = (int) (ge.leaguesInfo.getInfo(league_id).getOptimalSalaryPlayer() * 0.8);//optimal player league salary (without transfer market value)
                                    //rough formula not accounting for real player market value

                                    float payoffFactor = 0.4F; // up to 5 months
                                    if (remaining_months > 5) payoffFactor = 0.3F; // up to a year
                                    if (remaining_months > 12) payoffFactor = 0.2F; // more than a year
                                    // For example, 16 months with a monthly cost of 1000 and an
                                    // optimal payout of 1600 gives 16 × 2600 × 0.2 = 8320. A price
                                    // factor of 1.0 then keeps the payoff at 8320.
                                    double real_remaining_payoff = remaining_months * (monthly_cost + optimal_payout) * payoffFactor;
                                    int payoff = (int) (real_remaining_payoff * ge.getPriceFactor());
                                    String msg = String.format(getString(R.string.confirm_dismiss_player), playerName, AppUtils.formatCurrency(payoff));

                                    // A final copy so the confirm handler can use the amount shown
                                    // in the message.
                                    final int payoffAmount = payoff;

                                    showConfirmDialog(msg, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            GameEngine ge = GameEngine.getInstance();
                                            // An expense is booked only for a positive payoff. The
                                            // player is still dismissed when the payoff is zero.
                                            if (payoffAmount > 0) {
                                                ge.addExpense(payoffAmount, R.string.event_exp_player_payoff);
                                            }
                                            //actually dismiss the player
                                            LpmDatabase.getInstance().transferPlayer(String.valueOf(playerId), String.valueOf(ge.getFreeTeamId()), false, null, 0);
                                            String msg = String.format(getString(R.string.news_my_team_player_dismissed), playerName);
                                            NewsManager.getInstance().postMyPlayerRandomEvent(msg);
                                            //also, if player was selected into the team, remove that selection!
                                            final Hashtable<Long, SelectedTeamPlayer> selectedPlayers = GameEngine.getInstance().getSelectedPlayers();
                                            if(selectedPlayers.containsKey(playerId)) {
                                                SelectedTeamPlayer stp = selectedPlayers.get(playerId);
                                                if(stp.getStatus() == SelectedTeamPlayer.Statuses.SelectedTeamMain) {
                                                    pitchFragment.setPlayerLabel(stp.getShirtIndex(), null);
                                                }
                                                selectedPlayers.remove(playerId);
                                                teamChanged = true;
                                            }
                                            playersFragment.reloadData();
                                        }
                                    }, null);
                                    return true;
                                } //on menu item click: lbl dismiss contract
                            });// end add dismiss contract option to table

                        }

                        // Shown only after all items are added; the dismiss item appears only when
                        // the check above passes.
                        playersFragment.showPopupMenu();

                    } // end if player is not loaned


                    toString();
                    new StringBuilder("id: ").append(playerId).append(" | ")
                            .append(selected).append(" | ")
                            .append(columnIndex);
                }// else
            }// row clicked

            // Long press starts a drag onto the pitch. It is refused during a match, and also for
            // players without a selection entry, which they get by being given a number first.
            public void onRowLongClicked(final View v, final long playerId) {
                //start dragging the player onto the pitch
                if(GameEngine.getInstance().isMatchRunning())
                {
                    String msg = getString(R.string.msg_no_changes_during_match_to_play);
                    showMessage(MessageType.WARNING, msg, 0);
                    return;
                }

                final Hashtable<Long, SelectedTeamPlayer> selectedPlayers = GameEngine.getInstance().getSelectedPlayers();
                if(!selectedPlayers.containsKey(playerId))
                {
                    String msg = getString(R.string.message_add_team_number_first);
                    showMessage(MessageType.WARNING, msg, 0);
                }else {

                    // Sends the player id as plain text and passes the row view as local state.
                    // The pitch listener below receives the id in onPlayerDropped.
                    v.startDrag(ClipData.newPlainText("LABEL", String.valueOf(playerId)),
                            new PlayerDragShadow(v), v, 0);
                }
            }

        }; // table row listener

        // Passes the engine's selection map to the table.
        playersFragment.selectedPlayers = GameEngine.getInstance().getSelectedPlayers();

        //get soccer fragment copy
        pitchFragment = (SoccerPitchTacticsFragment)fm.findFragmentById(R.id.soccer_pitch_fragment);
        //pass defense/attack factors
        pitchFragment.pitchView.setDefenseAttackFactors(
                GameEngine.getInstance().getDefenseAttackFactors());
        //pass selected players

        for(SelectedTeamPlayer stp : GameEngine.getInstance().getSelectedPlayers().values())
        {
            if(stp.getStatus() == SelectedTeamPlayer.Statuses.SelectedTeamMain)
            {
                pitchFragment.setPlayerLabel(stp.getShirtIndex(), String.valueOf(stp.getNumber()));
            }
        }
        //pass flipped
        pitchFragment.flipped = AppSettings.isShowGoalkeeperAtTop();
        // Pitch listener: handles formation changes, drops from the table and list picks for a
        // shirt. It edits the same selection entries that the row listener edits.
        pitchFragment.formationListener = new SoccerPitchTacticsFragment.PitchListener() {
            public void onFormationSelected(int formationId)
            {
                // Picking the formation already in use leaves the flag unset, so onPause does not
                // rewrite it.
                if(GameEngine.getInstance().getFormationIndex() != formationId)
                {
                    GameEngine.getInstance().formationIndex = formationId;
                    formationChanged = true;
                }
            }
            // Handles a drop on the pitch. Players without a selection entry are ignored.
            public void onPlayerDropped(final long playerId, final int playerShirtIndex, SoccerPitchTacticsFragment.PitchView dropper){
                /// unassign previous player number and shirt index, if they are from team!
                if(GameEngine.getInstance().getSelectedPlayers().containsKey(playerId))
                {
                    SelectedTeamPlayer stp = GameEngine.getInstance().getSelectedPlayers().get(playerId);
                    if(stp.getStatus() == SelectedTeamPlayer.Statuses.SelectedTeamMain)
                    {
                        // Clears the player's old shirt label first, so moving a main player to a
                        // new shirt does not leave his number at both places.
                        dropper.setLabel(stp.getShirtIndex(), null);
                    }
                    // -1 means the player was not dropped on a shirt
                    if(playerShirtIndex != -1)
                    {
                        //copy shirt number
                        int num = stp.getNumber();
                        //unassign other player with this shirt number
                        for(SelectedTeamPlayer stp2 : GameEngine.getInstance().getSelectedPlayers().values())
                        {
                            // Any main player already at the target shirt goes back to
                            // NotSelected; his label is overwritten by the next call.
                            if(stp2.getShirtIndex() == playerShirtIndex && stp2.getStatus() == SelectedTeamPlayer.Statuses.SelectedTeamMain)
                            {
                                stp2.setStatus(SelectedTeamPlayer.Statuses.NotSelected);
                            }
                        }
                        //assign shirt number to this player
                        dropper.setLabel(playerShirtIndex, String.valueOf(num));
                        stp.setStatus(SelectedTeamPlayer.Statuses.SelectedTeamMain);
                        stp.setShirtIndex(playerShirtIndex);
                        teamChanged = true;
                    }
                    else
                    {
                        // Dropping off the shirts makes the player a reserve, up to seven
                        // reserves. For example, with seven reserves already counted the user gets
                        // a warning and the status stays as it was.
                        int reserveAlreadyOccupied = 0;
                        for (SelectedTeamPlayer stp2 : GameEngine.getInstance().getSelectedPlayers().values()) {
                            if (stp2.getStatus() == SelectedTeamPlayer.Statuses.SelectedTeamReserve)
                                reserveAlreadyOccupied++;
                        }
                        if(reserveAlreadyOccupied < 7) {
                            // set as reserve player
                            stp.setStatus(SelectedTeamPlayer.Statuses.SelectedTeamReserve);
                            teamChanged = true;
                        }
                        else
                        {
                            String msg = getString(R.string.message_no_more_reserve_players);
                            showMessage(MessageType.WARNING, msg, 0);
                        }
                    }
                    // Reloads the table after any handled drop, including one refused by the
                    // reserve limit.
                    playersFragment.reloadData();
                }
            }
            //list based selection of a player for the shirt
            public void onPlayerSelected(final int shirtIndex, final SoccerPitchTacticsFragment.PitchView pitch)
            {
                //show dialog with list of players with numbers to choose single player
                if(GameEngine.getInstance().isMatchRunning()) {
                    String msg = getString(R.string.msg_no_changes_during_match_to_play);
                    showMessage(MessageType.WARNING, msg, 0);
                    return;
                }

                final Hashtable<Long, SelectedTeamPlayer> selectedPlayers = GameEngine.getInstance().getSelectedPlayers();

                // Maps each label to its entry. Only players with a number and a name in the
                // database are listed, as the name followed by the number in brackets, e.g.
                // "name(9)".
                final Map<String, SelectedTeamPlayer> playerNumbers = new Hashtable<>();
                ArrayList<Serializable> available = new ArrayList<>();
                for (SelectedTeamPlayer st : selectedPlayers.values()) {
                    //check that the player has a team number
                    if (st != null && st.getNumber() > 0) {
                        //List all team available players
                        //for all we have team number!
                        String name = LpmDatabase.getInstance().getTeamPlayerName(st.getPlayerId());
                        if (name != null) {
                            name += "(" + st.getNumber() + ")";
                            available.add(name);
                            playerNumbers.put(name, st);
                        }
                    }
                }
                showSelectableList(getString(R.string.lbl_assign_player), R.drawable.shirt_256_2, available, new MessageBox.SelectionListener() {
                           //select next player
                           @Override
                           public void onItemSelected(Serializable data) {
                               // The picked label is looked up in the map; a null or unknown pick
                               // does nothing.
                               if (data != null && playerNumbers.containsKey(data)) {
                                   SelectedTeamPlayer stp = playerNumbers.get(data);
                                   long playerId = stp.getPlayerId();
                                   //does the same as dropping the player on the pitch
                                   if (GameEngine.getInstance().getSelectedPlayers().containsKey(playerId)) {
                                       stp = GameEngine.getInstance().getSelectedPlayers().get(playerId);
                                       if (stp.getStatus() == SelectedTeamPlayer.Statuses.SelectedTeamMain) {
                                           pitch.setLabel(stp.getShirtIndex(), null);
                                       }
                                       // The shirtIndex comes from the pitch; -1 means no shirt,
                                       // and the player then becomes a reserve within the limit of
                                       // seven.
                                       if (shirtIndex != -1) {
                                           //copy shirt number
                                           int num = stp.getNumber();
                                           //unassign other player with this shirt number
                                           for (SelectedTeamPlayer stp2 : GameEngine.getInstance().getSelectedPlayers().values()) {
                                               if (stp2.getShirtIndex() == shirtIndex && stp2.getStatus() == SelectedTeamPlayer.Statuses.SelectedTeamMain) {
                                                   stp2.setStatus(SelectedTeamPlayer.Statuses.NotSelected);
                                               }
                                           }
                                           //assign shirt number to this player
                                           pitch.setLabel(shirtIndex, String.valueOf(num));
                                           stp.setStatus(SelectedTeamPlayer.Statuses.SelectedTeamMain);
                                           stp.setShirtIndex(shirtIndex);
                                           teamChanged = true;
                                       } else {
                                           int reserveAlreadyOccupied = 0;
                                           for (SelectedTeamPlayer stp2 : GameEngine.getInstance().getSelectedPlayers().values()) {
                                               if (stp2.getStatus() == SelectedTeamPlayer.Statuses.SelectedTeamReserve)
                                                   reserveAlreadyOccupied++;
                                           }
                                           if (reserveAlreadyOccupied < 7) {
                                               // set as reserve player
                                               stp.setStatus(SelectedTeamPlayer.Statuses.SelectedTeamReserve);
                                               teamChanged = true;
                                           } else {
                                               String msg = getString(R.string.message_no_more_reserve_players);
                                               showMessage(MessageType.WARNING, msg, 0);
                                           }
                                       }
                                       playersFragment.reloadData();
                                   }
                               }
                           } // on item selected
                       }, null, R.string.lbl_cancel);
            }
        };
    }

    /**
     * Reloads the table when any started activity returns, e.g. after a contract extension. The
     * null check covers the case where onCreate returned before the fragment was found.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // refresh data, e.g. after a contract extension
        if(playersFragment != null) {
            playersFragment.reloadData();
        }
    }

    /**
     * The settings item is reported as handled without doing anything; other items go to the base
     * class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Persists only what the dirty flags mark. The flags are not reset here, so a later pause
     * saves the same data again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // factors to database as percents
        if(factorsChanged)
        {
            GameEngine gameEngine = GameEngine.getInstance();
            LpmDatabase db = LpmDatabase.getInstance();
            float[] factors = gameEngine.defenseAttackFactors;
            //get from factors to string
            StringBuilder sb = new StringBuilder();
            // Turns each factor into a truncated percent and joins them with semicolons. For
            // example, {0.35, 0.6} becomes "35;60", and 0.999 becomes 99.
            for(int i = 0; i < factors.length; i++){
                sb.append((int)(factors[i]*100.0F));
                if(i<factors.length-1)
                    sb.append(";");
            }
            db.putMiscString("defense_attack_factors", sb.toString());
        }
        // Refreshes the selection before saving it, so the save works on the edited map.
        if(teamChanged){
            //save the team selection
            GameEngine.getInstance().refreshSelection();
            GameEngine.getInstance().saveSelection();
        }
        // Stores the formation index the pitch listener set on the engine.
        if(formationChanged)
        {
            GameEngine gameEngine = GameEngine.getInstance();
            LpmDatabase.getInstance().putMiscInt("current_team_formation_index", gameEngine.formationIndex);
        }
    }

    /**
     * Any engine news event reloads the player table, whatever its kind.
     */
    @Override
    public final void onEngineEvent(final NewsManager.NewsKind kind)
    {
        playersFragment.reloadData();
    }

    /**
     * Drag shadow that shows a shirt bitmap instead of an image of the row.
     */
    private static final class PlayerDragShadow extends View.DragShadowBuilder {
        private Bitmap bitmap;

        public PlayerDragShadow(View v) {
            super(v);
            // Decodes the shirt drawable once, when the builder is created, using the dragged
            // view's resources.
            bitmap = BitmapFactory.decodeResource(v.getResources(), R.drawable.soccer_pitch_shirt);

        }

        public void onProvideShadowMetrics(Point size, Point touch)
        {
            // The shadow takes the bitmap's size and is held at its centre. For example, a 100×60
            // bitmap gives a touch point of (50, 30).
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            size.set(width, height);

            touch.set(width/2, height/2);
        }

        public void onDrawShadow(Canvas canvas)
        {
            // Draws the bitmap at the shadow's origin, filling the size set in
            // onProvideShadowMetrics.
            canvas.drawBitmap(bitmap, 0f, 0f, new Paint());
        }
    }
}
