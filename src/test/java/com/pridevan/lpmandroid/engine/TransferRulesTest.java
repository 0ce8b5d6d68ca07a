package com.pridevan.lpmandroid.engine;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.util.SparseIntArray;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.activities.PlayerContractNegotiationActivity.NegotiationKind;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.loaders.LpmDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import static com.pridevan.lpmandroid.GameTestSupport.newGame;
import static org.junit.Assert.*;

/** How the other side answers an offer (money, demands, the buyer's budget) and what an accepted one books and plans. */
@RunWith(RobolectricTestRunner.class)
public class TransferRulesTest {
    private GameEngine ge;
    private LpmDatabase db;

    /** an offer as the negotiation screen stores it, its answer due now */
    private void offer(NegotiationKind kind, long playerId, int money, float acceptance, String requirements, long newsId) {
        offer(kind, playerId, 1, money, acceptance, requirements, newsId);
    }

    private void offer(NegotiationKind kind, long playerId, int duration, int money, float acceptance, String requirements, long newsId) {
        ContentValues v = new ContentValues();
        v.put("kind", kind.ordinal());
        v.put("person_id", playerId);
        v.put("duration", duration);
        v.put("money", money);
        v.put("respond_calendar_index", ge.getCalendar().getCurrentGameEventIndex());
        v.put("acceptance_factor", acceptance);
        v.put("offered_requirements", requirements);
        if (newsId > 0) v.put("ref_news_id", newsId);
        db.db.insert("negotiations", null, v);
    }

    private int price(long playerId) {
        return db.getFieldDouble(playerId, "team_players", "price").intValue();
    }

    private String demands(long playerId, int money) {
        return AppUtils.formatSparseArray(ge.getRequirementLevels(playerId, money)[0]);
    }

    private boolean answered(long playerId, int replyRes) {
        String text = String.format(BaseActivity.getResString(replyRes), db.getTeamPlayerName(playerId));
        return DatabaseUtils.queryNumEntries(db.db, "news", "news_content = ?", new String[] { text }) == 1;
    }

    private boolean plannedTo(long playerId, int teamId) {
        return DatabaseUtils.queryNumEntries(db.db, "news", "kind = ? AND ref_player_id = ? AND ref_team_id = ?", new String[] {
                String.valueOf(NewsManager.NewsKind.TeamPlayerClubChangePlanned.ordinal()), String.valueOf(playerId), String.valueOf(teamId) }) == 1;
    }

    /** a club's request for my player (the news the Home list opens the negotiation from) */
    private long request(long playerId, int teamId) {
        db.insertPlayerNews("request", NewsManager.NewsKind.BuyMyPlayer, playerId, teamId, 0, ge.getCalendar().getCurrentDateShort());
        return DatabaseUtils.longForQuery(db.db, "SELECT MAX(_id) FROM news", null);
    }

    @Test
    public void offersAreAnsweredByMoneyDemandsAndBudgetAndAcceptedOnesAreBooked() throws Exception {
        newGame(0, 2);
        ge = GameEngine.getInstance();
        db = LpmDatabase.getInstance();
        // buying listed players (clubs 2 and 4): at his price with his demands; under price × acceptance; a demand left out
        offer(NegotiationKind.BuyPlayerFromOtherTeam, 19, price(19), 0.9f, demands(19, price(19)), 0);
        offer(NegotiationKind.BuyPlayerFromOtherTeam, 27, (int) (price(27) * 0.9) - 10, 0.9f, demands(27, price(27)), 0);
        SparseIntArray partial = ge.getRequirementLevels(60, price(60))[0].clone();
        partial.removeAt(0);
        offer(NegotiationKind.BuyPlayerFromOtherTeam, 60, price(60), 0.9f, AppUtils.formatSparseArray(partial), 0);
        // a 6-month loan costs half a season's loan price (a fifth of his price a season)
        int loan = price(118) / 5 / 2;
        offer(NegotiationKind.LoanPlayerFromOtherTeam, 118, 6, loan, 0.9f, demands(118, loan), 0);
        // selling my players asked for by club 5: the limit is price × (2 - acceptance) = 140000
        long[] mine = { myPlayer(0), myPlayer(1) };
        for (long id : mine) db.setFieldInt(id, "team_players", "price", 100000);
        offer(NegotiationKind.RequestToBuyPlayerFromOurTeam, mine[0], 130000, 0.6f, "", request(mine[0], 5));
        offer(NegotiationKind.RequestToBuyPlayerFromOurTeam, mine[1], 150000, 0.6f, "", request(mine[1], 5));

        BigDecimal before = ge.getMoney();
        ge.prepareEvent();
        assertTrue(answered(19, R.string.news_negotiation_accepted) && plannedTo(19, ge.myTeamId));
        assertTrue(answered(27, R.string.news_negotiation_rejected) && !plannedTo(27, ge.myTeamId));
        assertTrue(answered(60, R.string.news_negotiation_rejected));
        assertTrue(answered(mine[0], R.string.news_negotiation_accepted) && plannedTo(mine[0], 5));
        assertTrue(answered(mine[1], R.string.news_negotiation_rejected) && !plannedTo(mine[1], 5));
        assertTrue(answered(118, R.string.news_negotiation_accepted) && plannedTo(118, ge.myTeamId));
        assertEquals(130000 - price(19) - loan, ge.getMoney().subtract(before).intValue());
        assertEquals(0, DatabaseUtils.queryNumEntries(db.db, "negotiations"));

        // a buyer without the money is refused and pays nothing
        ge.addExpense(ge.getMoney(), 0);
        offer(NegotiationKind.BuyPlayerFromOtherTeam, 61, price(61), 0.9f, demands(61, price(61)), 0);
        ge.prepareEvent();
        assertTrue(answered(61, R.string.news_negotiation_rejected));
        assertEquals(0, ge.getMoney().signum());
    }

    private long myPlayer(int n) {
        return DatabaseUtils.longForQuery(db.db, "SELECT _id FROM team_players WHERE ref_team_id = ? ORDER BY _id LIMIT 1 OFFSET " + n,
                new String[] { ge.myTeamIdText });
    }

    @Test
    public void playerPriceRisesWithSkillsLeagueAndDifficulty() throws Exception {
        newGame(0, 2);
        int base = GameEngine.calculatePlayerPrice(7 * 60, 100, 1);
        assertTrue(GameEngine.calculatePlayerPrice(7 * 70, 100, 1) > base);
        assertTrue(GameEngine.calculatePlayerPrice(7 * 60, 100, 7) < base); // a club of the second league
        assertTrue(GameEngine.calculatePlayerPrice(7 * 60, 150, 1) > base);
        GameEngine.getInstance().difficultyLevel = 4;
        assertTrue(GameEngine.calculatePlayerPrice(7 * 60, 100, 1) > base);
        assertEquals(base / 5, GameEngine.getLoanCost(base));
    }
}
