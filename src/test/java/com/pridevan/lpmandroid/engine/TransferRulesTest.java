package com.pridevan.lpmandroid.engine;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.util.SparseIntArray;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.activities.HomeActivity;
import com.pridevan.lpmandroid.activities.MatchActivity;
import com.pridevan.lpmandroid.activities.PlayerContractNegotiationActivity.NegotiationKind;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.loaders.LpmDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;

import static com.pridevan.lpmandroid.GameTestSupport.*;
import static org.junit.Assert.*;

/** How the other side answers an offer (money, demands, the buyer's budget) as an event begins, and what an accepted one books and plans. */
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

    /** the one-time and monthly costs of the demands (difficulty 2: price factor 1) */
    private int[] costs(String demands) {
        SparseIntArray levels = AppUtils.parseSparseArray(demands);
        int[] ids = new int[levels.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = levels.valueAt(i);
        return db.getRequirementsCostSums(ids);
    }

    private int monthlyCost(long playerId) {
        return db.getFieldDouble(playerId, "team_players", "contract_monthly_cost").intValue();
    }

    @Test
    public void offersAreAnsweredByMoneyDemandsAndBudgetAndAcceptedOnesAreBooked() throws Exception {
        ActivityController<HomeActivity> home = startNewGame(0, 2);
        ge = GameEngine.getInstance();
        db = LpmDatabase.getInstance();
        ActivityController<MatchActivity> mc = openFromMenu(home, R.string.menu_match, MatchActivity.class);
        playNextEvent(mc); // the offers below are answered as the next event (First League, round 1) begins
        // a buyer whose whole budget covers the fee but not his demands is refused and pays nothing
        offer(NegotiationKind.BuyPlayerFromOtherTeam, 61, ge.getMoney().intValue(), 0.9f, demands(61, price(61)), 0);
        // buying listed players (clubs 2 and 4): at his price with his demands; under price × acceptance; a demand left out
        String demands19 = demands(19, price(19));
        offer(NegotiationKind.BuyPlayerFromOtherTeam, 19, price(19), 0.9f, demands19, 0);
        offer(NegotiationKind.BuyPlayerFromOtherTeam, 27, (int) (price(27) * 0.9) - 10, 0.9f, demands(27, price(27)), 0);
        SparseIntArray partial = ge.getRequirementLevels(60, price(60))[0].clone();
        partial.removeAt(0);
        offer(NegotiationKind.BuyPlayerFromOtherTeam, 60, price(60), 0.9f, AppUtils.formatSparseArray(partial), 0);
        // a 6-month loan costs half a season's loan price (a fifth of his price a season)
        int loan = price(118) / 5 / 2;
        String demands118 = demands(118, loan);
        offer(NegotiationKind.LoanPlayerFromOtherTeam, 118, 6, loan, 0.9f, demands118, 0);
        // selling my players asked for by club 5: the limit is price × (2 - acceptance) = 140000
        long[] mine = { myPlayer(0), myPlayer(1), myPlayer(2) };
        for (long id : mine) db.setFieldInt(id, "team_players", "price", 100000);
        offer(NegotiationKind.RequestToBuyPlayerFromOurTeam, mine[0], 130000, 0.6f, "", request(mine[0], 5));
        offer(NegotiationKind.RequestToBuyPlayerFromOurTeam, mine[1], 150000, 0.6f, "", request(mine[1], 5));
        // my third player's contract extended by 2 seasons: the least is a tenth of his price × 1.3 × acceptance
        long extended = mine[2];
        int bonus = 20000;
        String demandsExt = demands(extended, bonus);
        offer(NegotiationKind.ExtendContractOfOurPlayer, extended, 2, bonus, 0.9f, demandsExt, 0);

        BigDecimal before = ge.getMoney();
        startEvent(mc); // my match waits: nothing else is booked yet
        assertTrue(answered(61, R.string.news_negotiation_rejected) && !plannedTo(61, ge.myTeamId));
        assertTrue(answered(19, R.string.news_negotiation_accepted) && plannedTo(19, ge.myTeamId));
        assertTrue(answered(27, R.string.news_negotiation_rejected) && !plannedTo(27, ge.myTeamId));
        assertTrue(answered(60, R.string.news_negotiation_rejected));
        assertTrue(answered(mine[0], R.string.news_negotiation_accepted) && plannedTo(mine[0], 5));
        assertTrue(answered(mine[1], R.string.news_negotiation_rejected) && !plannedTo(mine[1], 5));
        assertTrue(answered(118, R.string.news_negotiation_accepted) && plannedTo(118, ge.myTeamId));
        assertTrue(answered(extended, R.string.news_negotiation_accepted));
        assertEquals(2, db.getTeamPlayerContractDuration(extended));
        // the money offered and the demands' one-time costs are paid; the demands' monthly costs become his salary
        assertEquals(130000 - price(19) - costs(demands19)[0] - loan - costs(demands118)[0] - bonus - costs(demandsExt)[0],
                ge.getMoney().subtract(before).intValue());
        assertEquals(costs(demands19)[1], monthlyCost(19));
        assertEquals(costs(demands118)[1], monthlyCost(118));
        assertEquals(costs(demandsExt)[1], monthlyCost(extended));
        assertEquals(0, DatabaseUtils.queryNumEntries(db.db, "negotiations"));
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
