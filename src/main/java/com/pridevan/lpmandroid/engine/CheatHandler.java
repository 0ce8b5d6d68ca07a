/*
 * Applies a typed cheat command to the running game and reports the outcome as an int: a string
 * resource id for a message, or -2 when the command took effect. The input is lowercased and
 * tested by startsWith against localized command strings in a fixed order, so the first matching
 * prefix wins. Any parameters are the text after that prefix, cut off by stripPrefix and trimmed.
 * Only a successful branch reaches the step that records the cheat_applied flag.
 */
package com.pridevan.lpmandroid.engine;

import android.content.ContentValues;

import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.loaders.LpmDatabase;

public final class CheatHandler
{
	/**
	 * commandWithParams must not be null, since it is lowercased before any check.
	 */
	public static int applyCheat(String commandWithParams)
	{
		if (!GameEngine.isRunning())
			return R.string.msg_cheat_no_game;

		// Only the whole input is lowercased, so a command resource containing uppercase letters
		// could never match by startsWith. Parameters such as a player surname are lowercased too.
		String command = commandWithParams.toLowerCase();
		String.format("CHEAT: '%s'", command);

		if (command.startsWith(BaseActivity.getResString(R.string.cheat_cmd_full_kasy)))
			// pełna kasa
			GameEngine.getInstance().addIncome(25000000, R.string.event_inc_cheats);
		else if (command.startsWith(BaseActivity.getResString(R.string.cheat_cmd_heal_injured)))
		{
			// wyleczenie kontuzjowanych
			LpmDatabase.getInstance().beginNamedTransaction("CheatsHealInjured");
			LpmDatabase.getInstance().deleteInjuredTeamPlayers();
			LpmDatabase database = LpmDatabase.getInstance();
			long myTeamId = GameEngine.getInstance().myTeamId;
			PlayerStatus injured = PlayerStatus.Injured;
			ContentValues values = new ContentValues();
			values.put("status", Integer.valueOf(PlayerStatus.OK.code));
			values.put("pause_count", Integer.valueOf(0));
			// Only rows of my team whose status holds the Injured code are reset to the OK code
			// with pause_count 0. Other teams are untouched.
			database.db.update("team_players", values, "ref_team_id = ? AND status = ?",
					new String[]{String.valueOf(myTeamId), String.valueOf(injured.code)});
			LpmDatabase.getInstance().endNamedTransaction("CheatsHealInjured");
		}
		else if (command.startsWith(BaseActivity.getResString(R.string.cheat_cmd_money)))
		{
			// zmiana "kasy" na określoną wartość (można dawać minusowe)
			String value = stripPrefix(BaseActivity.getResString(R.string.cheat_cmd_money), command).trim();
			// Parsing comes before clamping, so text beyond the int range, such as 99999999999,
			// throws and returns the wrong-money message instead of being clamped.
			try 
			{
				// The value is clamped to ±25000000. For example, -30000000 subtracts 25000000,
				// and 0 goes to addExpense(0).
				int moneyValue = Math.max(Math.min(Integer.parseInt(value), 25000000), -25000000);
				if (moneyValue > 0)
					GameEngine.getInstance().addIncome(moneyValue, R.string.event_inc_cheats);
				else
					// wartość ujemna jest odejmowana jako wartość bezwzględna
					GameEngine.getInstance().addExpense(Math.abs(moneyValue), R.string.event_inc_cheats);
			}
			catch (NumberFormatException ex)
			{
				return R.string.msg_cheat_wrong_money;
			}
		}
		else if (command.startsWith(BaseActivity.getResString(R.string.cheat_cmd_power_factor)))
		{
			// zmiana współczynnika do Power meczów
			String value = stripPrefix(BaseActivity.getResString(R.string.cheat_cmd_power_factor), command).trim();
			try
			{
				// The factor is kept in 1..4: 0.5 becomes 1, 7 becomes 4 and 2.5 stays as is.
				float powerFactor = Math.max(Math.min(Float.parseFloat(value), 4.0f), 1f);
				GameEngine.getInstance().myTeamStrengthBoost = powerFactor;
			}
			catch (NumberFormatException ce)
			{
                return R.string.msg_cheat_wrong_power_factor;
            }
		}
		else if (command.startsWith(BaseActivity.getResString(R.string.cheat_cmd_calendar_index)))
		{
			// zmiana aktualnego indeksu kalendarza (taki skok dalej)
			String value = stripPrefix(BaseActivity.getResString(R.string.cheat_cmd_calendar_index), command).trim();
			try 
			{
				// Clamped to the valid event indexes: with 12 events, 50 becomes 11 and -3 becomes
				// 0. An empty calendar also gives 0.
				int calendarIndex = 
						Math.max(Math.min(Integer.parseInt(value), GameEngine.getInstance().getCalendar().getAllEvents().length - 1), 0);
				GameEngine.getInstance().getCalendar().setCheatCalendarIndex(calendarIndex);
			}
			catch (NumberFormatException ex)
			{
                return R.string.msg_cheat_wrong_calendar_index;
            }
		}
		else if (command.startsWith(BaseActivity.getResString(R.string.cheat_cmd_points)))
		{
			// zmiana aktualnych punktów/miejsca w tabeli
			String[] values = stripPrefix(BaseActivity.getResString(R.string.cheat_cmd_points), command).trim().split(" ");
			// Parameters are split on single spaces, so "10  3" with two spaces gives three
			// tokens, one of them empty, and is rejected.
			if (values.length != 2)
				return R.string.msg_cheat_points_wrong_params;

			try 
			{
				int points = Math.max(Math.min(Integer.parseInt(values[0].trim()), 200), 0);
				// Standing is kept in 1..99, so "250 0" stores 200 points in first place.
				int standing = Math.max(Math.min(Integer.parseInt(values[1].trim()), 99), 1);

				int myTeamId = GameEngine.getInstance().myTeamId;

				// String.format only fills in the table and column names. The three values are
				// passed as bind arguments, and only my team's row is changed.
				LpmDatabase.getInstance().db.execSQL(
						String.format(
								"UPDATE %1$s SET %2$s = ?, %3$s = ? WHERE %4$s == ?",
								"group_stats",
								"points_count",
								"current_standing",
								"ref_team_id"),
								new String[]{String.valueOf(points), String.valueOf(standing), String.valueOf(myTeamId)});
			}
			catch (NumberFormatException ex)
			{
                return R.string.msg_cheat_points_wrong_params;
            }
		}
		else if (command.startsWith(BaseActivity.getResString(R.string.cheat_cmd_player)))
		{
			// dodanie do drużyny zawodnika o zadanym nazwisku 
			String playerSurname = stripPrefix(BaseActivity.getResString(R.string.cheat_cmd_player), command).trim();
			LpmDatabase database = LpmDatabase.getInstance();
			int myTeamId = GameEngine.getInstance().myTeamId;
			ContentValues values = new ContentValues();
			values.put("contract_acceptable_requirements", "");
			values.put("contract_base_requirements", "");
			values.put("on_sale", Integer.valueOf(0));
			values.put("price", Integer.valueOf(0));
			values.put("ref_team_id", Integer.valueOf(myTeamId));
			values.put("contract_duration", Integer.valueOf(0));
			values.put("contract_monthly_cost", Integer.valueOf(0));
			values.put("ref_loaned_team_id", Integer.valueOf(0));
			values.put("is_loaned", Integer.valueOf(0));
			values.put("loan_time", Integer.valueOf(0));
			// The surname is the LIKE pattern with no wildcards added, so it matches names equal
			// to it, ignoring case for ASCII letters as SQLite does by default. Every matching row
			// moves to my team with its contract, sale and loan fields cleared. The result is the
			// number of rows changed.
			int accepted = database.db.update("team_players", values, "name LIKE ?",
					new String[]{String.valueOf(playerSurname.trim())});
			if (accepted <= 0)
				// nie udało się dodać zawodnika
				return R.string.msg_cheat_wrong_player_name;
		}
		else if (command.startsWith(BaseActivity.getResString(R.string.cheat_cmd_permanent_squad)))
		{
			// włączenie lub wyłączenie stałego składu
			String permanentSquad = stripPrefix(BaseActivity.getResString(R.string.cheat_cmd_permanent_squad), command).trim();
			// The parameter must equal the yes or no resource string exactly. Anything else
			// returns an error and leaves permanentSquad unchanged.
			if (permanentSquad.toLowerCase().equals(BaseActivity.getResString(R.string.cheat_cmd_param_yes)))
				GameEngine.getInstance().permanentSquad = true;
			else if (permanentSquad.toLowerCase().equals(BaseActivity.getResString(R.string.cheat_cmd_param_no)))
				GameEngine.getInstance().permanentSquad = false;
			else
				return R.string.msg_cheat_permanent_squad_wrong_params;
		}
		else
			return R.string.msg_cheat_code_unknown_error;

		// ustawiamy znacznik w bazie danych, gdy zastosowaliśmy kod
		LpmDatabase db = LpmDatabase.getInstance();
		// The flag is stored only when the cached value is null or false. Both the cache and the
		// stored value then become true, so later cheats skip the write.
		if (db.cachedBoolean == null || db.cachedBoolean != true)
		{
			db.cachedBoolean = true;
			db.putMiscBoolean("cheat_applied", true);
		}

		// -2: kod zastosowany bez błędu
		return -2;
	}

	private static String stripPrefix(String prefix, String value)
	{
		// The caller has already checked startsWith, so cutting at the prefix length leaves
		// exactly the parameter text, leading space included, which the caller trims.
		return value.substring(prefix.length());
	}
}
