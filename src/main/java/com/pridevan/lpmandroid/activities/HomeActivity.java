package com.pridevan.lpmandroid.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.controls.MessageBox;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.fragments.TableWithHeaderFragment;
import com.pridevan.lpmandroid.loaders.CursorLoaderFactory;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.loaders.NewsCursorLoader;
import com.pridevan.lpmandroid.menu.MenuItem2;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.GameData;

import junit.framework.Assert;

/**
 * The root screen of a game in progress (MenuItem2.current): the news list, newest first,
 * reloaded on engine events. Every other screen is opened from its side menu and returns here.
 */
public class HomeActivity extends BaseActivity {

    TableWithHeaderFragment newsTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initViews();

        newsTable = (TableWithHeaderFragment) getFragmentManager().findFragmentById(R.id.frag_news);
        Assert.assertNotNull(newsTable);
        newsTable.setHeaderLayout(R.layout.row_news);
        newsTable.setEmptyMessage(getString(R.string.msg_no_data));
        newsTable.setTableAdapter(new TableWithHeaderFragment.HighlightingCursorAdapter(this, R.layout.row_news,
                new String[] { "date_txt", "news_content" }, new int[] { R.id.txt_date, R.id.txt_news }));
        newsTable.loaderFactory = new CursorLoaderFactory() {
            @Override
            public Loader<Cursor> createLoader() {
                return new NewsCursorLoader(getAppContext(), AppSettings.isShowOnlyMyTeamNews(), null);
            }
        };
        newsTable.tableListener = new NewsRowListener();

        // a resumed game goes back to the screen it was on
        MenuItem2 resumeItem = takeResumeItem();
        if (resumeItem != null) resumeItem.navigate();
    }

    /**
     * A tap on an offer: an offer for a player opens the negotiation; a loan, sponsor, friendly or
     * club offer is accepted (Yes) or declined (No).
     */
    private final class NewsRowListener implements TableWithHeaderFragment.TableRowListener {
        @Override
        public void onRowClicked(int rowIndex, final long rowID, int colIndex, boolean touchOnLeftHalf) {
            final LpmDatabase.NewsRecord news = LpmDatabase.getInstance().getPlayerNews(rowID);
            if (news == null || news.isExecuted)
                return;
            final NewsManager.NewsKind kind = news.kind;
            if (kind == NewsManager.NewsKind.BuyMyPlayer || kind == NewsManager.NewsKind.BuyMyPlayerAbroad) {
                PlayerContractNegotiationActivity.start(PlayerContractNegotiationActivity.NegotiationKind.RequestToBuyPlayerFromOurTeam,
                        HomeActivity.this, news.playerId, null, news.teamId, rowID);
            } else if (kind == NewsManager.NewsKind.LoanMyPlayer || kind == NewsManager.NewsKind.LoanMyPlayerAbroad) {
                PlayerContractNegotiationActivity.start(PlayerContractNegotiationActivity.NegotiationKind.RequestToLoanPlayerFromOurTeam,
                        HomeActivity.this, news.playerId, null, news.teamId, rowID);
            } else if (kind == NewsManager.NewsKind.HeadHunter || kind == NewsManager.NewsKind.SchoolTalent) {
                PlayerContractNegotiationActivity.start(PlayerContractNegotiationActivity.NegotiationKind.BuyPlayerFromOtherTeam,
                        HomeActivity.this, news.playerId, null, news.teamId, rowID);
            } else if (kind == NewsManager.NewsKind.MoneyLoan || kind == NewsManager.NewsKind.Sponsor
                    || kind == NewsManager.NewsKind.FriendlyMatch || kind == NewsManager.NewsKind.ManageAnotherClubRequest) {
                showConfirmDialog(String.format(getString(R.string.confirm_accept_offer), LpmDatabase.getInstance().getFieldString(rowID, "news", "news_content")),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!GameEngine.getInstance().acceptOffer(rowID))
                                    showError(getString(R.string.msg_offer_cannot_be_taken));
                                reloadNews();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GameEngine.getInstance().declineOffer(rowID);
                                reloadNews();
                            }
                        });
            }
        }

        @Override
        public void onRowLongClicked(View view, long rowID) {
        }

        @Override
        public void onColumnTouched(int colIndex) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The news timer is stopped by the match screen; it runs again when Home is in front.
        if (GameEngine.isRunning() && AppSettings.isNewsGenerationActive())
            NewsManager.getInstance().startNewsTimer();
        reloadNews();
    }

    @Override
    public void onEngineEvent(NewsManager.NewsKind kind) {
        reloadNews();
    }

    public void reloadNews() {
        newsTable.reloadData();
    }

    @Override
    public void onBackPressed() {
        if (getSideMenu() != null && getSideMenu().getVisibility() == View.VISIBLE) {
            super.onBackPressed();
            return;
        }
        DialogInterface.OnClickListener quit = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GameEngine.shutdown();
                finish();
            }
        };
        if (AppSettings.isConfirmOnQuit())
            showConfirmDialog(getString(R.string.confirm_app_quit), quit, null);
        else
            quit.onClick(null, DialogInterface.BUTTON_POSITIVE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            // The new-game screen opened from the menu quits the app when it is left that way.
            if (MessageBox.suppressAppExit) {
                MessageBox.suppressAppExit = false;
                if (GameEngine.isQuitRequested()) {
                    finish();
                    return;
                }
            }
            reloadNews();
        } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            // a saved game picked on the saved-games screen replaces the game in progress
            GameData game = (GameData) data.getSerializableExtra("INTENT_PARAM_SELECTED_GAME_DATA");
            try {
                LpmDatabase.replaceDatabase(game.getDbSourceFilePath());
                GameEngine.loadGame(false);
                AppSettings.setGameInProgress(true);
            } catch (Exception ex) {
                reportException(ex, null);
                showMessage(MessageType.ERROR, getString(R.string.msg_error_starting_game), Toast.LENGTH_LONG);
            }
            reloadNews();
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            // the game was published as a data set: there is no game in progress any more
            finish();
        }
    }
}
