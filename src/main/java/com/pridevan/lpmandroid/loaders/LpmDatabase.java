package com.pridevan.lpmandroid.loaders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Debug;
import android.util.Pair;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.activities.BaseActivity.AnalyticsCategory;
import com.pridevan.lpmandroid.activities.BaseActivity.GameAction;
import com.pridevan.lpmandroid.activities.PlayerContractNegotiationActivity;
import com.pridevan.lpmandroid.activities.PlayerContractNegotiationActivity.NegotiationKind;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.engine.NewsManager.NewsKind;
import com.pridevan.lpmandroid.engine.NewsManager.NewsStatus;
import com.pridevan.lpmandroid.engine.PlayerStatus;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.Bank;
import com.pridevan.lpmandroid.models.Calendar;
import com.pridevan.lpmandroid.models.GameData;
import com.pridevan.lpmandroid.models.Infrastructure;
import com.pridevan.lpmandroid.models.Infrastructure.InfrastructureCategories;
import com.pridevan.lpmandroid.models.MatchInfo;
import com.pridevan.lpmandroid.models.SelectedTeamPlayer;
import com.pridevan.lpmandroid.models.SelectedTeamPlayerMatch;
import com.pridevan.lpmandroid.format.AppUtils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/*
 * The class provides access to the database.
 */
public final class LpmDatabase extends SQLiteOpenHelper {
	private static LpmDatabase instance;
	private static final String DATABASE_NAME = "main_data.lpmdb";
	private static final int DATABASE_VERSION = 8;

	public static final String NO_ID = "-1";
	public static final String PARAMS_SQL; // average of the eight skill columns
	public static final String[] PARAM_COLUMNS;
	public static final String PARAMS_AVG_SQL; // the single player's score
	public static final String TPV_SQL; // the team's score (TPV)
	static final String NEWS_KINDS_CSV;

	// SQL fragments
	private static final String RESULT_FACTOR_SQL = String
			.format("CAST(((%1$s * 4.0 + %2$s * 2.0 + %3$s) / ((%1$s + %2$s + %3$s) * 4.0) * 100.0) AS INT) AS %4$s",
					"count_wins", "count_draws", "count_losts", "result_factor");

	static {
		// When all eight columns hold integers, SQLite divides as integers: a sum of 501 gives 62.
		PARAMS_SQL = String.format("(%s + %s + %s + %s + %s + %s + %s + %s) / 8", "speed", "pass", "shot", "dribble", "tackling",
				"fair_play", "resistance", "form");
		PARAMS_AVG_SQL = String.format("%s AS %s", PARAMS_SQL, "params_avg");
		// Seven skills, without form, in a different order from readPlayerStats.
		PARAM_COLUMNS = new String[] { "pass", "speed", "shot", "dribble", "tackling", "resistance", "fair_play" };
		// TPV is the team's average over its players of the seven skills (form excluded), times
		// 100. Example: player sums 350 and 360 average 355, giving 35500.
		TPV_SQL = String.format("CAST(AVG(%s + %s + %s + %s + %s + %s + %s)*100.0 AS INT) AS %s", "speed", "pass", "shot",
				"dribble", "tackling", "fair_play", "resistance", "tpv");

		// These are NewsKind ordinals as stored in news.kind, so reordering that enum changes
		// which rows the ids select.
		NEWS_KINDS_CSV = NewsKind.CompetitionStageMessage.ordinal() + "," +
				NewsKind.BuyPlayerFromTransferMarket.ordinal() + "," +
				NewsKind.Infrastructure.ordinal() + "," +
				NewsKind.Business.ordinal() + "," +
				NewsKind.TeamPlayerClubChange.ordinal() + "," +
				NewsKind.OtherCoachInfo.ordinal() + "," +
				NewsKind.Retirement.ordinal() + "," +
				NewsKind.TeamPlayerClubChangePlanned.ordinal() + "," +
				NewsKind.TeamPlayerClubChangeExecuted.ordinal() + "," +
				NewsKind.TeamPlayerClubChangeRumor.ordinal();
	}

	/**
	 * Non-null exactly while a named transaction is open; isTransactionInProgress reports this
	 * field.
	 */
	public String transactionName;
	public long cachedLong = -1;
	public Boolean cachedBoolean = null;
	private int cachedModificationsCount = -1;
	public int cachedInt = -1;
	public SQLiteDatabase db;

	/**
	 * Private constructor.
	 */
	private LpmDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening the database here triggers onCreate or onUpgrade at once, so schema migrations
		// run inside the first getInstance call.
		db = getWritableDatabase();
	}

	@Override
	public final void onCreate(SQLiteDatabase database) {
		// SQLiteOpenHelper calls onCreate only for a database whose user version is 0. The whole
		// upgrade path then runs from 0 and ALTERs tables that must already exist. The file must
		// therefore already hold the base tables, and getInstance only ever opens a file that
		// exists.
		if (database.getVersion() < DATABASE_VERSION) {
			// will execute the necessary SQL statements
			onUpgrade(database, database.getVersion(), DATABASE_VERSION);
		}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		BaseActivity.log("Upgrading database from version " + oldVersion + " to " + newVersion + ",...");
		// the cases fall through intentionally, so every later migration step is applied as well
		switch (oldVersion) {
		// Each step can run only once: ALTER TABLE ADD COLUMN, CREATE TABLE and CREATE INDEX fail
		// when the column, table or index already exists.
		case 0:
		case 1:
		case 2:
			db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s int DEFAULT 0", "team_players",
					"goals_assisted"));
			db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s int DEFAULT 0", "team_players",
					"goals_lost"));
		case 3:
			db.execSQL(String.format(
					"CREATE TABLE %1$s (%2$s integer primary key, %3$s int(2), %4$s int(1), %5$s varchar(128), %6$s int(1) )",
					"club_history", "_id", "year", "month", "description", "icon_id"));
		case 4:
			// The view is dropped first so this step can replace an earlier definition. It shows
			// news of kind 3 joined with the company name.
			db.execSQL(String.format("DROP VIEW IF EXISTS %s", "view_advertisements"));
			db.execSQL(String
					.format("CREATE VIEW %1$s AS SELECT n.%2$s, n.%3$s, c.%4$s, n.%5$s, n.%6$s, n.%7$s, n.%8$s, n.%9$s, n.%10$s, n.%11$s, n.%12$s FROM %13$s n "
							+ "INNER JOIN %14$s c ON n.%3$s=c.%15$s WHERE n.%2$s=3", "view_advertisements", "kind", "ref_company_id",
							"name", "amount", "duration", "_id", "remaining_duration", "is_executed", "misc_int", "offer_kind",
							"capacity", "news", "companies", "_id"));
		case 5:
			upgradeCoachesSchema(db);
		case 6:
			db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT", "news", "date_txt"));
		case 7:
			final String fieldType = "INT1";
			db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s " + fieldType + " DEFAULT 0", "news", "is_hidden"));
			db.execSQL(String.format("CREATE INDEX idx_%2$s ON %1$s (%2$s)", "news", "is_hidden"));
			// negotiations.ref_news_id points to news; deleteEndOfSeasonData keeps every news row
			// referenced here.
			db.execSQL(
					String.format("CREATE TABLE %1$s (%2$s integer primary key, %3$s int(1), %4$s varchar(256), %5$s REAL, %6$s integer, %7$s integer, %8$s integer, %9$s integer, %10$s int(2) )",
						"negotiations", "_id", "kind", "offered_requirements", "acceptance_factor", "person_id",
						"ref_news_id", "respond_calendar_index", "money",
						"duration"));
			// A step for version 9 goes in as case 8 above this break, with DATABASE_VERSION
			// raised to 9.
			break;
		default:
			// Reached for any oldVersion outside 0..7.
			throw new IllegalArgumentException("Unknown DB upgrading path from: " + oldVersion);
		}
	}

	/**
	 * Adds the coach related columns and views.
	 */
	private static void upgradeCoachesSchema(SQLiteDatabase db) {
		// adds new fields to store information about Coaches
		String[] addedIntFields = {
				"count_wins",
				"count_draws",
				"count_losts",
				"contract_remaining",
				"ref_country_id",
				"prev_teams_count"
		};
		String[] addedTxtFields = {
				"history_result_factor",
				"prev_teams",
				"awards",
				"contract_base_requirements",
				"contract_acceptable_requirements"
		};

		for (String field_name : addedIntFields) {
			db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s int DEFAULT 0", "coaches", field_name));
		}
		for (String field_name : addedTxtFields) {
			db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT", "coaches", field_name));
		}

		// makes the view in a way to include the coaches who are currently without a team
		final String lblCoachNoteam = BaseActivity.getResString(R.string.lbl_coach_no_team);
		// The view lists coaches of teams (through view_team_tpvs and teams) and, via UNION,
		// coaches whose id no team references. Those get the no-team label as team_name and -1 for
		// league and ref_team_id. In the first part t.ref_coach_id is exposed as _id and t._id as
		// ref_team_id, so _id is the coach id in both parts. The label is written into the view
		// text as a double-quoted literal at upgrade time, so it must not contain a double quote.
		db.execSQL(String.format(
				"CREATE VIEW %1$s AS SELECT c.%2$s, tp.%3$s AS %4$s, t.%17$s, %5$s, %6$s, %7$s, %8$s, %9$s, t.%15$s AS %13$s, t.%13$s AS %12$s, %18$s, c.%19$s, c.%20$s, c.%21$s, c.%22$s "
						+ "FROM %10$s tp "
						+ "INNER JOIN %11$s t ON tp.%12$s == t.%13$s "
						+ "INNER JOIN %14$s c ON t.%15$s == c.%13$s "
						+ "UNION "
						+ "SELECT %2$s, \"%16$s\" AS %4$s, -1 AS %17$s, %5$s, %6$s, %7$s, %8$s, %9$s, %13$s, -1 AS %12$s, %18$s, %19$s, %20$s, %21$s, %22$s FROM %14$s WHERE %13$s NOT IN "
						+ "(SELECT %15$s FROM %11$s WHERE %15$s IS NOT NULL)",
						"view_coaches_info", "name", "name", "team_name", "count_wins", "count_draws", "count_losts",
						RESULT_FACTOR_SQL, "history_result_factor",
						"view_team_tpvs", "teams", "ref_team_id", "_id", "coaches", "ref_coach_id",
						// 16
						lblCoachNoteam,
						// 17 18
						"league", "contract_remaining",
						// 19 20
						"salary", "ref_country_id",
						// 21 22
						"type", "prev_teams_count"));
		// view_team_tpvs is rebuilt after view_coaches_info was created. SQLite expands a view
		// when it is queried, so the coaches view uses this new definition.
		db.execSQL(String.format("DROP VIEW IF EXISTS %s", "view_team_tpvs"));
		// One row per team that has players: the TPV over its team_players, the team's league,
		// group, country, name and coach, and members_count. A team without player rows has no row
		// here.
		db.execSQL(String
				.format("CREATE VIEW %1$s AS SELECT %2$s, %3$s, t.%4$s, t.%5$s, t.%6$s, t.%7$s, t.%8$s, COUNT(*) AS %9$s FROM %10$s p "
						+ "INNER JOIN %11$s t ON p.%3$s = t.%12$s "
						+ "GROUP BY %3$s", "view_team_tpvs", TPV_SQL, "ref_team_id", "league", "_group", "ref_country_id", "name",
						"ref_coach_id", "members_count", "team_players", "teams", "_id"));

		// sets random initial values for the Contract Duration
		final int initial_value_randomization_range = 3;
		// ABS(RANDOM() % 3) + 1 gives 1, 2 or 3, for coaches referenced by a team only; "%%" is
		// the String.format escape for "%".
		db.execSQL(String.format("UPDATE %1$s SET %2$s = (ABS(RANDOM() %% (%3$d)) + 1) WHERE %4$s IN (SELECT %5$s FROM %6$s)",
				"coaches", "contract_remaining", initial_value_randomization_range, "_id", "ref_coach_id", "teams"));

		// pre-fills the coach's country using the data of his team
		db.execSQL(String.format(
				"UPDATE %1$s SET %2$s = (SELECT %3$s.%4$s FROM %3$s WHERE %5$s = %1$s.%6$s)",
				"coaches", "ref_country_id", "teams", "ref_country_id",
				"ref_coach_id", "_id"));
		// assigns coaches without a country to the "unknown" country
		Object[] updateArgs = new Object[3];
		updateArgs[0] = "coaches";
		updateArgs[1] = "ref_country_id";
		final String unknownCountryKey = "country_unknown_id";
		Assert.assertNotNull(unknownCountryKey);
		Assert.assertTrue(unknownCountryKey.length() > 0);
		Cursor cursor = db.query("misc", null, String.format("%s = '%s'", "key", unknownCountryKey), null,
				null, null, null);
		int unknown_coach_country_id;
		// Without a "country_unknown_id" row in misc, id 1 is used.
		if (!cursor.moveToFirst()) {
			cursor.close();
			unknown_coach_country_id = 1;
		} else {
			unknown_coach_country_id = cursor.getInt(cursor.getColumnIndex("value_real"));
			cursor.close();
		}
		updateArgs[2] = unknown_coach_country_id;
		// Must follow the pre-fill above, which leaves NULL for coaches without a team because a
		// scalar subquery with no row yields NULL.
		db.execSQL(String.format("UPDATE %1$s SET %2$s = %3$s WHERE %2$s IS NULL", updateArgs));

		// appends the current team of each coach to his previous teams
		final String splitterSing = ";";
		// Appends the current team name and ";" to prev_teams: NULL becomes "Team A;" and "Old;"
		// becomes "Old;Team A;". The next statement sets prev_teams_count to 1 for every coach
		// with a team, whatever was stored before.
		db.execSQL(String.format(
				"UPDATE %1$s SET %2$s = (ifnull(%2$s, '') || (SELECT %3$s.%4$s FROM %3$s WHERE %3$s.%5$s = %1$s.%6$s) || '%7$s') WHERE %1$s.%6$s IN (SELECT %5$s FROM %3$s)",
				"coaches", "prev_teams", "teams", "name", "ref_coach_id", "_id", splitterSing));
		db.execSQL(String.format("UPDATE %1$s SET %2$s = 1 WHERE %3$s IN (SELECT %4$s FROM %5$s)",
				"coaches", "prev_teams_count", "_id", "ref_coach_id", "teams"));
	}

	/**
	 * Copies the file at the input path to the output path.
	 */
	private static void copyDbFile(String inputPath, String outputPath) throws IOException {
		FileUtils.copyFile(new File(inputPath), new File(outputPath));
	}

	public static void closeDatabase() {
		// Nulls the instance so that the next getInstance reopens the file and runs any pending
		// upgrade. The cached editor count goes with the old instance.
		if (instance != null) {
			instance.close();
			instance = null;
			BaseActivity.log("Database closed");
		}
	}

	public static synchronized LpmDatabase getInstance() {
		if (instance == null) {
			// After the app has started closing, the database is never reopened.
			if (GameEngine.isAppClosing())
				throw new IllegalArgumentException("Calling DB after quiting the app!");
			Assert.assertNotNull(BaseActivity.getAppContext());
			// verifies that the database file exists before opening
			File db_file = BaseActivity.getAppContext().getDatabasePath(DATABASE_NAME);
			// A missing file is an error here and is never created. The file has to be put in
			// place, e.g. by replaceDatabase, before the first call.
			if (db_file.exists()) {
				instance = new LpmDatabase(BaseActivity.getAppContext());
				BaseActivity.log("DB created, DATABASE_VERSION: " + DATABASE_VERSION);
			} else {
				throw new IllegalArgumentException("The DB file does NOT exist: " + db_file.getAbsolutePath());
			}
		}
		return instance;
	}

	/**
	 * Replaces the database file with a provided new one.
	 */
	public static synchronized void replaceDatabase(final String inputPath) throws IOException {
		File current_db = BaseActivity.getAppContext().getDatabasePath(DATABASE_NAME);
		String absolute_db_path = current_db.getAbsolutePath();
		// returns an app's DB folder
		String db_folder = absolute_db_path.substring(0, absolute_db_path.lastIndexOf(File.separator));
		File folder = new File(db_folder);
		// mkdir creates only the last folder level.
		if (!folder.exists())
			folder.mkdir();
		// Closes before deleting so the old connection no longer uses the file. The next
		// getInstance opens the copied file and upgrades it if its version is older.
		closeDatabase();
		// deletes the database file
		File old_db_file = new File(absolute_db_path);
		// A failed delete throws before copying, so the old file stays in place.
		if (old_db_file.exists()) {
			if (!old_db_file.delete()) {
				throw new IllegalArgumentException("Unable to delete the current DB file: " + absolute_db_path);
			}
		}
		// copies the provided file to the internal database location
		copyDbFile(inputPath, absolute_db_path);
	}

	public static boolean isPreliminaryStage(int stageNumber) {
		// True for stages 2, 3 and 4 and for 0 or less; stage 1 and stages above 4 give false.
		return (stageNumber != 1) && (stageNumber <= 4);
	}

	public static boolean isEarlyStage(int stageNumber) {
		// Unlike isPreliminaryStage, this includes stage 1.
		return (stageNumber <= 4);
	}

	/**
	 * Deletes the data which should not be kept after the end of a season.
	 */
	public final void deleteEndOfSeasonData() {
		// Joins the caller's transaction when one is open and begins its own only otherwise.
		boolean is_own_transaction = !isTransactionInProgress();
		if (is_own_transaction)
			beginNamedTransaction("deleteEndOfSeasonData");
		db.delete("match_events", null, null);
		db.delete("group_stats", null, null);
		db.delete("match_infos", null, null);

		// The redundant-stats setting is checked first; when it is on, the delete-all setting is
		// not consulted.
		if (AppSettings.isDeleteRedundantPlayerStats())
			deletePlayerStatsOverLimit(GameEngine.PLAYER_STATS_LIMIT);
		else if (AppSettings.isDeleteAllPlayerStats())
			db.delete("player_stats", null, null);

		// clears the flag indicating whether a team has been selected
		ContentValues cv = new ContentValues();
		cv.put("already_selected", 0);
		// Clears the flag that getRandomTeamIds sets in exclusive mode, so every team can be
		// picked again next season.
		db.update("teams", cv, "already_selected" + "=?",
				new String[] { "1" });

		// resets goals / yellow cards counters
		ContentValues values = new ContentValues();
		values.put("goals_scored", 0);
		values.put("yellows_count", 0);
		values.put("games_count", 0);
		values.put("goals_assisted", 0);
		values.put("goals_lost", 0);
		db.update("team_players", values, null, null);

		// removes the cached team selections of the competition stages
		final String cacheKey = "selected_team_ids_comp_stage_%d".replace("%d", "");
		// Removes every misc key starting with "selected_team_ids_comp_stage_"; the "%d"
		// placeholder was stripped from the key template to form that prefix.
		db.delete("misc", "key" + " LIKE '" + cacheKey + "%'", null);

		if (AppSettings.isDeleteOldNews()) {
			// deletes all News of the listed kinds
			final String newsKindsToDelete = NewsKind.CompetitionStageMessage.ordinal() + "," +
					NewsKind.BuyPlayerFromTransferMarket.ordinal() + "," +
					NewsKind.Infrastructure.ordinal() + "," +
					NewsKind.Business.ordinal() + "," +
					NewsKind.TeamPlayerClubChange.ordinal() + "," +
					NewsKind.OtherCoachInfo.ordinal() + "," +
					NewsKind.Retirement.ordinal() + "," +
					NewsKind.TeamPlayerClubChangeExecuted.ordinal() + "," +
					NewsKind.TeamPlayerClubChangeRumor.ordinal();
			// This list is NEWS_KINDS_CSV without TeamPlayerClubChangePlanned. Planned club
			// changes therefore survive this bulk delete and are handled only by the age filter
			// below.
			final String sqlDeleteNews = String.format("%1$s IN (%2$s)", "kind", newsKindsToDelete);
			db.delete("news", sqlDeleteNews, null);
			// keeps the newest News rows
			final int LEAVE_NEWS_COUNT = 25;
			// exclusion filter: executed News still running, executed planned club changes and News
			// referenced by a negotiation are never deleted
			final String EXCL_FILTER = "NOT ((ifnull(%4$s, 0) > 0 AND %5$s == 1) OR (%6$s == ? AND %5$s == 1) OR (%1$s IN (SELECT %7$s FROM %8$s)))";
			// Of the rows the filter doesn't protect, the 25 with the highest _id are kept and the
			// rest are deleted. SQLite accepts OFFSET only together with LIMIT, hence LIMIT 10000,
			// which also caps one call at 10000 deleted rows. Example: 40 unprotected rows lose
			// their 15 oldest.
			final String sql = String.format("SELECT %1$s FROM %2$s " +
					"WHERE " + EXCL_FILTER + " " +
					"ORDER BY %1$s DESC " +
					"LIMIT 10000 OFFSET %3$d",
					"_id", "news", LEAVE_NEWS_COUNT,
					"remaining_duration",
					"is_executed",
					"kind",
					"ref_news_id", "negotiations");
			// Bound to the single "?" inside the filter.
			final String[] params = new String[] { String.valueOf(NewsKind.TeamPlayerClubChangePlanned.ordinal()) };
			db.delete("news", String.format("%1$s IN (%2$s)", "_id", sql), params);
		}

		// resets the calendar index to allow a new Friendly match at the start of a season
		getInstance().setLastFriendlyCalendarIndex(-1);

		// Commits only the transaction begun above; inside a caller's transaction the caller
		// commits.
		if (is_own_transaction) {
			endNamedTransaction("deleteEndOfSeasonData");
		}
	}

	/**
	 * Keeps only the newest <count> stats records of each team player.
	 */
	public final void deletePlayerStatsOverLimit(final int count) {
		// finds players which have too many stats records stored in the DB
		final String sqlFindPlayerIds = String.format("SELECT DISTINCT %1$s FROM %2$s GROUP BY %1$s HAVING COUNT(%1$s) > %3$d",
				"ref_player_id", "player_stats", count);
		BaseActivity.startAction(AnalyticsCategory.InGame, GameAction.DeleteTeamPlayerStats);
		// "limit ?, 1000" is SQLite's LIMIT offset, count form. The newest count rows by _id are
		// skipped and up to 1000 older ones are deleted for the player. Example: with count 10, a
		// player with 25 rows keeps the 10 newest and loses 15.
		final String sqlDeleteForPlayer = String
				.format("%1$s IN (select %1$s from %2$s where %3$s=? order by %1$s desc limit ?, 1000)",
						"_id", "player_stats", "ref_player_id");
		String[] iterativeArgs = { "", String.valueOf(count) };
		Cursor itmParams = db.rawQuery(sqlFindPlayerIds, null);
		if (itmParams.moveToFirst()) {
			do {
				iterativeArgs[0] = String.valueOf(itmParams.getInt(0));
				db.delete("player_stats", sqlDeleteForPlayer, iterativeArgs);

			} while (itmParams.moveToNext());

			itmParams.close();

			BaseActivity.endAction(AnalyticsCategory.InGame, GameAction.DeleteTeamPlayerStats);
		} else {
			// no players had too many records stored in the DB, nothing to delete
			itmParams.close();
		}
	}

	/**
	 * Copies the game database to the saved games folder and writes an index file next to it.
	 * 
	 * @param saveName
	 *            optional, may be null if auto-generation is required
	 * @return the name of the saved game
	 */
	public final synchronized String saveGame(String gameState, String saveName) throws IOException, NoSuchAlgorithmException {
		String saveGameFileName;

		if (saveName == null) {
			// auto-generates a name - converts the auto-incremented number to hex string (4 digits) and prepends "sg"
			int index = getMiscIntOrDefault("last_saved_game_number", 0);
			index++;
			if (index > 0xffff)
				index = 1; // round-robin
			// The counter is written before the copy, so the saved file carries the new number.
			putMiscInt("last_saved_game_number", index);
			// A stored counter of 9 makes index 10 and the name "sg000a". 65535 makes "sgffff",
			// and the next call wraps to "sg0001".
			saveName = String.format("sg%04x", Integer.valueOf(index));
		}
		saveGameFileName = saveName + GameData.EXT_SAVE_GAME;
		String indexFilename = saveName + GameData.EXT_SAVE_GAME_INDEX;
		// prohibits from invoking the method inside an already-created transaction
		if (isTransactionInProgress())
			throw new IllegalArgumentException("Unable to save a game's state because there is the DB transaction in progress: "
					+ transactionName);
		File saveGamesFolder = GameData.getFolderSavedGames();
		String indexFileFull = saveGamesFolder.getAbsolutePath() + File.separator + indexFilename;
		// provides an absolute path for the file
		saveGameFileName = saveGamesFolder.getAbsolutePath() + File.separator + saveGameFileName;
		copyDbFile(getDatabaseFilePath(), saveGameFileName);
		final int indexVersion = 4;
		GameData.createSaveGameIndex(indexFileFull, gameState, saveGameFileName, indexVersion);

		return saveName;
	}

	/**
	 * @return an absolute path to the DB file
	 */
	public final String getDatabaseFilePath() {
		return BaseActivity.getAppContext().getDatabasePath(getDatabaseName()).getAbsolutePath();
	}

	/**
	 * @return true if DB transaction is in progress, false otherwise.
	 */
	public final synchronized boolean isTransactionInProgress() {
		return this.transactionName != null;
	}

	/**
	 * Starts a named DB transaction.
	 */
	public final synchronized void beginNamedTransaction(final String name) {
		// Only one named transaction can be open at a time. Nested callers check
		// isTransactionInProgress and work inside the open one instead of beginning another.
		if (this.transactionName != null)
			throw new IllegalArgumentException(String.format(
					"Unable to start a new DB transaction (%1$s) because another one is in progress: %2$s", name, this.transactionName));

		this.db.beginTransaction();
		this.transactionName = name;
	}

	/**
	 * Commits the transaction started with the same name.
	 */
	public final synchronized void endNamedTransaction(final String name) {
		if (this.transactionName == null)
			throw new IllegalArgumentException("There is no DB transaction to end!");
		// The name is compared by reference, so this call must receive the very String object
		// passed to beginNamedTransaction. Reusing the same literal works because Java interns
		// string literals; an equal string built at runtime throws here.
		if (this.transactionName != name)
			throw new IllegalArgumentException("Transaction end mismatch. Expected: '" + this.transactionName + "', found: " + name);

		// Marking the transaction successful before ending it is what commits; ending it unmarked
		// rolls it back.
		this.db.setTransactionSuccessful();
		this.db.endTransaction();
		this.transactionName = null;
	}

	public static synchronized void rollbackOpenTransaction() {
		// Never throws: failures are only logged, and when no instance exists nothing is opened.
		try {
			if (LpmDatabase.isDatabaseOpen()) {
				LpmDatabase.getInstance().rollbackTransaction();
			}
		} catch (Exception e) {
			BaseActivity.log(e.getMessage());
		}
	}

	private synchronized void rollbackTransaction() {
		// ending a transaction which was not marked successful rolls it back
		if (this.db.inTransaction()) {
			BaseActivity.log("Cancelled DB transaction: " + (this.transactionName != null ? this.transactionName : "?"));
			// This also ends a transaction begun outside beginNamedTransaction, since the check
			// asks the connection itself.
			this.db.endTransaction();
			this.transactionName = null;
		}
	}

	/**
	 * Provides the Long value of a specific key-value record in the MISC table.
	 * 
	 * @throws IllegalArgumentException
	 *             if no value is found for the key.
	 */
	public final Long getMiscLong(String key) {
		Assert.assertNotNull(key);
		Assert.assertTrue(key.length() > 0);
		// Throws for a missing key, unlike getMiscInteger and getMiscDouble, which return null.
		Cursor item_params = db.query("misc", null, "key = ?", new String[] { key }, null, null, null);

		if (!item_params.moveToFirst()) {
			item_params.close();
			throw new IllegalArgumentException("Unable to find value for the key: " + key);
		}
		long value = item_params.getLong(item_params.getColumnIndex("value_real"));
		item_params.close();
		return value;
	}

	/**
	 * Reads a Double value from a specific key of the MISC table, returns null if no value found
	 */
	public final Double getMiscDouble(String key) {
		Double value = null;
		Assert.assertNotNull(key);
		Assert.assertTrue(key.length() > 0);
		Cursor item_params = db.query("misc", null, "key = ?", new String[] { key }, null, null, null);

		if (!item_params.moveToFirst()) {
			// Key not found in MISC table
			item_params.close();
		} else {
			double real = item_params.getDouble(item_params.getColumnIndex("value_real"));
			item_params.close();
			value = real;
		}
		return value;
	}

	/**
	 * Reads Double value by the given key. Returns 0 if the key is not found in the DB
	 */
	public final double getMiscDoubleOrZero(final String key) {
		Double value = getMiscDouble(key);
		return value != null ? value.doubleValue() : 0;
	}

	/**
	 * Reads a monetary value stored in cents. If there is no record, returns the provided defaultValue
	 */
	public final BigDecimal getMiscBigDecimal(String key, BigDecimal defaultValue) {
		Assert.assertNotNull(key);
		Assert.assertTrue(key.length() > 0);
		Cursor item_params = db.query("misc", null, "key = ?", new String[] { key }, null, null, null);
		BigDecimal value;

		if (!item_params.moveToFirst()) {
			// Key not found in MISC table
			item_params.close();
			value = null;
		} else {
			// The stored value is read as a double and truncated toward zero to whole cents, e.g.
			// 12345.9 becomes 12345.
			long centsValue = (long) item_params.getDouble(item_params.getColumnIndex("value_real"));
			item_params.close();
			value = AppUtils.centsToBigDecimal(centsValue);
		}
		return value != null ? value : defaultValue;
	}

	/**
	 * Reads Integer value whereas null is treated as the given default value
	 */
	public final int getMiscIntOrDefault(final String key, final int defaultValue) {
		Integer value = getMiscInteger(key);
		return value != null ? value.intValue() : defaultValue;
	}

	/**
	 * Reads Integer value as boolean whereas null is treated as false
	 */
	public final boolean getMiscBoolean(final String key) {
		Integer value = getMiscInteger(key);
		// A missing key and 0 read as false; any other number reads as true.
		return value != null && value.intValue() != 0;
	}

	/**
	 * Reads a Int value from a specific key of the MISC table, returns null if no value found
	 */
	public final Integer getMiscInteger(String key) {
		Integer value = null;
		Assert.assertNotNull(key);
		Assert.assertTrue(key.length() > 0);
		Cursor item_params = db.query("misc", null, "key = ?", new String[] { key }, null, null, null);

		if (!item_params.moveToFirst()) {
			// Key not found in MISC table
			item_params.close();
		} else {
			int intValue = item_params.getInt(item_params.getColumnIndex("value_real"));
			item_params.close();
			value = intValue;
		}
		return value;
	}

	/**
	 * Provides the String value of a specific key-value record in the MISC table
	 * 
	 * @throws IllegalArgumentException
	 *             if no value is found for the key and the flag is set to true
	 */
	public final String getMiscString(final String key, final boolean throwIfNotFound) {
		String value = null;
		Assert.assertNotNull(key);
		Assert.assertTrue(key.length() > 0);
		Cursor item_params = db.query("misc", null, "key = ?", new String[] { key }, null, null, null);

		if (!item_params.moveToFirst()) {
			// Key not found in MISC table
			item_params.close();
			if (throwIfNotFound)
				throw new IllegalArgumentException("Unable to find value for the key: " + key);
		} else {
			value = item_params.getString(item_params.getColumnIndex("value_text"));
			item_params.close();
		}
		return value;
	}

	/**
	 * Starts a query to retrieve Requirements. Remember closing the cursor after usage!
	 */
	public final synchronized Cursor getRequirementsCursor(final String fields) {
		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

		// sorts by category and cost by default
		final String sort_field = fields == null || fields.length() == 0 ? String.format("%1$s, %2$s", "category", "cost") : fields;
		// The parameter is used as the ORDER BY clause, not as a column list; null or empty sorts
		// by category, then cost.
		builder.setTables("requirements");
		Cursor result = builder.query(db, null, null, null, null, null, sort_field);
		result.moveToFirst();

		return result;
	}

	/**
	 * Retrieves the requirements sorted by their costs (desc), grouped by category
	 */
	@SuppressWarnings("unchecked")
	public final synchronized Map<Integer, Pair<Integer, Integer>[]> getRequirementsByCategory() {
		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String[] fields = new String[] { "_id", "cost", "category" };
		Map<Integer, List<Pair<Integer, Integer>>> list = new Hashtable<Integer, List<Pair<Integer, Integer>>>();

		builder.setTables("requirements");
		Cursor req_cursor = builder.query(db, fields, null, null, null, null, "cost DESC");

		// An empty requirements table throws.
		if (!req_cursor.moveToFirst()) {
			req_cursor.close();
			throw new IllegalArgumentException("No requirements found!");
		}
		do {
			int id = req_cursor.getInt(req_cursor.getColumnIndex("_id"));
			// Costs are scaled by the price factor and truncated: 1000 × 1.5 gives 1500.
			int cost = (int) (req_cursor.getInt(req_cursor.getColumnIndex("cost")) * GameEngine.getInstance().getPriceFactor());
			int category = req_cursor.getInt(req_cursor.getColumnIndex("category"));
			List<Pair<Integer, Integer>> reqs;
			// Rows arrive sorted by cost descending and each list keeps that order, so every array
			// starts with its highest cost.
			if (list.containsKey(category)) {
				reqs = list.get(category);
			} else {
				reqs = new ArrayList<Pair<Integer, Integer>>();
				list.put(category, reqs);
			}
			reqs.add(new Pair<Integer, Integer>(id, cost));
		} while (req_cursor.moveToNext());

		req_cursor.close();
		Map<Integer, Pair<Integer, Integer>[]> result = new Hashtable<Integer, Pair<Integer, Integer>[]>();
		// repacks the lists into arrays
		for (Map.Entry<Integer, List<Pair<Integer, Integer>>> entry : list.entrySet()) {
			@SuppressWarnings("rawtypes")
			Pair[] array = new Pair[entry.getValue().size()];
			int index = 0;
			for (Pair<Integer, Integer> pair : entry.getValue()) {
				array[index++] = pair;
			}
			result.put(entry.getKey(), array);
		}
		return result;
	}

	/**
	 * Gets the teams meeting the given League & Group number as cursor
	 */
	public final synchronized Cursor getTeamsByLeagueGroup(final int league, final int group) {
		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		final String[] fields = new String[] { "_id", "name" };
		final String selection = String.format("%1$s = ? AND %2$s = ?", "league", "_group");
		final String[] selectionArgs = new String[] { String.valueOf(league), String.valueOf(group) };
		// COLLATE LOCALIZED is the Android collation for the current locale.
		final String sortTeamsBy = "name COLLATE LOCALIZED ASC";

		builder.setTables("teams");
		final Cursor result = builder.query(db, fields, selection, selectionArgs, null, null, sortTeamsBy);
		result.moveToFirst();

		return result;
	}

	/**
	 * Gets the teams meeting the given country number as cursor
	 */
	public final synchronized Cursor getTeamsByCountry(final long country_id) {
		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		final String[] fields = new String[] { "_id", "name" };
		final String selection = String.format("%1$s = ?", "ref_country_id");
		final String[] selectionArgs = new String[] { String.valueOf(country_id) };
		final String sortTeamsBy = "name COLLATE LOCALIZED ASC";

		builder.setTables("teams");
		final Cursor result = builder.query(db, fields, selection, selectionArgs, null, null, sortTeamsBy);
		result.moveToFirst();

		return result;
	}

	/**
	 * Returns data of a Team by it's id
	 */
	public final synchronized Cursor getTeamById(final long teamId) {
		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		final String[] selectionArgs = new String[] { String.valueOf(teamId) };

		builder.setTables("teams");
		final Cursor result = builder.query(db, null, "_id = ?", selectionArgs, null, null, null);
		result.moveToFirst();

		return result;
	}

	/**
	 * Returns the ids of the team's players
	 */
	public final synchronized Cursor getTeamPlayerIds(final String team_id) {
		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		final String[] projection = new String[] { "_id" };
		final String[] selectionArgs = new String[] { team_id };

		builder.setTables("team_players");
		final Cursor result = builder.query(db, projection, "ref_team_id = ?", selectionArgs, null, null, null);
		result.moveToFirst();

		return result;
	}

	/**
	 * Starts a query to retrieve Team Players together with their average params. Remember closing the cursor after usage!
	 */
	public final synchronized Cursor getTeamPlayersSorted(final String team_id, final String sort_field) {
		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		final String[] fields = new String[] { "*", PARAMS_AVG_SQL };
		final String[] selectionArgs = new String[] { team_id };
		// Any other sort_field falls to the last branch, which puts it into the SQL as is, so it
		// must be a column name.
		final String sortField;
		if (sort_field == null)
			sortField = "player_kind,name COLLATE LOCALIZED ASC";
		else if ("birth_year".equals(sort_field))
			sortField = sort_field + " DESC,name COLLATE LOCALIZED ASC";
		else if ("name".equals(sort_field))
			sortField = "name COLLATE LOCALIZED ASC";
		else if ("goals_scored".equals(sort_field))
			sortField = "goals_scored ASC,goals_lost DESC, player_kind COLLATE LOCALIZED ASC";
		else
			sortField = sort_field + " ASC,name COLLATE LOCALIZED ASC";

		builder.setTables("team_players");
		final Cursor result = builder.query(db, fields, "ref_team_id = ?", selectionArgs, null, null, sortField);
		result.moveToFirst();

		return result;
	}

	public final synchronized Cursor getTeamPlayersFull(final String team_id) {
		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		final String[] projection = new String[] { "_id", "form", "dribble", "fair_play", "pass", "resistance", "shot", "speed",
				"tackling", "status", "ref_country_id" };
		final String[] selectionArgs = new String[] { team_id };

		builder.setTables("team_players");
		final Cursor result = builder.query(db, projection, "ref_team_id = ?", selectionArgs, null, null, null);
		result.moveToFirst();

		return result;
	}

	/**
	 * Returns the team's players having status 0
	 */
	public final synchronized Cursor getActiveTeamPlayers(final String team_id) {
		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		final String[] projection = new String[] { "_id", "form", "dribble", "fair_play", "pass", "resistance", "shot", "speed",
				"tackling", "status", "ref_country_id" };
		final String[] selectionArgs = new String[] { team_id };

		builder.setTables("team_players");
		final Cursor result = builder.query(db, projection, "ref_team_id = ? AND status = 0",
				selectionArgs, null, null, null);
		result.moveToFirst();

		return result;
	}

	public final synchronized Cursor getAllTeamPlayers() {
		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		final String[] projection = new String[] { "_id", "form", "dribble", "fair_play", "pass", "resistance", "shot", "speed",
				"tackling", "status", "ref_country_id" };

		builder.setTables("team_players");
		final Cursor result = builder.query(db, projection, null, null, null, null, null);
		result.moveToFirst();

		return result;
	}

	/**
	 * Returns the team's players having a pause
	 */
	public final synchronized Cursor getInjuredTeamPlayers(final String team_id) {
		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		final String[] projection = new String[] { "name", "pause_count", "_id", "status" };
		final String selection = String.format("%1$s = ? AND %2$s > ?", "ref_team_id", "pause_count");
		final String[] selectionArgs = new String[] { team_id, "0" };

		builder.setTables("team_players");
		final Cursor result = builder.query(db, projection, selection, selectionArgs, null, null, null);
		result.moveToFirst();

		return result;
	}

	public final synchronized Cursor getTeamPlayersByStatusOk(final String team_id) {
		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		final String[] selectionArgs = new String[] { team_id, String.valueOf(PlayerStatus.OK.code) };

		builder.setTables("team_players");
		final Cursor result = builder.query(db, null, "ref_team_id = ? AND status = ?",
				selectionArgs, null, null, "player_kind");
		result.moveToFirst();

		return result;
	}

	/**
	 * Returns ids of the team's players whose status is not OK, or null if there are none
	 */
	public final synchronized int[] getUnavailableTeamPlayerIds(final String team_id) {
		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		final String[] projection = new String[] { "_id" };
		final String[] selectionArgs = new String[] { team_id, String.valueOf(PlayerStatus.OK.code) };
		int[] result = null;
		Cursor cursor;

		builder.setTables("team_players");
		cursor = builder.query(db, projection, "ref_team_id = ? AND status != ?",
				selectionArgs, null, null, null);
		if (!cursor.moveToFirst()) {
			cursor.close();
			return result;
		}
		result = new int[cursor.getCount()];
		int index = 0;
		do {
			result[index++] = cursor.getInt(0);
		} while (cursor.moveToNext());
		cursor.close();

		return result;
	}

	/**
	 * Applies a random % change to the share price of every company, updating the min/max values and appending the
	 * new price to the price history.
	 */
	public final synchronized void updateCompanySharePrices() {
		String sql = String.format("SELECT * FROM %s;", "companies");
		Cursor c = db.rawQuery(sql, null);
		ContentValues cv = new ContentValues();

		if (c.moveToFirst()) {
			do {
				cv.clear();

				long cid = c.getLong(c.getColumnIndex("_id"));
				long oldPrice = c.getLong(c.getColumnIndex("current_share_price"));
				long minPrice = c.getLong(c.getColumnIndex("min_share_price"));
				long maxPrice = c.getLong(c.getColumnIndex("max_share_price"));
				// The change in percent is ±max_share_price_change times a random factor, plus a
				// further random amount in [0, 1). With a limit of 5 it lies above -5 and below 6.
				// Example: +5 × 0.4 + 0.3 = 2.3.
				double percentageChg = ((Math.random() > 0.5 ? 1 : -1) * c.getInt(c.getColumnIndex("max_share_price_change"))
						* Math.random()) + Math.random();
				// The text up to the first ';' is dropped and the new price appended, so the
				// history keeps its length: "100;105;110" becomes "105;110;<new>". Without any
				// ';', indexOf gives -1, the whole text is kept and the list grows by one.
				String priceHistory = c.getString(c.getColumnIndex("share_prices"));

				cv.put("last_change_percent", percentageChg);
				// The cast truncates toward zero: +2.3% of 10000 adds 230, and -1.234% of 10000
				// subtracts 123.
				long newPrice = oldPrice + ((long) (percentageChg * oldPrice / 100d));

				// updating the current value, if needed update also the min/max values
				cv.put("current_share_price", newPrice);
				// min and max change only when the new price passes them; otherwise they keep
				// their stored values.
				if (newPrice < minPrice)
					cv.put("min_share_price", newPrice);
				if (newPrice > maxPrice)
					cv.put("max_share_price", newPrice);

				// removes the first element and appends the new price
				cv.put("share_prices",
						priceHistory.substring(priceHistory.indexOf(";") + 1) + ";" + newPrice);
				db.update("companies", cv, "_id=?", new String[] { String.valueOf(cid) });
			} while (c.moveToNext());
		}
		c.close();
	}

	public final void setMyTeamId(long value) {
		putMiscLong("my_team_id", value);
	}

	public final long getMyTeamId() {
		return getMiscLong("my_team_id");
	}

	public final synchronized long putMiscLong(final String key, final long value) {
		Assert.assertNotNull(key);
		Assert.assertTrue(key.length() > 0);

		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value_real", value);
		// With CONFLICT_REPLACE a conflicting row is deleted and a new one inserted. The column
		// not set here (value_text) therefore doesn't keep its old content. The same holds for
		// value_real in putMiscString and putMiscNull.
		return this.db.insertWithOnConflict("misc", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Saves the specified value in the MISC table, replacing an existing record
	 */
	public final synchronized long putMiscBoolean(final String key, final boolean value) {
		return putMiscInt(key, value ? 1 : 0);
	}

	/**
	 * Saves the specified value in the MISC table, replacing an existing record
	 */
	public final synchronized long putMiscInt(final String key, final int value) {
		Assert.assertNotNull(key);
		Assert.assertTrue(key.length() > 0);

		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value_real", value);
		return this.db.insertWithOnConflict("misc", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Saves the specified value in the MISC table, replacing an existing record
	 */
	public final synchronized long putMiscDouble(final String key, final double value) {
		Assert.assertNotNull(key);
		Assert.assertTrue(key.length() > 0);

		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value_real", value);
		return this.db.insertWithOnConflict("misc", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Saves the specified value in the MISC table, replacing an existing record
	 */
	public final synchronized long putMiscString(final String key, final String value) {
		Assert.assertNotNull(key);
		Assert.assertTrue(key.length() > 0);

		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value_text", value);
		return this.db.insertWithOnConflict("misc", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Saves the NULL value in the text field of the MISC record
	 */
	public final synchronized long putMiscNull(final String key) {
		Assert.assertNotNull(key);
		Assert.assertTrue(key.length() > 0);

		ContentValues values = new ContentValues();
		values.put("key", key);
		values.putNull("value_text");
		// Writes NULL to value_text, so getMiscString and getObject then read null.
		return this.db.insertWithOnConflict("misc", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public final synchronized long putMiscBigDecimal(final String key, final BigDecimal value) {
		Assert.assertNotNull(key);
		Assert.assertTrue(key.length() > 0);

		ContentValues values = new ContentValues();
		values.put("key", key);
		// Stored in cents through AppUtils.toCents and read back by getMiscBigDecimal.
		values.put("value_real", AppUtils.toCents(value));
		return this.db.insertWithOnConflict("misc", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Saves JSON-serializable object as String field. For deserialization, see getObject
	 */
	public final <T> void putObject(final T value, final String key) {
		// A null value leaves any earlier stored value untouched instead of clearing it.
		if (value == null)
			return;
		Gson gson = new Gson();
		// Serialized with the runtime class, so subclass fields are written too; getObject must be
		// given a type that can hold them.
		String json = gson.toJson(value, value.getClass());
		putMiscString(key, json);
	}

	/**
	 * Reads an object stored as JSON by putObject; returns null if there is no value
	 */
	public final <T> T getObject(final String key, final Class<T> type) {
		String json = getMiscString(key, false);
		// A missing key, NULL text and an empty string all give null.
		return json != null && json.length() != 0 ? new Gson().fromJson(json, type) : null;
	}

	/**
	 * Reads the selected team players stored as JSON, keyed by player id; returns null on any problem
	 */
	public final Hashtable<Long, SelectedTeamPlayer> getSelectedTeamPlayers() {
		Hashtable<Long, SelectedTeamPlayer> result;
		// Any parse failure, such as a non-numeric key or a root that isn't an object, makes the
		// whole result null rather than a partial table.
		try {
			String jsonStr = getMiscString("selected_team_players", false);
			// The stored JSON must be an object whose keys are player ids in decimal, each mapping
			// to a SelectedTeamPlayer.
			if (jsonStr == null)
				return null;
			JsonParser parser = new JsonParser();
			JsonObject jsonObj = (JsonObject) parser.parse(jsonStr);
			SelectedTeamPlayer item;
			result = new Hashtable<Long, SelectedTeamPlayer>();
			for (Map.Entry<String, JsonElement> entry : jsonObj.entrySet()) {
				Long key = Long.parseLong(entry.getKey());
				Gson gsonDes = new Gson();
				item = gsonDes.fromJson(entry.getValue(), SelectedTeamPlayer.class);
				// JSON null entries are skipped.
				if (item != null) {
					result.put(key, item);
				}
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Renames a Team
	 */
	public final synchronized void setTeamName(final long teamId, final String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		final String selection = "_id = ?";
		final String[] selectionArgs = new String[] { String.valueOf(teamId) };
		db.update("teams", values, selection, selectionArgs);
	}

	/**
	 * Sets status for Team Player
	 */
	public final void setTeamPlayerStatus(final long playerTeamId, final int pauseCount, final PlayerStatus status) {
		ContentValues values = new ContentValues();
		values.put("status", status.code);
		values.put("pause_count", pauseCount);
		final String whereClause = "_id = ?";
		final String[] whereArgs = new String[] { String.valueOf(playerTeamId) };
		db.update("team_players", values, whereClause, whereArgs);
	}

	public final synchronized void insertNews(final String message, NewsKind kind, final String date) {
		insertNewsWithMiscInt(message, kind, date, -1);
	}

	public final synchronized void insertNewsWithMiscInt(final String message, NewsKind kind, final String date, final int miscInt) {
		final int newsKind = kind.ordinal();
		ContentValues values = new ContentValues();
		values.put("kind", newsKind);
		values.put("news_content", message);
		values.put("date_txt", date);
		// -1 means no misc_int, so the column keeps its default and -1 itself can't be stored this
		// way.
		if (miscInt != -1) {
			values.put("misc_int", miscInt);
		}
		final long nid = db.insert("news", null, values);
		// insert returns -1 on failure, and this check turns that into an exception.
		if (nid < 1)
			throw new IllegalArgumentException("Unable to store the given news!");
	}

	public final int getNationalLeagueId() {
		// The Integer is unboxed on return, so a missing key throws NullPointerException.
		return getMiscInteger("country_national_league_id");
	}

	/**
	 * Retrieves a random not loaned Team Player ID of the specified team.
	 */
	public final int getRandomTeamPlayerId(final int teamId, final int marketState) {
		int result = 0;
		String sql = String.format(
				"SELECT %1$s FROM %2$s WHERE %3$s == ? AND %4$s == ? AND %5$s == ? ORDER BY RANDOM() LIMIT ?",
				"_id", "team_players", "ref_team_id", "is_loaned", "on_sale");
		// is_loaned must be 0 and on_sale must equal marketState - 1, and LIMIT 1 picks one row.
		// Returns 0 when no row matches.
		String[] selectionArgs = new String[] { String.valueOf(teamId), "0",
				String.valueOf(marketState - 1), "1" };
		Cursor cursor = db.rawQuery(sql, selectionArgs);

		if (!cursor.moveToFirst()) {
			cursor.close();
		} else {
			final int columnIndex = cursor.getColumnIndex("_id");

			result = cursor.getInt(columnIndex);
			cursor.close();
		}

		return result;
	}

	/**
	 * Retrieves a random Team ID+name
	 */
	public final String[] getRandomTeamIdAndName(final int league, final String exceptTeamId) {
		final String SQL_GET_RANDOM_TEAM = String.format(
				"SELECT %1$s, %2$s FROM %3$s WHERE %4$s <> ? AND %4$s <> ? AND %5$s = ? ORDER BY RANDOM() LIMIT ?",
				"_id", "name", "teams", "_id", "league");
		// Excludes both exceptTeamId and my team; null when no team of the league is left.
		String[] selectionArgs = new String[] { exceptTeamId, GameEngine.getInstance().myTeamIdText, String.valueOf(league), "1" };
		String[] result = null;
		Cursor cursor = db.rawQuery(SQL_GET_RANDOM_TEAM, selectionArgs);

		if (!cursor.moveToFirst()) {
			cursor.close();
		} else {
			result = new String[] { cursor.getString(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("name")) };
			cursor.close();
		}

		return result;
	}

	/**
	 * Transfers a player to a different Team
	 */
	public final void transferPlayer(final String playerId, final String toTeamId, final boolean isLoanedOut, String loanedTeamId, int months) {
		ContentValues values = new ContentValues();

		values.put("ref_team_id", toTeamId);
		values.put("on_sale", 0);
		values.put("price", 0);
		// resets the team player negotiation requirements
		values.put("contract_base_requirements", "");
		values.put("contract_acceptable_requirements", "");
		// resets all counters for the Team Player
		values.put("goals_scored", 0);
		values.put("games_count", 0);
		values.put("yellows_count", 0);
		values.put("goals_assisted", 0);
		values.put("goals_lost", 0);

		// A loan sets is_loaned, the loan team and loan_time and leaves contract_duration as it
		// was; a transfer sets contract_duration instead.
		if (isLoanedOut) {
			values.put("is_loaned", 1);
			// loanedTeamId must be a decimal number, or Integer.valueOf throws
			// NumberFormatException.
			values.put("ref_loaned_team_id", Integer.valueOf(loanedTeamId));
			values.put("loan_time", months);
		} else {
			values.put("contract_duration", months);
		}

		final String whereClause = "_id = ?";
		final String[] whereArgs = new String[] { playerId };
		final int updatesCount = db.update("team_players", values, whereClause, whereArgs);
		// Exactly one row must change; an unknown player id throws.
		if (updatesCount != 1)
			throw new IllegalArgumentException("Problem with updating player's transfer: " + playerId);
	}

	/**
	 * Executes all not yet executed planned club changes and deletes their News.
	 */
	public final void processPlannedClubChanges() {
		// Only planned changes not yet executed are selected. For each, the news' ref_team_id,
		// duration, misc_int and offer_kind drive the change.
		String sql = String.format("SELECT %1$s, %2$s, %3$s, %4$s, %8$s FROM %5$s WHERE %6$s == ? AND %7$s == ?",
				"ref_player_id", "ref_team_id", "duration", "misc_int", "news", "kind", "is_executed", "offer_kind");
		String[] selectionArgs = new String[] { String.valueOf(NewsKind.TeamPlayerClubChangePlanned.ordinal()), "0" };
		Cursor cursor = db.rawQuery(sql, selectionArgs);

		if (!cursor.moveToFirst()) {
			cursor.close();
		} else {
			final String dateString = GameEngine.getInstance().getCalendar().getCurrentDateShort();
			final String news_loan = BaseActivity.getResString(R.string.news_club_change_loan);
			final String news_transfer = BaseActivity.getResString(R.string.news_club_change_transfer);
			do {
				final int playerId = cursor.getInt(cursor.getColumnIndex("ref_player_id"));
				final int toTeamId = cursor.getInt(cursor.getColumnIndex("ref_team_id"));
				final int months = cursor.getInt(cursor.getColumnIndex("duration"));
				final int fromTeamId = cursor.getInt(cursor.getColumnIndex("misc_int"));

				final int news_offerKind = cursor.getInt(cursor.getColumnIndex("offer_kind"));
				// Both loan negotiation kinds, from either side, count as loans.
				final boolean isLoanedOut = news_offerKind == NegotiationKind.LoanPlayerFromOtherTeam.ordinal()
						|| news_offerKind == NegotiationKind.RequestToLoanPlayerFromOurTeam.ordinal();

				// This passes the news' ref_team_id as toTeamId and its misc_int as fromTeamId.
				executeClubChange(dateString, news_loan, news_transfer, playerId, toTeamId, months, fromTeamId, isLoanedOut);
			} while (cursor.moveToNext());
			cursor.close();

			// Deletes every TeamPlayerClubChangePlanned news, including those already executed
			// that the query above skipped. This happens only when at least one unexecuted planned
			// change was found.
			String where = String.format("%1$s == ?", "kind");
			String[] params = new String[] { String.valueOf(NewsKind.TeamPlayerClubChangePlanned.ordinal()) };
			db.delete("news", where, params);
		}
	}

	/**
	 * Transfers the specified Team Player and posts the corresponding News.
	 */
	public final void executeClubChange(String date, String news_loan, String news_transfer,
			int playerId, int toTeamId, int months, int fromTeamId, boolean isLoanedOut) {
		// The player's ref_team_id becomes toTeamId. fromTeamId is passed only as the loan team,
		// which transferPlayer uses when isLoanedOut, and it is named in the news text.
		transferPlayer(String.valueOf(playerId), String.valueOf(toTeamId), isLoanedOut, String.valueOf(fromTeamId), months);

		// Forms News content
		final String news_source = String.format(isLoanedOut ? news_loan : news_transfer,
				this.getTeamPlayerName(playerId), this.getTeamName(fromTeamId), this.getTeamName(toTeamId));
		insertNews(news_source, NewsKind.TeamPlayerClubChangeExecuted, date);
	}

	/**
	 * Gets the name of the team's coach
	 */
	public final String getCoachNameForTeam(final long team_id) {
		String[] whereArgs = { String.valueOf(team_id) };
		final String sql = String.format("SELECT c.%1$s FROM %2$s t INNER JOIN %3$s c ON t.%4$s = c.%5$s WHERE t.%6$s = ?",
				"name", "teams", "coaches", "ref_coach_id", "_id", "_id");
		final Cursor iterator = db.rawQuery(sql, whereArgs);
		String result;
		if (!iterator.moveToFirst()) {
			iterator.close();
			throw new IllegalArgumentException("Unable to find a coach for the team: " + team_id);
		} else {
			result = iterator.getString(0);
			iterator.close();
		}
		return result;
	}

	/**
	 * Gets the type of the team's coach. Assigns a new coach to a team without one.
	 */
	public final int getCoachTypeForTeam(final long team_id) {
		String[] whereArgs = { String.valueOf(team_id) };
		final String sql = String.format("SELECT c.%1$s FROM %2$s t INNER JOIN %3$s c ON t.%4$s = c.%5$s WHERE t.%6$s = ?",
				"type", "teams", "coaches", "ref_coach_id", "_id", "_id");
		final Cursor iterator = db.rawQuery(sql, whereArgs);
		int result;
		if (!iterator.moveToFirst()) {
			iterator.close();
			// A team without a coach gets one through assignNewCoach, and the type drawn for it is
			// returned.
			result = AppUtils.gaussianInt(1, 5);
			GameEngine.getInstance().assignNewCoach(null, (int) team_id, result, AppUtils.randomInt(1, 2));
		} else {
			result = iterator.getInt(0);
			iterator.close();
		}
		return result;
	}

	/**
	 * Returns a random Team ID whose TPV lies between the given bounds, or -1 if there is none.
	 * 
	 * @param notMyCountry
	 *            true to search outside of my country, false to search inside it
	 */
	public final int getRandomTeamIdByTpv(final int minTpv, final int maxTpv, final boolean notMyCountry) {
		// Both TPV bounds are exclusive. The two GameEngine exclusions and my team are left out,
		// and the country test is either != or == my country.
		final String SQL_GET_RANDOM_TEAM_ID = String
				.format("SELECT %1$s FROM %2$s WHERE %1$s != ? AND %1$s != ? AND %1$s != ? AND %3$s %4$s AND %5$s > %6$d AND %5$s < %7$d ORDER BY RANDOM() LIMIT ?;",
						"ref_team_id", "view_team_tpvs", "ref_country_id", notMyCountry ? "!=?" : "==?", "tpv", minTpv, maxTpv);
		final String[] args = new String[] { String.valueOf(GameEngine.getInstance().getFreeTeamId()),
				GameEngine.getInstance().myTeamIdText, String.valueOf(GameEngine.getInstance().getRetiredTeamId()),
				GameEngine.getInstance().getMyCountryId(), "1" };
		final Cursor cursor = db.rawQuery(SQL_GET_RANDOM_TEAM_ID, args);
		final int result;

		if (!cursor.moveToFirst()) {
			cursor.close();
			return -1;
		}

		result = cursor.getInt(0);
		cursor.close();

		return result;
	}

	/**
	 * Counts the team's TPV
	 */
	public final int getTeamTpv(final String team_id) {
		int result = 0;
		String sql = String.format("SELECT %1$s FROM %2$s WHERE %3$s=?", "tpv", "view_team_tpvs", "ref_team_id");
		String[] selectionArgs = new String[] { team_id };
		final Cursor cursor = db.rawQuery(sql, selectionArgs);

		if (!cursor.moveToFirst()) {
			cursor.close();
			// A team without players has no TPV row: 0 is returned, and only with a debugger
			// attached does it throw.
			if (Debug.isDebuggerConnected()) {
				throw new IllegalArgumentException("Unable to count the team's TPV for teamId: " + team_id);
			}
		} else {
			result = cursor.getInt(0);
			cursor.close();
		}

		return result;
	}

	/**
	 * Saves the game-year to the database
	 */
	public static void saveGameYear(Calendar dt) {
		// Uses the static instance directly, so getInstance must already have opened the database.
		instance.putMiscInt("game_year", dt.getGameYear());
	}

	/**
	 * Returns IDs of at most <maxCount> random teams of the given country
	 * 
	 * @param exclusive
	 *            - if true, only the teams which have not been selected before are returned and get marked as selected
	 * @return Might be null if no items found which meet the given requirements
	 */
	public final List<Integer> getRandomTeamIds(final int countryId, final int maxCount, final boolean exclusive) {
		List<Integer> result = null;

		final String[] selectionArgs = new String[] { String.valueOf(countryId), String.valueOf(maxCount) };
		String query;
		if (exclusive) {
			query = String.format("SELECT %1$s FROM %2$s WHERE %3$s = ? AND %4$s = 0 ORDER BY RANDOM() LIMIT ?", "_id",
					"teams", "ref_country_id", "already_selected");
		} else {
			query = String.format("SELECT %1$s FROM %2$s WHERE %3$s = ? ORDER BY RANDOM() LIMIT ?", "_id", "teams", "ref_country_id");
		}
		final Cursor cursor = db.rawQuery(query, selectionArgs);

		if (!cursor.moveToFirst()) {
			cursor.close();
		} else {
			result = new ArrayList<Integer>();
			do {
				result.add(Integer.valueOf(cursor.getInt(0)));
			} while (cursor.moveToNext());
			cursor.close();

			// The chosen teams are marked already_selected, so later exclusive calls skip them
			// until deleteEndOfSeasonData clears the flag.
			if (exclusive) {
				for (Integer team_id : result) {
					ContentValues cv = new ContentValues();
					cv.put("already_selected", 1);
					final String where = "_id=?";
					final String[] args = new String[] { String.valueOf(team_id) };
					db.update("teams", cv, where, args);
				}
			}
		}

		return result;
	}

	/**
	 * Creates a list of the first 22 strings quoted and joined by "," for SQL query purpose.
	 */
	public static String quotedJoin(String[] items) {
		StringBuilder result = new StringBuilder();
		// Always joins exactly the first 22 items: a shorter array throws
		// ArrayIndexOutOfBoundsException, and extra items are ignored.
		for (int i = 0; i < 22; i++) {
			// generates the list in a form like '3','1228','233'
			result.append("'");
			result.append(items[i]);
			result.append("'");
			// commas required for all elements except the last one
			if (i < 21)
				result.append(",");
		}
		return result.toString();
	}

	private static String quotedJoinInts(int[] items) {
		// An empty array yields "", and SQLite accepts "NOT IN ()" as true for every row.
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			result.append("'");
			result.append(items[i]);
			result.append("'");
			if (i < items.length - 1)
				result.append(",");
		}
		return result.toString();
	}

	/**
	 * Converts from int -> String array, leaving one extra empty slot at the end
	 */
	private static String[] intsToStrings(int[] intValues) {
		// The last slot is left null for a trailing argument; getRequirementsCostSums fills it
		// with the every_month flag.
		String[] result = new String[intValues.length + 1];
		for (int i = 0; i < intValues.length; i++) {
			result[i] = String.valueOf(intValues[i]);
		}
		return result;
	}

	/**
	 * Gets the teams meeting the given array of ids as cursor
	 */
	public final Cursor getTeamsByIds(int[] ids) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		final String[] selectionArgs = new String[ids.length];
		// creates ?,?,? ... placeholders
		StringBuilder qmarksSb = new StringBuilder();
		// An empty ids array gives "IN ()", which SQLite accepts and which matches no row.
		for (int i = 0; i < ids.length; i++) {
			qmarksSb.append("?");
			if (i < ids.length - 1)
				qmarksSb.append(",");
			selectionArgs[i] = String.valueOf(ids[i]);
		}
		final String[] fields = new String[] { "_id", "name" };
		final String selection = String.format("%1$s IN (%2$s)", "_id", qmarksSb);
		final String sortTeamsBy = "_id ASC";

		builder.setTables("teams");
		Cursor result = builder.query(db, fields, selection, selectionArgs, null, null, sortTeamsBy);
		result.moveToFirst();

		return result;
	}

	/**
	 * Starts a query to retrieve Companies. Remember closing the cursor after usage!
	 */
	public final synchronized Cursor getCompaniesSorted(final String sort_field) {
		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		// sorts by name by default
		final String sort = (sort_field == null) || sort_field.isEmpty() ? "name" : sort_field;
		// The order is ascending; the field goes into the SQL as is, so it must be a column name.
		// The same holds in getTransactions, getLoanNewsSorted and getCreditsSorted.
		final String orderBy = sort + " ASC";
		final String[] strFields = new String[] { "_id", "name", "current_share_price",
				"last_change_percent", "min_share_price",
				"max_share_price" };

		builder.setTables("companies");
		Cursor result = builder.query(db, strFields, null, null, null, null, orderBy);
		result.moveToFirst();

		return result;
	}

	/**
	 * Selects the Club History with an additional "year-MM" date column
	 * 
	 * @return Cursor - must be closed after reading!
	 */
	public final synchronized Cursor getClubHistory() {
		// date_info pads the month to two digits: year 2 with month 3 gives "2-03", and month 11
		// gives "2-11". Unlike most cursors here, this one is not moved to its first row.
		final String LIST_STATEMENT = String.format(
				"SELECT *, %2$s||'-'|| SUBSTR('00' || %3$s, -2, 2) AS %4$s FROM %1$s ORDER BY %2$s DESC, %3$s DESC, %5$s DESC",
				"club_history", "year", "month", "date_info", "_id");
		return db.rawQuery(LIST_STATEMENT, null);
	}

	/**
	 * Retrieves the transactions sorted by the given field
	 */
	public final synchronized Cursor getTransactions(final String sort_field) {
		// sorts by name by default
		final String sort = (sort_field == null) || sort_field.isEmpty() ? "name" : sort_field;
		final String orderBy = sort + " ASC";
		final String SQL_TRANSACTIONS_SORTED = String.format("SELECT * FROM %1$s ORDER BY %2$s", "view_transactions", orderBy);
		Cursor result = db.rawQuery(SQL_TRANSACTIONS_SORTED, null);
		result.moveToFirst();

		return result;
	}

	/**
	 * Inserts all the specified records to the MATCH_INFOS table.
	 */
	public final synchronized void insertMatchInfos(MatchInfo[] infos) {
		for (int i = 0; i < infos.length; i++) {
			insertMatchInfo(infos[i]);
		}
	}

	/**
	 * Inserts a record to the MATCH_INFOS table.
	 */
	public final void insertMatchInfo(MatchInfo info) {
		ContentValues values = new ContentValues();
		// keeps the existing match ID
		if (info.getId() != -1)
			values.put("_id", info.getId());
		values.put("ref_team_host_id", info.getTeamHostId());
		values.put("ref_team_visitor_id", info.getTeamVisitorId());
		values.put("goals_scored_host", info.getGoalsScoredHost());
		values.put("goals_scored_visitor", info.getGoalsScoredVisitor());
		values.put("is_performed", info.isPerformed());
		values.put("ref_competition_stage_id", info.getCompetitionStageId());
		values.put("game_number", info.getGameNumber());
		values.put("_group", info.getGroup());
		values.put("spectators_count", info.getSpectatorsCount());
		values.put("is_cancelled", info.isCancelled() ? 1 : 0);

		// With an existing id, REPLACE overwrites that match row. With -1, SQLite assigns a new
		// id, which is then written back into info.
		long miid = this.db.insertWithOnConflict("match_infos", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		// takes the new ID for the match as it has been created
		if (info.getId() == -1)
			info.setId((int) miid);

		// if the match has already been performed, updates statistics for the corresponding coaches
		if (info.isPerformed()) {
			// Every insert of a performed match adds to the coach counters again, so storing the
			// same performed match twice counts it twice. A team that doesn't exist gives coach id
			// -1, which matches no row.
			int coachHost = getTeamCoachId(info.getTeamHostId());
			int coachVisitor = getTeamCoachId(info.getTeamVisitorId());
			if (info.getGoalsScoredHost() > info.getGoalsScoredVisitor()) {
				// Host has won
				addCoachWin(coachHost);
				addCoachLoss(coachVisitor);
			} else if (info.getGoalsScoredHost() < info.getGoalsScoredVisitor()) {
				// Host has lost
				addCoachLoss(coachHost);
				addCoachWin(coachVisitor);
			} else {
				// draw
				addCoachDraw(coachHost);
				addCoachDraw(coachVisitor);
			}
			// Runs after the win, draw or loss counter was raised, so the appended factor already
			// includes this match and its divisor is never zero.
			updateCoachResultHistory(coachHost);
			updateCoachResultHistory(coachVisitor);
		}
	}

	private void addCoachWin(int cid) {
		incrementCoachCounter(cid, "coaches", "count_wins");
	}

	private void addCoachDraw(int cid) {
		incrementCoachCounter(cid, "coaches", "count_draws");
	}

	private void addCoachLoss(int cid) {
		incrementCoachCounter(cid, "coaches", "count_losts");
	}

	/**
	 * Increments the specified counter field of the specific record by one
	 */
	public final void incrementCoachCounter(final int cid_row, String tableName, String fieldName) {
		// Table and field names go into the SQL text, so they must be identifiers fixed in code;
		// only the increment and the id are bound.
		final String DB_FIELD_INC_BY_ONE = fieldName + " = " + fieldName + " + ?";
		final String sql = String.format("UPDATE %1$s SET %2$s WHERE %3$s = ?", tableName, DB_FIELD_INC_BY_ONE, "_id");
		final String[] args = { "1", String.valueOf(cid_row) };
		db.execSQL(sql, args);
	}

	/**
	 * Appends the coach's current result factor to his history
	 */
	private void updateCoachResultHistory(final int coachId) {
		final String[] args = { String.valueOf(coachId), String.valueOf(coachId) };
		// The result factor weights wins by 4, draws by 2 and losses by 1 against a best case of 4
		// per game, as a whole percentage. Example: 3 wins, 1 draw and 1 loss give (12 + 2 + 1) /
		// (5 × 4) = 0.75, stored as 75; only losses give 25. The factor and ";" are appended, e.g.
		// "75;" becomes "75;80;".
		final String sql = String
				.format("UPDATE %1$s SET %2$s = (IFNULL(%2$s, '') || (SELECT %3$s FROM %1$s WHERE %4$s = ?) || '%5$s') WHERE %4$s = ?",
						"coaches", "history_result_factor", RESULT_FACTOR_SQL, "_id", ";");
		db.execSQL(sql, args);
	}

	/**
	 * Retrieves the matches of the specified stage, round and group.
	 */
	public final synchronized MatchInfo[] getMatchesForStage(int competitionStageId, int roundNumber, int selectedGroup) {
		return getMatchesForStageAndGroup(competitionStageId, roundNumber, selectedGroup, -1, -1);
	}

	public final synchronized MatchInfo[] getMatchesForStageAndGroup(int competitionStageId, int roundNumber, int group, int teamIdHost,
			int teamIdVisitor) {
		MatchInfo[] result;
		// teamIdVisitor is used only when teamIdHost is not -1, and then both ids must match in
		// host and visitor order.
		final String[] selectionArgs = (teamIdHost != -1)
				? new String[] { String.valueOf(competitionStageId), String.valueOf(roundNumber), String.valueOf(group),
						String.valueOf(teamIdHost), String.valueOf(teamIdVisitor) }
				: new String[] { String.valueOf(competitionStageId), String.valueOf(roundNumber), String.valueOf(group) };
		final String sql = String.format(
				"SELECT p.%1$s, %2$s, %3$s, %4$s, %5$s, %6$s, th.%16$s AS %7$s, tv.%16$s AS %8$s, "
						+ "%14$s, %15$s, p.%17$s, p.%18$s, %20$s FROM %9$s p "
						+ "INNER JOIN %10$s th ON %2$s=th.%11$s "
						+ "INNER JOIN %10$s tv ON %3$s=tv.%11$s "
						+ "WHERE %12$s = ? AND %13$s = ? AND p.%17$s = ? %19$s", "_id",
				"ref_team_host_id", "ref_team_visitor_id", "goals_scored_host", "goals_scored_visitor", "is_performed", "team_host_name",
				"team_visitor_name", "match_infos", "teams", "_id", "ref_competition_stage_id", "game_number",
				"ref_competition_stage_id", "game_number", "name", "_group", "spectators_count",
				teamIdHost == -1 ? "" : String.format("AND %1$s==? AND %2$s==?", "ref_team_host_id", "ref_team_visitor_id"),
				"is_cancelled");
		final Cursor cursor = db.rawQuery(sql, selectionArgs);

		if (!cursor.moveToFirst()) {
			cursor.close();
			result = null;
		} else {
			// Null rather than an empty array is returned when nothing matches.
			result = new MatchInfo[cursor.getCount()];
			int index = 0;
			do {
				result[index] = new MatchInfo(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor
						.getColumnIndex("team_host_name")), cursor.getInt(cursor.getColumnIndex("ref_team_host_id")),
						cursor.getString(cursor.getColumnIndex("team_visitor_name")), cursor.getInt(cursor
								.getColumnIndex("ref_team_visitor_id")), cursor.getInt(cursor.getColumnIndex("ref_competition_stage_id")),
						cursor.getInt(cursor.getColumnIndex("game_number")), cursor.getInt(cursor.getColumnIndex("_group")), cursor
								.getInt(cursor.getColumnIndex("spectators_count")));
				result[index].setPerformed(cursor.getInt(cursor.getColumnIndex("is_performed")) != 0);
				result[index].setGoalsScoredHost(cursor.getInt(cursor.getColumnIndex("goals_scored_host")));
				result[index].setGoalsScoredVisitor(cursor.getInt(cursor.getColumnIndex("goals_scored_visitor")));
				result[index].setIsCancelled(cursor.getInt(cursor.getColumnIndex("is_cancelled")) == 1);
				// a match whose visitor id equals the host id has a fake visitor
				if (result[index].getTeamHostId() == result[index].getTeamVisitorId())
					result[index].markVisitorAsFake();

				index++;
			} while (cursor.moveToNext());
			cursor.close();
		}

		return result;
	}

	/**
	 * Retrieves a single MatchInfo record using it's _id field
	 */
	public final synchronized MatchInfo getMatchById(int matchInfoId) {
		MatchInfo result;
		final String[] selectionArgs = new String[] { String.valueOf(matchInfoId) };
		final String sql = String.format(
				"SELECT p.%1$s, %2$s, %3$s, %4$s, %5$s, %6$s, th.%16$s AS %7$s, tv.%16$s AS %8$s, "
						+ "%14$s, %15$s, p.%17$s, p.%18$s, %19$s FROM %9$s p "
						+ "INNER JOIN %10$s th ON %2$s=th.%11$s "
						+ "INNER JOIN %10$s tv ON %3$s=tv.%11$s "
						+ "WHERE p.%1$s = ?", "_id",
				"ref_team_host_id", "ref_team_visitor_id", "goals_scored_host", "goals_scored_visitor", "is_performed", "team_host_name",
				"team_visitor_name", "match_infos", "teams", "_id", "ref_competition_stage_id", "game_number",
				"ref_competition_stage_id", "game_number", "name", "_group", "spectators_count",
				"is_cancelled");
		final Cursor cursor = db.rawQuery(sql, selectionArgs);

		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		} else {
			result = new MatchInfo(cursor.getInt(cursor.getColumnIndex("_id")), cursor
					.getString(cursor.getColumnIndex("team_host_name")), cursor.getInt(cursor.getColumnIndex("ref_team_host_id")), cursor
					.getString(cursor.getColumnIndex("team_visitor_name")), cursor.getInt(cursor.getColumnIndex("ref_team_visitor_id")),
					cursor.getInt(cursor.getColumnIndex("ref_competition_stage_id")), cursor.getInt(cursor.getColumnIndex("game_number")), cursor
							.getInt(cursor.getColumnIndex("_group")), cursor.getInt(cursor.getColumnIndex("spectators_count")));
			result.setPerformed(cursor.getInt(cursor.getColumnIndex("is_performed")) != 0);
			result.setGoalsScoredHost(cursor.getInt(cursor.getColumnIndex("goals_scored_host")));
			result.setGoalsScoredVisitor(cursor.getInt(cursor.getColumnIndex("goals_scored_visitor")));
			result.setIsCancelled(cursor.getInt(cursor.getColumnIndex("is_cancelled")) == 1);
		}
		cursor.close();

		return result;
	}

	/**
	 * Returns the current standing of the team. If the team never played, returns 0
	 */
	public final int getGroupStanding(final int teamId) {
		int result;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("group_stats");
		final String[] fields = new String[] { "current_standing" };
		final String selection = String.format("%1$s == ?", "ref_team_id");
		final String[] selectionArgs = new String[] { String.valueOf(teamId) };
		// A team with rows in several stages gets the standing of whichever row comes first.
		Cursor str_cursor = builder.query(db, fields, selection, selectionArgs, null, null, null);

		if (!str_cursor.moveToFirst()) {
			str_cursor.close();
			result = 0;
		} else {
			result = str_cursor.getInt(0);
			str_cursor.close();
		}

		return result;
	}

	/**
	 * Retrieves the group stats joined with the team names
	 */
	public final synchronized Cursor getGroupStatsWithNames(int competitionStageId, int group) {
		final String SQL_GET_GROUP =
				String.format("SELECT gs.*, t.%1$s FROM %2$s gs "
						+ "INNER JOIN %3$s t ON gs.%4$s=t.%5$s WHERE gs.%6$s=? AND gs.%7$s =? "
						+ "ORDER BY gs.%8$s;", "name", "group_stats", "teams",
						"ref_team_id", "_id", "ref_competition_stage_id", "_group", "current_standing");
		String[] selectionArgs = { String.valueOf(competitionStageId), String.valueOf(group) };
		final Cursor result = db.rawQuery(SQL_GET_GROUP, selectionArgs);
		result.moveToFirst();

		return result;
	}

	/**
	 * Retrieves the team ids, standings and names of a group
	 */
	public final synchronized GroupStanding[] getGroupStats(int competitionStageId, int selectedGroup) {
		final String SQL_GET_GROUP =
				String.format("SELECT gs.*, t.%1$s FROM %2$s gs "
						+ "INNER JOIN %3$s t ON gs.%4$s=t.%5$s WHERE gs.%6$s=? AND gs.%7$s =? "
						+ "ORDER BY gs.%8$s;", "name", "group_stats", "teams",
						"ref_team_id", "_id", "ref_competition_stage_id", "_group", "current_standing");
		String[] selectionArgs = { String.valueOf(competitionStageId), String.valueOf(selectedGroup) };
		final Cursor cursor = db.rawQuery(SQL_GET_GROUP, selectionArgs);
		GroupStanding[] result;

		if (!cursor.moveToFirst()) {
			cursor.close();
			throw new IllegalArgumentException("No group stats for the selectedCompetitionStageId: " + competitionStageId
					+ ", selectedGroup: " + selectedGroup);
		}

		result = new GroupStanding[cursor.getCount()];
		int index = 0;
		do {
			result[index] = new GroupStanding();
			result[index].teamId = cursor.getInt(cursor.getColumnIndex("ref_team_id"));
			result[index].currentStanding = cursor.getInt(cursor.getColumnIndex("current_standing"));
			result[index].teamName = cursor.getString(cursor.getColumnIndex("name"));
			index++;
		} while (cursor.moveToNext());
		cursor.close();

		return result;
	}

	/**
	 * Gets the teams which have a specified standing on a specified stage, ordered by group
	 */
	public final synchronized ArrayList<Integer> getGroupTeamIds(int competitionStageId, int standing) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String[] selectionArgs = new String[] { String.valueOf(competitionStageId), String.valueOf(standing) };
		String[] fields = new String[] { "ref_team_id" };
		final String selection = String.format("%1$s = ? AND %2$s = ?", "ref_competition_stage_id", "current_standing");
		builder.setTables("group_stats");
		// Ordered by group, so entry i is the team at this standing in the i-th group that has
		// one. Null rather than an empty list when there is none.
		Cursor cursor = builder.query(db, fields, selection, selectionArgs, null, null, "_group");

		if (!cursor.moveToFirst()) {
			cursor.close();
			result = null;
		} else {
			do {
				result.add(Integer.valueOf(cursor.getInt(0)));
			} while (cursor.moveToNext());
			cursor.close();
		}
		return result;
	}

	/**
	 * Gets the teams of the given stage with their points count multiplied by a coefficient
	 */
	public final synchronized Map<Integer, Integer> getTeamPointsScaled(int competitionStageId, final double coeff) {
		Map<Integer, Integer> result = new Hashtable<Integer, Integer>();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String[] selectionArgs = new String[] { String.valueOf(competitionStageId) };
		String[] fields = new String[] { "points_count", "ref_team_id" };
		final String selection = String.format("%1$s = ?", "ref_competition_stage_id");
		builder.setTables("group_stats");
		Cursor cursor = builder.query(db, fields, selection, selectionArgs, null, null, null);

		if (!cursor.moveToFirst()) {
			cursor.close();
			result = null;
		} else {
			do {
				int teamId = cursor.getInt(cursor.getColumnIndex("ref_team_id"));
				// Points are rounded half up: 7 × 0.5 = 3.5 becomes 4. When a team has several
				// rows, only the first one read counts.
				int pointsCount = cursor.getInt(cursor.getColumnIndex("points_count"));
				// keeps the first record of a team
				if (!result.containsKey(teamId))
					result.put(teamId, (int) Math.round(pointsCount * coeff));
			} while (cursor.moveToNext());
			cursor.close();
		}
		return result;
	}

	/**
	 * @return the standings history of the group stats record
	 */
	public final synchronized int[] getStandingsForGroup(final String rowId) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String[] selectionArgs = new String[] { rowId };
		String[] fields = new String[] { "standings" };
		final String selection = String.format("%1$s = ?", "_id");
		builder.setTables("group_stats");
		Cursor cursor = builder.query(db, fields, selection, selectionArgs, null, null, null);
		int[] result;

		if (!cursor.moveToFirst()) {
			cursor.close();
			result = null;
		} else {
			final String standingsText = cursor.getString(cursor.getColumnIndex("standings"));
			cursor.close();

			// "1,3,2" gives [1, 3, 2] and a NULL field gives null; a non-numeric item throws
			// NumberFormatException.
			final String[] standingItems = standingsText != null ? standingsText.split(",") : null;

			if (standingItems != null && standingItems.length != 0) {
				result = new int[standingItems.length];
				for (int i = 0; i < result.length; i++) {
					result[i] = Integer.parseInt(standingItems[i]);
				}
			} else {
				result = null;
			}
		}

		return result;
	}

	/**
	 * Returns Company details: Name and Current share price
	 */
	public final synchronized CompanyRecord getCompanyRecord(final long companyId) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		final String[] selectionArgs = new String[] { String.valueOf(companyId) };
		final String[] fields = new String[] { "name", "current_share_price" };
		final String selection = String.format("%1$s = ?", "_id");
		builder.setTables("companies");
		Cursor cursor = builder.query(db, fields, selection, selectionArgs, null, null, null);
		CompanyRecord result;

		if (!cursor.moveToFirst()) {
			cursor.close();
			result = null;
		} else {
			result = new CompanyRecord();
			result.name = cursor.getString(cursor.getColumnIndex("name"));
			result.sharePrice = AppUtils.centsToBigDecimal(cursor.getLong(cursor.getColumnIndex("current_share_price")));
			cursor.close();
		}

		return result;
	}

	/**
	 * Returns the Transaction's Company's id
	 */
	public final synchronized long getTransactionCompanyId(final long transId) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		final String[] selectionArgs = new String[] { String.valueOf(transId) };
		final String[] fields = new String[] { "ref_company_id" };
		final String selection = String.format("%1$s = ?", "_id");
		builder.setTables("transactions");
		Cursor cursor = builder.query(db, fields, selection, selectionArgs, null, null, null);
		long result;

		if (!cursor.moveToFirst()) {
			cursor.close();
			result = -1;
		} else {
			result = cursor.getLong(cursor.getColumnIndex("ref_company_id"));
			cursor.close();
		}

		return result;
	}

	/**
	 * Gets the share price history of the specified company, converted from cents.
	 */
	public final synchronized double[] getSharePrices(final String companyId) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		final String[] selectionArgs = new String[] { companyId };
		final String[] fields = new String[] { "share_prices" };
		final String selection = String.format("%1$s = ?", "_id");
		builder.setTables("companies");
		Cursor cursor = builder.query(db, fields, selection, selectionArgs, null, null, null);
		double[] result;

		if (!cursor.moveToFirst()) {
			cursor.close();
			result = null;
		} else {
			final String pricesText = cursor.getString(cursor.getColumnIndex("share_prices"));
			cursor.close();
			// The field holds prices in cents joined by ";", e.g. "10000;10230" gives [100.0,
			// 102.3].
			final String[] priceItems = pricesText.split(";");

			if (priceItems == null || priceItems.length == 0)
				result = null;
			else {
				result = new double[priceItems.length];

				for (int i = 0; i < result.length; i++)
					result[i] = (double) Long.parseLong(priceItems[i]) / 100d;
			}
		}

		return result;
	}

	/**
	 * Returns whether any team of the given stage has at least 1 point
	 */
	public final synchronized boolean hasPointsInStage(int competitionStageId) {
		boolean result = false;
		// EXISTS yields 0 or 1, so only 1 counts as true.
		final String SQL_EXISTS = String.format("SELECT EXISTS(SELECT 1 FROM %1$s WHERE %2$s == ? AND %3$s > ?)", "group_stats",
				"ref_competition_stage_id", "points_count");
		final String[] selectionArgs = new String[] { String.valueOf(competitionStageId), "0" };
		final Cursor cursor = db.rawQuery(SQL_EXISTS, selectionArgs);

		if (!cursor.moveToFirst()) {
			cursor.close();
		} else {
			if (cursor.getInt(0) == 1)
				result = true;

			cursor.close();
		}

		return result;
	}

	/**
	 * Updates the standings and points for the specified group considering the matches results passed.
	 */
	public final synchronized void recalcGroupStandings(int competitionStageId, int group, MatchInfo[] groupMatchInfo) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		final String selection = String.format("%1$s = ? AND %2$s = ?", "ref_competition_stage_id", "_group");
		String[] selectionArgs = new String[] { String.valueOf(competitionStageId), String.valueOf(group) };
		// stores all teams and their standing
		SparseArray<GroupStanding> allTeams = new SparseArray<GroupStanding>();
		// loads all existing records from the correct group
		builder.setTables("group_stats");
		// The stored totals are the starting point and every passed match is added on top. Each
		// match must therefore be passed once only; passing the same round again counts it twice.
		// All passed matches count, performed or not.
		Cursor iterator = builder.query(db, null, selection, selectionArgs, null, null, null);

		if (iterator.moveToFirst()) {
			do {
				GroupStanding standing = new GroupStanding();
				standing.id = iterator.getInt(iterator.getColumnIndex("_id"));
				standing.teamId = iterator.getInt(iterator.getColumnIndex("ref_team_id"));
				standing.gamesCount = iterator.getInt(iterator.getColumnIndex("games_count"));
				standing.pointsCount = iterator.getInt(iterator.getColumnIndex("points_count"));
				standing.goalsScored = iterator.getInt(iterator.getColumnIndex("goals_scored"));
				standing.goalsLost = iterator.getInt(iterator.getColumnIndex("goals_lost"));
				standing.winsCount = iterator.getInt(iterator.getColumnIndex("wins_count"));
				standing.lossesCount = iterator.getInt(iterator.getColumnIndex("failures_count"));
				standing.drawsCount = iterator.getInt(iterator.getColumnIndex("shutouts_count"));
				standing.competitionStageId = iterator.getInt(iterator.getColumnIndex("ref_competition_stage_id"));
				standing.group = iterator.getInt(iterator.getColumnIndex("_group"));
				standing.currentStanding = iterator.getInt(iterator.getColumnIndex("current_standing"));
				standing.standings = iterator.getString(iterator.getColumnIndex("standings"));

				allTeams.append(standing.teamId, standing);
			} while (iterator.moveToNext());
		}

		iterator.close();

		GroupStanding host, visitor;
		// gathers points
		for (MatchInfo info : groupMatchInfo) {
			// Matches with a fake visitor, whose id equals the host's, are kept out of the table.
			if (info.getTeamVisitorId() == info.getTeamHostId())
				continue;

			host = allTeams.get(info.getTeamHostId());
			visitor = allTeams.get(info.getTeamVisitorId());

			// creates the records if they don't exist
			if (host == null) {
				host = new GroupStanding();
				host.id = -1;
				host.teamId = info.getTeamHostId();
				host.competitionStageId = competitionStageId;
				host.group = group;
				allTeams.append(host.teamId, host);
			}
			if (visitor == null) {
				visitor = new GroupStanding();
				visitor.id = -1;
				visitor.teamId = info.getTeamVisitorId();
				visitor.competitionStageId = competitionStageId;
				visitor.group = group;
				allTeams.append(visitor.teamId, visitor);
			}

			host.gamesCount++;
			visitor.gamesCount++;
			host.goalsScored += info.getGoalsScoredHost();
			host.goalsLost += info.getGoalsScoredVisitor();
			visitor.goalsScored += info.getGoalsScoredVisitor();
			visitor.goalsLost += info.getGoalsScoredHost();

			if (info.getGoalsScoredHost() > info.getGoalsScoredVisitor()) {
				// host wins
				host.winsCount++;
				// A win gives 3 points, a draw 1 to each side and a loss none; draws are counted
				// in drawsCount.
				host.pointsCount += 3;
				visitor.lossesCount++;
			} else if (info.getGoalsScoredHost() < info.getGoalsScoredVisitor()) {
				// visitor wins
				host.lossesCount++;
				visitor.pointsCount += 3;
				visitor.winsCount++;
			} else {
				// draw
				host.drawsCount++;
				host.pointsCount += 1;
				visitor.pointsCount += 1;
				visitor.drawsCount++;
			}
		}
		// sorts all teams by their stats (points etc)
		GroupStanding[] allTeamsSorted = new GroupStanding[allTeams.size()];
		for (int i = 0; i < allTeams.size(); i++) {
			allTeamsSorted[i] = allTeams.valueAt(i);
		}
		// Sorted by GroupStanding.compareTo: points first, then goal difference, both descending.
		Arrays.sort(allTeamsSorted);
		for (int i = 0; i < allTeamsSorted.length; i++) {
			allTeamsSorted[i].currentStanding = i + 1;
			// The new place is appended to the history, e.g. "1,2" becomes "1,2,3"; a first entry
			// has no comma.
			allTeamsSorted[i].standings = allTeamsSorted[i].standings == null ? String.valueOf(i + 1)
					: allTeamsSorted[i].standings + "," + String.valueOf(i + 1);
		}
		// updates the records
		for (GroupStanding group_data : allTeamsSorted) {
			ContentValues values = new ContentValues();
			// New teams keep id -1 and get no _id, so REPLACE inserts a fresh row; known rows are
			// replaced by their _id.
			if (group_data.id != -1)
				values.put("_id", group_data.id);
			values.put("ref_team_id", group_data.teamId);
			values.put("games_count", group_data.gamesCount);
			values.put("points_count", group_data.pointsCount);
			values.put("goals_scored", group_data.goalsScored);
			values.put("goals_lost", group_data.goalsLost);
			values.put("wins_count", group_data.winsCount);
			values.put("failures_count", group_data.lossesCount);
			values.put("shutouts_count", group_data.drawsCount);
			values.put("ref_competition_stage_id", group_data.competitionStageId);
			values.put("_group", group_data.group);
			values.put("current_standing", group_data.currentStanding);
			values.put("standings", group_data.standings);

			this.db.insertWithOnConflict("group_stats", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	public final synchronized void insertGroupStats(Map<Integer, int[]> groupIds, Map<Integer, Integer> groupTeamPoints, int competitionStageId) {
		for (Integer groupNumber : groupIds.keySet()) {
			int[] teamIds = groupIds.get(groupNumber);
			// inserts records for all group teams
			for (int i = 0; i < teamIds.length; i++) {
				ContentValues values = new ContentValues();
				int tid = teamIds[i];
				// A team missing from groupTeamPoints starts with 0 points.
				int pointsCount = groupTeamPoints.containsKey(tid) ? groupTeamPoints.get(tid) : 0;
				values.put("ref_team_id", tid);
				values.put("games_count", 0);
				values.put("points_count", pointsCount);
				values.put("goals_scored", 0);
				values.put("goals_lost", 0);
				values.put("wins_count", 0);
				values.put("failures_count", 0);
				values.put("shutouts_count", 0);
				values.put("ref_competition_stage_id", competitionStageId);
				values.put("_group", groupNumber);
				values.put("current_standing", 0);
				// standings starts as NULL so that recalcGroupStandings begins the list without a
				// leading comma.
				values.putNull("standings");

				this.db.insertWithOnConflict("group_stats", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
	}

	public final synchronized void updateTeamLeagueGroup(int team_id, int league, int group) {
		ContentValues values = new ContentValues();
		values.put("league", league);
		values.put("_group", group);
		final String whereClause = "_id = ?";
		final String[] selectionArgs = new String[] { String.valueOf(team_id) };
		db.update("teams", values, whereClause, selectionArgs);
	}

	/**
	 * Returns the infrastructures of the General category
	 */
	public final synchronized List<Infrastructure> getGeneralInfrastructures() {
		return getInfrastructuresByCategory(InfrastructureCategories.General);
	}

	/**
	 * Returns total monthly cost of all installed infrastructures
	 */
	public final synchronized int getMonthlyInfrastructureCost() {
		int result = 0;
		// The sum is in cents, and integer division drops the remainder: 12345 gives 123.
		final String SQL =
				String.format("SELECT SUM(%1$s) FROM %2$s WHERE %3$s=?", "month_cost", "infrastructures", "is_installed");
		final String[] args = new String[] { "1" };
		final Cursor iterator = db.rawQuery(SQL, args);

		if (!iterator.moveToFirst()) {
			iterator.close();
		} else {
			// the sum is stored in cents
			int sum = iterator.getInt(0) / 100;
			iterator.close();
			result += sum;
		}

		return result;
	}

	public final synchronized double getInfrastructureEffectProduct(InfrastructureCategories category, final String fieldName) {
		return getInfrastructureEffectProductForId(category, fieldName, -1);
	}

	/**
	 * Returns product of values of given field name for installed infrastructures
	 */
	public final synchronized double getInfrastructureEffectProductForId(InfrastructureCategories category, final String fieldName,
			final int infrastructureId) {
		// Starts at 1, so having no matching installed infrastructure gives the neutral factor 1;
		// two with 1.1 and 1.2 give 1.32. fieldName goes into the SQL text as is.
		double result = 1;
		final String SQL = String.format("SELECT %1$s FROM %2$s WHERE %3$s=? AND %4$s=? %5$s",
				fieldName, "infrastructures", "is_installed", "category", infrastructureId != -1 ? "AND _id=?" : "");
		final int categoryInt = Infrastructure.getIntFromCategory(category);
		final String[] args = infrastructureId != -1 ? new String[] {
				"1",
				String.valueOf(categoryInt),
				String.valueOf(infrastructureId) }
				: new String[] {
						"1",
						String.valueOf(categoryInt)
				};
		final Cursor iterator = db.rawQuery(SQL, args);

		if (!iterator.moveToFirst()) {
			iterator.close();
		} else {
			do {
				double item = iterator.getDouble(0);

				result *= item;
			} while (iterator.moveToNext());
			iterator.close();
		}

		return result;
	}

	/**
	 * Returns sum of values of given field name for installed infrastructures
	 */
	public final synchronized double getInfrastructureEffectSum(InfrastructureCategories category, final String fieldName,
			final int infrastructureId) {
		// Starts at 0, so having no matching installed infrastructure gives 0.
		double result = 0;
		final String SQL = String.format("SELECT %1$s FROM %2$s WHERE %3$s=? AND %4$s=? %5$s",
				fieldName, "infrastructures", "is_installed", "category", infrastructureId != -1 ? "AND _id=?" : "");
		final int categoryInt = Infrastructure.getIntFromCategory(category);
		final String[] args = infrastructureId != -1 ? new String[] {
				"1",
				String.valueOf(categoryInt),
				String.valueOf(infrastructureId) }
				: new String[] {
						"1",
						String.valueOf(categoryInt)
				};
		final Cursor iterator = db.rawQuery(SQL, args);

		if (!iterator.moveToFirst()) {
			iterator.close();
		} else {
			do {
				double item = iterator.getDouble(0);

				result += item;
			} while (iterator.moveToNext());
			iterator.close();
		}

		return result;
	}

	/*
	 * Returns the infrastructures of the given category sorted by name; null returns all of them.
	 */
	public final synchronized List<Infrastructure> getInfrastructuresByCategory(final Infrastructure.InfrastructureCategories category) {
		final String SORT_FIELD = "name ASC";
		String WHERE = null;
		String[] WHERE_ARGS = null;
		if (category != null) {
			final int categoryInt = Infrastructure.getIntFromCategory(category);
			WHERE = "category=?";
			WHERE_ARGS = new String[] { String.valueOf(categoryInt) };
		}
		return queryInfrastructures(SORT_FIELD, WHERE, WHERE_ARGS);
	}

	/**
	 * Retrieves installed Infrastructures having specified Category and profit kind.
	 */
	public final synchronized List<Infrastructure> getInstalledInfrastructures(final Infrastructure.InfrastructureCategories category,
			final Infrastructure.ProfitKinds type) {
		final int categoryInt = Infrastructure.getIntFromCategory(category);
		final String WHERE = String.format("%1$s=? AND %2$s=? AND %3$s=?", "category", "profit_kind", "is_installed");
		final String[] WHERE_ARGS = new String[] { String.valueOf(categoryInt), String.valueOf(Infrastructure.getIntFromProfitKind(type)),
				"1" };
		return queryInfrastructures(null, WHERE, WHERE_ARGS);
	}

	private List<Infrastructure> queryInfrastructures(final String SORT_FIELD, final String WHERE, final String[] WHERE_ARGS) {
		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("infrastructures");
		// A null SORT_FIELD leaves the row order to SQLite.
		Cursor int_cursor = builder.query(db, null, WHERE, WHERE_ARGS, null, null, SORT_FIELD);
		List<Infrastructure> result = new ArrayList<Infrastructure>();

		if (!int_cursor.moveToFirst()) {
			// No infrastructures found
			int_cursor.close();
		} else {
			do {
				final Infrastructure item = new Infrastructure(
						int_cursor.getLong(int_cursor.getColumnIndex("_id")),
						AppUtils.centsToBigDecimal(int_cursor.getLong(int_cursor.getColumnIndex("initial_cost"))),
						AppUtils.centsToBigDecimal(int_cursor.getLong(int_cursor.getColumnIndex("month_cost"))),
						int_cursor.getDouble(int_cursor.getColumnIndex("impact_on_crowd")),
						int_cursor.getDouble(int_cursor.getColumnIndex("impact_on_training")),
						int_cursor.getDouble(int_cursor.getColumnIndex("impact_on_team_strength")),
						int_cursor.getDouble(int_cursor.getColumnIndex("impact_on_healing")),
						Infrastructure.getProfitKindsFromInt(int_cursor.getInt(int_cursor.getColumnIndex("profit_kind"))),
						int_cursor.getDouble(int_cursor.getColumnIndex("crowd_profit_factor")),
						AppUtils.centsToBigDecimal(int_cursor.getLong(int_cursor.getColumnIndex("crowd_profit_single_amount"))),
						int_cursor.getString(int_cursor.getColumnIndex("name")),
						int_cursor.getDouble(int_cursor.getColumnIndex("security_factor")),
						AppUtils.centsToBigDecimal(int_cursor.getLong(int_cursor.getColumnIndex("max_month_investment"))),
						int_cursor.getInt(int_cursor.getColumnIndex("impact_when_host")) > 0,
						int_cursor.getInt(int_cursor.getColumnIndex("impact_wWhen_visitor")) > 0,
						AppUtils.centsToBigDecimal(int_cursor.getLong(int_cursor.getColumnIndex("cost_per_match_when_host"))),
						AppUtils.centsToBigDecimal(int_cursor.getLong(int_cursor.getColumnIndex("cost_per_match_when_visitor"))),
						int_cursor.getInt(int_cursor.getColumnIndex("is_installed")) > 0,
						AppUtils.centsToBigDecimal(int_cursor.getLong(int_cursor.getColumnIndex("month_investment"))),
						Infrastructure.getCategoryFromInt(int_cursor.getInt(int_cursor.getColumnIndex("category")))
						);
				result.add(item);
			} while (int_cursor.moveToNext());
			int_cursor.close();
		}

		return result;
	}

	/**
	 * Marks the infrastructure as installed or not installed
	 */
	public final synchronized void setInfrastructureInstalled(final long infrastructureId, final boolean isInstalled) {
		ContentValues cv_infra = new ContentValues();
		cv_infra.put("is_installed", isInstalled ? 1 : 0);
		final String[] infra_params2 = new String[] { String.valueOf(infrastructureId) };
		db.update("infrastructures", cv_infra, "_id = ?", infra_params2);
	}

	/**
	 * Stores the monthly investment of the infrastructure
	 */
	public final synchronized void setInfrastructureMonthInvestment(final long infrastructureId, final BigDecimal monthInvestment) {
		ContentValues cv_infra = new ContentValues();
		cv_infra.put("month_investment", AppUtils.toCents(monthInvestment));
		final String[] infra_params2 = new String[] { String.valueOf(infrastructureId) };
		db.update("infrastructures", cv_infra, "_id = ?", infra_params2);
	}

	/**
	 * Deletes the news record from the database
	 */
	public final void deleteNews(final long item_id) {
		String delete_cond = "_id=?";
		String[] delete_args = new String[] { String.valueOf(item_id) };
		db.delete("news", delete_cond, delete_args);
	}

	/**
	 * Deletes the negotiation record from the database
	 */
	public final void deleteNegotiation(final long item_id) {
		String delete_cond = "_id=?";
		String[] delete_args = new String[] { String.valueOf(item_id) };
		db.delete("negotiations", delete_cond, delete_args);
	}

	/**
	 * Deletes the negotiations based on a person's id
	 */
	public final void deleteNegotiationByPerson(final long personId) {
		String delete_cond = "person_id=?";
		String[] delete_args = new String[] { String.valueOf(personId) };
		db.delete("negotiations", delete_cond, delete_args);
	}

	/**
	 * Returns a random company id which is neither a sponsor nor has a loan request, or -1.
	 */
	public final long getRandomSponsorCompanyId() {
		final String SQL_GET_RANDOM_COMPANY_ID = String.format("SELECT %1$s FROM %2$s WHERE %3$s = ? AND %4$s = ? ORDER BY RANDOM() LIMIT ?",
				"_id", "companies", "is_sponsor", "loan_request");
		// Picks a company that is neither a sponsor nor has a loan request, or returns -1 when
		// there is none.
		final String[] args = new String[] { "0", "0", "1" };
		final Cursor cursor = db.rawQuery(SQL_GET_RANDOM_COMPANY_ID, args);
		final long result;

		if (!cursor.moveToFirst()) {
			cursor.close();
			return -1;
		}

		result = cursor.getLong(cursor.getColumnIndex("_id"));
		cursor.close();

		return result;
	}

	/**
	 * Updates the loan request flag of the company
	 */
	public final void setCompanyLoanRequest(final long companyId, final boolean valueToSet) {
		ContentValues values = new ContentValues();
		values.put("loan_request", valueToSet ? 1 : 0);

		String[] args = new String[] { String.valueOf(companyId) };
		db.update("companies", values, "_id = ?", args);
	}

	/**
	 * Updates the sponsor flag of the company
	 */
	public final void setCompanySponsor(final long companyId, final boolean valueToSet) {
		ContentValues values = new ContentValues();
		values.put("is_sponsor", valueToSet ? 1 : 0);

		String[] args = new String[] { String.valueOf(companyId) };
		db.update("companies", values, "_id = ?", args);
	}

	/**
	 * Inserts News related to TeamPlayer
	 */
	public final synchronized void insertPlayerNews(final String message, final NewsKind kind, final long playerId, final int teamId,
			final int duration, final String date) {
		final int newsKind = kind.ordinal();
		ContentValues values = new ContentValues();
		values.put("kind", newsKind);
		values.put("news_content", message);
		values.put("ref_player_id", playerId);
		values.put("date_txt", date);
		if (teamId > 0)
			values.put("ref_team_id", teamId);
		if (duration > 0)
			values.put("duration", duration);
		final long nid = db.insert("news", null, values);
		if (nid < 1)
			throw new IllegalArgumentException("Unable to store the given news!");
	}

	/**
	 * Inserts News about a TeamPlayer's contract offer
	 */
	public final synchronized void insertPlayerContractNews(final String message, final NewsKind kind, final long playerId, final int toTeamId,
			final int months, final String date, final int fromTeamId, final boolean isHidden, final NegotiationKind offerKind) {
		final int newsKind = kind.ordinal();
		ContentValues values = new ContentValues();
		values.put("kind", newsKind);
		values.put("news_content", message);
		values.put("ref_player_id", playerId);
		values.put("date_txt", date);
		values.put("is_hidden", isHidden ? 1 : 0);
		values.put("offer_kind", offerKind.ordinal());
		if (toTeamId > 0)
			values.put("ref_team_id", toTeamId);
		if (months > 0)
			values.put("duration", months);
		values.put("misc_int", fromTeamId);
		final long nid = db.insert("news", null, values);

		if (nid < 1)
			throw new IllegalArgumentException("Unable to store the given news!");
	}

	/**
	 * Inserts News related to a Team
	 */
	public final synchronized void insertTeamNews(final String message, final NewsKind kind, final int teamId, final int miscInt,
			final String date) {
		final int newsKind = kind.ordinal();
		ContentValues values = new ContentValues();
		values.put("kind", newsKind);
		values.put("news_content", message);
		values.put("misc_int", miscInt);
		values.put("ref_team_id", teamId);
		values.put("date_txt", date);
		final long nid = db.insert("news", null, values);
		if (nid < 1)
			throw new IllegalArgumentException("Unable to store the given news!");
	}

	/**
	 * Inserts a company offer record to the News table
	 */
	public final synchronized void insertSponsorNews(final String message, final NewsKind kind, final long companyId, final int amount,
			final int duration, final int capacity, final int advertisementId, final int premiumFlag, final String date) {
		final int newsKind = kind.ordinal();
		ContentValues values = new ContentValues();
		values.put("kind", newsKind);
		values.put("news_content", message);
		values.put("ref_company_id", companyId);
		// Unlike in insertCompanyNewsWithInterest, the amount is stored as given, without
		// conversion to cents.
		values.put("amount", amount);
		values.put("duration", duration);
		// remaining_duration starts equal to duration.
		values.put("remaining_duration", duration);
		values.put("capacity", capacity);
		values.put("offer_kind", premiumFlag);
		values.put("misc_int", advertisementId);
		values.put("date_txt", date);

		final long nid = db.insert("news", null, values);
		if (nid < 1)
			throw new IllegalArgumentException("Unable to store the given news!");
	}

	/**
	 * Inserts a company record with interest in the News table; the amount is stored in cents
	 */
	public final synchronized void insertCompanyNewsWithInterest(final String message, final NewsKind kind, final long companyId,
			final int amount, final int interest, final int duration, final String date) {
		final int newsKind = kind.ordinal();
		ContentValues values = new ContentValues();
		values.put("kind", newsKind);
		values.put("news_content", message);
		values.put("ref_company_id", companyId);
		// Stored in cents through wholeToCents.
		values.put("amount", AppUtils.wholeToCents(amount));
		values.put("interest", interest);
		values.put("duration", duration);
		values.put("remaining_duration", duration);
		values.put("date_txt", date);

		final long nid = db.insert("news", null, values);
		if (nid < 1)
			throw new IllegalArgumentException("Unable to store the given news!");
	}

	/*
	 * Reads the fields common to all News records
	 */
	public static NewsRecord readNewsRecord(Cursor cursor) {
		NewsRecord result = new NewsRecord();
		result.id = cursor.getLong(cursor.getColumnIndex("_id"));
		result.companyId = cursor.getLong(cursor.getColumnIndex("ref_company_id"));
		// Only some views have a name column, so it is optional. Every other column read here must
		// be in the cursor, as getColumnIndex returns -1 for a missing one.
		final int nameIndex = cursor.getColumnIndex("name");
		if (nameIndex != -1)
			result.name = cursor.getString(nameIndex);
		result.amount = AppUtils.intToBigDecimal(cursor.getInt(cursor.getColumnIndex("amount")));
		result.duration = cursor.getInt(cursor.getColumnIndex("duration"));
		result.remainingDuration = cursor.getInt(cursor.getColumnIndex("remaining_duration"));
		result.isExecuted = cursor.getInt(cursor.getColumnIndex("is_executed")) > 0;
		result.kind = NewsManager.newsKindOf(cursor.getInt(cursor.getColumnIndex("kind")));
		return result;
	}

	/**
	 * Returns a loan details
	 */
	public final NewsRecord getLoanNews(final long newsId) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("view_news_loan");
		final String[] selectionArgs = new String[] { String.valueOf(newsId) };
		Cursor cursor = builder.query(db, null, "_id=?", selectionArgs, null, null, null);
		NewsRecord result = null;

		if (!cursor.moveToFirst()) {
			cursor.close();
			return result;
		}

		result = readNewsRecord(cursor);
		result.interest = cursor.getInt(cursor.getColumnIndex("interest"));
		// offerKind is filled from the view's status column.
		result.status = NewsManager.newsStatusOf(cursor.getInt(cursor.getColumnIndex("status")));
		cursor.close();

		return result;
	}

	/**
	 * Returns a team News details
	 */
	public final NewsRecord getTeamNews(final long newsId) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("news");
		final String[] selectionArgs = new String[] { String.valueOf(newsId) };
		Cursor cursor = builder.query(db, null, "_id=?", selectionArgs, null, null, null);
		NewsRecord result = null;

		if (!cursor.moveToFirst()) {
			cursor.close();
			return result;
		}

		result = readNewsRecord(cursor);
		result.teamId = cursor.getInt(cursor.getColumnIndex("ref_team_id"));
		result.miscInt = cursor.getInt(cursor.getColumnIndex("misc_int"));
		cursor.close();

		return result;
	}

	/**
	 * Returns a player News details
	 */
	public final NewsRecord getPlayerNews(final long newsId) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("news");
		final String[] selectionArgs = new String[] { String.valueOf(newsId) };
		Cursor cursor = builder.query(db, null, "_id=?", selectionArgs, null, null, null);
		NewsRecord result = null;

		if (!cursor.moveToFirst()) {
			cursor.close();
			return result;
		}

		result = readNewsRecord(cursor);
		result.playerId = cursor.getInt(cursor.getColumnIndex("ref_player_id"));
		result.teamId = cursor.getInt(cursor.getColumnIndex("ref_team_id"));
		cursor.close();

		return result;
	}

	/**
	 * Marks news record as executed with the specified capacity value
	 */
	public final void markNewsExecuted(final long id, final int capacity) {
		ContentValues values = new ContentValues();
		values.put("is_executed", 1);
		values.put("capacity", capacity);
		final String[] whereArgs = new String[] { String.valueOf(id) };
		db.update("news", values, "_id = ?", whereArgs);
	}

	/**
	 * Sets Remaining Duration for a News record to the specified value
	 */
	public final void setNewsRemainingDuration(final long id, final int remaining) {
		ContentValues values = new ContentValues();
		values.put("remaining_duration", remaining);
		final String[] whereArgs = new String[] { String.valueOf(id) };
		db.update("news", values, "_id = ?", whereArgs);
	}

	/**
	 * Starts a query to retrieve executed Loan News sorted by the specified field. Remember closing the cursor after usage!
	 */
	public final Cursor getLoanNewsSorted(final String sort_field) {
		// sorts by name by default, ascending
		final String sort = (sort_field == null) || sort_field.isEmpty() ? "name" : sort_field;
		final String orderBy = sort + " ASC";

		final String[] LIST_QUERY_PARAMS = new String[] { "1" };
		final String LIST_STATEMENT = String.format("SELECT * FROM %1$s "
				+ "WHERE %2$s = ? "
				+ "ORDER BY %3$s", "view_news_loan", "is_executed", orderBy);
		Cursor result = db.rawQuery(LIST_STATEMENT, LIST_QUERY_PARAMS);
		result.moveToFirst();

		return result;
	}

	/**
	 * Retrieves bank definitions stored as JSON in the misc table.
	 */
	public final synchronized Bank[] getBanks() {
		final String banks_str = getMiscString("banks", true);
		JsonParser parser = new JsonParser();
		// The "banks" misc text must be a JSON array of objects with Name, Id and Credits. Each
		// credit needs Id, Duration and InterestRate, with the rate given as a string. A missing
		// banks key throws.
		final JsonArray root_element = parser.parse(banks_str).getAsJsonArray();
		Bank[] result = new Bank[root_element.size()];
		int index = 0;
		for (final JsonElement item : root_element) {
			final JsonObject bank_json = item.getAsJsonObject();
			final String name = bank_json.get("Name").getAsString();
			final int id = bank_json.get("Id").getAsInt();
			final JsonArray credits = bank_json.getAsJsonArray("Credits");
			// parses credits
			Bank.Credit[] bank_credits = new Bank.Credit[credits.size()];
			int credit_index = 0;
			for (final JsonElement credit_element : credits) {
				final JsonObject credit_json = credit_element.getAsJsonObject();
				final int credit_id = credit_json.get("Id").getAsInt();
				final int credit_duration = credit_json.get("Duration").getAsInt();
				final String credit_rate_atom = credit_json.get("InterestRate").getAsString();
				final Bank.Credit bank_credit = new Bank.Credit(credit_id, AppUtils.parseBigDecimal(credit_rate_atom), credit_duration);
				bank_credits[credit_index++] = bank_credit;
			}
			final Bank bank = new Bank(name, id, bank_credits);
			result[index++] = bank;
		}

		return result;
	}

	/**
	 * Selects from Credits table using the specified sorting field in ascending order.
	 * 
	 * @return Cursor - must be closed after reading!
	 */
	public final Cursor getCreditsSorted(final String sort_field) {
		// sorts by remaining duration by default
		final String sort = (sort_field == null) || sort_field.isEmpty() ? "remaining_duration" : sort_field;
		final String orderBy = sort + " ASC";
		final String query = String.format("SELECT * FROM %1$s ORDER BY %2$s", "credits", orderBy);
		Cursor result;
		result = db.rawQuery(query, null);
		result.moveToFirst();

		return result;
	}

	/**
	 * Deletes the credit record from the database
	 */
	public final void deleteCredit(final long item_id) {
		String delete_cond = "_id=?";
		String[] delete_args = new String[] { String.valueOf(item_id) };
		db.delete("credits", delete_cond, delete_args);
	}

	/**
	 * Retrieves the amount of the specified credit, or -1 if it doesn't exist
	 */
	public final int getCreditAmount(final long credit_id) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		final int result;
		final String[] fields = new String[] { "amount" };

		builder.setTables("credits");
		String[] selectionArgs = new String[] { String.valueOf(credit_id) };
		Cursor cursor = builder.query(db, fields, "_id=?", selectionArgs, null, null, null);

		if (!cursor.moveToFirst()) {
			cursor.close();
			result = -1;
		} else {
			result = cursor.getInt(cursor.getColumnIndex("amount"));
			cursor.close();
		}

		return result;
	}

	/**
	 * Clears the injured players table
	 */
	public final void deleteInjuredTeamPlayers() {
		db.delete("injured_team_players", null, null);
	}

	/**
	 * Returns the skills of the player, or null if the player doesn't exist
	 */
	public final Cursor getTeamPlayerStats(final int playerId) {
		final String SQL_GET_STATS = String.format("SELECT %1$s, %2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s, %9$s, %12$s FROM %10$s WHERE %11$s=?",
				"speed", "pass", "shot", "dribble", "tackling", "fair_play", "resistance", "form", "price_factor", "team_players", "_id",
				"ref_team_id");
		String[] selectionArgs = new String[] { String.valueOf(playerId) };
		Cursor cursor = db.rawQuery(SQL_GET_STATS, selectionArgs);

		// Returns a cursor on its first row, which the caller must close, or null.
		if (!cursor.moveToFirst()) {
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Puts <count> random players of other teams on sale and recalculates their prices.
	 */
	public final void updateRandomPlayerPrices(final int count) {
		final String SQL_GET_UNLISTED_PLAYERS = String
				.format("SELECT p.* FROM %1$s p INNER JOIN %2$s t ON p.%3$s=t.%4$s WHERE t.%5$s != ? AND t.%5$s != ? AND t.%6$s != ? AND p.%7$s == ? ORDER BY RANDOM() LIMIT ?",
						"team_players", "teams", "ref_team_id", "_id", "ref_country_id", "_id", "on_sale");
		// Excludes the excluded country, my country and my team. on_sale is matched against
		// MarketState.NOT_LISTED - 1 and set to MarketState.ON_SALE - 1.
		final String[] args = new String[] { GameEngine.getInstance().getExcludedCountryId(), GameEngine.getInstance().getMyCountryId(),
				GameEngine.getInstance().myTeamIdText, String.valueOf(GameEngine.MarketState.NOT_LISTED - 1),
				String.valueOf(count) };

		final Cursor cursor = db.rawQuery(SQL_GET_UNLISTED_PLAYERS, args);

		if (!cursor.moveToFirst()) {
			cursor.close();
		} else {
			do {
				final int teamPlayerId = cursor.getInt(cursor.getColumnIndex("_id"));
				final ContentValues values = new ContentValues();
				values.put("on_sale", GameEngine.MarketState.ON_SALE - 1);

				// The price is based on the seven skills without form.
				final int skillsSum = cursor.getInt(cursor.getColumnIndex("speed"))
						+ cursor.getInt(cursor.getColumnIndex("pass"))
						+ cursor.getInt(cursor.getColumnIndex("shot"))
						+ cursor.getInt(cursor.getColumnIndex("dribble"))
						+ cursor.getInt(cursor.getColumnIndex("tackling"))
						+ cursor.getInt(cursor.getColumnIndex("fair_play"))
						+ cursor.getInt(cursor.getColumnIndex("resistance"));

				cursor.getInt(cursor.getColumnIndex("form"));
				final int priceFactor = cursor.getInt(cursor.getColumnIndex("price_factor"));
				values.put("price", GameEngine.calculatePlayerPrice(skillsSum, priceFactor,
						cursor.getInt(cursor.getColumnIndex("ref_team_id"))));
				final String whereClause = "_id = ?";
				final String[] whereArgs = new String[] { String.valueOf(teamPlayerId) };
				db.update("team_players", values, whereClause, whereArgs);
			} while (cursor.moveToNext());

			cursor.close();
		}
	}

	public final ArrayList<String> getContractEndingPlayerNames(final int teamId) {
		final String SQL_GET_PLAYER_NAMES = String.format("SELECT %1$s FROM %2$s WHERE %3$s = ? AND %4$s <= ?", "name", "team_players",
				"ref_team_id", "contract_duration");
		// A contract_duration of 1 or less counts as ending; null rather than an empty list is
		// returned when there is none.
		final String[] selectionArgs = new String[] { String.valueOf(teamId), "1" };
		final Cursor cursor;
		final ArrayList<String> result;

		cursor = db.rawQuery(SQL_GET_PLAYER_NAMES, selectionArgs);
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		} else {
			result = new ArrayList<String>();
			do {
				result.add(cursor.getString(0));
			} while (cursor.moveToNext());
			cursor.close();
		}

		return result;
	}

	/**
	 * Returns sums of costs for the specified Requirements
	 * 
	 * @return [], where item 0 - sum of one-time costs, 1 - sum of monthly costs
	 */
	public final int[] getRequirementsCostSums(final int[] reqIds) {
		final int length = reqIds.length;
		// creates ?,?,? ... placeholders
		StringBuilder qmarksSb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			qmarksSb.append("?");
			if (i < length - 1)
				qmarksSb.append(",");
		}
		final String SQL_GET_COST =
				String.format("SELECT SUM(%1$s) FROM %2$s WHERE %3$s IN (%4$s) AND %5$s=?", "cost", "requirements", "_id",
						qmarksSb.toString(), "every_month");
		int[] result = new int[2];

		// One slot per id plus a last slot for the every_month flag: 0 first for one-time costs,
		// then 1 for monthly. Example: ids {4, 7} give "IN (?,?) AND every_month=?" with the
		// arguments "4", "7", "0".
		final String[] selectionArgs = intsToStrings(reqIds);

		selectionArgs[reqIds.length] = "0";
		final Cursor cursor1 = db.rawQuery(SQL_GET_COST, selectionArgs);
		cursor1.moveToFirst();
		result[0] = cursor1.getInt(0);
		cursor1.close();

		selectionArgs[reqIds.length] = "1";
		final Cursor cursor2 = db.rawQuery(SQL_GET_COST, selectionArgs);
		cursor2.moveToFirst();
		result[1] = cursor2.getInt(0);

		cursor2.close();

		return result;
	}

	/**
	 * Appends the passed value and the splitter to the current field data
	 */
	private void appendToField(final long record_id, String tableName, String fieldName, String append_value, String splitter) {
		// The value and splitter are bound and only the names go into the text. A NULL field
		// counts as '', so NULL plus "Team A" and ";" gives "Team A;".
		final String FIELD_APPEND = String.format("%1$s = (ifnull(%1$s, '') || ? || ?)", fieldName);
		final String sql = String.format("UPDATE %1$s SET %2$s WHERE %3$s == ?", tableName, FIELD_APPEND, "_id");
		final String[] args = { append_value, splitter, String.valueOf(record_id) };
		db.execSQL(sql, args);
	}

	/**
	 * Sets a string field of the specified record
	 */
	public final void setFieldString(final long record_id, String tableName, String fieldName, String value) {
		ContentValues values = new ContentValues();
		values.put(fieldName, value);
		final String[] whereArgs = new String[] { String.valueOf(record_id) };
		db.update(tableName, values, "_id=?", whereArgs);
	}

	/**
	 * Sets a numeric field of the specified record
	 */
	public final void setFieldInt(final long record_id, String tableName, String fieldName, int value) {
		ContentValues values = new ContentValues();
		values.put(fieldName, value);
		final String[] whereArgs = new String[] { String.valueOf(record_id) };
		db.update(tableName, values, "_id=?", whereArgs);
	}

	/**
	 * Sets the specified field to the DB NULL value
	 */
	private void clearField(final long record_id, String tableName, String fieldName) {
		ContentValues values = new ContentValues();
		values.putNull(fieldName);
		final String[] whereArgs = new String[] { String.valueOf(record_id) };
		db.update(tableName, values, "_id=?", whereArgs);
	}

	/**
	 * Reads a string field of the specified record
	 * 
	 * @return null if no record was found using the provided id, else result;
	 */
	public final String getFieldString(final long record_id, String tableName, String fieldName) {
		String result = null;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(tableName);
		final String[] selection_fields = new String[] { fieldName };
		String[] whereArgs = new String[] { String.valueOf(record_id) };
		Cursor iterator = builder.query(db, selection_fields, String.format("%1$s=?", "_id"), whereArgs, null, null, null);
		if (!iterator.moveToFirst()) {
			iterator.close();
		} else {
			result = iterator.getString(iterator.getColumnIndex(fieldName));
			iterator.close();
		}
		return result;
	}

	/**
	 * Reads a numeric field of the specified record
	 * 
	 * @return null if no record was found using the provided id, else result;
	 */
	public final Double getFieldDouble(final long record_id, String tableName, String fieldName) {
		// Null when there is no record. Callers that unbox the result, as for team id, country,
		// league, salary and contract duration, throw NullPointerException for a missing record.
		Double result = null;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(tableName);
		final String[] selection_fields = new String[] { fieldName };
		String[] selection_values = new String[] { String.valueOf(record_id) };
		Cursor iterator = builder.query(db, selection_fields, String.format("%1$s=?", "_id"), selection_values, null, null, null);
		if (!iterator.moveToFirst()) {
			iterator.close();
		} else {
			double value = iterator.getDouble(iterator.getColumnIndex(fieldName));
			iterator.close();
			result = value;
		}
		return result;
	}

	/**
	 * Returns a boolean value of integer field where 0 = false, anything else = true; false if there is no record
	 */
	public final boolean getFieldBoolean(final long record_id, String tableName, String fieldName) {
		boolean result;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(tableName);
		final String[] selection_fields = new String[] { fieldName };
		String[] selection_values = new String[] { String.valueOf(record_id) };
		Cursor iterator = builder.query(db, selection_fields, String.format("%1$s=?", "_id"), selection_values, null, null, null);
		if (!iterator.moveToFirst()) {
			iterator.close();
			result = false;
		} else {
			final int int_value = iterator.getInt(iterator.getColumnIndex(fieldName));
			iterator.close();
			result = int_value != 0;
		}
		return result;
	}

	public final int getWinsInRowAchievement() {
		return getMiscIntOrDefault("achievement_wins_in_row", 0);
	}

	public final void resetWinsInRowAchievement() {
		putMiscInt("achievement_wins_in_row", 0);
	}

	/**
	 * Returns the number of seasons having been played
	 */
	public final int getSeasonsPlayedAchievement() {
		return getMiscIntOrDefault("achievement_seasons_played", 0);
	}

	/**
	 * Resets the number of seasons having been played
	 */
	public final void resetSeasonsPlayedAchievement() {
		putMiscInt("achievement_seasons_played", 0);
	}

	/**
	 * Tells whether player is OK
	 */
	public final boolean isTeamPlayerOk(final long teamPlayerId) {
		final Double playerStatus = getFieldDouble(teamPlayerId, "team_players", "status");
		return playerStatus != null && playerStatus.intValue() == PlayerStatus.OK.code;
	}

	/**
	 * Returns name of TeamPlayer by his ID
	 */
	public final String getTeamPlayerName(final long teamPlayerId) {
		return getFieldString(teamPlayerId, "team_players", "name");
	}

	/**
	 * Returns Team ID of TeamPlayer by his ID
	 */
	public final int getTeamPlayerTeamId(final long playerId) {
		return (int) getFieldDouble(playerId, "team_players", "ref_team_id").doubleValue();
	}

	/**
	 * Returns whether the player is listed on the market, for sale or for loan
	 */
	public final boolean isTeamPlayerListed(final long teamPlayerId) {
		return getFieldBoolean(teamPlayerId, "team_players", "on_sale");
	}

	/**
	 * Returns name of the Team by it's ID
	 */
	public final String getTeamName(final int teamid) {
		return getFieldString(teamid, "teams", "name");
	}

	/**
	 * Returns team's Country ID
	 */
	public final int getTeamCountryId(final int teamid) {
		return (int) getFieldDouble(teamid, "teams", "ref_country_id").doubleValue();
	}

	public final String getRandomNameFromTable(final String tableName, final int country_id) {
		final String SQL_GET_NAME = String.format("SELECT %1$s FROM %2$s WHERE %3$s=? ORDER BY RANDOM() LIMIT ?", "name", tableName,
				"ref_country_id");
		final String[] selectionArgs = new String[] { String.valueOf(country_id), "1" };
		final Cursor cursor = db.rawQuery(SQL_GET_NAME, selectionArgs);
		final String result;

		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}

		result = cursor.getString(0);
		cursor.close();

		return result;
	}

	/**
	 * Records how many goals opposite team scored when the player was in game.
	 */
	public final void setTeamPlayerGoalsLost(final long teamPlayerId, final int goalsLost) {
		setFieldInt(teamPlayerId, "team_players", "goals_lost", goalsLost);
	}

	/**
	 * Returns duration of a contract.
	 */
	public final int getTeamPlayerContractDuration(final long teamPlayerId) {
		return (int) getFieldDouble(teamPlayerId, "team_players", "contract_duration").doubleValue();
	}

	/**
	 * Sets a random contract duration for all not loaned Team Players of the specified Team.
	 */
	public final void recalcContractDurations(final String teamId, final int minDuration, final int maxDuration) {
		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("team_players");
		final String[] fields = new String[] { "_id", "contract_duration" };
		// only for players who are not loaned
		final String selection = String.format("%1$s=? AND %2$s=?", "ref_team_id", "is_loaned");
		final String[] selectionArgs = new String[] { teamId, "0" };

		final Cursor cursor = builder.query(db, fields, selection, selectionArgs, null, null, null);
		if (!cursor.moveToFirst()) {
			cursor.close();
		} else {
			do {
				final int duration = AppUtils.randomInt(minDuration, maxDuration);
				final int playerId = cursor.getInt(cursor.getColumnIndex("_id"));
				ContentValues cv = new ContentValues();
				cv.put("contract_duration", duration);
				final String[] playerArgs = new String[] { String.valueOf(playerId) };
				db.update("team_players", cv, "_id=?", playerArgs);
			} while (cursor.moveToNext());
			cursor.close();
		}
	}

	public static void readPlayerStats(final Cursor cursor, int[] arr) {
		// The array order is form, pass, speed, shot, dribble, tackling, resistance, fair_play,
		// and it must match updateTeamPlayerStats.
		arr[0] = cursor.getInt(cursor.getColumnIndex("form"));
		arr[1] = cursor.getInt(cursor.getColumnIndex("pass"));
		arr[2] = cursor.getInt(cursor.getColumnIndex("speed"));
		arr[3] = cursor.getInt(cursor.getColumnIndex("shot"));
		arr[4] = cursor.getInt(cursor.getColumnIndex("dribble"));
		arr[5] = cursor.getInt(cursor.getColumnIndex("tackling"));
		arr[6] = cursor.getInt(cursor.getColumnIndex("resistance"));
		arr[7] = cursor.getInt(cursor.getColumnIndex("fair_play"));
	}

	public final void insertMoneyHistory(BigDecimal newValue) {
		ContentValues cv = new ContentValues();
		cv.put("value", AppUtils.toCents(newValue));
		cv.putNull("label");
		db.insert("money_hstory", null, cv);
	}

	public final void updateTeamPlayerStats(final int team_player_id, final int[] arr) {
		ContentValues cv = new ContentValues();
		cv.put("form", arr[0]);
		cv.put("pass", arr[1]);
		cv.put("speed", arr[2]);
		cv.put("shot", arr[3]);
		cv.put("dribble", arr[4]);
		cv.put("tackling", arr[5]);
		cv.put("resistance", arr[6]);
		cv.put("fair_play", arr[7]);
		String[] whereArgs = new String[] { String.valueOf(team_player_id) };
		db.update("team_players", cv, "_id=?", whereArgs);

		// The same values, now with ref_player_id added, are inserted into player_stats as a
		// snapshot. Adding the id only after the update keeps it out of the team_players update.
		cv.put("ref_player_id", team_player_id);
		db.insert("player_stats", null, cv);
	}

	/**
	 * Stores the specified salary to the DB
	 */
	public final void setCoachSalary(final int coach_id, int aSalary) {
		setFieldInt(coach_id, "coaches", "salary", aSalary);
	}

	/**
	 * Gets coach name by his id
	 */
	public final String getCoachName(final long coachId) {
		return getFieldString(coachId, "coaches", "name");
	}

	/**
	 * Gets coach salary by his id
	 */
	public final int getCoachSalary(final long coachId) {
		return (int) getFieldDouble(coachId, "coaches", "salary").doubleValue();
	}

	/**
	 * Assigns a new coach to the team
	 */
	public final void hireCoach(final int team_id, final int new_coach_id, final int remaining_duration) {
		// adds the team to the coach's previous teams and increases the counter
		appendToField(new_coach_id, "coaches", "prev_teams", getTeamName(team_id), ";");
		// Adds the team to the coach's history before linking the coach to the team.
		incrementCoachCounter(new_coach_id, "coaches", "prev_teams_count");

		setFieldInt(new_coach_id, "coaches", "contract_remaining", remaining_duration);
		setFieldInt(team_id, "teams", "ref_coach_id", new_coach_id);
	}

	/**
	 * Deletes the existing Coach-to-Team connection and stops the Coach's contract & salary.
	 */
	public final void fireCoach(final int team_id, final int old_coach_id) {
		// detaches the Coach from the Team
		clearField(team_id, "teams", "ref_coach_id");

		// With no old coach id (0 or less) the team is only detached.
		if (old_coach_id > 0) {
			// removes the existing contract
			setFieldInt(old_coach_id, "coaches", "contract_remaining", 0);
			setFieldInt(old_coach_id, "coaches", "salary", 0);

			// removes the old Coach's requirements
			clearField(old_coach_id, "coaches", "contract_base_requirements");
			clearField(old_coach_id, "coaches", "contract_acceptable_requirements");
		}
	}

	/**
	 * Returns current monthly cost of the Player's coach.
	 */
	public final int getMyCoachCostMonthly() {
		return getMiscIntOrDefault("my_coach_cost_monthly", 0);
	}

	/**
	 * Provides the stats of the team's players having status 0, or null if there are none
	 */
	public final Cursor getTeamPlayersForSelection(final int teamId) {
		// Only players with status 0, ordered by player_kind and then by the sum of speed, pass,
		// shot, dribble and tackling, highest first.
		final String SQL = String.format("SELECT %1$s, %2$s, %6$s, %7$s, %8$s, %9$s, %10$s, %11$s, %12$s, %13$s, %14$s, %15$s, %16$s, %17$s "
				+ "FROM %3$s " +
				"WHERE %4$s=? " +
				"AND %5$s=? " +
				"ORDER BY %2$s, (%6$s + %7$s + %8$s + %9$s + %10$s) DESC",
				"_id", "player_kind", "team_players", "ref_team_id", "status", "speed", "pass", "shot", "dribble", "tackling",
				"form", "fair_play", "resistance", "goals_scored", "yellows_count", "goals_assisted", "goals_lost");
		final String[] args = new String[] {
				String.valueOf(teamId),
				"0"
		};
		Cursor cursor = db.rawQuery(SQL, args);
		if (!cursor.moveToFirst()) {
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Retrieves team's League
	 */
	public final int getTeamLeague(final int teamId) {
		return (int) getFieldDouble(teamId, "teams", "league").doubleValue();
	}

	/**
	 * Retrieves team's League & Group numbers
	 */
	public final int[] getTeamLeagueGroup(final int teamID) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		int[] result;
		builder.setTables("teams");
		String[] fields = new String[] { "league", "_group" };
		String selection = String.format("%1$s == ?", "_id");
		String[] selectionArgs = new String[] { String.valueOf(teamID) };
		Cursor iterator = builder.query(db, fields, selection, selectionArgs, null, null, null);

		if (!iterator.moveToFirst()) {
			iterator.close();
			throw new IllegalArgumentException("Unable to find League/Group info for the team: " + teamID);
		}
		result = new int[2];
		result[0] = iterator.getInt(iterator.getColumnIndex("league"));
		result[1] = iterator.getInt(iterator.getColumnIndex("_group"));
		iterator.close();

		return result;
	}

	/**
	 * Stores the ID of the match to be played
	 */
	public final void setMyMatchToPlayId(final int match_id) {
		putMiscInt("my_match_to_play_id", match_id);
	}

	/**
	 * Resets the stored match ID to -1
	 */
	public final void clearMyMatchToPlayId() {
		putMiscInt("my_match_to_play_id", -1);
	}

	/**
	 * Reads the stored match ID, -1 if there is none
	 */
	public final int getMyMatchToPlayId() {
		return getMiscIntOrDefault("my_match_to_play_id", -1);
	}

	/**
	 * Returns the number of editor modifications, cached after the first read.
	 */
	public final int getEditorModificationsCount() {
		// -1 marks the value as not read yet. The cache lives in this instance and is read again
		// after the database is reopened.
		if (cachedModificationsCount == -1) {
			cachedModificationsCount = getMiscIntOrDefault("editor_modifications_count", 0);
		}
		return cachedModificationsCount;
	}

	/**
	 * Stores the updated number of editor modifications.
	 */
	public final void setEditorModificationsCount(final int modificationCount) {
		cachedModificationsCount = modificationCount;
		putMiscInt("editor_modifications_count", modificationCount);
	}

	/**
	 * Returns the sanitized DataSet name
	 */
	public final String getDataSetName() {
		return AppUtils.sanitizeText(getMiscString("data_set_name", false));
	}

	/**
	 * Adds 1 to games count for each of the specified players
	 */
	public final void recordGamesPlayed(SelectedTeamPlayerMatch[] selectedPlayersHost) {
		if (selectedPlayersHost == null)
			return;
		// Joins the caller's transaction when one is open.
		boolean own_transaction = !isTransactionInProgress();
		if (own_transaction)
			beginNamedTransaction("selectedPlayersHost");

		// updates all players at once
		StringBuilder where_params = new StringBuilder();

		// The ids go into the SQL text as numbers; an empty array gives "IN ()", which updates no
		// row.
		for (int i = 0; i < selectedPlayersHost.length; i++) {
			where_params.append(selectedPlayersHost[i].getPlayerId());
			if (i < selectedPlayersHost.length - 1)
				where_params.append(",");
		}

		final String sql = String.format("UPDATE %1$s SET %2$s = %2$s + 1 WHERE %3$s IN (%4$s)", "team_players",
				"games_count", "_id", where_params.toString());
		db.execSQL(sql);

		if (own_transaction)
			endNamedTransaction("selectedPlayersHost");
	}

	/**
	 * Decreases the pause count by 1 for the team's players with a non-OK status. Players whose pause ends get status
	 * and pause count 0.
	 */
	public final void decreaseTeamPlayersPause(final int teamId) {
		boolean own_transaction = !isTransactionInProgress();
		if (own_transaction)
			beginNamedTransaction("decreaseTeamPlayersPause");

		final String[] selectionArgs = new String[] { String.valueOf(teamId) };

		// first resets the players whose pause ends
		final String statusField = "status";
		final String teamIdField = "ref_team_id";
		final String pauseCountField = "pause_count";
		// The players at pause 1 must be reset before the others are decremented. In the other
		// order a player at 2 would drop to 1 and then be reset in the same call. Example: pauses
		// 3, 2 and 1 become 2, 1, and 0 with status 0.
		String sqlReset = String.format("UPDATE %1$s SET %2$s = 0, %4$s = 0  WHERE %3$s == ? AND %2$s <> 0 AND %4$s == 1", "team_players",
				statusField, teamIdField, pauseCountField);
		db.execSQL(sqlReset, selectionArgs);
		String sqlDecrement = String.format("UPDATE %1$s SET %4$s = %4$s -1 WHERE %3$s == ? AND %2$s <> 0 AND %4$s > 1", "team_players",
				statusField, teamIdField, pauseCountField);
		db.execSQL(sqlDecrement, selectionArgs);
		// a healed player leaves the injured list
		db.execSQL("DELETE FROM injured_team_players WHERE ref_player_id IN (SELECT _id FROM team_players WHERE ref_team_id == ? AND status == 0)",
				selectionArgs);

		if (own_transaction)
			endNamedTransaction("decreaseTeamPlayersPause");
	}

	/**
	 * Selects a random Team ID of league 1 which is neither my team nor one of the excluded teams.
	 */
	public final int getRandomTeamIdExcluding(final int[] excludeTeamIds) {
		// Always league 1; throws when no team is left.
		final String SQL_GET_RANDOM_TEAM_ID = String.format(
				"SELECT %1$s FROM %2$s WHERE %1$s NOT IN (%3$s) AND %1$s <> ? and %4$s == ? ORDER BY RANDOM() LIMIT 1", "_id", "teams",
				quotedJoinInts(excludeTeamIds), "league");
		int result;

		final String[] args = new String[] { GameEngine.getInstance().myTeamIdText, "1" };
		final Cursor cursor = db.rawQuery(SQL_GET_RANDOM_TEAM_ID, args);
		if (!cursor.moveToFirst()) {
			cursor.close();
			throw new IllegalArgumentException(String.format("Unable to find a random teamId for league %d and ids: %d. Query: '%s'", 1,
					excludeTeamIds.length, SQL_GET_RANDOM_TEAM_ID));
		}

		result = cursor.getInt(0);
		cursor.close();

		return result;
	}

	/**
	 * Selects a random Team ID of the league which has never been my team; -1 if my team is unknown
	 */
	public final int getRandomTeamIdExcludingWasMyTeam(final int activeLeague, final int[] excludeTeamIds) {
		final String SQL_GET_RANDOM_TEAM_ID = String.format(
				"SELECT %1$s FROM %2$s WHERE %1$s NOT IN (%3$s) AND %1$s <> ? and %4$s == ? AND %5$s == ? ORDER BY RANDOM() LIMIT 1", "_id",
				"teams", quotedJoinInts(excludeTeamIds), "league", "was_my_team");
		int result;

		final String myTeamId = GameEngine.getInstance().myTeamIdText;
		// Without my team id, -1 is returned before any query.
		if (myTeamId == null)
			return -1;
		final String[] args = new String[] { myTeamId, String.valueOf(activeLeague), "0" };
		final Cursor cursor = db.rawQuery(SQL_GET_RANDOM_TEAM_ID, args);
		if (!cursor.moveToFirst()) {
			cursor.close();
			throw new IllegalArgumentException(String.format("Unable to find a random teamId for league %d and ids: %d. Query: '%s'",
					activeLeague, 4, SQL_GET_RANDOM_TEAM_ID));
		}

		result = cursor.getInt(0);
		cursor.close();

		return result;
	}

	/**
	 * Retrieves number of Teams in league (group 1), 0 if the count fails
	 */
	public final int countTeamsInLeague(final int leagueNumber) {
		// Counts only group 1 of the league.
		final String SQL_COUNT_TEAMS = String.format("SELECT COUNT(*) FROM %s WHERE %s = ? AND %s = ?", "teams", "league", "_group");
		final String[] args = new String[] { String.valueOf(leagueNumber), "1" };
		int result = 0;

		final Cursor cursor = db.rawQuery(SQL_COUNT_TEAMS, args);
		if (!cursor.moveToFirst()) {
			cursor.close();
		} else {
			result = cursor.getInt(0);
			cursor.close();
		}

		return result;
	}

	public final void setSeasonPassesSold(final int passesCount) {
		putMiscInt("season_passes_sold_count", passesCount);
	}

	public final void setAlreadySentToCampFlag(boolean isSent) {
		putMiscBoolean("is_already_send_to_conditioning_camp", isSent);
	}

	/**
	 * Saves the Calendar index of the last played Friendly match
	 */
	public final void setLastFriendlyCalendarIndex(final int date_index) {
		putMiscInt("last_played_friendly_match_calndar_index", date_index);
	}

	/**
	 * Returns the ID of the unknown coach, -1 if not set
	 */
	public final int getCoachUnknownId() {
		return getMiscIntOrDefault("coach_unknown_id", -1);
	}

	/**
	 * Reads a field as an array of ints split by the given delimiter; unparsable items stay 0
	 */
	public final int[] getFieldIntArray(final long item_id, String tableName, String fieldName, String fieldDelim) {
		int[] result;
		String value = getFieldString(item_id, tableName, fieldName);
		// Values shorter than two characters give null, so a single entry like "5" is treated as
		// empty.
		if (value == null || value.length() < 2) {
			result = null;
		} else {
			// fieldDelim is a regular expression, as String.split takes one. Trailing empty items
			// are dropped, so "75;80;" split by ";" gives two items.
			final String[] splitValues = value.split(fieldDelim);
			result = new int[splitValues.length];
			for (int i = 0; i < splitValues.length; i++) {
				String splitVal = splitValues[i];
				try {
					if (splitVal != null && splitVal.length() > 0) {
						// Decimal items are truncated, so "75.9" gives 75. Items that don't parse
						// stay 0.
						result[i] = (int) Double.parseDouble(splitVal.trim());
					}
				} catch (NumberFormatException ex) {
				}
			}
		}
		return result;
	}

	/**
	 * Reads a field as an array of strings split by the given delimiter
	 */
	public final String[] getFieldStringArray(final long item_id, String tableName, String fieldName, String fieldDelim) {
		String[] result;
		String value = getFieldString(item_id, tableName, fieldName);
		if (value == null || value.length() < 2) {
			result = null;
		} else {
			result = value.split(fieldDelim);
		}
		return result;
	}

	/**
	 * Returns the coach id of the given team, -1 if the team doesn't exist
	 */
	public final int getTeamCoachId(final int team_id) {
		int result;
		final Double coachId = getFieldDouble(team_id, "teams", "ref_coach_id");
		result = coachId != null ? coachId.intValue() : -1;
		return result;
	}

	/**
	 * Decreases the remaining contract of all coaches but mine. Coaches whose contract ends either stay (with a chance
	 * depending on their results) or get dismissed and replaced; then handles the contract of my coach.
	 */
	public final void processCoachContracts() {
		String coachNews;

		final int myCoachId = GameEngine.getInstance().getMyCoachId();
		// Only contracts above 1 are decremented. A contract that reaches 1 stays at 1 and is
		// picked up by the query below. My coach is excluded here and handled at the end.
		String sqlUpdateRemaining = String.format("UPDATE %1$s SET %2$s = %2$s - 1 WHERE %2$s > 1 AND %3$s != ?", "coaches",
				"contract_remaining", "_id");
		String[] updateRemainingArgs = new String[] { String.valueOf(myCoachId) };
		db.execSQL(sqlUpdateRemaining, updateRemainingArgs);

		// selects the contracts which end this month
		final String sql = String.format("SELECT * FROM %1$s WHERE %2$s == 1 AND %3$s != ? AND %4$s != ?", "view_coaches_info",
				"contract_remaining", "ref_team_id", "_id");
		// Excludes my team and the unknown coach from the ending contracts.
		String[] endingContractArgs = new String[] { GameEngine.getInstance().myTeamIdText, String.valueOf(getCoachUnknownId()) };
		Cursor cursor = db.rawQuery(sql, endingContractArgs);
		if (!cursor.moveToFirst()) {
			cursor.close();
		} else {
			do {
				final int coachId = cursor.getInt(cursor.getColumnIndex("_id"));
				final int resultFactor = cursor.getInt(cursor.getColumnIndex("result_factor"));
				final String teamName = cursor.getString(cursor.getColumnIndex("team_name"));
				final String coachName = cursor.getString(cursor.getColumnIndex("name"));
				boolean isFired = false;

				// Each branch draws a fresh random number, so a coach failing one check still gets
				// the next. With uniform draws in [0, 1), a coach with factor 85 is fired with
				// probability 0.15 × 0.4 × 0.6 × 0.7 ≈ 0.025. One with factor 50 is fired with 0.6
				// × 0.7 = 0.42, and one with 40 or less with 0.7.
				if (resultFactor > 80 && AppUtils.randomDouble() > 0.15) {
					setFieldInt(coachId, "coaches", "contract_remaining", AppUtils.randomInt(1, 3));
					coachNews = String.format(BaseActivity.getResString(R.string.news_coach_stayed_the_club),
							coachName, teamName);
				} else if (resultFactor > 60 && AppUtils.randomDouble() > 0.4) {
					setFieldInt(coachId, "coaches", "contract_remaining", AppUtils.randomInt(1, 2));
					coachNews = String.format(BaseActivity.getResString(R.string.news_coach_stayed_the_club),
							coachName, teamName);
				} else if (resultFactor > 40 && AppUtils.randomDouble() > 0.6) {
					// This branch and the next leave contract_remaining at 1, so the coach is
					// checked again next month.
					coachNews = String.format(BaseActivity.getResString(R.string.news_coach_stayed_the_club),
							coachName, teamName);
				} else if (AppUtils.randomDouble() > 0.7) {
					coachNews = String.format(BaseActivity.getResString(R.string.news_coach_stayed_the_club),
							coachName, teamName);
				} else {
					// coach is fired
					dismissCoach(coachId);
					setCoachSalary(coachId, 0);
					coachNews = String.format(BaseActivity.getResString(R.string.news_coach_dismissed_from_the_club),
							teamName, coachName);
					isFired = true;
				}

				NewsManager.getInstance().postOtherCoachInfo(coachNews);

				// finds a successor coach for the team
				if (isFired) {
					final int teamId = cursor.getInt(cursor.getColumnIndex("ref_team_id"));
					final int type = cursor.getInt(cursor.getColumnIndex("type"));
					GameEngine.getInstance().assignNewCoach(teamName, teamId, type, 1);
				}
			} while (cursor.moveToNext());

			cursor.close();
		}

			// handles the contract of my coach
			if (myCoachId > 0) {
				int remainingDuration = getCoachRemainingContract(myCoachId);
				// A missing coach gives -1 and is treated as an ended contract as well.
				if (remainingDuration <= 1) {
					final String coachName = getCoachName(myCoachId);
					GameEngine.getInstance().dismissCoach(coachName, 0);
				} else {
					final int newRemainingContract = remainingDuration - 1;
					setFieldInt(myCoachId, "coaches", "contract_remaining", newRemainingContract);
				}
			}
	}

	/**
	 * Ends the contract of a coach
	 */
	public final void dismissCoach(final int coachId) {
		setFieldInt(coachId, "coaches", "contract_remaining", 0);
	}

	/**
	 * Returns a random coach of the given type who has no team, or 0 if there is none
	 */
	public final int getRandomCoachIdOfType(final int coachType) {
		int result = 0;
		// finds coach having no team
		final String sql =
				String.format("SELECT %1$s FROM %2$s WHERE %3$s == ? AND %1$s NOT IN (SELECT %4$s FROM %5$s WHERE %4$s IS NOT NULL) "
						+ "ORDER BY RANDOM() LIMIT ?", "_id", "coaches", "type", "ref_coach_id", "teams");
		// The IS NOT NULL in the subquery matters: NOT IN against a list that holds a NULL is
		// never true, so a single team without a coach would hide every coach.
		final String[] selectionArgs = new String[] { String.valueOf(coachType), "1" };
		final Cursor cursor = db.rawQuery(sql, selectionArgs);

		if (cursor.moveToFirst()) {
			result = cursor.getInt(cursor.getColumnIndex("_id"));
		}
		cursor.close();

		return result;
	}

	/**
	 * Appends a record to Coach Awards list
	 */
	public final void addCoachAward(final int coach_id, final String award_name, final String competition_name) {
		String value = String.format("%s (%s)", award_name, competition_name);
		appendToField(coach_id, "coaches", "awards", value, ";");
	}

	/**
	 * Returns remaining duration of a specific coach contract, -1 if the coach doesn't exist
	 */
	public final int getCoachRemainingContract(final int coachId) {
		Double result = getFieldDouble(coachId, "coaches", "contract_remaining");
		return result != null ? result.intValue() : -1;
	}

	/**
	 * Returns the type of a specific coach, -1 if the coach doesn't exist
	 */
	public final int getCoachType(final int coachId) {
		Double result = getFieldDouble(coachId, "coaches", "type");
		return result != null ? result.intValue() : -1;
	}

	/**
	 * Tells whether the database instance exists and is open.
	 */
	public static boolean isDatabaseOpen() {
		boolean result = false;
		try {
			// Never creates the instance.
			result = instance != null
					&& instance.db != null
					&& instance.db.isOpen();
		} catch (Exception e) {
			// treated as closed
		}
		return result;
	}

	/**
	 * Holder for a negotiation record
	 */
	public static final class NegotiationRecord {
		public NegotiationKind kind;
		public int id;
		public long personId;
		public int duration;
		public int money;
		public int respondCalendarIndex;
		public int newsId;
		public float acceptanceFactor;
		public String offeredRequirements;

		/**
		 * The cursor must be on a negotiations row that has all of these columns.
		 */
		public NegotiationRecord(Cursor cursor) {
			kind = PlayerContractNegotiationActivity.kindFromOrdinal(cursor.getInt(cursor.getColumnIndex("kind")));
			id = cursor.getInt(cursor.getColumnIndex("_id"));
			personId = cursor.getInt(cursor.getColumnIndex("person_id"));
			duration = cursor.getInt(cursor.getColumnIndex("duration"));
			money = cursor.getInt(cursor.getColumnIndex("money"));
			respondCalendarIndex = cursor.getInt(cursor.getColumnIndex("respond_calendar_index"));
			newsId = cursor.getInt(cursor.getColumnIndex("ref_news_id"));
			acceptanceFactor = cursor.getFloat(cursor.getColumnIndex("acceptance_factor"));
			offeredRequirements = cursor.getString(cursor.getColumnIndex("offered_requirements"));
		}
	}

	/**
	 * Holder for a News record
	 */
	public static final class NewsRecord {
		public long id;
		public long companyId;
		public String name;
		public BigDecimal amount; // monetary
		public int duration;
		public int remainingDuration;
		public int interest;
		public boolean isExecuted;
		public NewsKind kind;
		public NewsStatus status;
		public int miscInt;
		public int capacity;
		public int teamId;
		public int playerId;
		public boolean isHidden;
	}

	/**
	 * Holder for a transaction record
	 */
	public static final class TransactionRecord {
		public long id;
		public String name;
		public BigDecimal amount; // monetary
		public BigDecimal balance; // monetary
		public int kind;
	}

	/**
	 * Holder for associated company details
	 */
	public static final class CompanyRecord {
		public String name;
		public BigDecimal sharePrice; // monetary
	}

	/**
	 * Group stats of a team; sorts by points, then by goal difference, descending
	 */
	public static final class GroupStanding implements Comparable {
		public int teamId;
		public int currentStanding;
		public String teamName;
		int id;
		int gamesCount;
		int pointsCount;
		int goalsScored;
		int goalsLost;
		int winsCount;
		int lossesCount;
		int drawsCount;
		int competitionStageId;
		int group;
		String standings;

		@Override
		public final int compareTo(Object item) {
			final GroupStanding that = (GroupStanding) item;

			// Orders by points, then by goal difference, both descending; goals scored and wins
			// are not compared.
			if (this.pointsCount > that.pointsCount)
				return -1;
			if (this.pointsCount < that.pointsCount)
				return 1;

			if ((this.goalsScored - this.goalsLost) > (that.goalsScored - that.goalsLost))
				return -1;
			if ((this.goalsScored - this.goalsLost) < (that.goalsScored - that.goalsLost))
				return 1;

			return 0;
		}
	}
}
