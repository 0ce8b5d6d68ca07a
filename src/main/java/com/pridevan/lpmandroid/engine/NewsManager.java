/*
 * Produces the game's news feed and the offers and events behind it. A self-rescheduling Runnable
 * on an Android Handler calls generateNews on a timer. generateNews rolls a number to pick a news
 * kind, then builds that kind's offer or event through LpmDatabase and GameEngine, usually inside
 * a named transaction it opens only if none is already in progress. Each success raises the shared
 * generatedCount and sets hasNewNews; the count is stored under the misc key
 * "current_news_generated" and read back when the singleton is created. The post* methods store
 * ready-made messages, and retireOldPlayers moves old players to the retired team.
 */
package com.pridevan.lpmandroid.engine;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.activities.PlayerContractNegotiationActivity;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.Advertisement;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.stage.GroupStage;
import com.pridevan.lpmandroid.format.AppUtils;

/**
 * Single process-wide instance. The timer, fillNewsQuota and the post* methods all share
 * generatedCount, hasNewNews and running. The synchronized methods lock on this instance, so a
 * generation pass and a post never interleave.
 */
@SuppressWarnings("all")
public final class NewsManager {
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static NewsManager instance;
    /**
     * Kept so that stopNewsTimer can remove the exact Runnable that startNewsTimer posted.
     */
    private Runnable newsTicker;
    /**
     * Set by every successful generation or post. enableNotifications reads it to decide whether
     * the news view needs a refresh.
     */
    public boolean hasNewNews;
    /**
     * Gate for generation as well as for the timer. generateNews returns false while this is
     * false, so fillNewsQuota produces nothing until startNewsTimer has run.
     */
    public boolean running = false;
    /**
     * Number of news items generated so far, compared against newsQuota. It is saved to the
     * database only on persisting generations.
     */
    int generatedCount = 0;
    /**
     * Consulted only by postNews. generateNews notifies through a_bPersist instead and ignores
     * this flag.
     */
    public boolean notifyEnabled = true;

    /**
     * Turns a stored ordinal back into a NewsStatus by linear search, e.g. 1 gives LoanOk. Any
     * value outside 0..2 throws IllegalArgumentException. Because ordinals are what is stored,
     * reordering the enum constants changes the meaning of existing rows.
     */
    public static NewsStatus newsStatusOf(int nNewsStatus) {
        for (NewsStatus e : NewsStatus.values())
            if (nNewsStatus == e.ordinal()) return e;
        throw new IllegalArgumentException("Unknown enum for news status value: " + nNewsStatus);
    }

    /**
     * Same ordinal lookup for NewsKind, e.g. 3 gives Sponsor. A negative value or one past the
     * last constant throws IllegalArgumentException.
     */
    public static NewsKind newsKindOf(int nNewsKind) {
        for (NewsKind e : NewsKind.values())
            if (nNewsKind == e.ordinal()) return e;
        throw new IllegalArgumentException("Unknown enum for news kind value: " + nNewsKind);
    }

    /**
     * Synchronized lazy creation. The first call also loads the persisted generated count from the
     * database, using 0 when the key is absent, so LpmDatabase must be usable by then.
     */
    public static synchronized NewsManager getInstance() {
        if (instance == null) {
            instance = new NewsManager();
            /* news count */
            Integer nNewsCountInt = LpmDatabase.getInstance().getMiscInteger("current_news_generated");
            instance.generatedCount = nNewsCountInt == null ? 0 : nNewsCountInt;
        }
        return instance;
    }

    private NewsManager() {
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the manager, which
     * is the first caller of getInstance. The ticker's runs, and so generateNews, happen on that
     * thread, and construction fails on a thread without a Looper.
     */
    Handler handler = new Handler();


    /**
     * Allowed number of generated news items, falling with difficulty: level 1 gives (5*2)+1 = 11,
     * level 3 gives 7, level 5 gives 3.
     */
    private static int newsQuota() {
        return ((6 - GameEngine.getInstance().getDifficultyLevel()) * 2) + 1;
    }

    /**
     * Does nothing if already running. The first tick comes after 5 seconds. Each tick then
     * re-posts itself using the interval setting in seconds, read again on every run, so a changed
     * setting takes effect on the next delay.
     */
    public final synchronized void startNewsTimer() {
        if (!running) {
            newsTicker = new Runnable() {
                @Override
                public final void run() {
                    // News is persisted and announced only while an activity is active. Otherwise
                    // it is generated silently and the count stays in memory only.
                    generateNews(BaseActivity.isActive());
                    // Re-posting after generateNews returns is what keeps the chain alive.
                    // generateNews catches its own exceptions, so a failing pass does not break
                    // the timer.
                    handler.postDelayed(this, AppSettings.getNewsGenerationInterval() * 1000);
                }
            };
            // Set before the first post so that the ticker's first generateNews call passes its
            // running check.
            running = true;
            handler.postDelayed(newsTicker, 5 * 1000);
        }

    }

    /**
     * Removing the pending callback ends the chain, because the ticker only re-posts itself at the
     * end of a run. Clearing running also makes any later generateNews call return false.
     */
    public final synchronized void stopNewsTimer() {
        if (running) {
            handler.removeCallbacks(newsTicker);
            running = false;
        }
    }

    /**
     * Tops up news when the count lags the quota. Missing = quota - generatedCount -
     * AppUtils.randomBelow(5); e.g. quota 7, count 3 and a draw of 2 give 2 attempts. Each attempt
     * calls generateNews(false), so nothing is persisted or announced, and failed attempts still
     * use up an iteration.
     */
    public final void fillNewsQuota() {
        /*generate some news - if there are too few*/
        int nMissingNews = newsQuota() - generatedCount - AppUtils.randomBelow(5);
        if (nMissingNews > 0)
            for (int i = 0; i < nMissingNews; ++i) generateNews(false);
    }

    /** @return Whether news has been generated */
    public final synchronized boolean generateNews(boolean a_bPersist) {
        // Bails out before touching the count or analytics when the engine is locked, the timer is
        // stopped or the database is closed.
        if (GameEngine.isLocked() || !running || !LpmDatabase.isDatabaseOpen()) return false;

        /* Don't generate initially for some time */
        if (GameEngine.getInstance().getCalendar().getCurrentGameEventIndex() < 4) return false;

        /* Only generate a certain number of news at a time */
        if (GameEngine.getInstance().getDifficultyLevel() > 1 && generatedCount > newsQuota()) return false;

        // While news is suspended, no roll is made and nothing is tracked.
        if (GameEngine.getInstance().isNewsSuspended()) return false;

        BaseActivity.log("Generating another news...");
        // Each case sets this to true only after it has stored its news. Every early break leaves
        // it false, which leads to the "not generated" analytics event.
        boolean bReturn = false;
        // Any exception from the database or engine is logged under "News", and the current value
        // of bReturn is returned.
        try {
            NewsKind tNews = NewsKind.Empty;
            // The roll alone selects the kind; each case then applies its own further chances. A
            // roll that matches no band leaves tNews as Empty.
            int nNewsChance = AppUtils.randomBelow(1000);

            // Top bands for a roll r: r > 960 gives MoneyLoan and 951..960 gives FriendlyMatch.
            // Rolls 931..950 fail the inner condition and stay Empty; only r <= 930 reaches the
            // inner ladder.
            if (nNewsChance > 960)
                tNews = NewsKind.MoneyLoan;
            else if (nNewsChance > 950)
                tNews = NewsKind.FriendlyMatch;
            else if (nNewsChance <= 945 && nNewsChance <= 930) {
                // Inner ladder: 871..930 HeadHunter, 851..870 SchoolTalent, 831..850
                // MyPlayerRandomEvent, 801..830 OtherCoachInfo, 601..800
                // TeamPlayerClubChangePlanned (the widest band), 451..600
                // BuyPlayerFromTransferMarket, 351..450 LoanMyPlayer, 301..350 LoanMyPlayerAbroad,
                // 151..300 BuyMyPlayer, 81..150 BuyMyPlayerAbroad, 30..80 Sponsor, 0..29
                // ManageAnotherClubRequest. For example, r = 500 gives
                // BuyPlayerFromTransferMarket.
                if (nNewsChance > 870)
                    tNews = NewsKind.HeadHunter;
                else if (nNewsChance > 850)
                    tNews = NewsKind.SchoolTalent;
                else if (nNewsChance > 830)
                    tNews = NewsKind.MyPlayerRandomEvent;
                else if (nNewsChance > 800)
                    tNews = NewsKind.OtherCoachInfo;
                else if (nNewsChance > 600)
                    tNews = NewsKind.TeamPlayerClubChangePlanned;
                else if (nNewsChance > 450)
                    tNews = NewsKind.BuyPlayerFromTransferMarket;
                else if (nNewsChance > 350)
                    tNews = NewsKind.LoanMyPlayer;
                else if (nNewsChance > 300)
                    tNews = NewsKind.LoanMyPlayerAbroad;
                else if (nNewsChance > 150)
                    tNews = NewsKind.BuyMyPlayer;
                else if (nNewsChance > 80)
                    tNews = NewsKind.BuyMyPlayerAbroad;
                else if (nNewsChance >= 30)
                    tNews = NewsKind.Sponsor;
                else if (nNewsChance >= 0)
                    tNews = NewsKind.ManageAnotherClubRequest;
            }

            // Each case decides on its own whether its preconditions hold and reports success
            // through bReturn. Exceptions thrown inside a case reach the surrounding catch.
            switch (tNews) {
                case LoanMyPlayer:
                    bReturn = createMyPlayerOffer(true);
                    break;
                case BuyMyPlayer:
                    bReturn = createMyPlayerOffer(false);
                    break;
                case LoanMyPlayerAbroad:
                    bReturn = createMyPlayerAbroadOffer(true);
                    break;
                case BuyMyPlayerAbroad:
                    bReturn = createMyPlayerAbroadOffer(false);
                    break;
                case MoneyLoan: {
                    // Math.random() is in [0,1), so the amount is 100000 times 10..59 (1,000,000
                    // to 5,900,000), repayment runs 5..14 months and interest is 3..23.
                    int nLoanAmount = 100000 * (10 + ((int) (Math.random() * 50)));
                    final int nLoanRepaymentInMonths = 5 + (int) (Math.random() * 10);
                    final int nLoanInterest = 3 + (int) (Math.random() * 21);

                    // When hasMoney reports false for the amount, the offer is dropped on half the
                    // draws.
                    if (!GameEngine.getInstance().hasMoney(nLoanAmount) && AppUtils.randomDouble() < 0.5)
                        break;

                    // A result of -1 means no company could be picked, so no loan news is made.
                    long nCompanyId = LpmDatabase.getInstance().getRandomSponsorCompanyId();
                    if (nCompanyId == -1L)
                        break;

                    // True only when this code opens the transaction itself. A caller's outer
                    // transaction is then left for the caller to end. Every transactional branch
                    // in this class uses the same pattern.
                    final boolean a_bWasTransactionStarted = !LpmDatabase.getInstance().isTransactionInProgress();
                    if (a_bWasTransactionStarted)
                        LpmDatabase.getInstance().beginNamedTransaction("createMoneyLoanOffer");

                    String sNewsText = String.format(BaseActivity.getResString(R.string.news_money_loan_proposal), AppUtils.formatCurrency(nLoanAmount));

                    // The company is flagged as having a loan request, then the news row is
                    // inserted with amount, interest, term and current date.
                    LpmDatabase.getInstance().setCompanyLoanRequest(nCompanyId, true);

                    LpmDatabase.getInstance().insertCompanyNewsWithInterest(sNewsText, NewsKind.MoneyLoan,
                            nCompanyId, nLoanAmount, nLoanInterest, nLoanRepaymentInMonths,
                            GameEngine.getInstance().getCalendar().getCurrentDateShort()
                    );

                    if (a_bWasTransactionStarted)
                        LpmDatabase.getInstance().endNamedTransaction("createMoneyLoanOffer");
                    bReturn = true;
                } break;
                case Sponsor: {
                    long nCompanyId = LpmDatabase.getInstance().getRandomSponsorCompanyId();
                    if (nCompanyId == -1) break;
                    // A random advertisement type is chosen. Its slot count bounds the slots
                    // offered, and its monthly cost per slot drives the price.
                    Advertisement[] tAds = GameEngine.getInstance().getAdvertisements();

                    Advertisement tAdToOffer = tAds[AppUtils.randomBelow(tAds.length)];
                    int nSlotsCount = AppUtils.randomSmallInt(tAdToOffer.getSlotsCount());
                    double fTeamPopularity = GameEngine.getInstance().getPopularity();

                    // -1.0 is the value that stops the offer before any amount is computed.
                    if (fTeamPopularity == -1.0d) break;

                    // On easy levels the square root raises fractional popularity, e.g. 0.25
                    // becomes 0.5, which makes offers likelier and larger.
                    if (GameEngine.getInstance().getDifficultyLevel() < 3)
                        fTeamPopularity = Math.sqrt(fTeamPopularity);

                    // From difficulty 2 upward, the offer survives only when a random draw does
                    // not exceed popularity. Difficulty 1 skips this check.
                    if (GameEngine.getInstance().getDifficultyLevel() > 1 && AppUtils.randomDouble() > fTeamPopularity)
                        break;

                    // Premium needs popularity above 0.9, more than one slot, and more than 40% of
                    // the ad's slots; a 10-slot ad therefore needs at least 5.
                    boolean bIsPremium = fTeamPopularity > 0.9 && nSlotsCount > 1 && nSlotsCount > (0.4 * tAdToOffer.getSlotsCount());
                    // Cost per slot divided by the price factor is truncated, passed through
                    // jitteredRound, scaled by popularity and truncated again. For example, 10000
                    // / 2 = 5000, and at popularity 0.8 that gives about 4000 before the league
                    // divisor.
                    double fMonthAmount = (int) (AppUtils.jitteredRound((int) (tAdToOffer.getMonthCostPerSlot() / GameEngine.getInstance().getPriceFactor())) * fTeamPopularity);

                    // Lower leagues pay less: league 1 keeps the amount and leagues 2..5 divide by
                    // 1.8, 2.5, 3.0 and 3.3. Any other league value divides by 3.6, so 4000 in
                    // league 3 becomes 1600.
                    switch (GameEngine.getInstance().currentLeague) {
                        case 1:
                            fMonthAmount /= 1.0;
                            break;
                        case 2:
                            fMonthAmount /= 1.8;
                            break;
                        case 3:
                            fMonthAmount /= 2.5;
                            break;
                        case 4:
                            fMonthAmount /= 3.0;
                            break;
                        case 5:
                            fMonthAmount /= 3.3;
                            break;
                        default:
                            fMonthAmount /= 3.6;
                            break;
                    }

                    int nMonthAmount = (int) fMonthAmount;

                    // The upper bound is (int)(24 * difficulty factor) times popularity,
                    // truncated. A factor of 1 and popularity 0.5 give gaussianInt(1, 12), and the
                    // result is then capped at 24 months.
                    int nContractLengthMonths = AppUtils.gaussianInt(1, (int) ((int) (24.0 * GameEngine.getInstance().getDifficultyFactor()) * fTeamPopularity));
                    nContractLengthMonths = Math.min(nContractLengthMonths, 24);
                    // Premium triples the monthly amount. It also replaces the drawn length with
                    // 12 plus 6 times randomInt(0, 2), e.g. 18 when the draw is 1.
                    if (bIsPremium) {
                        //Increase amount for premium
                        nMonthAmount *= 3;
                        nContractLengthMonths = 12 + (6 * AppUtils.randomInt(0, 2));
                    }

                    final boolean a_bWasTransactionStarted = !LpmDatabase.getInstance().isTransactionInProgress();
                    if (a_bWasTransactionStarted)
                        LpmDatabase.getInstance().beginNamedTransaction("createSponsor");

                    // Premium offers use the title-sponsor text, the others the regular sponsor
                    // proposal.
                    String sNewsText = BaseActivity.getResString(bIsPremium ? R.string.news_title_sponsor_proposal : R.string.news_sponsor_proposal);
                    // The company is flagged as sponsor before the news row is stored. The row
                    // carries amount, length, slots, ad id, premium flag (1/0) and date.
                    LpmDatabase.getInstance().setCompanySponsor(nCompanyId, true);
                    LpmDatabase.getInstance().insertSponsorNews(sNewsText, NewsKind.Sponsor,
                            nCompanyId, nMonthAmount, nContractLengthMonths, nSlotsCount,
                            (int) tAdToOffer.getId(), bIsPremium ? 1 : 0, GameEngine.getInstance().getCalendar().getCurrentDateShort()
                    );
                    if (a_bWasTransactionStarted)
                        LpmDatabase.getInstance().endNamedTransaction("createSponsor");
                    bReturn = true;
                }
                break;
                /**
                 * -createPromisingPlayer
                 */
                case HeadHunter: {
                    // Success chance is the head hunter salary divided by the league's optimal
                    // head hunter salary times the price factor, so paying half the optimum gives
                    // 0.5. The player starts at base rating 40 with value level randomInt(1, 3),
                    // is born 16..20 years before the game year, and is a bonus player on half the
                    // draws.
                    int nGameYear = GameEngine.getInstance().getCalendar().getGameYear();
                    bReturn = createPromisingPlayer(
                            GameEngine.getInstance().getHeadHunterSalary() / (GameEngine.getInstance().getCurrentLeagueInfo().optimalSalaryHeadHunter.doubleValue() * GameEngine.getInstance().getPriceFactor())
                            , 40, AppUtils.randomInt(1, 3),
                            AppUtils.randomInt(nGameYear - 20, nGameYear - 16),
                            NewsKind.HeadHunter, BaseActivity.getResString(R.string.news_offer_from_head_hunter),
                            AppUtils.randomDouble() > 0.5);
                }
                break;
                // Same scheme, driven by youth talent spending against the league's optimum. It
                // produces base rating 50, value level randomInt(2, 5) and birth 16..18 years
                // before the game year, and never sets the bonus flag.
                case SchoolTalent: {
                    int nGameYear = GameEngine.getInstance().getCalendar().getGameYear();
                    bReturn = createPromisingPlayer(
                            GameEngine.getYoungTalentsCost() / (GameEngine.getInstance().getCurrentLeagueInfo().optimalCostYoungTalents.doubleValue() * GameEngine.getInstance().getPriceFactor())
                            , 50, AppUtils.randomInt(2, 5),
                            AppUtils.randomInt(nGameYear - 18, nGameYear - 16), NewsKind.SchoolTalent,
                            BaseActivity.getResString(R.string.news_offer_from_school_talent), false);
                }
                break;
                // Looks for an opponent by team strength (TPV). A team id of 0 or less means none
                // matched, and nothing is stored.
                case FriendlyMatch: {
                    GameEngine engine = GameEngine.getInstance();
                    float fMyTpv = LpmDatabase.getInstance().getTeamTpv(engine.myTeamIdText);
                    // Opponents come from 80% to 110% of my TPV, and from abroad
                    // half the time. A TPV of 1000 gives the range 800 to 1100.
                    float fLowerTpv = fMyTpv * 0.8f;
                    float fUpperTpv = fMyTpv * 1.1f;
                    boolean bFromAbroad = AppUtils.randomDouble() > 0.5;
                    int nTeamId = LpmDatabase.getInstance().getRandomTeamIdByTpv((int) fLowerTpv, (int) fUpperTpv, bFromAbroad);
                    if (nTeamId <= 0) break;

                    final boolean a_bWasTransactionStarted = !LpmDatabase.getInstance().isTransactionInProgress();
                    if (a_bWasTransactionStarted)
                        LpmDatabase.getInstance().beginNamedTransaction("createFriendlyMatchRequest");

                    float fFriendWithTeamTpv = LpmDatabase.getInstance().getTeamTpv(String.valueOf(nTeamId));
                    // The opponent-to-own TPV ratio sets the stored difficulty; e.g. 1100 against
                    // 1000 passes 1.1 to getDifficulty.
                    float fTpvRatio = fFriendWithTeamTpv / fMyTpv;
                    int nDifficulty = engine.getDifficulty(fTpvRatio);
                    String sMsg = BaseActivity.getResString(R.string.news_friendly_match_request);
                    LpmDatabase.getInstance().insertTeamNews(sMsg, NewsKind.FriendlyMatch,
                            nTeamId, nDifficulty, engine.getCalendar().getCurrentDateShort());
                    if (a_bWasTransactionStarted)
                        LpmDatabase.getInstance().endNamedTransaction("createFriendlyMatchRequest");
                    bReturn = true;
                }
                break;
                case ManageAnotherClubRequest: {
                    // Popularity above 0.75 asks for one league up (a lower number); popularity
                    // between 0 and 0.25 asks for one league down.
                    GameEngine engine = GameEngine.getInstance();
                    double fPopularity = GameEngine.getPopularity();
                    int nRequestedTeamLeague = engine.currentLeague;

                    if (fPopularity > 0.75)
                        --nRequestedTeamLeague;
                    else if (fPopularity > 0.0d && fPopularity < 0.25)
                        ++nRequestedTeamLeague;

                    // Clamps the league to 1..league count; a popular club in league 1 asks for 0,
                    // which becomes 1.
                    nRequestedTeamLeague = Math.min(nRequestedTeamLeague, engine.leaguesInfo.getLeaguesCount());
                    nRequestedTeamLeague = Math.max(nRequestedTeamLeague, 1);

                    // The club's own team and the retired, youth and free teams are never offered.
                    // The retired id is stored as text and parsed here, so it must be numeric.
                    int[] aExcludeTeamIds = new int[]{
                            engine.myTeamId, Integer.parseInt(engine.getRetiredTeamId()),
                            engine.getYouthTeamId(), engine.getFreeTeamId()
                    };

                    int nTeamId = LpmDatabase.getInstance().getRandomTeamIdExcludingWasMyTeam(
                            nRequestedTeamLeague, aExcludeTeamIds);

                    // Stored only when a team is found. This insert runs without a named
                    // transaction.
                    if (nTeamId > 0) {
                        String sMsg = BaseActivity.getResString(R.string.news_manage_another_club_request);
                        LpmDatabase.getInstance().insertTeamNews(sMsg, NewsKind.ManageAnotherClubRequest,
                                nTeamId, 0, engine.getCalendar().getCurrentDateShort());
                        bReturn = true;
                    }
                }
                break;
                // Picks a random league and takes its group competition stage. A null stage means
                // that league has none, and the case ends.
                case OtherCoachInfo: {
                    GameEngine engine = GameEngine.getInstance();
                    int nLeagueId = AppUtils.randomInt(1, engine.leaguesInfo.getLeaguesCount());
                    GroupStage gs = engine.getCalendar().getGroupCompetitionStage(nLeagueId);
                    if (gs == null)
                        break;

                    LpmDatabase ldb = LpmDatabase.getInstance();
                    // Stage number and minimum standing become the query arguments below.
                    int nGroupStageId = gs.stageNumber;
                    // Only teams at or below 70% of the table are picked. With 18 teams,
                    // nMinStanding is 12 and the team must stand 12th or lower.
                    int nMinStanding = (int) (gs.getTeamCount() * 0.7);

                    // random other team of the stage standing at or below the given place
                    final String sLowTeamQuery = String.format(
                            "SELECT %1$s FROM %2$s WHERE %3$s == ? AND %1$s != ? AND %4$s >= ? ORDER BY RANDOM() LIMIT 1",
                            "ref_team_id", "group_stats", "ref_competition_stage_id", "current_standing"
                    );
                    // Without the club's team id text the query is skipped, nLowTeamId stays -1
                    // and the case ends.
                    String sMyTeamId = GameEngine.getInstance().myTeamIdText;
                    int nLowTeamId = -1;
                    if (sMyTeamId != null) {
                        String[] asLowTeamQueryArgs = new String[]{
                                String.valueOf(nGroupStageId), sMyTeamId, String.valueOf(nMinStanding)
                        };
                        // The cursor is closed on both paths once the single id has been read.
                        Cursor tLowTeamCursor = ldb.db.rawQuery(sLowTeamQuery, asLowTeamQueryArgs);
                        if (tLowTeamCursor.moveToFirst()) {
                            nLowTeamId = tLowTeamCursor.getInt(0);
                            tLowTeamCursor.close();
                        } else {
                            tLowTeamCursor.close();
                        }
                    }
                    if (nLowTeamId <= 0) break;

                    // Name, coach type and coach id are all read before dismissCoach, so it is the
                    // current coach who is dismissed. A new coach of the same type is then
                    // assigned with randomInt(1, 2) as its last argument.
                    String sTeamName = LpmDatabase.getInstance().getTeamName(nLowTeamId);
                    int nCoachType = LpmDatabase.getInstance().getCoachTypeForTeam(nLowTeamId);
                    int nCoachId = LpmDatabase.getInstance().getTeamCoachId(nLowTeamId);
                    LpmDatabase.getInstance().dismissCoach(nCoachId);

                    GameEngine.getInstance().assignNewCoach(sTeamName, nLowTeamId, nCoachType, AppUtils.randomInt(1, 2));
                    bReturn = true;
                }
                break;
                // Finds a random player outside the club whose on_sale column equals
                // MarketState.ON_SALE minus one and who is not loaned. The final argument caps the
                // result at one row.
                case BuyPlayerFromTransferMarket: {
                    int nMyTeamId = GameEngine.getInstance().myTeamId;

                    LpmDatabase ldb = LpmDatabase.getInstance();
                    final String sTransferMarketPlayersQuery = String.format(
                            "SELECT %1$s FROM %2$s WHERE %3$s != ? AND %4$s = ? AND %5$s = ? ORDER BY RANDOM() LIMIT ?",
                            "_id", "team_players", "ref_team_id", "on_sale", "is_loaned"
                    );

                    String[] asTransferMarketPlayersQuerySelArgs = new String[]{
                            String.valueOf(nMyTeamId),
                            String.valueOf(GameEngine.MarketState.ON_SALE - 1),
                            "0", "1"
                    };

                    final Cursor tPlayersCursor = ldb.db.rawQuery(sTransferMarketPlayersQuery,
                            asTransferMarketPlayersQuerySelArgs
                    );

                    int nSelectedPlayerId = -1;
                    if (tPlayersCursor.moveToFirst()) {
                        nSelectedPlayerId = tPlayersCursor.getInt(0);
                        tPlayersCursor.close();
                    } else {
                        tPlayersCursor.close();
                    }

                    if (nSelectedPlayerId <= 0) break;

                    // The seller's team and its TPV set the range used to find a buyer; TPV 1000
                    // gives buyers from 800 to 1100.
                    int nSelectedPlayerTeamId = LpmDatabase.getInstance().getTeamPlayerTeamId(nSelectedPlayerId);

                    int nTpv = LpmDatabase.getInstance().getTeamTpv(String.valueOf(nSelectedPlayerTeamId));
                    // Buyers are drawn with a TPV from 80% to 110% of the seller's, and come
                    // from abroad 20% of the time.
                    int minTpv = (int) (nTpv * 0.8);
                    int maxTpv = (int) (nTpv * 1.1);
                    boolean bAbroadBuyer = AppUtils.randomDouble() > 0.8;

                    int nPlayerNewTeamId = LpmDatabase.getInstance().getRandomTeamIdByTpv(minTpv, maxTpv, bAbroadBuyer);
                    if (nPlayerNewTeamId <= 0) break;

                    // The roll decides the wording and flag in postClubChangeOffer. The news is a
                    // confirmed transfer, not a rumor, with loan duration 0.
                    NewsRoll ltDiceRoll = new NewsRoll();

                    String sPlayerName = LpmDatabase.getInstance().getTeamPlayerName(nSelectedPlayerId);
                    String sRefTeamName = LpmDatabase.getInstance().getTeamName(nSelectedPlayerTeamId);
                    String sNewTeamName = LpmDatabase.getInstance().getTeamName(nPlayerNewTeamId);
                    postClubChangeOffer(ltDiceRoll, false /*isRumor*/, false /*isForLoan*/,
                            String.valueOf(nPlayerNewTeamId), sNewTeamName,
                            String.valueOf(nSelectedPlayerId), sPlayerName,
                            String.valueOf(nSelectedPlayerTeamId), sRefTeamName,
                            0
                    );

                    bReturn = true;
                }
                break;
                // Picks a random available player of the club and marks them absent for a
                // non-injury reason, provided the squad has at least five such players.
                case MyPlayerRandomEvent: {
                    //min 5 players
                    int MIN_PLAYERS_FOR_INJURY = 5;
                    // (int)(Math.random() * 100) yields 0 to 99, so the event fires for 91 of 100
                    // rolls unless the permanent-squad cheat is on.
                    if ((int) (Math.random() * 100) <= 90 && !GameEngine.getInstance().permanentSquad) {
                        Cursor aTeamPlayers = LpmDatabase.getInstance().getTeamPlayersByStatusOk(GameEngine.getInstance().myTeamIdText);
                        int nTeamPlayersCount = aTeamPlayers.getCount();
                        // The index is 0..count-1. The loop steps the cursor forward that many
                        // times and gives up if it runs out of rows.
                        int nTeamPlayersIndex = (int) (Math.random() * nTeamPlayersCount);

                        if (nTeamPlayersCount >= MIN_PLAYERS_FOR_INJURY) {
                            boolean bCursorPositioned = true;
                            for (int i = 0; i < nTeamPlayersIndex; ++i) {
                                if (!aTeamPlayers.moveToNext()) {
                                    bCursorPositioned = false;
                                    break;
                                }
                            }

                            if (bCursorPositioned) {
                                //dice roll (0-100%{100})
                                int nValue = (int) (Math.random() * 100);
                                PlayerStatus tNewStatus;

                                long nPlayerId;
                                String sNewsMessage;
                                String sHealthEventMessage;
                                if (!aTeamPlayers.isAfterLast()) {
                                    nPlayerId = aTeamPlayers.getLong(aTeamPlayers.getColumnIndex("_id"));
                                    String sPersonName = aTeamPlayers.getString(aTeamPlayers.getColumnIndex("name"));
                                    // Closed as soon as the id and name are read, before any
                                    // writes. Every other path below closes it too.
                                    aTeamPlayers.close();
                                    if (nValue > (100 - 14)) {
                                        sHealthEventMessage = "nie zagra w meczu z powodu przeziębienia.";
                                        tNewStatus = PlayerStatus.Ill;
                                    }
                                    else if (nValue > 72)
                                    {
                                        sHealthEventMessage = "nie zagra w meczu z powodu ślubu.";
                                        tNewStatus = PlayerStatus.Wedding;
                                    }
                                    else if (nValue > 58)
                                    {
                                        sHealthEventMessage = "nie zagra w meczu z powodu urodzin dziecka.";
                                        tNewStatus = PlayerStatus.BirthOfChild;
                                    }
                                    else if (nValue > 43)
                                    {
                                        sHealthEventMessage = "nie zagra w meczu z powodu zatrucia pokarmowego.";
                                        tNewStatus = PlayerStatus.FoodPoisoning;
                                    }
                                    else if (nValue > 30)
                                    {
                                        sHealthEventMessage = "nie zagra w meczu z powodu anginy.";
                                        tNewStatus = PlayerStatus.Angina;
                                    }
                                    else if (nValue > 15)
                                    {
                                        sHealthEventMessage = "nie zagra w meczu ponieważ miał wypadek.";
                                        tNewStatus = PlayerStatus.CarAccident;
                                    } else {
                                        sHealthEventMessage = "nie zagra w meczu z powodu ważnych spraw rodz.";
                                        tNewStatus = PlayerStatus.ImportantFamilyAffair;
                                    }
                                    // The player's name is prefixed to the suffix. The stored
                                    // status, the engine's absent flag and the news row are then
                                    // written in that order.
                                    sNewsMessage = sPersonName + " " + sHealthEventMessage;
                                    LpmDatabase.getInstance().setTeamPlayerStatus(nPlayerId, 1, tNewStatus);
                                    GameEngine.getInstance().setPlayerAbsent(nPlayerId, true);
                                    LpmDatabase.getInstance().insertNews(sNewsMessage, NewsKind.MyPlayerRandomEvent,
                                            GameEngine.getInstance().getCalendar().getCurrentDateShort());
                                    bReturn = true;
                                } else {
                                    aTeamPlayers.close();
                                }
                            } else {
                                aTeamPlayers.close();
                            }
                        } else {
                            aTeamPlayers.close();
                        }
                    }
                }
                break;
                // About 65% of draws make a rumor, since randomDouble() must exceed 0.35. A rumor
                // is dropped whenever the roll comes out primary, so planned changes reach the
                // database relatively more often.
                case TeamPlayerClubChangePlanned: {
                    /*
                    * player of another club will go to a new club
                    * news can be:
                    *   -rumor: @isRumor = true
                    *   -planned change: @isRumor = false
                    * */
                    boolean isRumor = AppUtils.randomDouble() > 0.35;
                    final NewsRoll dice = new NewsRoll();

                    if (isRumor && dice.primaryRoll)
                        break;

                    // The destination league is random across all leagues. Roughly 30% of moves
                    // are loans.
                    int nRequestedTeamLeague = AppUtils.randomInt(1, GameEngine.getInstance().leaguesInfo.getLeaguesCount());
                    boolean isForLoan = Math.random() > 0.7;

                    // LpmDatabase.NO_ID is passed as the team to exclude. A null result means no
                    // team was found in that league.
                    String[] asNewTeamIdAndName = LpmDatabase.getInstance().getRandomTeamIdAndName(nRequestedTeamLeague, LpmDatabase.NO_ID);
                    if (asNewTeamIdAndName == null)
                        break;

                    String sNewTeamId = asNewTeamIdAndName[0];
                    String sNewTeamName = asNewTeamIdAndName[1];
                    // The destination team's needed player kind filters candidates. -1 ends the
                    // case.
                    byte nPlayerKind = GameEngine.getInstance().getNeededPlayerKind(sNewTeamId);
                    if (nPlayerKind == -1) break;

                    LpmDatabase ldb = LpmDatabase.getInstance();
                    String sPlayerQuery;
                    String[] asPlayerQueryArgs;
                    if (isRumor) {
                        if (nPlayerKind == -1) {
                            sPlayerQuery = String.format(
                                    "SELECT p.%1$s, p.%2$s, t.%3$s AS %4$s, p.%5$s FROM %6$s p INNER JOIN %7$s t ON p.%5$s = t.%8$s WHERE %9$s = ? AND t.%10$s = ? AND p.%5$s <> ? ORDER BY RANDOM() LIMIT ?",
                                    "_id", "name", "name", "team_name", "ref_team_id", "team_players",
                                    "teams", "_id", "is_loaned", "league");
                            asPlayerQueryArgs = new String[]{"0", String.valueOf(nRequestedTeamLeague),
                                    GameEngine.getInstance().myTeamIdText, "1"};
                        } else {
                            // Rumors take a random non-loaned player from the requested league
                            // whose kind matches and who is in neither the club's team nor the
                            // destination team.
                            sPlayerQuery = String.format(
                                    "SELECT p.%1$s, p.%2$s, t.%3$s AS %4$s, p.%5$s FROM %6$s p INNER JOIN %7$s t ON p.%5$s = t.%8$s WHERE %9$s = ? AND t.%10$s = ? AND p.%5$s <> ? AND p.%5$s <> ? AND p.%11$s = ? ORDER BY RANDOM() LIMIT ?",
                                    "_id", "name", "name", "team_name", "ref_team_id", "team_players",
                                    "teams", "_id", "is_loaned", "league", "player_kind");
                            asPlayerQueryArgs = new String[]{"0", String.valueOf(nRequestedTeamLeague),
                                    GameEngine.getInstance().myTeamIdText, sNewTeamId, String.valueOf(nPlayerKind), "1"};
                        }
                    } else {
                        // skip players that already have a planned club change news
                        sPlayerQuery = String.format(
                                "SELECT p.%1$s, p.%2$s, t.%3$s AS %4$s, p.%5$s FROM %6$s p INNER JOIN %7$s t ON p.%5$s = t.%8$s WHERE %9$s = ? AND t.%10$s = ? AND p.%5$s <> ? AND p.%5$s <> ? AND p.%11$s = ? AND p.%1$s NOT IN (SELECT DISTINCT %12$s FROM %13$s WHERE %14$s == ?) ORDER BY RANDOM() LIMIT ?",
                                "_id", "name", "name", "team_name", "ref_team_id", "team_players",
                                "teams", "_id", "is_loaned", "league", "player_kind", "ref_player_id",
                                "news", "kind");
                        // The extra argument is the ordinal of TeamPlayerClubChangePlanned, which
                        // excludes players already named in a planned-change news row, so no
                        // player gets two such rows.
                        asPlayerQueryArgs = new String[]{"0", String.valueOf(nRequestedTeamLeague),
                                GameEngine.getInstance().myTeamIdText, sNewTeamId, String.valueOf(nPlayerKind),
                                String.valueOf(NewsKind.TeamPlayerClubChangePlanned.ordinal()), "1"};
                    }

                    String[] asPlayerToMoveId = null;
                    // Reads the first row if any. asPlayerToMoveId stays null when none matched,
                    // and the case then ends.
                    Cursor tPlayerCursor = ldb.db.rawQuery(sPlayerQuery, asPlayerQueryArgs);
                    if (!tPlayerCursor.moveToFirst()) {
                        tPlayerCursor.close();
                        String.format("Unable to find a random non-loaned player of kind '%d', not from team '%s' and for league: %d",
                                nPlayerKind, sNewTeamId, nRequestedTeamLeague);
                    } else {
                        asPlayerToMoveId = new String[]{
                                tPlayerCursor.getString(tPlayerCursor.getColumnIndex("_id")),
                                tPlayerCursor.getString(tPlayerCursor.getColumnIndex("name")),
                                tPlayerCursor.getString(tPlayerCursor.getColumnIndex("ref_team_id")),
                                tPlayerCursor.getString(tPlayerCursor.getColumnIndex("team_name"))
                        };
                        tPlayerCursor.close();
                    }

                    if (asPlayerToMoveId == null) break;
                    String sPlayerToMoveId = asPlayerToMoveId[0];
                    String sPlayerName = asPlayerToMoveId[1];
                    String sRefTeamId = asPlayerToMoveId[2];
                    String sRefTeamName = asPlayerToMoveId[3];

                    // Loans last 3..11 months, since 9 * Math.random() truncates to 0..8.
                    // Transfers store 0.
                    int nLoanDurationInMonths = isForLoan ? 3 + (int) (9 * Math.random()) : 0;
                    postClubChangeOffer(dice, isRumor, isForLoan, sNewTeamId, sNewTeamName,
                            sPlayerToMoveId, sPlayerName, sRefTeamId, sRefTeamName, nLoanDurationInMonths
                    );
                    bReturn = true;
                }
                break;
                // This kind is only stored through postTeamPlayerClubChange, so here it leaves
                // bReturn false. Any kind not listed reaches default, throws, and is caught above.
                case TeamPlayerClubChange:
                    break;
                case Empty:
                    bReturn = false;
                    break;
                default:
                    throw new IllegalArgumentException("Unexpected news: " + tNews);
            }

            // On success, analytics, the count and the flag are always updated. The count is saved
            // and the kind announced only when a_bPersist is true, so counts raised by
            // fillNewsQuota live in memory until a persisting generation saves them.
            if (bReturn) {
                BaseActivity.trackEvent(BaseActivity.AnalyticsCategory.InGame, BaseActivity.AnalyticsEvent.GameEventGenerated, tNews.toString(), 0L);
                ++generatedCount;
                hasNewNews = true;
                if (a_bPersist) {
                    LpmDatabase.getInstance().putMiscInt("current_news_generated", generatedCount);
                    BaseActivity.notifyNewsKind(tNews);
                }
                BaseActivity.log("Generating another news: " + tNews.toString());
            } else
                BaseActivity.trackEvent(BaseActivity.AnalyticsCategory.InGame, BaseActivity.AnalyticsEvent.GameEventNotGenerated);
            BaseActivity.log("Generating another news... OK");
        } catch (Exception e) {
            BaseActivity.logException(e, "News");
        }
        return bReturn;
    }

    /**
     * Succeeds only when a random draw falls below fPromisingPlayerChance; a chance of 0.3 passes
     * about 30% of the time. The new player is created in the youth team with the given base
     * rating, a fixed 60, the value level and the birth year. An id below 1 means creation failed:
     * the transaction is closed if this code opened it, and false is returned. Otherwise a player
     * news row with zero team and zero duration is stored.
     */
    private static boolean createPromisingPlayer(double fPromisingPlayerChance, int a_nBaseRating, int a_nPlayerValueLevel,
                                                 int a_nPlayerBirthYear, NewsKind a_nNewsKind, String a_sTitle, boolean a_isBonus) {

        if (!(AppUtils.randomDouble() < fPromisingPlayerChance))
            return false;

        final boolean a_bWasTransactionStarted = !LpmDatabase.getInstance().isTransactionInProgress();
        if (a_bWasTransactionStarted)
            LpmDatabase.getInstance().beginNamedTransaction("createNewPromisingPlayer");
        final long lNewPlayerId = GameEngine.getInstance().createNewPlayer(a_isBonus,
                GameEngine.getInstance().getYouthTeamId(), a_nBaseRating, 60, a_nPlayerValueLevel, a_nPlayerBirthYear);
        if (lNewPlayerId < 1) {
            if (a_bWasTransactionStarted)
                LpmDatabase.getInstance().endNamedTransaction("createNewPromisingPlayer");
            return false;
        }
        LpmDatabase.getInstance().insertPlayerNews(a_sTitle, a_nNewsKind,
                lNewPlayerId, 0, 0, GameEngine.getInstance().getCalendar().getCurrentDateShort());
        if (a_bWasTransactionStarted)
            LpmDatabase.getInstance().endNamedTransaction("createNewPromisingPlayer");
        return true;
    }

    /**
     * With 65% chance the candidate must be listed on loan (for a rent offer) or on sale (for a
     * transfer); otherwise the candidate must be unlisted. The offering team is random from the
     * club's own league, excluding the club. A 5..12 month duration is stored even for transfer
     * offers.
     */
    private static boolean createMyPlayerOffer(boolean a_isForRent) {
        int expectedMarketState = AppUtils.randomDouble() > 0.35 ?
                (a_isForRent ? GameEngine.MarketState.ON_LOAN : GameEngine.MarketState.ON_SALE) : GameEngine.MarketState.NOT_LISTED;
        int nMyTeamId = GameEngine.getInstance().myTeamId;
        int playerId = LpmDatabase.getInstance().getRandomTeamPlayerId(nMyTeamId, expectedMarketState);

        if (playerId <= 0)
            return false;

        int nMyLeague = GameEngine.getInstance().currentLeague;
        String[] teamIdAndName = LpmDatabase.getInstance().getRandomTeamIdAndName(nMyLeague,
                GameEngine.getInstance().myTeamIdText);
        if (teamIdAndName == null)
            return false;

        int loanDurationMonths = AppUtils.randomInt(5, 12);

        final boolean a_bWasTransactionStarted = !LpmDatabase.getInstance().isTransactionInProgress();
        if (a_bWasTransactionStarted)
            LpmDatabase.getInstance().beginNamedTransaction("createLoanOrTransferMyPlayerOffer");

        String text = BaseActivity.getResString(a_isForRent ? R.string.news_my_player_loan_proposal : R.string.news_my_player_transfer_proposal);
        LpmDatabase.getInstance().insertPlayerNews(text,
                a_isForRent ? NewsKind.LoanMyPlayer : NewsKind.BuyMyPlayer, playerId, Integer.valueOf(teamIdAndName[0]),
                loanDurationMonths, GameEngine.getInstance().getCalendar().getCurrentDateShort()
        );

        if (a_bWasTransactionStarted)
            LpmDatabase.getInstance().endNamedTransaction("createLoanOrTransferMyPlayerOffer");
        return true;
    }

    /**
     * Like createMyPlayerOffer, but the offering team comes from abroad with 60% to 110% of the
     * club's TPV, e.g. 600..1100 for 1000. Only a negative team id stops the offer.
     */
    private static boolean createMyPlayerAbroadOffer(boolean a_isForRent) {
        int expectedMarketState = AppUtils.randomDouble() > 0.35 ?
                (a_isForRent ? GameEngine.MarketState.ON_LOAN : GameEngine.MarketState.ON_SALE) : GameEngine.MarketState.NOT_LISTED;
        int nMyTeamId = GameEngine.getInstance().myTeamId;
        int playerId = LpmDatabase.getInstance().getRandomTeamPlayerId(nMyTeamId, expectedMarketState);

        if (playerId <= 0)
            return false;

        int nMyTpv = LpmDatabase.getInstance().getTeamTpv(GameEngine.getInstance().myTeamIdText);
        // Abroad buyers may have 60% to 110% of my TPV, and always come from outside my country.
        int minTpv = (int) (nMyTpv * 0.6);
        int maxTpv = (int) (nMyTpv * 1.1);
        boolean isAbroad = true;
        int teamId = LpmDatabase.getInstance().getRandomTeamIdByTpv(minTpv, maxTpv, isAbroad);

        if (teamId < 0)
            return false;

        int loanDurationMonths = AppUtils.randomInt(5, 12);

        final boolean a_bWasTransactionStarted = !LpmDatabase.getInstance().isTransactionInProgress();
        if (a_bWasTransactionStarted)
            LpmDatabase.getInstance().beginNamedTransaction("createLoanOrTransferMyPlayerAbroadOffer");

        String text = BaseActivity.getResString(a_isForRent ? R.string.news_my_player_loan_proposal : R.string.news_my_player_transfer_proposal);
        LpmDatabase.getInstance().insertPlayerNews(text, a_isForRent ? NewsKind.LoanMyPlayerAbroad : NewsKind.BuyMyPlayerAbroad,
                playerId, teamId, loanDurationMonths, GameEngine.getInstance().getCalendar().getCurrentDateShort()
        );

        if (a_bWasTransactionStarted)
            LpmDatabase.getInstance().endNamedTransaction("createLoanOrTransferMyPlayerAbroadOffer");
        return true;
    }

    /**
     * Re-enables notifications and immediately refreshes the view if news arrived while they were
     * off.
     */
    public final void enableNotifications() {
        notifyEnabled = true;
        if (hasNewNews)
            BaseActivity.refreshNews();
    }

    /**
     * Stores a plain message dated with the current game date, then marks news as pending. The
     * refresh is skipped while notifications are disabled, and enableNotifications catches up
     * later.
     */
    private synchronized void postNews(String sMessage, NewsKind tKind) {
        LpmDatabase.getInstance().insertNews(sMessage, tKind, GameEngine.getInstance().getCalendar().getCurrentDateShort());
        hasNewNews = true;
        if (notifyEnabled)
            BaseActivity.refreshNews();
    }

    /**
     * Each post* wrapper fixes one NewsKind. Java locks are re-entrant, so the nested synchronized
     * call into postNews is allowed.
     */
    public final synchronized void postOtherCoachInfo(String sMessage) {
        postNews(sMessage, NewsKind.OtherCoachInfo);
    }

    public final synchronized void postMyCoachInfo(String sMessage) {
        postNews(sMessage, NewsKind.MyCoachInfo);
    }

    public final synchronized void postCompetitionStageMessage(String sMessage) {
        postNews(sMessage, NewsKind.CompetitionStageMessage);
    }

    public final synchronized void postInfrastructureNews(String sMessage) {
        postNews(sMessage, NewsKind.Infrastructure);
    }

    public final synchronized void postBusinessNews(String sMessage) {
        postNews(sMessage, NewsKind.Business);
    }

    public final synchronized void postMyPlayerRandomEvent(String sMessage) {
        postNews(sMessage, NewsKind.MyPlayerRandomEvent);
    }

    public final synchronized void postTeamPlayerClubChange(String sMessage) {
        postNews(sMessage, NewsKind.TeamPlayerClubChange);
    }

    public final synchronized void postPenaltyForFansBrawl(String sMessage) {
        postNews(sMessage, NewsKind.PenaltyForFansBrawl);
    }

    /**
     * Two random draws against importance = club rank / club count. Passing both gives
     * primaryRoll, passing only the first gives secondaryRoll, and failing the first gives
     * neither, so the two flags are never both true. Rank 5 of 20 gives 0.25, so primary is about
     * 0.56, secondary 0.19 and neither 0.25.
     */
    public static final class NewsRoll {
        boolean secondaryRoll = false;
        boolean primaryRoll = false;

        public NewsRoll() {
            GameEngine gm = GameEngine.getInstance();
            final double fMyClubRank = GameEngine.getClubRank();
            final int nClubsCount = gm.getClubsCount();
            final double fImportance = fMyClubRank / nClubsCount;
            if (AppUtils.randomDouble() > fImportance) {
                if (AppUtils.randomDouble() > fImportance)
                    primaryRoll = true;
                else
                    secondaryRoll = true;
            }
        }
    }

    /**
     * With a secondary roll, the message leaves out the destination and formats only the player
     * and current team. Otherwise the destination team name is included. The stored row records
     * rumor versus planned, player, destination, loan months, date, current team, a flag that is
     * true for a null roll or a primary roll, and the loan-or-buy negotiation kind. All ids are
     * parsed with Integer.parseInt, so non-numeric text throws NumberFormatException.
     */
    public static void postClubChangeOffer(NewsRoll dice, boolean isRumor,
                                           boolean isForLoan, String sNewTeamId, String sNewTeamName,
                                           String sPlayerToMoveId, String sPlayerName,
                                           String sRefTeamId, String sRefTeamName,
                                           int nLoanDurationInMonths) {
        String sNewsText = null;
        if (dice != null && dice.secondaryRoll)
            sNewsText = String.format(isForLoan ? BaseActivity.getResString(R.string.news_planned_club_change_loan_no_team)
                    : BaseActivity.getResString(R.string.news_planned_club_change_transfer_no_team),
                    sPlayerName, sRefTeamName);
        else
            sNewsText = String.format(isForLoan ? BaseActivity.getResString(R.string.news_planned_club_change_loan)
                    : BaseActivity.getResString(R.string.news_planned_club_change_transfer),
                    sPlayerName, sRefTeamName, sNewTeamName);

        LpmDatabase.getInstance().insertPlayerContractNews(sNewsText,
                isRumor ? NewsKind.TeamPlayerClubChangeRumor : NewsKind.TeamPlayerClubChangePlanned,
                Integer.parseInt(sPlayerToMoveId), Integer.parseInt(sNewTeamId), nLoanDurationInMonths,
                GameEngine.getInstance().getCalendar().getCurrentDateShort(), Integer.parseInt(sRefTeamId),
                dice == null || dice.primaryRoll,
                isForLoan ? PlayerContractNegotiationActivity.NegotiationKind.LoanPlayerFromOtherTeam
                        : PlayerContractNegotiationActivity.NegotiationKind.BuyPlayerFromOtherTeam
        );
    }

    /** @return true if enough old players were found to retire some of them */
    public final synchronized boolean retireOldPlayers(boolean a_bFromMyCountry) {
        // Candidates are players born more than 35 years before the game year. The club's own team
        // and the retired team are excluded, and the filter is on the team's country.
        int nRetiredCount = 0;
        int nGameYear = GameEngine.getInstance().getCalendar().getGameYear();
        // The comparator applies to the team's country: true selects
        // teams in the game's country and false all others. The player's own team and the retired
        // team are always excluded.
        String sTeamComparator = a_bFromMyCountry ? "=" : "<>";
        LpmDatabase ldb = LpmDatabase.getInstance();

        String[] asQueryParams = {
                GameEngine.getInstance().myTeamIdText,
                GameEngine.getInstance().getRetiredTeamId(),
                GameEngine.getInstance().getMyCountryId(),
                String.valueOf(nGameYear - 35)
        };

        // At most 20 candidates are fetched, oldest first, by ascending birth year.
        final String sCandidatesQuery = String.format(
                "SELECT p.%1$s, p.%2$s, p.%3$s, p.%4$s, t.%11$s AS %12$s FROM %5$s p INNER JOIN %13$s t ON p.%4$s=t.%14$s " +
                        "WHERE %6$s <> ? AND %6$s <> ? AND t.%7$s %8$s ? AND %9$s < ? " +
                        "ORDER BY %9$s ASC LIMIT %10$d",
                "birth_year", "_id", "name", "ref_team_id", "team_players",
                "ref_team_id", "ref_country_id", sTeamComparator, "birth_year", 20,
                "name", "team_name", "teams", "_id"
        );

        // Retirement runs only when the query fills all 20 rows. With fewer candidates no one
        // retires and false is returned.
        Cursor tRetiredPlayerCursor = ldb.db.rawQuery(sCandidatesQuery, asQueryParams);
        tRetiredPlayerCursor.moveToFirst();
        int nMatchingPlayers = tRetiredPlayerCursor.getCount();
        if (nMatchingPlayers >= 20) {
            do {
                // Each candidate retires with probability 0.4. The loop ends at the last row or
                // after 10 retirements.
                if (Math.random() < 0.4f) {
                    final int nPersonAge = nGameYear - tRetiredPlayerCursor.getInt(tRetiredPlayerCursor.getColumnIndex("birth_year"));
                    final String sPersonAge = String.valueOf(nPersonAge);
                    final String sPersonName = tRetiredPlayerCursor.getString(tRetiredPlayerCursor.getColumnIndex("name"));
                    final String sTeamName = tRetiredPlayerCursor.getString(tRetiredPlayerCursor.getColumnIndex("team_name"));

                    String sRetirementMessage = String.format(
                            BaseActivity.getResString(R.string.news_retirement),
                            sPersonName, sPersonAge, sTeamName
                    );

                    int nRetiredPlayerId = tRetiredPlayerCursor.getInt(tRetiredPlayerCursor.getColumnIndex("_id"));

                    // move the player to the retired players' team
                    String sPlayerId = String.valueOf(nRetiredPlayerId);
                    String sRetiredTeamId = GameEngine.getInstance().getRetiredTeamId();
                    ContentValues values = new ContentValues();
                    values.put("ref_team_id", sRetiredTeamId);
                    String[] asUpdateArgs = {sPlayerId};
                    // The update must change exactly one row. Anything else throws
                    // IllegalArgumentException, which this method does not catch, so earlier
                    // retirements in the same call are already written.
                    if (LpmDatabase.getInstance().db.update("team_players", values, "_id = ?", asUpdateArgs) != 1) {
                        throw new IllegalArgumentException("Problem with updating player's team to: " + sRetiredTeamId
                                + ", player's id: " + sPlayerId);
                    }

                    // Open negotiations for the player are deleted before the retirement news row
                    // is stored.
                    LpmDatabase.getInstance().deleteNegotiationByPerson(nRetiredPlayerId);

                    LpmDatabase.getInstance().insertNews(sRetirementMessage, NewsKind.Retirement,
                            GameEngine.getInstance().getCalendar().getCurrentDateShort());
                    ++nRetiredCount;
                }
            } while (tRetiredPlayerCursor.moveToNext() && nRetiredCount < 10);
            tRetiredPlayerCursor.close();
            // Returns true whenever the full 20 candidates were found, even if every 0.4 draw
            // failed.
            return true;
        }
        tRetiredPlayerCursor.close();
        return nRetiredCount != 0;
    }

    /**
     * Stored by ordinal and read back by newsStatusOf, so constants must keep their positions.
     */
    public static enum NewsStatus {
        Ignored, LoanOk, LoanNotPaid
    }

    /**
     * Stored by ordinal, for example in the news kind column filtered with
     * TeamPlayerClubChangePlanned.ordinal(). New constants belong at the end; inserting one
     * earlier shifts the meaning of existing rows.
     */
    public static enum NewsKind {
        Empty,
        MoneyLoan,
        TakeOutLoan,
        Sponsor,
        HeadHunter,
        TeamPlayerClubChange,
        BuyMyPlayer,
        LoanMyPlayer,
        Retirement,
        LoanMyPlayerAbroad,
        BuyMyPlayerAbroad,
        FriendlyMatch,
        SchoolTalent,
        MyPlayerRandomEvent,
        CompetitionStageMessage,
        Infrastructure,
        Business,
        BuyPlayerFromTransferMarket,
        PenaltyForFansBrawl,
        BribeOffer,
        ManageAnotherClubRequest,
        OtherCoachInfo,
        MyCoachInfo,
        TeamPlayerClubChangePlanned,
        TeamPlayerClubChangeRumor,
        TeamPlayerClubChangeExecuted,
        NegotiationReply,
    }

}
