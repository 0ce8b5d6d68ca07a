package com.pridevan.lpmandroid.engine;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.activities.FriendlyMatchBaseActivity;
import com.pridevan.lpmandroid.activities.PlayerContractNegotiationActivity;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.Advertisement;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.Bank;
import com.pridevan.lpmandroid.models.Calendar;
import com.pridevan.lpmandroid.models.CalendarMonth;
import com.pridevan.lpmandroid.models.FansBrawlPenalty;
import com.pridevan.lpmandroid.models.GameData;
import com.pridevan.lpmandroid.models.Infrastructure;
import com.pridevan.lpmandroid.models.Injury;
import com.pridevan.lpmandroid.models.LeaguesInfo;
import com.pridevan.lpmandroid.models.LeaguesInfoEntry;
import com.pridevan.lpmandroid.models.MatchInfo;
import com.pridevan.lpmandroid.models.SelectedTeamPlayer;
import com.pridevan.lpmandroid.models.SelectedTeamPlayerMatch;
import com.pridevan.lpmandroid.models.Statistics;
import com.pridevan.lpmandroid.models.finisher.Finisher;
import com.pridevan.lpmandroid.models.stage.CompetitionStage;
import com.pridevan.lpmandroid.models.stage.CupStage;
import com.pridevan.lpmandroid.models.stage.GroupStage;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameEngine {

    // ---- core state ----
    private static volatile GameEngine instance;
    private static volatile boolean appClosing;
    private static volatile boolean quitRequested;
    private static volatile boolean exitPending;
    private static volatile boolean processing;
    private static volatile boolean backgroundWork;
    private static volatile boolean resumeMode;

    // my team; int myTeamId, its text form for the SQL arguments
    public int myTeamId;
    public String myTeamIdText;
    public String teamName;
    public int currentLeague;
    public int currentGroup;
    // league information of the data set
    public LeaguesInfo leaguesInfo;
    private Calendar calendar;

    private GameEngine() {
    }

    public static synchronized GameEngine getInstance() {
        // After a process restart nothing has called create or loadGame: the engine is rebuilt
        // from the current database.
        if (instance == null)
            create();
        return instance;
    }

    private static LpmDatabase db() {
        return LpmDatabase.getInstance();
    }

    /**
     * Begins the named transaction when none is open; returns whether it did, for endOwnTransaction.
     */
    private static boolean beginOwnTransaction(final String name) {
        if (db().isTransactionInProgress())
            return false;
        db().beginNamedTransaction(name);
        return true;
    }

    private static void endOwnTransaction(final String name, final boolean began) {
        if (began)
            db().endNamedTransaction(name);
    }

    /**
     * A new engine from the current database: the data set's state, and the game's when one exists.
     */
    public static synchronized void create() {
        appClosing = false;
        quitRequested = false;
        final GameEngine engine = new GameEngine();
        // assigned before the state is read: the database calls getInstance back
        instance = engine;
        try {
            engine.leaguesInfo = new LeaguesInfo(db().getObject("league_group_info", LeaguesInfoEntry[].class));
            if (db().getMiscInteger("my_team_id") != null)
                engine.loadGameState();
        } catch (RuntimeException ex) {
            instance = null;
            throw ex;
        }
    }

    public static synchronized void loadGame(final boolean afterAbnormalExit) {
        create();
        if (instance.calendar == null)
            throw new IllegalStateException("No game in the database");
        resumeMode = afterAbnormalExit;
    }

    private static final Type TRAINING_PARAMS_TYPE = TypeToken.getParameterized(Hashtable.class, Long.class, byte[].class).getType();

    private void loadGameState() {
        myTeamId = (int) db().getMyTeamId();
        myTeamIdText = String.valueOf(myTeamId);
        teamName = db().getTeamName(myTeamId);
        final int[] leagueGroup = db().getTeamLeagueGroup(myTeamId);
        currentLeague = leagueGroup[0];
        currentGroup = leagueGroup[1];
        shortHash = db().getMiscString("game_short_hash", false);
        calendar = new Calendar(db().getMiscString("calendar", true), db().getMiscIntOrDefault("game_year", 0));
        final LpmDatabase db = db();
        clubBudget = db.getMiscBigDecimal(KEY_CLUB_BUDGET, BigDecimal.ZERO);
        teamCount = db.countTeamsInLeague(currentLeague);
        costDivisor = Math.max(1, currentLeague);
        difficultyLevel = db.getMiscIntOrDefault("difficulty_level", 2);
        medicalCost = db.getMiscBigDecimal("medical_cost", BigDecimal.ZERO);
        sportActivistSalaries = db.getMiscIntOrDefault("sport_activist_salaries", 0);
        wellnessInstalled = db.getMiscBoolean("is_wellness_installed");
        wellnessCosts = AppUtils.parseSparseArray(db.getMiscString("wellness_costs", false));
        statistics = db.getObject(KEY_STATISTICS, Statistics.class);
        titleSponsorId = db.getMiscString("title_sponsor_id", false);
        seatsCount = db.getMiscIntOrDefault("seats_count", 0);
        standingsCount = db.getMiscIntOrDefault("standings_count", 0);
        defaultStadiumCapacity = seatsCount + standingsCount;
        final double averagePrice = getCurrentLeagueInfo().averageTicketPrice.doubleValue();
        final Double seatPrice = db.getMiscDouble("seat_ticket_price");
        seatTicketPrice = seatPrice != null ? seatPrice : averagePrice;
        final Double standingPrice = db.getMiscDouble("standing_ticket_price");
        standingTicketPrice = standingPrice != null ? standingPrice : averagePrice * 0.6;
        stadiumClosedCount = db.getMiscIntOrDefault("my_stadium_closed_count", 0);
        trainingOnOpponentsField = db.getMiscIntOrDefault("training_on_opponent_field", 0);
        formationIndex = db.getMiscIntOrDefault("current_team_formation_index", 0);
        defenseAttackFactors = new float[11];
        Arrays.fill(defenseAttackFactors, 0.5f);
        final String factors = db.getMiscString("defense_attack_factors", false);
        if (factors != null && factors.length() > 0) {
            final String[] parts = factors.split(";");
            for (int i = 0; i < parts.length && i < defenseAttackFactors.length; i++)
                defenseAttackFactors[i] = Integer.parseInt(parts[i].trim()) / 100.0f;
        }
        final String training = db.getMiscString("training_params", false);
        trainingParams = training != null && training.length() > 0 ? new Gson().<Hashtable<Long, byte[]>>fromJson(training, TRAINING_PARAMS_TYPE)
                : new Hashtable<Long, byte[]>();
        myCoachId = (int) db.getMiscDoubleOrZero("my_coach_id");
        selectedPlayers = null;
        matchInProgress = null;
    }


    // ---- lifecycle and session flags ----

    /** Expiry instant of this build: the end of 2027 (UTC), compared with the device clock. */
    private static final long EXPIRY_TIME_MILLIS = 1830297600000L;

    /** Misc key of the data set's short hash a game was started on. */
    private static final String KEY_SHORT_HASH = "game_short_hash";

    /** Players whose transfer price is refreshed for a new game and at each half season. */
    private static final int RANDOM_PLAYER_PRICES_COUNT = 30;

    private String shortHash;
    private boolean myLeagueChanging;

    /**
     * Starts the game on the chosen team: a new game records the team and the data set and begins
     * the calendar; a saved game is only read.
     */
    public void startGame(final long teamId, final String gameDataName, final boolean isNewGame) {
        if (isNewGame) {
            db().setMyTeamId(teamId);
            db().setFieldInt(teamId, "teams", "was_my_team", 1);
            db().putMiscString(KEY_SHORT_HASH, gameDataName);
            db().putMiscInt("calendar_game_event_index", 0);
        }
        loadGameState();
        AppSettings.setAppExitedProperly(false);
    }

    /**
     * One-off set-up of a new game, inside the caller's transaction.
     */
    public static void prepareNewGame() {
        final GameEngine engine = getInstance();
        db().clearMyMatchToPlayId();
        LpmDatabase.saveGameYear(engine.calendar);
        db().putMiscInt("current_news_generated", 0);
        db().resetWinsInRowAchievement();
        db().resetSeasonsPlayedAchievement();
        db().updateRandomPlayerPrices(RANDOM_PLAYER_PRICES_COUNT);
        engine.initNewClubState();
    }

    /**
     * Makes the empty tables of every group stage whose teams can be selected and that has none yet.
     */
    public static void updateTables(final ProgressListener listener) {
        final GroupStage[] stages = getInstance().calendar.getGroupCompetitionStages();
        for (int i = 0; i < stages.length; i++) {
            final GroupStage stage = stages[i];
            final Map<Integer, int[]> groupIds = new HashMap<Integer, int[]>();
            for (int group = 1; group <= stage.groupCount; group++) {
                final int[] ids = stage.getSelectedTeamIds(group);
                if (ids == null) {
                    groupIds.clear();
                    break;
                }
                if (!hasGroupRows(stage.stageNumber, group))
                    groupIds.put(group, ids);
            }
            if (!groupIds.isEmpty())
                db().insertGroupStats(groupIds, new HashMap<Integer, Integer>(), stage.stageNumber);
            if (listener != null)
                listener.onProgress((i + 1) / (double) stages.length, i + 1, stages.length);
        }
    }

    private static boolean hasGroupRows(final int stageNumber, final int group) {
        final Cursor cursor = db().getGroupStatsWithNames(stageNumber, group);
        final boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    /**
     * Drops the game from memory; the next getInstance reads whatever database is current then.
     */
    public void clearGameState() {
        if (LpmDatabase.isDatabaseOpen())
            NewsManager.getInstance().stopNewsTimer();
        resetMatchInProgress();
        synchronized (GameEngine.class) {
            if (instance == this)
                instance = null;
        }
    }

    /** Where the game stood when it was last written: what BaseActivity.resumeWithState restores. */
    public static final class SaveState {
        public final int myMatchId;
        public final boolean matchUnderWay;
        public final int eventIndex;

        SaveState(final int myMatchId, final boolean matchUnderWay, final int eventIndex) {
            this.myMatchId = myMatchId;
            this.matchUnderWay = matchUnderWay;
            this.eventIndex = eventIndex;
        }
    }

    public SaveState getSaveState() {
        final int myMatchId = db().getMyMatchToPlayId();
        final MatchInProgress match = myMatchId != -1 ? getMatchInProgress() : null;
        return new SaveState(myMatchId, match != null && match.getCurrentTime() > 1, calendar.getCurrentGameEventIndex());
    }

    /** UI thread, after the current menu screen was reopened. */
    public void onMenuResumed() {
        if (AppSettings.isNewsGenerationActive())
            NewsManager.getInstance().startNewsTimer();
        AppSettings.setAppExitedProperly(false);
    }

    public String getDiagnosticInfo() {
        final StringBuilder info = new StringBuilder();
        info.append("Data set: ").append(db().getDataSetName()).append(" (").append(getShortHash()).append(")\n");
        if (calendar != null)
            info.append("Year: ").append(calendar.getGameYear()).append(", event ").append(calendar.getCurrentGameEventIndex())
                    .append(": ").append(calendar.getCurrentGameEvent().getName()).append('\n');
        info.append("Team: ").append(myTeamId).append(' ').append(teamName).append(", league ").append(currentLeague)
                .append(", group ").append(currentGroup).append('\n');
        if (calendar != null)
            info.append("Money: ").append(getMoney()).append(", difficulty ").append(getDifficultyLevel()).append('\n');
        info.append("Database: ").append(db().getDatabaseFilePath()).append('\n');
        info.append("Editor modifications: ").append(db().getEditorModificationsCount())
                .append(", cheats: ").append(db().getMiscBoolean("cheat_applied")).append('\n');
        return info.toString();
    }

    /** A game is loaded: engine, calendar and my team. */
    public static boolean isRunning() {
        final GameEngine engine = instance;
        return engine != null && engine.calendar != null && engine.myTeamId > 0;
    }

    public static boolean hasOngoingGame() {
        return AppSettings.isGameInProgress() && isRunning();
    }

    /** The engine is writing the game (an event or my match is being processed). */
    public static boolean isLocked() {
        return processing || backgroundWork;
    }

    public static void beginProcessing() {
        processing = true;
    }

    public static void endProcessing() {
        processing = false;
        // a failed event leaves its transaction open: the next one could not begin
        LpmDatabase.rollbackOpenTransaction();
    }

    public static void beginBackgroundWork() {
        backgroundWork = true;
    }

    public static void endBackgroundWork() {
        backgroundWork = false;
    }

    /** Quitting the app from the new-game screen: a clean exit, the database closed for good. */
    public static void shutdown() {
        if (LpmDatabase.isDatabaseOpen())
            NewsManager.getInstance().stopNewsTimer();
        AppSettings.setAppExitedProperly(true);
        quitRequested = true;
        exitPending = true;
        appClosing = true;
        LpmDatabase.closeDatabase();
    }

    public static boolean isQuitRequested() {
        return quitRequested;
    }

    public static boolean isExitPending() {
        return exitPending;
    }

    public static void clearExitPending() {
        exitPending = false;
    }

    public static boolean isAppClosing() {
        return appClosing;
    }

    /** Set by loadGame after an abnormal exit, until the next event is finished. */
    public static boolean isResumeMode() {
        return resumeMode;
    }

    public static boolean isOptionsMenuEnabled() {
        return !isLocked();
    }

    public static boolean isEditorEnabled() {
        return IapManager.hasFeatureAccess();
    }

    public boolean isNewsSuspended() {
        return !AppSettings.isNewsGenerationActive() || isMatchRunning();
    }

    // ---- licence, purchase, expiry and achievement gates ----

    public static boolean isPremium() {
        if (hasPremiumPurchase())
            return true;
        // at splash time the purchases may not be read yet
        IapManager.loadEncryptedPurchases();
        return hasPremiumPurchase();
    }

    private static boolean hasPremiumPurchase() {
        if (IapManager.hasFeatureAccess())
            return true;
        for (final String productId : IapManager.getAllProductIds())
            if (IapManager.isPurchased(productId)
                    && (IapManager.isPermanentProduct(productId) || IapManager.isSubscriptionProduct(productId)))
                return true;
        return false;
    }

    public static boolean isExpired() {
        return System.currentTimeMillis() >= EXPIRY_TIME_MILLIS;
    }

    public static boolean hasReportedErrors() {
        return GameData.isReportedErrors(getInstance().getShortHash());
    }

    public boolean isAchievementsEnabled() {
        return !db().getMiscBoolean("cheat_applied");
    }

    // ---- identity: my team, league, countries, special teams ----

    public String getMyCountryId() {
        return String.valueOf(getCurrentCountryId());
    }

    public int getCurrentCountryId() {
        return db().getTeamCountryId(myTeamId);
    }

    /** The data set's "unknown" country, left out of the market refresh. */
    public String getExcludedCountryId() {
        return String.valueOf(db().getMiscIntOrDefault("country_unknown_id", -1));
    }

    /** The team of players without a club. */
    public int getFreeTeamId() {
        return db().getMiscIntOrDefault("team_free_transfer_id", -1);
    }

    /** The team of retired players. */
    public String getRetiredTeamId() {
        return String.valueOf(db().getMiscIntOrDefault("team_retirement_id", -1));
    }

    /** The team new talents are created in (the data set's "unknown" team). */
    public int getYouthTeamId() {
        return db().getMiscIntOrDefault("team_unknown_id", -1);
    }

    /** No loans and no friendlies with it: the team of players without a club. */
    public String getFreeTeamIdText() {
        return String.valueOf(getFreeTeamId());
    }

    /** No purchases and no friendlies with it: the team of retired players. */
    public int getRetiredTeamIdInt() {
        return Integer.parseInt(getRetiredTeamId());
    }

    // ---- calendar ----

    public Calendar getCalendar() {
        return calendar;
    }

    // ---- league information ----

    public LeaguesInfoEntry getCurrentLeagueInfo() {
        return leaguesInfo.getInfo(currentLeague);
    }

    // ---- the current calendar event, month, season ----

    /** Receives the progress of a long operation: a fraction 0..1, the item done and the item count. */
    public interface ProgressListener {
        void onProgress(double fraction, int index, int count);
    }

    /** Cache of Calendar.getMyTeamNextMatchInfo(). */
    public String cachedNextMatch;

    /** Before an event is processed (background thread, no transaction open). */
    public void prepareEvent() {
        cachedNextMatch = null;
        final CompetitionStage stage = calendar.getCurrentGameEvent().getCompetitionStage();
        if (stage instanceof GroupStage)
            ((GroupStage) stage).groupStandings = null;
        // the tables of a new season are made at its first event
        if (calendar.getCurrentGameEventIndex() == 0)
            updateTables(null);
        answerNegotiations();
    }

    /**
     * The other side answers the offers made on the negotiation screen whose answer is due: an
     * accepted transfer, loan or extension is paid now (with the player's new monthly cost) and the
     * player moves in the next transfer window.
     */
    private void answerNegotiations() {
        final String transactionName = "answerNegotiations";
        final boolean began = beginOwnTransaction(transactionName);
        final Cursor cursor = db().db.rawQuery("SELECT * FROM negotiations WHERE respond_calendar_index <= ?",
                new String[] { String.valueOf(calendar.getCurrentGameEventIndex()) });
        final ArrayList<LpmDatabase.NegotiationRecord> offers = new ArrayList<LpmDatabase.NegotiationRecord>();
        if (cursor.moveToFirst()) {
            do {
                offers.add(new LpmDatabase.NegotiationRecord(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        for (final LpmDatabase.NegotiationRecord offer : offers) {
            final PlayerContractNegotiationActivity.NegotiationKind kind = offer.kind;
            final boolean isBuying = kind == PlayerContractNegotiationActivity.NegotiationKind.BuyPlayerFromOtherTeam
                    || kind == PlayerContractNegotiationActivity.NegotiationKind.LoanPlayerFromOtherTeam;
            final boolean isSelling = kind == PlayerContractNegotiationActivity.NegotiationKind.RequestToBuyPlayerFromOurTeam
                    || kind == PlayerContractNegotiationActivity.NegotiationKind.RequestToLoanPlayerFromOurTeam;
            final boolean isLoan = kind == PlayerContractNegotiationActivity.NegotiationKind.LoanPlayerFromOtherTeam
                    || kind == PlayerContractNegotiationActivity.NegotiationKind.RequestToLoanPlayerFromOurTeam;
            final boolean isPaying = isBuying || kind == PlayerContractNegotiationActivity.NegotiationKind.ExtendContractOfOurPlayer;
            final int playerId = (int) offer.personId;
            final int playerTeamId = db().getTeamPlayerTeamId(playerId);
            // the costs the negotiation screen showed: the money offered with the demands' one-time
            // costs, and their monthly costs
            final SparseIntArray demands = AppUtils.parseSparseArray(offer.offeredRequirements);
            final int[] demandIds = new int[demands.size()];
            for (int i = 0; i < demandIds.length; i++)
                demandIds[i] = demands.valueAt(i);
            final int[] costs = db().getRequirementsCostSums(demandIds);
            final int oneTimeCost = (int) (costs[0] * getPriceFactor()) + offer.money;
            boolean accepted = PlayerContractNegotiationActivity.isOfferValid(offer) && (!isPaying || hasMoney(oneTimeCost));
            if (accepted && isPaying) {
                addExpense(oneTimeCost, R.string.event_exp_player_transfer);
                db().setFieldInt(playerId, "team_players", "contract_monthly_cost", (int) (costs[1] * getPriceFactor()));
            }
            if (accepted && isBuying) {
                planClubChange(isLoan, myTeamId, playerId, playerTeamId, offer.duration);
            } else if (accepted && isSelling) {
                final LpmDatabase.NewsRecord request = offer.newsId > 0 ? db().getPlayerNews(offer.newsId) : null;
                accepted = request != null && request.teamId > 0;
                if (accepted) {
                    addIncome(offer.money, R.string.event_inc_player_transfer);
                    planClubChange(isLoan, request.teamId, playerId, playerTeamId, offer.duration);
                }
            } else if (accepted && kind == PlayerContractNegotiationActivity.NegotiationKind.ExtendContractOfOurPlayer) {
                db().setFieldInt(playerId, "team_players", "contract_duration", offer.duration);
            } else if (accepted && kind == PlayerContractNegotiationActivity.NegotiationKind.PutOurPlayerOnMarket) {
                db().setFieldInt(playerId, "team_players", "on_sale", MarketState.ON_SALE - 1);
                db().setFieldInt(playerId, "team_players", "price", offer.money);
            }
            db().insertPlayerNews(String.format(BaseActivity.getResString(accepted ? R.string.news_negotiation_accepted
                    : R.string.news_negotiation_rejected), db().getTeamPlayerName(playerId)),
                    NewsManager.NewsKind.NegotiationReply, playerId, playerTeamId, 0, calendar.getCurrentDateShort());
            db().deleteNegotiation(offer.id);
            if (offer.newsId > 0)
                db().markNewsExecuted(offer.newsId, 0);
        }
        endOwnTransaction(transactionName, began);
    }

    /** The player moves to the team in the next transfer window (half season or season end). */
    private static void planClubChange(final boolean isLoan, final int toTeamId, final int playerId, final int fromTeamId, final int duration) {
        NewsManager.postClubChangeOffer(null, false, isLoan, String.valueOf(toTeamId), db().getTeamName(toTeamId),
                String.valueOf(playerId), db().getTeamPlayerName(playerId), String.valueOf(fromTeamId), db().getTeamName(fromTeamId), duration);
    }

    /**
     * Plays every match of the event that is not played yet, except my team's.
     *
     * @return true when nothing is left unplayed (my team has no match waiting)
     */
    public static boolean playMatches(final GameEngine engine, final int leagueTimetable, final MatchInfo[] matches, final ProgressListener listener) {
        boolean allPlayed = true;
        for (int k = 0; k < matches.length; k++) {
            final MatchInfo match = matches[k];
            if (match != null && !match.isPerformed()) {
                if (match.getTeamHostId() == match.getTeamVisitorId()) {
                    // the pausing team of an odd group
                    match.setPerformed(true);
                    db().insertMatchInfo(match);
                } else if (match.getTeamHostId() == engine.myTeamId || match.getTeamVisitorId() == engine.myTeamId) {
                    allPlayed = false;
                } else {
                    engine.playMatch(leagueTimetable, match);
                }
            }
            if (listener != null)
                listener.onProgress((k + 1) / (double) matches.length, k + 1, matches.length);
        }
        return allPlayed;
    }

    /** One match of two other teams, minute by minute with the rules of my match. */
    private void playMatch(final int leagueTimetable, final MatchInfo match) {
        final boolean isLeagueMatch = leagueTimetable > 0;
        final SelectedTeamPlayerMatch[] host = new SelectedTeamPlayerMatch[11];
        final SelectedTeamPlayerMatch[] visitor = new SelectedTeamPlayerMatch[11];
        final int hostFormation = selectSquad(match.getTeamHostId(), host);
        final int visitorFormation = selectSquad(match.getTeamVisitorId(), visitor);
        final int[] hostStrengths = computeTeamStrengths(match.getTeamHostId(), leagueTimetable, host, hostFormation);
        final int[] visitorStrengths = computeTeamStrengths(match.getTeamVisitorId(), leagueTimetable, visitor, visitorFormation);
        final TeamStrengths strengths = new TeamStrengths(hostStrengths, visitorStrengths);
        setMatchPlayers(host, visitor);
        final int earliestGoalTime = drawMinuteToStartScoring();
        final int minGoalDelay = strengths.maxScoreGoals > 4 ? 9 : 6;
        int hostGoals = 0;
        int visitorGoals = 0;
        int lastGoalTime = 0;
        for (int minute = 1; minute <= MATCH_MINUTES; minute++) {
            final boolean mayScore = minute > earliestGoalTime && minute - lastGoalTime > minGoalDelay
                    && Math.abs(hostGoals - visitorGoals) < strengths.maxScoreGoalsDifference;
            if (isAttackSuccessful(hostStrengths[0], visitorStrengths[1], true)) {
                if (mayScore && hostGoals < strengths.maxScoreGoals
                        && canScore(hostGoals, strengths.hostUsualGoals, strengths.visitorUsualGoals)
                        && scoreGoal(match, true, minute, isLeagueMatch)) {
                    hostGoals++;
                    lastGoalTime = minute;
                }
            } else if (isAttackSuccessful(visitorStrengths[0], hostStrengths[1], false)) {
                if (mayScore && visitorGoals < strengths.maxScoreGoals
                        && canScore(visitorGoals, strengths.visitorUsualGoals, strengths.hostUsualGoals)
                        && scoreGoal(match, false, minute, isLeagueMatch)) {
                    visitorGoals++;
                    lastGoalTime = minute;
                }
            }
        }
        // a cup tie is settled in extra time: the side with the better attack is likelier to score
        if (requiresOvertime(hostGoals, visitorGoals, match)) {
            final boolean hostScores = AppUtils.randomDouble() * (hostStrengths[0] + visitorStrengths[0]) < hostStrengths[0];
            scoreGoal(match, hostScores, MATCH_MINUTES + 1 + AppUtils.randomBelow(30), isLeagueMatch);
            if (hostScores)
                hostGoals++;
            else
                visitorGoals++;
        }
        match.setGoalsScoredHost(hostGoals);
        match.setGoalsScoredVisitor(visitorGoals);
        match.setSpectatorsCount(computeSpectatorsCount(match, false));
        match.setPerformed(true);
        db().insertMatchInfo(match);
        saveScorers(host);
        saveScorers(visitor);
        // a team with fewer than 11 players leaves shirts empty
        db().recordGamesPlayed(fielded(host));
        db().recordGamesPlayed(fielded(visitor));
        db().decreaseTeamPlayersPause(match.getTeamHostId());
        db().decreaseTeamPlayersPause(match.getTeamVisitorId());
    }

    private static final int MATCH_MINUTES = 90;

    /** Picks the scorer (and assistant) of a goal and stores the events; false when nobody can score. */
    private boolean scoreGoal(final MatchInfo match, final boolean isHome, final int minute, final boolean isLeagueMatch) {
        final int scorerId = pickEventPlayer(MatchEventKinds.RW_StrzelonoBramke, isHome, isLeagueMatch);
        if (scorerId == -1)
            return false;
        final int assistantId = pickAssistPlayer(MatchEventKinds.RE_ScoreAssist, isHome, isLeagueMatch, scorerId, false);
        if (assistantId != -1)
            storeMatchEvent(match.getId(), isHome, MatchEventKinds.RE_ScoreAssist, minute, assistantId);
        storeMatchEvent(match.getId(), isHome, MatchEventKinds.RW_StrzelonoBramke, minute, scorerId);
        return true;
    }

    /** Writes the goal and assist counts the pickers raised in memory. */
    private static void saveScorers(final SelectedTeamPlayerMatch[] players) {
        for (final SelectedTeamPlayerMatch player : fielded(players)) {
            db().setFieldInt(player.getPlayerId(), "team_players", "goals_scored", player.getGoalsScored());
            db().setFieldInt(player.getPlayerId(), "team_players", "goals_assisted", player.getGoalsAssisted());
        }
    }

    private static SelectedTeamPlayerMatch[] fielded(final SelectedTeamPlayerMatch[] players) {
        final ArrayList<SelectedTeamPlayerMatch> result = new ArrayList<SelectedTeamPlayerMatch>();
        for (final SelectedTeamPlayerMatch player : players)
            if (player != null)
                result.add(player);
        return result.toArray(new SelectedTeamPlayerMatch[0]);
    }

    /**
     * Registers my match of the event (allPlayed false and my match unplayed), or completes the
     * event: tables, finishers, my match's statistics, and the calendar moves on.
     */
    public void processGroupMatches(final CalendarMonth.Event event, final MatchInfo[] matches, final boolean allPlayed,
                                    final int progressStartPercent, final ProgressListener listener) {
        final String transactionName = "processGroupMatches";
        final boolean began = beginOwnTransaction(transactionName);
        if (listener != null)
            listener.onProgress(progressStartPercent / 100.0, 0, 0);
        final MatchInfo myMatch = findMyMatch(matches);
        if (!allPlayed && myMatch != null && !myMatch.isPerformed()) {
            db().setMyMatchToPlayId(myMatch.getId());
            // created and saved for the pending match
            getMatchInProgress();
        } else {
            final CompetitionStage stage = event.getCompetitionStage();
            // once only: the tables add every passed match again
            event.updateStats();
            if (stage instanceof GroupStage)
                ((GroupStage) stage).groupStandings = null;
            event.executeFinishers();
            if (myMatch != null && myMatch.isPerformed() && myMatch.getTeamHostId() != myMatch.getTeamVisitorId()) {
                bookTicketIncome(myMatch);
                getStatistics().processMatchStats(myMatch.getGoalsScoredHost(), myMatch.getGoalsScoredVisitor(),
                        myMatch.getTeamHostId() == myTeamId, myMatch.getSpectatorsCount());
                refreshStatistics();
            }
            db().clearMyMatchToPlayId();
            resetMatchInProgress();
            calendar.moveToNextGameEvent();
            db().insertMoneyHistory(getMoney());
            // the news quota starts again with each event
            NewsManager.getInstance().generatedCount = 0;
            db().putMiscInt("current_news_generated", 0);
            cachedNextMatch = null;
        }
        endOwnTransaction(transactionName, began);
        if (listener != null)
            listener.onProgress(1.0, 1, 1);
    }

    private MatchInfo findMyMatch(final MatchInfo[] matches) {
        for (final MatchInfo match : matches)
            if (match != null && (match.getTeamHostId() == myTeamId || match.getTeamVisitorId() == myTeamId))
                return match;
        return null;
    }

    /** After the event's transaction: completes the event when my team has no match waiting. */
    public void finishEvent() {
        if (db().getMyMatchToPlayId() == -1) {
            final CalendarMonth.Event event = calendar.getCurrentGameEvent();
            processGroupMatches(event, event.getMatchInfosForAllGroups(), true, 100, null);
        }
        resumeMode = false;
    }

    /** The last game of a stage is over. */
    public void refreshGames() {
        cachedNextMatch = null;
        BaseActivity.refreshUi();
    }

    /** My team advanced in or fell out of a competition. */
    public void refreshStatus() {
        final int[] leagueGroup = db().getTeamLeagueGroup(myTeamId);
        currentLeague = leagueGroup[0];
        currentGroup = leagueGroup[1];
        cachedNextMatch = null;
        BaseActivity.refreshUi();
    }

    public void changeTeamLeagueGroup(final int teamId, final int league, final int group) {
        db().updateTeamLeagueGroup(teamId, league, group);
        if (teamId == myTeamId) {
            currentLeague = league;
            currentGroup = group;
        }
    }

    /** My team's league changes at this season's end (called before changeTeamLeagueGroup). */
    public void onPlayerLeagueChanged() {
        myLeagueChanging = true;
    }

    /** The first event of the new year: the winter transfer window. */
    public void startHalfSeason() {
        // my players whose contracts end at this season's end are told while they can be extended
        final ArrayList<String> ending = db().getContractEndingPlayerNames(myTeamId);
        if (ending != null)
            NewsManager.getInstance().postMyPlayerRandomEvent(
                    String.format(BaseActivity.getResString(R.string.news_contracts_ended), TextUtils.join(", ", ending)));
        db().processPlannedClubChanges();
        db().setSeasonPassesSold(0);
        db().updateRandomPlayerPrices(RANDOM_PLAYER_PRICES_COUNT);
    }

    /**
     * Past the season's last event, inside the completing transaction: the season-end finishers,
     * retirements, player and coach contracts and club changes, then last season's data goes.
     */
    public void startNewSeason() {
        for (final CompetitionStage stage : calendar.getAllCompetitionStages())
            for (final Finisher finisher : stage.events)
                if (!finisher.deferred)
                    finisher.apply();
        NewsManager.getInstance().retireOldPlayers(true);
        NewsManager.getInstance().retireOldPlayers(false);
        // contracts run a season: an ended one leaves for the free-transfer team when the option
        // says so (before this season's transfers set new ones)
        db().db.execSQL("UPDATE team_players SET contract_duration = contract_duration - 1 WHERE contract_duration > 0");
        final Cursor expired = db().db.rawQuery("SELECT _id FROM team_players WHERE ref_team_id = ? AND is_loaned = 0 AND contract_duration <= 0",
                new String[] { myTeamIdText });
        while (AppSettings.isMoveToFreeTransfer() && expired.moveToNext())
            db().transferPlayer(expired.getString(0), String.valueOf(getFreeTeamId()), false, null, 0);
        expired.close();
        db().processCoachContracts();
        db().processPlannedClubChanges();
        db().deleteEndOfSeasonData();
        for (final CompetitionStage stage : calendar.getAllCompetitionStages()) {
            stage.clearSelectedTeams();
            if (stage instanceof GroupStage)
                ((GroupStage) stage).groupStandings = null;
        }
        db().clearMyMatchToPlayId();
        db().setSeasonPassesSold(0);
        db().putMiscInt("achievement_seasons_played", db().getSeasonsPlayedAchievement() + 1);
        if (myLeagueChanging) {
            myLeagueChanging = false;
            refreshStatus();
        }
        cachedNextMatch = null;
    }

    /**
     * My club's popularity in (0, 1] from its place among all clubs, -1 before a game is loaded.
     */
    public static double getPopularity() {
        if (!isRunning())
            return -1.0;
        final GameEngine engine = getInstance();
        final int clubsCount = engine.getClubsCount();
        return clubsCount > 0 ? (clubsCount - getClubRank() + 1) / clubsCount : -1.0;
    }

    /** My club's place among all clubs (1 = best): the leagues above, then my group standing. */
    public static double getClubRank() {
        final GameEngine engine = getInstance();
        int rank = 0;
        for (int league = 1; league < engine.currentLeague; league++)
            rank += db().countTeamsInLeague(league) * engine.leaguesInfo.getGroupsCount(league);
        final int standing = db().getGroupStanding(engine.myTeamId);
        // 0 = no match played yet: the middle of my group
        rank += standing > 0 ? standing : (db().countTeamsInLeague(engine.currentLeague) + 1) / 2;
        return Math.max(1, rank);
    }

    public int getClubsCount() {
        int count = 0;
        for (int league = 1; league <= leaguesInfo.getLeaguesCount(); league++)
            count += db().countTeamsInLeague(league) * leaguesInfo.getGroupsCount(league);
        return count;
    }

    /** Difficulty class 1 (weaker opponent) .. 3 (stronger) of a friendly from the opponent's TPV ratio. */
    public int getDifficulty(final float tpvRatio) {
        return tpvRatio < 0.8f ? 1 : (tpvRatio < 1.2f ? 2 : 3);
    }

    /** Fewest players of a kind a squad needs: goalkeepers, defenders, midfielders, forwards. */
    private static final int[] NEEDED_PLAYERS_BY_KIND = { 2, 5, 5, 3 };

    /** The player kind 1..4 the team lacks most, -1 when it lacks none. */
    public byte getNeededPlayerKind(final String teamId) {
        final int[] counts = new int[NEEDED_PLAYERS_BY_KIND.length];
        final Cursor cursor = db().getTeamPlayersForSelection(Integer.parseInt(teamId));
        if (cursor != null) {
            do {
                final int kind = cursor.getInt(cursor.getColumnIndex("player_kind"));
                if (kind >= 1 && kind <= counts.length)
                    counts[kind - 1]++;
            } while (cursor.moveToNext());
            cursor.close();
        }
        byte result = -1;
        int largestLack = 0;
        for (int i = 0; i < counts.length; i++) {
            final int lack = NEEDED_PLAYERS_BY_KIND[i] - counts[i];
            if (lack > largestLack) {
                largestLack = lack;
                result = (byte) (i + 1);
            }
        }
        return result;
    }

    /** 0 when a friendly can be arranged now, else the text of why not. */
    public int getFriendlyMatchBlockReason() {
        if (db().getMyMatchToPlayId() != -1 || isMatchRunning()
                || db().getMiscIntOrDefault("last_played_friendly_match_calndar_index", -1) == calendar.getCurrentGameEventIndex())
            return R.string.msg_friendly_match_not_now;
        return 0;
    }

    /** Fee of a friendly: only a stronger opponent asks one, growing with its TPV ratio. */
    public int getFriendlyMatchCost(final double tpvRatio) {
        if (tpvRatio <= 1.0)
            return 0;
        return (int) ((tpvRatio - 1.0) * FRIENDLY_MATCH_FEE * getPriceFactor());
    }

    private static final int FRIENDLY_MATCH_FEE = 50000;

    // ---- offers of the news list, acted on from Home ----

    /**
     * Takes the offer of a news row: a loan to a company, a sponsor, a friendly, another club.
     * False when it cannot be taken now (no money, my match pending, a friendly played already).
     */
    public boolean acceptOffer(final long newsId) {
        final LpmDatabase.NewsRecord news = db().getTeamNews(newsId);
        if (news == null || news.isExecuted)
            return false;
        final String transactionName = "acceptOffer";
        final boolean began = beginOwnTransaction(transactionName);
        boolean accepted = true;
        if (news.kind == NewsManager.NewsKind.MoneyLoan) {
            // the club lends the amount; Calendar books the interest and the repayment
            final LpmDatabase.NewsRecord loan = db().getLoanNews(newsId);
            accepted = hasMoney(loan.amount);
            if (accepted) {
                addExpense(loan.amount, R.string.event_exp_granted_loan);
                db().setFieldInt(newsId, "news", "status", NewsManager.NewsStatus.LoanOk.ordinal());
                db().markNewsExecuted(newsId, 0);
            }
        } else if (news.kind == NewsManager.NewsKind.Sponsor) {
            // the offered slots stay the capacity the monthly income is counted on
            db().markNewsExecuted(newsId, db().getFieldDouble(newsId, "news", "capacity").intValue());
        } else if (news.kind == NewsManager.NewsKind.FriendlyMatch) {
            accepted = getFriendlyMatchBlockReason() == 0;
            if (accepted) {
                FriendlyMatchBaseActivity.proposeFriendlyMatch(news.teamId, db().getTeamName(news.teamId));
                db().markNewsExecuted(newsId, 0);
            }
        } else if (news.kind == NewsManager.NewsKind.ManageAnotherClubRequest) {
            accepted = db().getMyMatchToPlayId() == -1;
            if (accepted) {
                db().markNewsExecuted(newsId, 0);
                changeMyTeam(news.teamId);
            }
        } else {
            accepted = false;
        }
        endOwnTransaction(transactionName, began);
        return accepted;
    }

    /** Declines the offer of a news row; a company's loan or sponsor offer frees the company again. */
    public void declineOffer(final long newsId) {
        final LpmDatabase.NewsRecord news = db().getTeamNews(newsId);
        if (news == null || news.isExecuted)
            return;
        if (news.kind == NewsManager.NewsKind.MoneyLoan)
            db().setCompanyLoanRequest(news.companyId, false);
        else if (news.kind == NewsManager.NewsKind.Sponsor)
            db().setCompanySponsor(news.companyId, false);
        db().deleteNews(newsId);
    }

    /** From now on I manage another club: its squad and league become mine, without a coach of my own. */
    private void changeMyTeam(final int teamId) {
        final String oldTeamName = teamName;
        db().setMyTeamId(teamId);
        db().setFieldInt(teamId, "teams", "was_my_team", 1);
        db().putMiscDouble("my_coach_id", 0);
        db().putMiscInt("my_coach_cost_monthly", 0);
        loadGameState();
        autoSelectSquad();
        cachedNextMatch = null;
        addHistoryMessage(String.format(BaseActivity.getResString(R.string.msg_history_club_changed), oldTeamName, teamName),
                MessageType.GENERAL);
    }

    // ---- data-set lookups ----

    private Bank[] banks;
    private Advertisement[] advertisements;
    private Injury[] injuries;

    public Bank[] getBanks() {
        if (banks == null)
            banks = db().getBanks();
        return banks;
    }

    public Bank getBank(final int bankId) {
        for (final Bank bank : getBanks())
            if (bank.getId() == bankId)
                return bank;
        return null;
    }

    public Advertisement[] getAdvertisements() {
        if (advertisements == null)
            advertisements = db().getObject("advertisements", Advertisement[].class);
        return advertisements;
    }

    public Advertisement getAdvertisement(final long advertisementId) {
        for (final Advertisement advertisement : getAdvertisements())
            if (advertisement.getId() == advertisementId)
                return advertisement;
        return null;
    }

    public Injury getInjury(final int injuryId) {
        if (injuries == null)
            injuries = db().getObject("injuries", Injury[].class);
        for (final Injury injury : injuries)
            if (injury.getId() == injuryId)
                return injury;
        return null;
    }

    /** Commentary on a goal ("$$" = the scorer), a JSON array of texts in misc comments_accurate. */
    public static String[] getGoalComments() {
        return db().getObject("comments_accurate", String[].class);
    }

    public static String[] getMissComments() {
        return db().getObject("comments_missed", String[].class);
    }

    /** The short hash of the data set this game was started on. */
    public String getShortHash() {
        return shortHash;
    }

    // ---- money ----
    private static final String KEY_CLUB_BUDGET = "club_budget";

    /**
     * The club's money; every change is written to misc at once.
     */
    public BigDecimal clubBudget = BigDecimal.ZERO;
    /**
     * Teams in my league (group 1): the divisor of the purchased and subscribed budget amounts.
     */
    public int teamCount;
    /**
     * Divides the start money and the club's running costs; my league number (1 = top league).
     */
    public int costDivisor = 1;

    public BigDecimal getMoney() {
        return clubBudget;
    }

    public void addIncome(final int amount, final int labelResId) {
        addIncome(AppUtils.intToBigDecimal(amount), labelResId);
    }

    public void addIncome(final BigDecimal amount, final int labelResId) {
        if (amount == null || amount.signum() == 0)
            return;
        synchronized (this) {
            clubBudget = clubBudget.add(amount);
            save();
        }
    }

    /**
     * Books a cost; the budget may go below zero (MatchActivity decides when the game is over).
     */
    public void addExpense(final int amount, final int labelResId) {
        addExpense(AppUtils.intToBigDecimal(amount), labelResId);
    }

    public void addExpense(final BigDecimal amount, final int labelResId) {
        if (amount == null || amount.signum() == 0)
            return;
        synchronized (this) {
            clubBudget = clubBudget.subtract(amount);
            save();
        }
    }

    public boolean hasMoney(final int amount) {
        return hasMoney(AppUtils.intToBigDecimal(amount));
    }

    public boolean hasMoney(final BigDecimal amount) {
        return clubBudget.compareTo(amount) >= 0;
    }

    public boolean hasCash() {
        return clubBudget.signum() > 0;
    }

    /**
     * Pays a one-time amount when the budget allows it; false, with nothing booked, otherwise.
     */
    public boolean trySpend(final int amount) {
        if (!hasMoney(amount))
            return false;
        addExpense(amount, R.string.event_exp_coach_contract);
        return true;
    }

    public void save() {
        db().putMiscBigDecimal(KEY_CLUB_BUDGET, clubBudget);
    }

    /**
     * Saves the budget and adds a point to the money history chart.
     */
    public void refreshFinances() {
        save();
        db().insertMoneyHistory(clubBudget);
    }

    /**
     * The one-off bonus of a new game, booked as income.
     */
    public void applyStartBonus(final int bonus) {
        addIncome(bonus, R.string.event_inc_game_start_bonus);
        db().insertMoneyHistory(clubBudget);
    }

    // ---- difficulty and scale factors ----
    /**
     * 1 (easy) to 4 (hardest); misc "difficulty_level".
     */
    public int difficultyLevel = 2;
    private static final double[] PRICE_FACTORS = { 0.8, 1.0, 1.33, 1.67 };

    public int getDifficultyLevel() {
        return difficultyLevel;
    }

    /**
     * Larger at harder levels: costs are multiplied and incomes divided by it.
     */
    public double getPriceFactor() {
        return PRICE_FACTORS[Math.max(1, Math.min(4, difficultyLevel)) - 1];
    }

    /**
     * Larger at easier levels (the inverse of the price factor).
     */
    public double getDifficultyFactor() {
        return 1.0 / getPriceFactor();
    }

    /**
     * Slider maxima of the salaries and bonuses as a multiple of the league's optimal value.
     */
    public static double getMoneyFactor() {
        return 2.0;
    }

    public static double getMaxTicketPriceFactor() {
        return 3.0;
    }

    /**
     * Training gains of a player at a camp in my country: full for my countrymen, less for others.
     */
    public double getCountryFactor(final int myCountryId, final int playerCountryId) {
        return myCountryId == playerCountryId ? 1.0 : 0.97;
    }

    /**
     * Scales the part of each value above the lowest skill by the factor and keeps every value in
     * the skill range (STAT_MIN..STAT_MAX).
     */
    public static void adjustStats(final int[] stats, final double factor) {
        for (int i = 0; i < stats.length; i++) {
            int value = STAT_MIN + (int) Math.round((stats[i] - STAT_MIN) * factor);
            stats[i] = Math.max(STAT_MIN, Math.min(STAT_MAX, value));
        }
    }

    private static final int STAT_MIN = 20;
    private static final int STAT_MAX = 99;

    // ---- club running costs and statistics ----
    private static final String KEY_STATISTICS = "statistics";
    public static final int PLAYER_STATS_LIMIT = 10;

    public BigDecimal medicalCost = BigDecimal.ZERO;
    public int sportActivistSalaries;
    /**
     * Negative until Calendar loads misc "sport_costume_cost".
     */
    public int costumeCost = -1;
    public SparseIntArray wellnessCosts;
    public boolean wellnessInstalled;
    private Statistics statistics;
    private String titleSponsorId;

    public static int getHeadHunterSalary() {
        return (int) db().getMiscDoubleOrZero("salary_head_hunter");
    }

    public static int getYoungTalentsCost() {
        return (int) db().getMiscDoubleOrZero("cost_young_talents");
    }

    public static int getRumorHunterCost() {
        return (int) db().getMiscDoubleOrZero("salary_rumor_hunter");
    }

    /**
     * No league value exists for the rumour hunter: he is paid on the head hunter's scale.
     */
    public BigDecimal getOptimalSalaryRumorHunter() {
        return getCurrentLeagueInfo().optimalSalaryHeadHunter.multiply(new BigDecimal("0.6"));
    }

    public static int getWinBonus() {
        return (int) db().getMiscDoubleOrZero("bonus_win");
    }

    public static int getDrawBonus() {
        return (int) db().getMiscDoubleOrZero("bonus_draw");
    }

    public static int getTotalPlayerSalary() {
        return (int) db().getMiscDoubleOrZero("salary_player");
    }

    public BigDecimal getMedicalCost() {
        return medicalCost;
    }

    public int getSportActivistsCost() {
        return sportActivistSalaries;
    }

    public int getInstalledInfrastructureCost() {
        return db().getMonthlyInfrastructureCost();
    }

    /**
     * The monthly cost of the wellness equipment: the sum of the amounts set per team.
     */
    public int getWellnessCost() {
        int sum = 0;
        if (wellnessInstalled && wellnessCosts != null) {
            for (int i = 0; i < wellnessCosts.size(); i++)
                sum += wellnessCosts.valueAt(i);
        }
        return sum;
    }

    public boolean isWellnessInstalled() {
        return wellnessInstalled;
    }

    /**
     * Writes the hospital state (wellness, medical cost) and the budget.
     */
    public void notifyStateChanged() {
        db().putMiscBoolean("is_wellness_installed", wellnessInstalled);
        db().putMiscBigDecimal("medical_cost", medicalCost);
        if (wellnessCosts != null)
            db().putMiscString("wellness_costs", AppUtils.formatSparseArray(wellnessCosts));
        save();
    }

    /**
     * Forgets the title sponsor whose contract ended.
     */
    public void clearSponsor(final String sponsorId) {
        titleSponsorId = sponsorId;
        db().putMiscString("title_sponsor_id", sponsorId);
    }

    public Statistics getStatistics() {
        if (statistics == null)
            statistics = new Statistics();
        return statistics;
    }

    public void refreshStatistics() {
        db().putObject(getStatistics(), KEY_STATISTICS);
    }

    /**
     * The installed infrastructure changed: the cached list is read again.
     */
    public void refreshInfrastructure() {
        infrastructures = null;
    }

    /**
     * Month change: the conditioning camp is open again, the share prices move and loans run a month
     * (a player whose loan is over goes back to the club that owns him).
     */
    public static void resetMonthlyState() {
        db().setAlreadySentToCampFlag(false);
        db().updateCompanySharePrices();
        db().db.execSQL("UPDATE team_players SET loan_time = loan_time - 1 WHERE is_loaned = 1");
        db().db.execSQL("UPDATE team_players SET ref_team_id = ref_loaned_team_id, is_loaned = 0, ref_loaned_team_id = 0"
                + " WHERE is_loaned = 1 AND loan_time <= 0");
    }

    // ---- stadium, tickets, spectators, infrastructure, camp ----
    public int seatsCount;
    public int standingsCount;
    private double seatTicketPrice;
    private double standingTicketPrice;
    /**
     * The timetable value of friendly matches: not a league match (league matches have a positive
     * one).
     */
    public int friendlyTimetable = 0;
    /**
     * The places of my stadium (seats and standings): the capacity of a friendly, which my team
     * always hosts.
     */
    public int defaultStadiumCapacity;
    public int stadiumClosedCount;
    public FansBrawlPenalty[] fansBrawlPenalties;
    /**
     * 1 when my team trains on the opponent's field before away matches.
     */
    public int trainingOnOpponentsField;
    private List<Infrastructure> infrastructures;

    public int getSeatsCount() {
        return seatsCount;
    }

    public int getStandingsCount() {
        return standingsCount;
    }

    public void addStandings(final int count) {
        standingsCount += count;
        defaultStadiumCapacity += count;
        db().putMiscInt("standings_count", standingsCount);
    }

    public double getSeatTicketPrice() {
        return seatTicketPrice;
    }

    public void setSeatTicketPrice(final double price) {
        seatTicketPrice = price;
        db().putMiscDouble("seat_ticket_price", price);
    }

    public double getStandingTicketPrice() {
        return standingTicketPrice;
    }

    public void setStandingTicketPrice(final double price) {
        standingTicketPrice = price;
        db().putMiscDouble("standing_ticket_price", price);
    }

    public int getSeasonPassesCount() {
        return db().getMiscIntOrDefault("season_passes_sold_count", 0);
    }

    public void setSeasonPassesCount(final int count) {
        db().setSeasonPassesSold(count);
    }

    /**
     * Home league matches of my team in a season.
     */
    public int getGamesCount() {
        return Math.max(1, db().countTeamsInLeague(currentLeague) - 1);
    }

    /**
     * Spectators of a match: -2 when my closed stadium hosts it; else the host league's average
     * attendance, for my home matches changed by my ticket prices against the league's average, the
     * crowd infrastructure and my popularity, capped by the stadium; friendlies draw fewer people.
     */
    public int computeSpectatorsCount(final MatchInfo match, final boolean isFriendly) {
        final int hostId = match.getTeamHostId();
        if (hostId == myTeamId && stadiumClosedCount > 0)
            return -2;
        final Double hostLeague = db().getFieldDouble(hostId, "teams", "league");
        final LeaguesInfoEntry info = leaguesInfo.getInfo(hostLeague != null ? hostLeague.intValue() : currentLeague);
        double count = info.averageAttendance;
        int capacity = info.maxSeatsCount;
        if (hostId == myTeamId) {
            capacity = seatsCount + standingsCount;
            final double average = info.averageTicketPrice.doubleValue();
            final double myPrice = capacity > 0 ? (seatTicketPrice * seatsCount + standingTicketPrice * standingsCount) / capacity : average;
            if (average > 0 && myPrice > 0)
                count *= Math.max(0.3, Math.min(1.8, Math.pow(average / myPrice, 1.2)));
            count *= db().getInfrastructureEffectProduct(Infrastructure.InfrastructureCategories.General, "impact_on_crowd");
            final double popularity = getPopularity();
            if (popularity > 0)
                count *= 0.7 + 0.6 * popularity;
        }
        if (isFriendly)
            count *= 0.35;
        count *= 0.85 + 0.3 * AppUtils.randomDouble();
        int result = (int) count;
        if (capacity > 0)
            result = Math.min(result, capacity);
        return Math.max(1, result);
    }

    /**
     * Ticket income of my home match: the spectators fill the seats first, the rest stand; the
     * season pass holders paid before the season. Booked and put into the statistics.
     */
    public int bookTicketIncome(final MatchInfo match) {
        int income = 0;
        if (match.getTeamHostId() == myTeamId && match.getSpectatorsCount() > 0) {
            final int paying = Math.max(0, match.getSpectatorsCount() - getSeasonPassesCount());
            final int seated = Math.min(paying, seatsCount);
            income = (int) (seated * seatTicketPrice + (paying - seated) * standingTicketPrice);
            addIncome(income, R.string.event_inc_ticket_income);
            getStatistics().setTicketIncome(income);
        }
        return income;
    }

    public int getStadiumClosedCount() {
        return stadiumClosedCount;
    }

    /**
     * 1.0 or more prevents fans' brawls.
     */
    public static double getFansSecurityLevel() {
        return db().getInfrastructureEffectSum(Infrastructure.InfrastructureCategories.General, "security_factor", -1);
    }

    public static int getHotelSelector() {
        final Double id = db().getMiscDouble("visitor_hotel_id");
        return id != null ? id.intValue() : firstInfrastructureId(Infrastructure.InfrastructureCategories.Hotel);
    }

    public static int getTransportationSelector() {
        final Double id = db().getMiscDouble("visitor_transportation_id");
        return id != null ? id.intValue() : firstInfrastructureId(Infrastructure.InfrastructureCategories.Transportation);
    }

    /**
     * Before any choice the expenses screen shows the first of the category (by name) as chosen.
     */
    private static int firstInfrastructureId(final Infrastructure.InfrastructureCategories category) {
        final List<Infrastructure> list = db().getInfrastructuresByCategory(category);
        return list.isEmpty() ? -1 : (int) list.get(0).getId();
    }

    public boolean isTrainingOnOpponentsField() {
        return trainingOnOpponentsField != 0;
    }

    public int getTrainingOnOpponentsFieldCost() {
        return (int) (12000 / costDivisor * getPriceFactor());
    }

    public List<Infrastructure> loadInfrastructures() {
        if (infrastructures == null)
            infrastructures = db().getGeneralInfrastructures();
        return infrastructures;
    }

    public Infrastructure getInfrastructure(final long id) {
        for (Infrastructure infrastructure : loadInfrastructures()) {
            if (infrastructure.getId() == id)
                return infrastructure;
        }
        for (Infrastructure infrastructure : db().getInfrastructuresByCategory(null)) {
            if (infrastructure.getId() == id)
                return infrastructure;
        }
        return null;
    }

    public boolean canDoConditioningCamp() {
        return !db().getMiscBoolean("is_already_send_to_conditioning_camp");
    }

    /**
     * A fee per fit player of my team.
     */
    public int getConditioningCampCost() {
        int players = 0;
        final Cursor cursor = db().getActiveTeamPlayers(myTeamIdText);
        if (cursor != null) {
            players = cursor.getCount();
            cursor.close();
        }
        return (int) (players * 3000 / costDivisor * getPriceFactor());
    }

    public void setConditioningCampDone(final boolean done) {
        db().setAlreadySentToCampFlag(done);
    }

    // ---- squad selection, formations, training ----
    /**
     * Formation codes: defenders, midfielders, forwards (PitchView reads the three digits).
     */
    public static final String[] formations = { "442", "433", "451", "352", "343", "532", "541" };
    private static final int MAX_RESERVES = 7;

    /**
     * My squad: numbers, shirts and statuses by player id. Callers change it in place.
     */
    private Hashtable<Long, SelectedTeamPlayer> selectedPlayers;
    public int formationIndex;
    /**
     * Defence (0) to attack (1) leaning of each shirt 1..10 (index 0, the goalkeeper, unused).
     */
    public float[] defenseAttackFactors;
    public Hashtable<Long, byte[]> trainingParams;
    /**
     * Cheat: my players get no absences, injuries or suspensions.
     */
    public boolean permanentSquad;

    public static String[] getFormationNames() {
        final String[] names = new String[formations.length];
        for (int i = 0; i < formations.length; i++)
            names[i] = formations[i].charAt(0) + "-" + formations[i].charAt(1) + "-" + formations[i].charAt(2);
        return names;
    }

    public Hashtable<Long, SelectedTeamPlayer> getSelectedPlayers() {
        if (selectedPlayers == null)
            refreshSelection();
        return selectedPlayers;
    }

    public int getFormationIndex() {
        return formationIndex;
    }

    public float[] getDefenseAttackFactors() {
        return defenseAttackFactors;
    }

    /**
     * Loads the saved selection when none is in memory, then drops, in place, the players who left
     * my team.
     */
    public void refreshSelection() {
        if (selectedPlayers == null) {
            selectedPlayers = db().getSelectedTeamPlayers();
            if (selectedPlayers == null)
                selectedPlayers = new Hashtable<Long, SelectedTeamPlayer>();
        }
        final Set<Long> mine = getMyPlayerIds();
        final Iterator<Long> ids = selectedPlayers.keySet().iterator();
        while (ids.hasNext()) {
            if (!mine.contains(ids.next()))
                ids.remove();
        }
    }

    public void saveSelection() {
        db().putMiscString("selected_team_players", new Gson().toJson(getSelectedPlayers()));
    }

    private Set<Long> getMyPlayerIds() {
        final Set<Long> ids = new HashSet<Long>();
        final Cursor cursor = db().getTeamPlayerIds(myTeamIdText);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ids.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return ids;
    }

    /**
     * Players of the team who can play (status OK), best first within each kind, as match players.
     */
    private static List<SelectedTeamPlayerMatch> readSelectablePlayers(final int teamId) {
        return readMatchPlayers(db().getTeamPlayersForSelection(teamId));
    }

    /**
     * Players of the team who cannot play now (the last resort of a club short of players).
     */
    private static List<SelectedTeamPlayerMatch> readUnavailablePlayers(final int teamId) {
        final Cursor c = db().getWritableDatabase().rawQuery("SELECT _id, player_kind, speed, pass, shot, dribble, tackling, form, fair_play, "
                + "resistance, goals_scored, yellows_count, goals_assisted, goals_lost FROM team_players WHERE ref_team_id = ? AND status <> 0",
                new String[] { String.valueOf(teamId) });
        if (!c.moveToFirst()) {
            c.close();
            return new ArrayList<SelectedTeamPlayerMatch>();
        }
        return readMatchPlayers(c);
    }

    /**
     * The players a line-up is picked from: those who can play, and those who cannot as well when the
     * others are fewer than eleven.
     */
    private static List<SelectedTeamPlayerMatch> readSquadPlayers(final int teamId) {
        final List<SelectedTeamPlayerMatch> players = readSelectablePlayers(teamId);
        if (players.size() < 11)
            players.addAll(readUnavailablePlayers(teamId));
        return players;
    }

    private static List<SelectedTeamPlayerMatch> readMatchPlayers(final Cursor c) {
        final List<SelectedTeamPlayerMatch> players = new ArrayList<SelectedTeamPlayerMatch>();
        if (c == null)
            return players;
        do {
            final SelectedTeamPlayerMatch p = new SelectedTeamPlayerMatch();
            p.reset(c.getInt(c.getColumnIndex("_id")), c.getInt(c.getColumnIndex("speed")), c.getInt(c.getColumnIndex("pass")),
                    c.getInt(c.getColumnIndex("shot")), c.getInt(c.getColumnIndex("dribble")), c.getInt(c.getColumnIndex("tackling")),
                    c.getInt(c.getColumnIndex("form")), c.getInt(c.getColumnIndex("player_kind")), c.getInt(c.getColumnIndex("fair_play")),
                    c.getInt(c.getColumnIndex("resistance")), c.getInt(c.getColumnIndex("goals_scored")), c.getInt(c.getColumnIndex("yellows_count")),
                    c.getInt(c.getColumnIndex("goals_assisted")), c.getInt(c.getColumnIndex("goals_lost")));
            players.add(p);
        } while (c.moveToNext());
        c.close();
        return players;
    }

    /**
     * The kind a shirt of the formation needs: 1 goalkeeper, 2 defender, 3 midfielder, 4 forward.
     */
    private static int kindOfShirt(final int formation, final int shirtIndex) {
        if (shirtIndex == 0)
            return 1;
        final String code = formations[Math.max(0, Math.min(formations.length - 1, formation))];
        final int defenders = code.charAt(0) - '0';
        final int midfielders = code.charAt(1) - '0';
        if (shirtIndex <= defenders)
            return 2;
        return shirtIndex <= defenders + midfielders ? 3 : 4;
    }

    private static int skillOf(final SelectedTeamPlayerMatch p) {
        return p.getSpeed() + p.getPass() + p.getShot() + p.getDribble() + p.getReception() + p.getForm();
    }

    /**
     * Fills the 11 shirts of the formation from the players, the best of the needed kind first, then
     * the best left; returns the total skill of the line-up.
     */
    private static int fillShirts(final int formation, final List<SelectedTeamPlayerMatch> players, final SelectedTeamPlayerMatch[] out) {
        final List<SelectedTeamPlayerMatch> left = new ArrayList<SelectedTeamPlayerMatch>(players);
        int total = 0;
        for (int shirt = 0; shirt < out.length; shirt++) {
            out[shirt] = null;
            final int kind = kindOfShirt(formation, shirt);
            SelectedTeamPlayerMatch best = null;
            for (SelectedTeamPlayerMatch p : left) {
                if (p.getPlayerKind() == kind && (best == null || skillOf(p) > skillOf(best)))
                    best = p;
            }
            if (best != null) {
                total += skillOf(best);
                out[shirt] = best;
                left.remove(best);
            }
        }
        for (int shirt = 0; shirt < out.length; shirt++) {
            if (out[shirt] == null && !left.isEmpty()) {
                SelectedTeamPlayerMatch best = left.get(0);
                for (SelectedTeamPlayerMatch p : left) {
                    if (skillOf(p) > skillOf(best))
                        best = p;
                }
                // a player out of position gives two thirds of his skill
                total += skillOf(best) * 2 / 3;
                out[shirt] = best;
                left.remove(best);
            }
        }
        return total;
    }

    /**
     * A computer team's line-up: the formation its players fit best, all 11 shirts filled while it
     * has players (those who cannot play only when the others are too few). Returns the formation
     * index.
     */
    public int selectSquad(final int teamId, final SelectedTeamPlayerMatch[] out11) {
        final List<SelectedTeamPlayerMatch> players = readSquadPlayers(teamId);
        int bestFormation = 0;
        int bestTotal = -1;
        final SelectedTeamPlayerMatch[] trial = new SelectedTeamPlayerMatch[out11.length];
        for (int f = 0; f < formations.length; f++) {
            final int total = fillShirts(f, players, trial);
            if (total > bestTotal) {
                bestTotal = total;
                bestFormation = f;
            }
        }
        fillShirts(bestFormation, players, out11);
        return bestFormation;
    }

    /**
     * My main eleven by shirt (fit players only; an empty shirt is left out so that no slot is null).
     */
    public SelectedTeamPlayerMatch[] getMySelectedPlayers() {
        return getMyPlayersOf(SelectedTeamPlayer.Statuses.SelectedTeamMain, 11);
    }

    /**
     * My fit reserves by number, at most seven.
     */
    public SelectedTeamPlayerMatch[] getMySubstitutes() {
        return getMyPlayersOf(SelectedTeamPlayer.Statuses.SelectedTeamReserve, MAX_RESERVES);
    }

    private SelectedTeamPlayerMatch[] getMyPlayersOf(final SelectedTeamPlayer.Statuses status, final int max) {
        final Map<Long, SelectedTeamPlayerMatch> fit = new HashMap<Long, SelectedTeamPlayerMatch>();
        for (SelectedTeamPlayerMatch p : readSelectablePlayers(myTeamId))
            fit.put((long) p.getPlayerId(), p);
        final List<SelectedTeamPlayer> chosen = new ArrayList<SelectedTeamPlayer>();
        for (SelectedTeamPlayer stp : getSelectedPlayers().values()) {
            if (stp.getStatus() == status && fit.containsKey(stp.getPlayerId()))
                chosen.add(stp);
        }
        if (status == SelectedTeamPlayer.Statuses.SelectedTeamMain)
            Collections.sort(chosen, new ShirtOrder());
        else
            Collections.sort(chosen);
        final List<SelectedTeamPlayerMatch> result = new ArrayList<SelectedTeamPlayerMatch>();
        for (SelectedTeamPlayer stp : chosen) {
            if (result.size() < max)
                result.add(fit.get(stp.getPlayerId()));
        }
        return result.toArray(new SelectedTeamPlayerMatch[result.size()]);
    }

    /**
     * Orders main players by their shirt index.
     */
    private static final class ShirtOrder implements Comparator<SelectedTeamPlayer> {
        @Override
        public int compare(final SelectedTeamPlayer a, final SelectedTeamPlayer b) {
            return a.getShirtIndex() < b.getShirtIndex() ? -1 : a.getShirtIndex() == b.getShirtIndex() ? 0 : 1;
        }
    }

    /**
     * Completes my squad before a match: players who cannot play lose their place, every empty shirt
     * of my formation gets the best fit player of the kind it needs (an unfit one when the fit ones run
     * out; a number is given to players without one), the bench is filled up to seven; then the selection is saved.
     */
    public void autoSelectSquad() {
        refreshSelection();
        final Hashtable<Long, SelectedTeamPlayer> selection = getSelectedPlayers();
        final int[] notOk = db().getUnavailableTeamPlayerIds(myTeamIdText);
        if (notOk != null) {
            for (int id : notOk) {
                final SelectedTeamPlayer stp = selection.get((long) id);
                if (stp != null && stp.getStatus() != SelectedTeamPlayer.Statuses.NotSelected) {
                    stp.setStatus(SelectedTeamPlayer.Statuses.NotSelected);
                    stp.setShirtIndex(-1);
                }
            }
        }
        final boolean[] shirtTaken = new boolean[11];
        int reserves = 0;
        final Set<Long> used = new HashSet<Long>();
        for (SelectedTeamPlayer stp : selection.values()) {
            if (stp.getStatus() == SelectedTeamPlayer.Statuses.SelectedTeamMain && stp.getShirtIndex() >= 0 && stp.getShirtIndex() < 11
                    && !shirtTaken[stp.getShirtIndex()]) {
                shirtTaken[stp.getShirtIndex()] = true;
                used.add(stp.getPlayerId());
            } else if (stp.getStatus() == SelectedTeamPlayer.Statuses.SelectedTeamMain) {
                stp.setStatus(SelectedTeamPlayer.Statuses.NotSelected);
                stp.setShirtIndex(-1);
            } else if (stp.getStatus() == SelectedTeamPlayer.Statuses.SelectedTeamReserve) {
                // the bench is picked again after the empty shirts: a reserve may fill one
                stp.setStatus(SelectedTeamPlayer.Statuses.NotSelected);
            }
        }
        final List<SelectedTeamPlayerMatch> free = new ArrayList<SelectedTeamPlayerMatch>();
        final List<SelectedTeamPlayerMatch> selectable = readSelectablePlayers(myTeamId);
        for (SelectedTeamPlayerMatch p : selectable) {
            if (!used.contains((long) p.getPlayerId()))
                free.add(p);
        }
        // the last resort of a club short of fit players: unfit ones take the shirts left empty
        final List<SelectedTeamPlayerMatch> unfit = selectable.size() < 11 ? readUnavailablePlayers(myTeamId)
                : new ArrayList<SelectedTeamPlayerMatch>();
        for (int shirt = 0; shirt < 11; shirt++) {
            final List<SelectedTeamPlayerMatch> pool = free.isEmpty() ? unfit : free;
            if (shirtTaken[shirt] || pool.isEmpty())
                continue;
            final int kind = kindOfShirt(formationIndex, shirt);
            SelectedTeamPlayerMatch best = null;
            for (SelectedTeamPlayerMatch p : pool) {
                if (best == null || (p.getPlayerKind() == kind && best.getPlayerKind() != kind)
                        || (p.getPlayerKind() == kind) == (best.getPlayerKind() == kind) && skillOf(p) > skillOf(best))
                    best = p;
            }
            pool.remove(best);
            final SelectedTeamPlayer stp = selectionEntry(selection, best.getPlayerId());
            stp.setStatus(SelectedTeamPlayer.Statuses.SelectedTeamMain);
            stp.setShirtIndex(shirt);
        }
        for (SelectedTeamPlayerMatch p : free) {
            if (reserves >= MAX_RESERVES)
                break;
            final SelectedTeamPlayer stp = selectionEntry(selection, p.getPlayerId());
            stp.setStatus(SelectedTeamPlayer.Statuses.SelectedTeamReserve);
            stp.setShirtIndex(-1);
            reserves++;
        }
        saveSelection();
    }

    /**
     * The player's entry of the selection; a new one gets the lowest number not in use.
     */
    private static SelectedTeamPlayer selectionEntry(final Hashtable<Long, SelectedTeamPlayer> selection, final long playerId) {
        SelectedTeamPlayer stp = selection.get(playerId);
        if (stp == null) {
            int number = 1;
            boolean taken = true;
            while (taken) {
                taken = false;
                for (SelectedTeamPlayer other : selection.values()) {
                    if (other.getNumber() == number) {
                        taken = true;
                        number++;
                        break;
                    }
                }
            }
            stp = new SelectedTeamPlayer(playerId, number, -1, SelectedTeamPlayer.Statuses.NotSelected);
            selection.put(playerId, stp);
        }
        return stp;
    }

    /**
     * Eleven main players on distinct shirts, all in my team and fit (unfit ones too while my team
     * has fewer than eleven fit players); a team of fewer than eleven plays with all of them.
     */
    public boolean isSquadSelected() {
        refreshSelection();
        final Set<Long> eligible = new HashSet<Long>();
        for (SelectedTeamPlayerMatch p : readSquadPlayers(myTeamId))
            eligible.add((long) p.getPlayerId());
        final boolean[] shirts = new boolean[11];
        int count = 0;
        for (SelectedTeamPlayer stp : getSelectedPlayers().values()) {
            if (stp.getStatus() != SelectedTeamPlayer.Statuses.SelectedTeamMain)
                continue;
            if (!eligible.contains(stp.getPlayerId()) || stp.getShirtIndex() < 0 || stp.getShirtIndex() > 10 || shirts[stp.getShirtIndex()])
                return false;
            shirts[stp.getShirtIndex()] = true;
            count++;
        }
        return count == 11 || count > 0 && count == eligible.size();
    }

    /**
     * A player who cannot play (his status is already set) leaves the main squad.
     */
    public void setPlayerAbsent(final long playerId, final boolean absent) {
        final SelectedTeamPlayer stp = getSelectedPlayers().get(playerId);
        if (absent && stp != null && stp.getStatus() == SelectedTeamPlayer.Statuses.SelectedTeamMain) {
            stp.setStatus(SelectedTeamPlayer.Statuses.NotSelected);
            stp.setShirtIndex(-1);
            saveSelection();
        }
    }

    /**
     * The player's training plan (pass, speed, shot, dribble, reception, resilience, engagement;
     * 0..100), made with even values when he has none. Edited in place by the training screen.
     */
    public byte[] getTrainingValues(final long playerId) {
        byte[] values = trainingParams.get(playerId);
        if (values == null) {
            values = new byte[] { 50, 50, 50, 50, 50, 50, 50 };
            trainingParams.put(playerId, values);
        }
        return values;
    }

    /**
     * readPlayerStats index trained by each training value: pass, speed, shot, dribble, tackling,
     * resistance, form.
     */
    private static final int[] TRAINED_STAT = { 1, 2, 3, 4, 5, 6, 0 };

    /**
     * One training round of my fit players: each skill may rise by one point, more likely the more
     * its plan value (or the hired coach's skill, who then trains evenly) and the training
     * infrastructure; skills left out of the plan may drop.
     */
    public void performMyTeamTraining() {
        final double infrastructure = db().getInfrastructureEffectProduct(Infrastructure.InfrastructureCategories.General, "impact_on_training");
        final int coachType = myCoachId > 0 ? db().getCoachType(myCoachId) : 0;
        final byte[] coachPlan = { 60, 60, 60, 60, 60, 60, 60 };
        final int[] stats = new int[8];
        final Cursor players = db().getActiveTeamPlayers(myTeamIdText);
        if (players.getCount() > 0) {
            do {
                final long playerId = players.getLong(players.getColumnIndex("_id"));
                LpmDatabase.readPlayerStats(players, stats);
                final byte[] plan = coachType > 0 ? coachPlan : getTrainingValues(playerId);
                final double skill = coachType > 0 ? 1.0 + 0.1 * coachType : 1.0;
                for (int i = 0; i < TRAINED_STAT.length; i++) {
                    final double chance = plan[i] / 100.0 * 0.3 * infrastructure * skill;
                    if (AppUtils.randomDouble() < chance)
                        stats[TRAINED_STAT[i]]++;
                    else if (plan[i] < 20 && AppUtils.randomDouble() < 0.05)
                        stats[TRAINED_STAT[i]]--;
                }
                adjustStats(stats, 1.0);
                db().updateTeamPlayerStats((int) playerId, stats);
            } while (players.moveToNext());
        }
        players.close();
    }

    // ---- my team's match and the match in progress ----
    private static final String KEY_MATCH_IN_PROGRESS = "match_in_progress";
    private MatchInProgress matchInProgress;
    /**
     * Multiplies my team's strengths when above 1 (cheat "power factor").
     */
    public float myTeamStrengthBoost = 1.0f;
    /**
     * Events of the running match; dropped when it ends.
     */
    public List<PlayerEvent> matchEventsCache;
    private SelectedTeamPlayerMatch[] matchPlayersHost;
    private SelectedTeamPlayerMatch[] matchPlayersVisitor;

    public enum GameEndReason {
        Ok,
        NoMoney,
        BadResults
    }

    /**
     * The match my team is to play or is playing: kept in memory and in misc; a pending match
     * without a stored state (a friendly just arranged, a new league match) gets a new one.
     */
    public MatchInProgress getMatchInProgress() {
        if (matchInProgress == null)
            matchInProgress = db().getObject(KEY_MATCH_IN_PROGRESS, MatchInProgress.class);
        final int myMatchId = db().getMyMatchToPlayId();
        if (myMatchId != -1 && (matchInProgress == null || matchInProgress.getMatchId() != myMatchId)) {
            final MatchInfo match = db().getMatchById(myMatchId);
            if (match != null) {
                matchInProgress = new MatchInProgress(myMatchId, match.getTeamHostId(), match.getTeamVisitorId());
                saveMatchInProgress(matchInProgress);
            }
        }
        return matchInProgress;
    }

    public void saveMatchInProgress(final MatchInProgress match) {
        matchInProgress = match;
        db().putObject(match, KEY_MATCH_IN_PROGRESS);
    }

    public void resetMatchInProgress() {
        matchInProgress = null;
        matchEventsCache = null;
        db().putMiscNull(KEY_MATCH_IN_PROGRESS);
    }

    public void markMatchFinished() {
        final MatchInProgress match = getMatchInProgress();
        if (match != null) {
            match.isFinished = true;
            saveMatchInProgress(match);
        }
    }

    /**
     * My match has started and is not over.
     */
    public boolean isMatchRunning() {
        if (db().getMyMatchToPlayId() == -1)
            return false;
        final MatchInProgress match = getMatchInProgress();
        return match != null && match.getCurrentTime() > 1 && !match.isFinished();
    }

    public static int drawMinuteToStartScoring() {
        return AppUtils.randomInt(2, 15);
    }

    /**
     * The match's events by minute: cards, an injury now and then, and chances missed.
     */
    public static Map<Integer, MatchEventKinds> drawTimeEvents() {
        final Map<Integer, MatchEventKinds> events = new HashMap<Integer, MatchEventKinds>();
        addTimeEvents(events, MatchEventKinds.RW_ZoltaKartka, AppUtils.randomInt(0, 4));
        addTimeEvents(events, MatchEventKinds.RW_CzerwonaKartka, AppUtils.randomDouble() < 0.12 ? 1 : 0);
        addTimeEvents(events, MatchEventKinds.RW_Kontuzja, AppUtils.randomDouble() < 0.3 ? 1 : 0);
        addTimeEvents(events, MatchEventKinds.RW_NieStrzelonoBramki, AppUtils.randomInt(2, 5));
        return events;
    }

    private static void addTimeEvents(final Map<Integer, MatchEventKinds> events, final MatchEventKinds kind, final int count) {
        for (int i = 0; i < count; i++) {
            int minute = AppUtils.randomInt(2, 89);
            while (events.containsKey(minute))
                minute = AppUtils.randomInt(2, 89);
            events.put(minute, kind);
        }
    }

    /**
     * {attack, defence} of a line-up: forwards and midfielders attack, defenders, midfielders and
     * the goalkeeper defend, each by his skills and form; then the formation, my shirts' defence or
     * attack leaning, my strength infrastructure and a bribe of my opponent.
     */
    public int[] computeTeamStrengths(final int teamId, final int leagueTimetable, final SelectedTeamPlayerMatch[] players, final int formation) {
        double attack = 0;
        double defence = 0;
        double leaning = 0;
        int leaningCount = 0;
        if (players != null) {
            for (int i = 0; i < players.length; i++) {
                final SelectedTeamPlayerMatch p = players[i];
                if (p == null || p.isRemovedFromSquad())
                    continue;
                final double form = 0.6 + p.getForm() / 250.0;
                final int kind = p.getPlayerKind();
                if (kind == 1) {
                    defence += (2 * p.getReception() + p.getSpeed() + p.getResilience()) / 4.0 * 1.5 * form;
                } else if (kind == 2) {
                    defence += (2 * p.getReception() + p.getSpeed() + p.getPass()) / 4.0 * form;
                    attack += p.getPass() / 5.0 * form;
                } else if (kind == 3) {
                    attack += (2 * p.getPass() + p.getDribble() + p.getShot()) / 4.0 * 0.6 * form;
                    defence += (p.getReception() + p.getPass() + p.getSpeed()) / 3.0 * 0.5 * form;
                } else {
                    attack += (2 * p.getShot() + p.getDribble() + p.getSpeed()) / 4.0 * form;
                }
                if (teamId == myTeamId && i > 0 && defenseAttackFactors != null && i < defenseAttackFactors.length) {
                    leaning += defenseAttackFactors[i];
                    leaningCount++;
                }
            }
        }
        final String code = formations[Math.max(0, Math.min(formations.length - 1, formation))];
        attack *= 1.0 + 0.05 * (code.charAt(2) - '2');
        defence *= 1.0 + 0.05 * (code.charAt(0) - '4');
        if (teamId == myTeamId) {
            if (leaningCount > 0) {
                final double average = leaning / leaningCount;
                attack *= 0.75 + 0.5 * average;
                defence *= 1.25 - 0.5 * average;
            }
            final double infrastructure = db().getInfrastructureEffectProduct(Infrastructure.InfrastructureCategories.General, "impact_on_team_strength");
            attack *= infrastructure;
            defence *= infrastructure;
        } else {
            final MatchInProgress match = matchInProgress;
            if (match != null && match.getBribeAmount() > 0 && (match.getTeamHostId() == teamId || match.getTeamVisitorId() == teamId))
                defence *= 0.85;
        }
        return new int[] { (int) attack, (int) defence };
    }

    /**
     * Goal limits of a match from the two teams' {attack, defence}.
     */
    public static final class TeamStrengths {
        public int maxScoreGoals;
        public int maxScoreGoalsDifference;
        /**
         * The host's usual goals.
         */
        public int hostUsualGoals;
        /**
         * The visitor's usual goals.
         */
        public int visitorUsualGoals;

        public TeamStrengths(final int[] host, final int[] visitor) {
            final double hostRatio = host[0] / (double) Math.max(1, visitor[1]);
            final double visitorRatio = visitor[0] / (double) Math.max(1, host[1]);
            maxScoreGoals = clamp((int) Math.round(2 + 2 * Math.max(hostRatio, visitorRatio)), 3, 8);
            maxScoreGoalsDifference = clamp((int) Math.round(2 + 3 * Math.abs(hostRatio - visitorRatio)), 2, 7);
            hostUsualGoals = clamp((int) Math.round(0.5 + 1.5 * hostRatio), 1, maxScoreGoals);
            visitorUsualGoals = clamp((int) Math.round(0.5 + 1.5 * visitorRatio), 1, maxScoreGoals);
        }

        private static int clamp(final int value, final int min, final int max) {
            return Math.max(min, Math.min(max, value));
        }
    }

    /**
     * Whether an attack this minute gets to a shot: the attack's share of attack plus defence, a
     * little more at home.
     */
    public static boolean isAttackSuccessful(final int attack, final int defence, final boolean isHome) {
        final double share = attack / (double) Math.max(1, attack + defence);
        return AppUtils.randomDouble() < 0.09 * share * (isHome ? 1.1 : 0.92);
    }

    /**
     * Whether the shot is a goal: likely below the side's usual goals, less likely up to the other
     * limit, never above it.
     */
    public static boolean canScore(final int goals, final int ownLimit, final int otherLimit) {
        if (goals < ownLimit)
            return AppUtils.randomDouble() < 0.45;
        if (goals <= Math.max(ownLimit, otherLimit))
            return AppUtils.randomDouble() < 0.2;
        return false;
    }

    public void setMatchPlayers(final SelectedTeamPlayerMatch[] host, final SelectedTeamPlayerMatch[] visitor) {
        matchPlayersHost = host;
        matchPlayersVisitor = visitor;
    }

    private List<SelectedTeamPlayerMatch> onField(final boolean isHome, final boolean withGoalkeeper) {
        final List<SelectedTeamPlayerMatch> result = new ArrayList<SelectedTeamPlayerMatch>();
        final SelectedTeamPlayerMatch[] players = isHome ? matchPlayersHost : matchPlayersVisitor;
        if (players != null) {
            for (SelectedTeamPlayerMatch p : players) {
                if (p != null && !p.isRemovedFromSquad() && (withGoalkeeper || p.getPlayerKind() != 1))
                    result.add(p);
            }
        }
        if (result.isEmpty() && !withGoalkeeper)
            return onField(isHome, true);
        return result;
    }

    /**
     * Picks from a list ordered best first, the first ones most often.
     */
    private static SelectedTeamPlayerMatch pickFront(final List<SelectedTeamPlayerMatch> ordered) {
        if (ordered.isEmpty())
            return null;
        return ordered.get(Math.min(ordered.size() - 1, AppUtils.gaussianOffsetInt(0, ordered.size() - 1)));
    }

    /**
     * The player of a side for an event, or -1: scorers and shooters mostly forwards with a good
     * shot, penalty takers by shot in turn. League goals (all goals with the setting) are counted
     * for the scorer; shoot-out goals are not.
     */
    public int pickEventPlayer(final MatchEventKinds kind, final boolean isHome, final boolean isLeagueMatch) {
        final List<SelectedTeamPlayerMatch> players = onField(isHome, false);
        if (players.isEmpty())
            return -1;
        SelectedTeamPlayerMatch player;
        if (kind == MatchEventKinds.RW_StrzelonoBramkeKarny || kind == MatchEventKinds.RW_NieStrzelonoBramkiKarny) {
            Collections.sort(players, SelectedTeamPlayerMatch.COMPARATOR_SHOT_DESC);
            player = null;
            for (SelectedTeamPlayerMatch p : players) {
                if (!p.isShootPenalty()) {
                    player = p;
                    break;
                }
            }
            if (player == null) {
                for (SelectedTeamPlayerMatch p : players)
                    p.setShootPenalty(false);
                player = players.get(0);
            }
            player.setShootPenalty(true);
        } else {
            Collections.sort(players, SelectedTeamPlayerMatch.COMPARATOR_KIND_DESC_SHOT_DESC);
            player = pickFront(players);
        }
        if (kind == MatchEventKinds.RW_StrzelonoBramke && (isLeagueMatch || AppSettings.isAddAllScoresToStats()))
            player.increaseGoalsScored();
        return player.getPlayerId();
    }

    /**
     * The player who passed for the goal, or -1 (a goal without an assist): a team-mate of the
     * scorer, good passers most often.
     */
    public int pickAssistPlayer(final MatchEventKinds kind, final boolean isHome, final boolean isLeagueMatch, final int scorerId,
            final boolean isFriendly) {
        if (AppUtils.randomDouble() > 0.75)
            return -1;
        final List<SelectedTeamPlayerMatch> players = onField(isHome, false);
        final Iterator<SelectedTeamPlayerMatch> it = players.iterator();
        while (it.hasNext()) {
            if (it.next().getPlayerId() == scorerId)
                it.remove();
        }
        if (players.isEmpty())
            return -1;
        Collections.sort(players, Collections.reverseOrder(SelectedTeamPlayerMatch.COMPARATOR_PASS));
        final SelectedTeamPlayerMatch player = pickFront(players);
        if (!isFriendly || AppSettings.isCountStatsForFriendlyMatches())
            player.increaseGoalsAssisted();
        return player.getPlayerId();
    }

    /**
     * The first drawn event in (lastSearched, minute]: its side and player (cards to players of poor
     * fair play, injuries to the less resilient), applied to the player (a second yellow card is a
     * red one; a red card or an injury takes him off and keeps him out of the next games) and
     * stored. The returned event carries the player id in its playerId field (-1 when the side has
     * nobody left).
     */
    public PlayerEvent findTimeEvent(final int matchId, final int minute, final int lastSearched, final Map<Integer, MatchEventKinds> events,
            final int hostId, final int visitorId, final boolean isLeagueMatch) {
        for (int m = lastSearched + 1; m <= minute; m++) {
            MatchEventKinds kind = events.get(m);
            if (kind == null)
                continue;
            events.remove(m);
            final boolean isHome = AppUtils.randomDouble() < 0.5;
            final int teamId = isHome ? hostId : visitorId;
            if (kind == MatchEventKinds.RW_NieStrzelonoBramki)
                return new PlayerEvent(kind, pickEventPlayer(kind, isHome, isLeagueMatch), isHome);
            final List<SelectedTeamPlayerMatch> players = onField(isHome, kind == MatchEventKinds.RW_Kontuzja);
            if (players.isEmpty())
                return new PlayerEvent(kind, -1, isHome);
            Collections.sort(players, kind == MatchEventKinds.RW_Kontuzja ? SelectedTeamPlayerMatch.COMPARATOR_RESILIENCE
                    : SelectedTeamPlayerMatch.COMPARATOR_FAIR_PLAY);
            final SelectedTeamPlayerMatch player = pickFront(players);
            final MatchInfo match = db().getMatchById(matchId);
            final boolean isFriendly = match == null || match.isFriendly();
            // pauses count games to miss; after a competitive match both teams' pauses go down by one
            final int afterMatch = isFriendly ? 0 : 1;
            final boolean spared = teamId == myTeamId && permanentSquad;
            if (kind == MatchEventKinds.RW_ZoltaKartka) {
                if (player.hasYellowCard()) {
                    kind = MatchEventKinds.RW_CzerwonaKartka;
                } else {
                    player.setYellowCard(true);
                    if (!isFriendly)
                        player.increaseYellowCardsCount();
                }
            }
            if (kind == MatchEventKinds.RW_CzerwonaKartka) {
                player.removeFromSquad();
                player.setPauseAfterMatch(AppUtils.randomInt(1, 3));
                if (!isFriendly && !spared)
                    db().setTeamPlayerStatus(player.getPlayerId(), player.getPauseAfterMatch() + afterMatch, PlayerStatus.RedCard);
            } else if (kind == MatchEventKinds.RW_Kontuzja) {
                player.removeFromSquad();
                final Injury injury = drawInjury();
                player.setPauseAfterMatch(injury != null ? injury.getGamesPauseCount() : AppUtils.randomInt(1, 4));
                if (!spared) {
                    db().setTeamPlayerStatus(player.getPlayerId(), player.getPauseAfterMatch() + afterMatch, PlayerStatus.Injured);
                    if (injury != null) {
                        final ContentValues row = new ContentValues();
                        row.put("ref_player_id", player.getPlayerId());
                        row.put("ref_injury_id", injury.getId());
                        db().getWritableDatabase().insert("injured_team_players", null, row);
                    }
                }
            }
            storeMatchEvent(matchId, isHome, kind, m, player.getPlayerId());
            final PlayerEvent event = new PlayerEvent(kind, player.getPlayerId(), isHome);
            if (matchEventsCache == null)
                matchEventsCache = new ArrayList<PlayerEvent>();
            matchEventsCache.add(event);
            return event;
        }
        return null;
    }

    private Injury drawInjury() {
        final Injury[] injuries = db().getObject("injuries", Injury[].class);
        return injuries == null || injuries.length == 0 ? null : injuries[AppUtils.randomBelow(injuries.length)];
    }

    /**
     * Stores an event of a match for its events table.
     */
    public static void storeMatchEvent(final int matchId, final boolean isHome, final MatchEventKinds kind, final int minute, final int playerId) {
        final ContentValues row = new ContentValues();
        row.put("ref_match_id", matchId);
        row.put("is_host", isHome ? 1 : 0);
        row.put("minute", minute);
        row.put("event_kind", kind.ordinal());
        row.put("ref_player_id", playerId);
        db().getWritableDatabase().insert("match_events", null, row);
    }

    /**
     * A cup tie still level: a single match drawn, or a return match with the same aggregate and the
     * same away goals.
     */
    public boolean requiresOvertime(final int hostGoals, final int visitorGoals, final MatchInfo match) {
        if (match.isFriendly())
            return false;
        final CompetitionStage stage = getCalendar().getCompetitionStage(match.getCompetitionStageId());
        if (!(stage instanceof CupStage))
            return false;
        if (!stage.twoLegged)
            return hostGoals == visitorGoals;
        if (match.getGameNumber() % 2 == 1)
            return false;
        final MatchInfo[] firstLegs = db().getMatchesForStage(stage.stageNumber, match.getGameNumber() - 1, match.getGroup());
        if (firstLegs != null) {
            for (MatchInfo first : firstLegs) {
                if (first.getTeamHostId() == match.getTeamVisitorId() && first.getTeamVisitorId() == match.getTeamHostId()) {
                    // in the first leg this match's host was the visitor
                    final int hostTotal = hostGoals + first.getGoalsScoredVisitor();
                    final int visitorTotal = visitorGoals + first.getGoalsScoredHost();
                    return hostTotal == visitorTotal && first.getGoalsScoredVisitor() == visitorGoals;
                }
            }
        }
        return hostGoals == visitorGoals;
    }

    /**
     * After a competitive match of my team: games played, goals, assists and cards of both squads
     * are written; my players' pauses go down by one (the caller does the opponent's); a fourth
     * yellow card of the season suspends for a game.
     */
    public static void updatePlayedPlayers(final SelectedTeamPlayerMatch[] host, final SelectedTeamPlayerMatch[] visitor) {
        final GameEngine engine = getInstance();
        final MatchInProgress match = engine.matchInProgress;
        db().decreaseTeamPlayersPause(engine.myTeamId);
        writePlayed(host, match != null && match.getTeamHostId() == engine.myTeamId ? match.getMyTeamSelectedPlayersSubstitutions() : null,
                engine);
        writePlayed(visitor, match != null && match.getTeamVisitorId() == engine.myTeamId ? match.getMyTeamSelectedPlayersSubstitutions() : null,
                engine);
    }

    private static void writePlayed(final SelectedTeamPlayerMatch[] main, final SelectedTeamPlayerMatch[] bench, final GameEngine engine) {
        final List<SelectedTeamPlayerMatch> played = new ArrayList<SelectedTeamPlayerMatch>();
        if (main != null) {
            for (SelectedTeamPlayerMatch p : main) {
                if (p != null)
                    played.add(p);
            }
        }
        if (bench != null) {
            for (SelectedTeamPlayerMatch p : bench) {
                if (p != null && p.isAlreadyReplaced())
                    played.add(p);
            }
        }
        db().recordGamesPlayed(played.toArray(new SelectedTeamPlayerMatch[played.size()]));
        for (SelectedTeamPlayerMatch p : played) {
            db().setFieldInt(p.getPlayerId(), "team_players", "goals_scored", p.getGoalsScored());
            db().setFieldInt(p.getPlayerId(), "team_players", "goals_assisted", p.getGoalsAssisted());
            db().setFieldInt(p.getPlayerId(), "team_players", "yellows_count", p.getYellowCardsCount());
            final boolean mine = db().getTeamPlayerTeamId(p.getPlayerId()) == engine.myTeamId;
            // my players' pauses were lowered already, the opponent's are lowered after this
            if (p.hasYellowCard() && !p.isRemovedFromSquad() && p.getYellowCardsCount() > 0 && p.getYellowCardsCount() % 4 == 0
                    && !(mine && engine.permanentSquad))
                db().setTeamPlayerStatus(p.getPlayerId(), mine ? 1 : 2, PlayerStatus.RedCard);
        }
    }

    /**
     * The price of bribing the referee: more against a stronger opponent and in a higher league.
     */
    public int getBribePrice() {
        final MatchInProgress match = getMatchInProgress();
        int opponentTpv = 0;
        if (match != null) {
            final int opponent = match.getTeamHostId() == myTeamId ? match.getTeamVisitorId() : match.getTeamHostId();
            opponentTpv = db().getTeamTpv(String.valueOf(opponent));
        }
        return (int) ((20000 + opponentTpv * 2) / costDivisor * getPriceFactor());
    }

    /**
     * The fine when a bribe comes to light: four times its price.
     */
    public int getBribePenalty() {
        final MatchInProgress match = getMatchInProgress();
        final int bribe = match != null && match.getBribeAmount() > 0 ? match.getBribeAmount() : getBribePrice();
        return bribe * 4;
    }

    // ---- players, transfers, contract requirements ----
    /**
     * Market state of a player; team_players.on_sale holds the value minus one.
     */
    public static final class MarketState {
        public static final int NOT_LISTED = 1;
        public static final int ON_SALE = 2;
        public static final int ON_LOAN = 3;
    }

    /**
     * A new player in the team (a talent found by the scouts): a name made of a first and a last name
     * of my country's players, skills between the base rating and the cap (a little higher for a
     * bonus player), the value level as price factor. Returns the new id, below 1 on failure.
     */
    public long createNewPlayer(final boolean isBonus, final int teamId, final int baseRating, final int ratingCap, final int valueLevel,
            final int birthYear) {
        final int countryId = getCurrentCountryId();
        final String first = db().getRandomNameFromTable("team_players", countryId);
        final String last = db().getRandomNameFromTable("team_players", countryId);
        if (first == null || last == null)
            return -1;
        final String[] firstParts = first.trim().split(" ");
        final String[] lastParts = last.trim().split(" ");
        final String name = firstParts.length > 1 ? firstParts[0] + " " + lastParts[lastParts.length - 1] : last;
        final int cap = Math.min(STAT_MAX, ratingCap + (isBonus ? 5 : 0));
        final int low = Math.min(baseRating, cap);
        final ContentValues row = new ContentValues();
        row.put("name", name);
        row.put("ref_team_id", teamId);
        row.put("ref_country_id", countryId);
        row.put("player_kind", AppUtils.randomInt(1, 4));
        row.put("birth_year", birthYear);
        int skills = 0;
        for (String column : LpmDatabase.PARAM_COLUMNS) {
            final int value = AppUtils.randomInt(low, cap);
            row.put(column, value);
            skills += value;
        }
        row.put("form", AppUtils.randomInt(low, cap));
        final int priceFactor = 40 * Math.max(1, valueLevel);
        row.put("price_factor", priceFactor);
        row.put("price", calculatePlayerPrice(skills, priceFactor, teamId));
        row.put("contract_duration", AppUtils.randomInt(1, 3));
        row.put("contract_monthly_cost", (int) (getTotalPlayerSalary() * 0.3));
        return db().getWritableDatabase().insert("team_players", null, row);
    }

    /**
     * A player's price from his stored skills, price factor and team.
     */
    public static int calculatePlayerPrice(final int playerId) {
        final Cursor c = db().getTeamPlayerStats(playerId);
        if (c == null)
            return 0;
        int skills = 0;
        for (String column : LpmDatabase.PARAM_COLUMNS)
            skills += c.getInt(c.getColumnIndex(column));
        final int price = calculatePlayerPrice(skills, c.getInt(c.getColumnIndex("price_factor")), c.getInt(c.getColumnIndex("ref_team_id")));
        c.close();
        return price;
    }

    /**
     * The price grows with the cube of the average of the seven skills, with the price factor (100
     * = normal) and with the level of the team's league.
     */
    public static int calculatePlayerPrice(final int skillsSum, final int priceFactor, final int teamId) {
        final double average = skillsSum / 7.0;
        final Double league = db().getFieldDouble(teamId, "teams", "league");
        final double leagueLevel = Math.max(0.5, 1.3 - 0.15 * ((league != null ? league.intValue() : 1) - 1));
        return (int) (1000 * Math.pow(average / 10.0, 3) * priceFactor / 100.0 * leagueLevel * getInstance().getPriceFactor());
    }

    /**
     * A season's loan of a player costs a fifth of his price.
     */
    public static int getLoanCost(final int price) {
        return price / 5;
    }

    /**
     * The player's contract requirements ([0] required, [1] acceptable, category to requirement id):
     * the stored ones, else new ones for the money, stored with him.
     */
    public SparseIntArray[] getRequirementLevels(final long playerId, final int money) {
        final String base = db().getFieldString(playerId, "team_players", "contract_base_requirements");
        final String acceptable = db().getFieldString(playerId, "team_players", "contract_acceptable_requirements");
        if (base != null && acceptable != null && base.length() > 0)
            return new SparseIntArray[] { AppUtils.parseSparseArray(base), AppUtils.parseSparseArray(acceptable) };
        final SparseIntArray[] levels = generateContractRequirements(money);
        db().setFieldString(playerId, "team_players", "contract_base_requirements", AppUtils.formatSparseArray(levels[0]));
        db().setFieldString(playerId, "team_players", "contract_acceptable_requirements", AppUtils.formatSparseArray(levels[1]));
        return levels;
    }

    /**
     * For each category of requirements: the required one is the dearest that costs at most a tenth
     * of the money (the cheapest when none does), the acceptable one the next cheaper.
     */
    public SparseIntArray[] generateContractRequirements(final int money) {
        final SparseIntArray required = new SparseIntArray();
        final SparseIntArray acceptable = new SparseIntArray();
        final Map<Integer, Pair<Integer, Integer>[]> byCategory = db().getRequirementsByCategory();
        final List<Integer> categories = new ArrayList<Integer>(byCategory.keySet());
        Collections.sort(categories);
        for (Integer category : categories) {
            final Pair<Integer, Integer>[] requirements = byCategory.get(category);
            int index = requirements.length - 1;
            for (int i = 0; i < requirements.length; i++) {
                if (requirements[i].second <= money / 10) {
                    index = i;
                    break;
                }
            }
            required.append(category, requirements[index].first);
            acceptable.append(category, requirements[Math.min(index + 1, requirements.length - 1)].first);
        }
        return new SparseIntArray[] { required, acceptable };
    }

    /**
     * A player talks when he is listed, his contract is ending, or my team is about as strong as
     * his.
     */
    public boolean isPlayerOpenToTransfer(final long playerId) {
        if (db().isTeamPlayerListed(playerId) || db().getTeamPlayerContractDuration(playerId) <= 1)
            return true;
        final int hisTeam = db().getTeamPlayerTeamId(playerId);
        return db().getTeamTpv(myTeamIdText) >= 0.9 * db().getTeamTpv(String.valueOf(hisTeam));
    }

    /**
     * The player's seven skills in LpmDatabase.PARAM_COLUMNS order.
     */
    public static byte[] getPlayerStats(final long playerId) {
        final byte[] stats = new byte[LpmDatabase.PARAM_COLUMNS.length];
        for (int i = 0; i < stats.length; i++) {
            final Double value = db().getFieldDouble(playerId, "team_players", LpmDatabase.PARAM_COLUMNS[i]);
            stats[i] = (byte) (value != null ? value.intValue() : 0);
        }
        return stats;
    }

    private static final int[] PLAYER_KIND_NAMES = { R.string.lbl_player_kind_goalkeeper, R.string.lbl_player_kind_defender,
            R.string.lbl_player_kind_midfielder, R.string.lbl_player_kind_forward };
    private static final int[] PLAYER_KIND_LABELS = { R.string.lbl_player_kind_short_goalkeeper, R.string.lbl_player_kind_short_defender,
            R.string.lbl_player_kind_short_midfielder, R.string.lbl_player_kind_short_forward };

    /**
     * Names of the kinds 1..4 (index = kind - 1).
     */
    public static String[] getPlayerKindNames() {
        final String[] names = new String[PLAYER_KIND_NAMES.length];
        for (int i = 0; i < names.length; i++)
            names[i] = BaseActivity.getResString(PLAYER_KIND_NAMES[i]);
        return names;
    }

    public static String getPlayerKindName(final int kind) {
        return kind >= 1 && kind <= 4 ? BaseActivity.getResString(PLAYER_KIND_NAMES[kind - 1]) : "?";
    }

    /**
     * The short label of a kind ("?" for an unknown one).
     */
    public static String getPlayerKindLabel(final int kind) {
        return kind >= 1 && kind <= 4 ? BaseActivity.getResString(PLAYER_KIND_LABELS[kind - 1]) : "?";
    }

    private static final int[] EVENT_KIND_NAMES = { R.string.lbl_match_event_yellow_card, R.string.lbl_match_event_red_card,
            R.string.lbl_match_event_injury, R.string.lbl_match_event_goal, R.string.lbl_match_event_miss,
            R.string.lbl_match_event_cancelled, R.string.lbl_match_event_penalty_goal, R.string.lbl_match_event_penalty_miss,
            R.string.lbl_match_event_goal, R.string.lbl_match_event_goal, R.string.lbl_match_event_assist };

    /**
     * The text of a MatchEventKinds ordinal.
     */
    public static String getEventKindName(final int ordinal) {
        return ordinal >= 0 && ordinal < EVENT_KIND_NAMES.length ? BaseActivity.getResString(EVENT_KIND_NAMES[ordinal]) : "?";
    }

    // ---- coaches ----
    public int myCoachId;
    private final Map<Long, String> coachNames = new HashMap<Long, String>();

    public int getMyCoachId() {
        return myCoachId;
    }

    /**
     * A team gets a new coach: its coach, if any, leaves it, and a free coach of the type (else of
     * another type) signs for the contract length at his computed salary. With a team name the
     * change is in the news.
     */
    public void assignNewCoach(final String teamName, final int teamId, final int coachType, final int contractLength) {
        final int oldCoach = db().getTeamCoachId(teamId);
        if (oldCoach >= 0)
            db().fireCoach(teamId, oldCoach);
        int coachId = db().getRandomCoachIdOfType(coachType);
        for (int type = 1; coachId <= 0 && type <= 5; type++)
            coachId = db().getRandomCoachIdOfType(type);
        synchronized (this) {
            coachNames.remove((long) teamId);
        }
        if (coachId <= 0)
            return;
        db().hireCoach(teamId, coachId, contractLength);
        db().setCoachSalary(coachId, calculateCoachSalary(db().getCoachType(coachId), 1, 0, false));
        if (teamName != null)
            NewsManager.getInstance().postOtherCoachInfo(String.format(BaseActivity.getResString(R.string.news_coach_hired_by_team),
                    db().getCoachName(coachId), teamName));
    }

    /**
     * My coach leaves (dismissed, paid off, or his contract ended).
     */
    public void dismissCoach(final String coachName, final int cost) {
        if (cost > 0)
            addExpense(cost, R.string.event_exp_coach_dismissal);
        if (myCoachId > 0) {
            db().fireCoach(myTeamId, myCoachId);
        }
        myCoachId = 0;
        db().putMiscDouble("my_coach_id", 0);
        db().putMiscInt("my_coach_cost_monthly", 0);
        synchronized (this) {
            coachNames.remove((long) myTeamId);
        }
        final String message = String.format(BaseActivity.getResString(R.string.msg_history_coach_left), coachName);
        NewsManager.getInstance().postMyCoachInfo(message);
        addHistoryMessage(message, MessageType.CoachLeft);
    }

    /**
     * A coach's monthly salary: by his type, better with good results and experience, higher when
     * another team must let him go, and by the price level of the game.
     */
    public int calculateCoachSalary(final int type, final int prevTeamsCount, final int resultFactor, final boolean hasTeam) {
        double salary = 6000 + 5000 * Math.max(1, type);
        salary *= 1.0 + Math.max(-50, Math.min(100, resultFactor)) / 200.0;
        salary *= 1.0 + 0.03 * Math.min(10, Math.max(0, prevTeamsCount));
        if (hasTeam)
            salary *= 1.3;
        return (int) (salary / costDivisor * getPriceFactor());
    }

    /**
     * Coaches choose their clubs except at the easiest level.
     */
    public boolean isCoachInterestEnabled() {
        return difficultyLevel > 1;
    }

    /**
     * The average team value of my league.
     */
    public double getTargetTeamTpv() {
        final Cursor c = db().getWritableDatabase().rawQuery("SELECT AVG(tpv) FROM view_team_tpvs WHERE league = ?",
                new String[] { String.valueOf(currentLeague) });
        double tpv = 0;
        if (c.moveToFirst())
            tpv = c.getDouble(0);
        c.close();
        return tpv > 0 ? tpv : 1;
    }

    /**
     * The name on my side of the match screen: my hired coach, else me.
     */
    public static String getCoachName() {
        final GameEngine engine = getInstance();
        if (engine.myCoachId > 0) {
            final String name = db().getCoachName(engine.myCoachId);
            if (name != null)
                return name;
        }
        return getManagerName();
    }

    public static String getManagerName() {
        return AppSettings.getUserLocalName();
    }

    public synchronized boolean hasCachedCoachName(final long teamId) {
        return coachNames.containsKey(teamId);
    }

    public synchronized String getCachedCoachName(final long teamId) {
        return coachNames.get(teamId);
    }

    public synchronized void cacheCoachName(final long teamId, final String name) {
        coachNames.put(teamId, name);
    }

    /**
     * A coach's contract length (contract_remaining counts seasons: it drops by one each season).
     */
    public static String formatContractDuration(final int seasons) {
        return String.format(BaseActivity.getResString(R.string.lbl_contract_seasons), seasons);
    }

    // ---- history, achievements, game-service ids ----
    /**
     * Kinds of the club history entries (their icons).
     */
    public static final class MessageType {
        public static final int GENERAL = 0;
        public static final int WIN = 1;
        public static final int FINALIST = 2;
        public static final int ADVANCE = 3;
        public static final int FALLING = 4;
        public static final int PROMOTION = 5;
        public static final int RELEGATION = 6;
        public static final int FINAL_POSITION = 7;
        public static final int STAGE_ADVANCE = 8;
        public static final int CoachHired = 9;
        public static final int CoachLeft = 10;
    }

    public static final int ACHIEVEMENT_DOMESTIC_CHAMPION = R.string.achievement_domestic_champion;
    public static final int ACHIEVEMENT_NEXT_STAGE = R.string.achievement_next_stage;
    public static final int LEAGUE_WIN_EVENT = 1;
    public static final int LEAGUE_DRAW_EVENT = 2;
    public static final int CUP_WIN_EVENT = 3;
    public static final int CUP_DRAW_EVENT = 4;
    public static final int PROMOTION_EVENT = 5;
    public static final int winCompetitionAction = 1;
    public static final int finalistCompetitionAction = 2;

    /**
     * Adds an entry to the club's history, dated with the current game month.
     */
    public void addHistoryMessage(final String message, final int type) {
        final ContentValues row = new ContentValues();
        final Calendar calendar = getCalendar();
        row.put("year", calendar.getGameYear());
        row.put("month", calendar.getCurrentGameMonth().getMonthNumber());
        row.put("description", message);
        row.put("icon_id", type);
        db().getWritableDatabase().insert("club_history", null, row);
    }

    /**
     * A new game's defaults of the stadium, tickets, running costs, coach, statistics and squad
     * (prepareNewGame, inside its transaction).
     */
    private void initNewClubState() {
        final LeaguesInfoEntry info = getCurrentLeagueInfo();
        seatsCount = info.maxSeatsCount / 4;
        standingsCount = info.maxSeatsCount / 4;
        defaultStadiumCapacity = seatsCount + standingsCount;
        db().putMiscInt("seats_count", seatsCount);
        db().putMiscInt("standings_count", standingsCount);
        setSeatTicketPrice(info.averageTicketPrice.doubleValue());
        setStandingTicketPrice(info.averageTicketPrice.doubleValue() * 0.6);
        setSeasonPassesCount(0);
        stadiumClosedCount = 0;
        db().putMiscInt("my_stadium_closed_count", 0);
        medicalCost = AppUtils.intToBigDecimal((int) (2000 * getPriceFactor()));
        wellnessInstalled = false;
        wellnessCosts = new SparseIntArray();
        notifyStateChanged();
        myCoachId = 0;
        db().putMiscDouble("my_coach_id", 0);
        db().putMiscInt("my_coach_cost_monthly", 0);
        statistics = new Statistics();
        refreshStatistics();
        resetMatchInProgress();
        autoSelectSquad();
        db().insertMoneyHistory(clubBudget);
    }
}
