/*
 * Builds a season calendar from a JSON description of competitions, their stages with selectors
 * and finishers, and months that list stage ids, turning every month entry into an Event in one
 * flat ordered array. Two cursors index that array: the game index is saved to the database and
 * marks the event being played, while the view index is moved by browsing and kept inside the
 * array bounds. Advancing the game index runs the monthly finance pass when the month changes,
 * half-season work when it lands on the start of the month with order 7, and a new season with a
 * year increment once it passes the last event. The displayed year comes from comparing a cursor
 * with that half-season index.
 */
package com.pridevan.lpmandroid.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridevan.lpmandroid.R;
import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.activities.BaseActivity.AnalyticsCategory;
import com.pridevan.lpmandroid.activities.BaseActivity.AnalyticsEvent;
import com.pridevan.lpmandroid.activities.BaseActivity.GameAction;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.engine.IapManager;
import com.pridevan.lpmandroid.engine.NewsManager;
import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.finisher.CupBonusFinisher;
import com.pridevan.lpmandroid.models.finisher.CupKeywordTeamFinisher;
import com.pridevan.lpmandroid.models.finisher.CupLeagueGroupFinisher;
import com.pridevan.lpmandroid.models.finisher.CupNewsFinisher;
import com.pridevan.lpmandroid.models.finisher.Finisher;
import com.pridevan.lpmandroid.models.finisher.FinisherGroupPositionNews;
import com.pridevan.lpmandroid.models.finisher.FinisherGroupPositionUpdateKeywordTeam;
import com.pridevan.lpmandroid.models.finisher.FinisherUpdateGroupsCount;
import com.pridevan.lpmandroid.models.finisher.GroupPositionBonusFinisher;
import com.pridevan.lpmandroid.models.finisher.GroupPositionChangeFinisher;
import com.pridevan.lpmandroid.models.selector.Selector;
import com.pridevan.lpmandroid.models.selector.SelectorCompetitionStageCup;
import com.pridevan.lpmandroid.models.selector.SelectorCompetitionStageGroupPosition;
import com.pridevan.lpmandroid.models.stage.CompetitionStage;
import com.pridevan.lpmandroid.models.stage.CupStage;
import com.pridevan.lpmandroid.models.stage.GroupStage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The Calendar class wraps all information about the Calendar sheet,
// plus gives functions how to access it
public class Calendar {
	
	/**
	 * Months in JSON order; months whose Order is 0 are never added.
	 */
	private final ArrayList<CalendarMonth> months = new ArrayList<CalendarMonth>();
	/**
	 * Every event of the season in calendar order; currentGameEventIndex and currentViewEventIndex
	 * are positions in this array.
	 */
	private CalendarMonth.Event[] allEvents;
	/**
	 * Only the group stages, filled in the constructor after all parsing, and searched by
	 * getGroupCompetitionStage.
	 */
	private GroupStage[] groupCompetitionStages;
	/**
	 * Base year of the season; getGameYear and getViewYear add one once their cursor reaches
	 * calendarIndexNextYear.
	 */
	private int gameYear = 0;
	/**
	 * Saved under "calendar_game_event_index" after every move and reset to 0 when a season ends.
	 */
	private int currentGameEventIndex;
	private int currentViewEventIndex;
	/**
	 * Position in allEvents of the first event of the month with Order 7. If no such month exists
	 * it stays 0, so getGameYear then always returns gameYear + 1.
	 */
	private int calendarIndexNextYear;
	private float cheatCalendarIndex;
	/**
	 * Keyed by each stage's stageNumber; month EventIds and selector targets are looked up here,
	 * and a later stage with the same number replaces an earlier one.
	 */
	private HashMap<Integer, CompetitionStage> idsAndCompetitionStages;
	private static final String DATE_TEXT_TEMPLATE = "%d-%02d"; // e.g. 1956-10
	
	/**
	 * Game index at which getMyTeamNextMatchInfo last searched; starting at -1 makes the first
	 * call always search.
	 */
	private int lastCheckedNextMatchInfoCalendarIndex = -1;
	
	/**
	 * Parsing runs in three phases: competitions and stages with their selectors and finishers,
	 * then binding selectors to target stages once every stage exists, then months into events. An
	 * unknown stage, finisher or selector kind, or an unknown stage id, throws
	 * IllegalArgumentException. The saved game index is restored at the end, but the year comes
	 * from baseGameYear.
	 */
	public Calendar(String calendarJson, int baseGameYear)
	{
		gameYear = baseGameYear;
		
		// Each selector mapped to the id of the stage it draws teams from; the target may appear
		// later in the JSON, so binding waits for the second phase.
		Map<Selector, Integer> selectorStageIds;
		CalendarMonth calendarMonth;
		
		selectorStageIds = new HashMap<Selector, Integer>();
		
		idsAndCompetitionStages = new HashMap<Integer, CompetitionStage>();
		ArrayList<GroupStage> tempGroupCompetitionStages = new ArrayList<GroupStage>();
		{
			JsonParser jsonParser = new JsonParser(); 
			JsonObject jo = jsonParser.parse(calendarJson).getAsJsonObject();
			JsonArray jaCompetitions = jo.getAsJsonArray("Competitions");
			
			for (JsonElement competitionElement : jaCompetitions)
			{
				JsonObject jeCompetition = competitionElement.getAsJsonObject();
				String competitionName = jeCompetition.get("Name").getAsString();
				int competitionId = jeCompetition.get("Id").getAsInt();
				int leagueTimetable = jeCompetition.get("LeagueTimetable").getAsInt();
				
				Competition competition = new Competition(competitionName, competitionId, leagueTimetable);
				
				JsonArray jaCompetitionStages = jeCompetition.getAsJsonArray("Stages");
				
				for (JsonElement competitionStageElement : jaCompetitionStages)
				{
					JsonObject jeCompetitionStage = competitionStageElement.getAsJsonObject();
					String competitionStageName = jeCompetitionStage.get("Name").getAsString();
					int competitionStageId = jeCompetitionStage.get("Id").getAsInt();
					int teamsCount = jeCompetitionStage.get("TeamsCount").getAsInt();				
					boolean isIncludeReturnGames = jeCompetitionStage.get("IsIncludeReturnGames").getAsBoolean();
					boolean isRandomizeSelectedTeams = jeCompetitionStage.get("IsRandomizeSelectedTeams").getAsBoolean();
					int kind = jeCompetitionStage.get("Kind").getAsInt();
					GroupStage groupStage;
					CupStage cupStage;
					CompetitionStage competitionStage;
					
					// Kind 2 builds a GroupStage with its group, point-import and
					// selector-per-group fields; kind 1 builds a CupStage with its winner and
					// loser message flags.
					switch (kind)
					{
					case 2:
						int groupsCount = jeCompetitionStage.get("GroupsCount").getAsInt();
						int importPointsFromCompetitionStageGroupId = jeCompetitionStage.get("ImportPointsFromCompetitionStageGroupId").getAsInt();
						double pointTransferFactor = jeCompetitionStage.get("PointTransferFactor").getAsDouble();
						boolean isApplySelectorsForEachGroup = jeCompetitionStage.get("IsApplySelectorsForEachGroup").getAsBoolean();
						groupStage = new GroupStage(competition, competitionStageId, competitionStageName, teamsCount, isIncludeReturnGames, isRandomizeSelectedTeams, groupsCount, isApplySelectorsForEachGroup, pointTransferFactor, importPointsFromCompetitionStageGroupId);
						competitionStage = groupStage;
						break;
					case 1:
						boolean isGenerateMessagesAboutWinners = jeCompetitionStage.get("IsGenerateMessagesAboutWinners").getAsBoolean();
						boolean isGenerateMessagesAboutLoosers = jeCompetitionStage.get("IsGenerateMessagesAboutLoosers").getAsBoolean();
						cupStage = new CupStage(competition, competitionStageId, competitionStageName, teamsCount, isIncludeReturnGames, isRandomizeSelectedTeams, isGenerateMessagesAboutWinners, isGenerateMessagesAboutLoosers);
						competitionStage = cupStage;
						break;
					default:
						throw new IllegalArgumentException(String.format("Unknown competition's kind: %1$s", kind));
					}
					
					competition.addStage(competitionStage);
					
					// Registration by stageNumber is what lets month EventIds and selector targets
					// find this stage later.
					idsAndCompetitionStages.put(competitionStage.stageNumber, competitionStage);
					if (competitionStage instanceof GroupStage)
						tempGroupCompetitionStages.add((GroupStage)competitionStage);
					
					{
						JsonArray jaSelectors = jeCompetitionStage.getAsJsonArray("Selectors");
						
						for (JsonElement selectorElement: jaSelectors)
						{
							JsonObject jeSelector = selectorElement.getAsJsonObject();
							// The binding loop below relies on fromJson having recorded the
							// selector in selectorStageIds with its target stage id.
							Selector.fromJson(selectorStageIds, competitionStage, jeSelector);
						}
					}
					
					{
						JsonArray jaFinishers = jeCompetitionStage.getAsJsonArray("Finishers");
						
						for (JsonElement finisherElement: jaFinishers)
						{
							JsonObject jeFinisher = finisherElement.getAsJsonObject();
							int id = jeFinisher.get("Id").getAsInt();
							int finisherKind = jeFinisher.get("Kind").getAsInt();
							boolean executeImmediately = jeFinisher.get("ExecuteImmediately").getAsBoolean();
							Finisher finisher = null;
							// Each finisher kind reads its own fields; kinds 6 and 7 keep a JSON
							// null news text as Java null instead of failing on getAsString.
							switch (finisherKind)
							{
							case 3:
								int fromPosition = jeFinisher.get("Position").getAsInt();
								int targetLeague = jeFinisher.get("TargetLeague").getAsInt();
								int targetGroup = jeFinisher.get("TargetGroup").getAsInt();
								int sourceGroup = jeFinisher.get("Group").getAsInt();
								boolean skipAddingNews = jeFinisher.get("SkipAddingNews").getAsBoolean();
								finisher = new GroupPositionChangeFinisher(competitionStage, id, executeImmediately, fromPosition, targetLeague, targetGroup, sourceGroup, skipAddingNews);
								break;									
							case 2:
								int bonusMoney = jeFinisher.get("BonusMoney").getAsInt();
								int position = jeFinisher.get("Position").getAsInt();
								int group = jeFinisher.get("Group").getAsInt();
								finisher = new GroupPositionBonusFinisher(competitionStage, id, executeImmediately, position, bonusMoney, group);
								break;
							case 1:
								int bonusMoneyWin = jeFinisher.get("BonusMoneyWin").getAsInt();
								int bonusMoneyLost = jeFinisher.get("BonusMoneyLost").getAsInt();
								finisher = new CupBonusFinisher(competitionStage, id, executeImmediately, bonusMoneyWin, bonusMoneyLost);
								break;
							case 4:
								int fromGroup = jeFinisher.get("Group").getAsInt();
								position = jeFinisher.get("Position").getAsInt();
								String assignedTeamDbKeyword = jeFinisher.get("AssignedTeamDbKeyword").getAsString();
								finisher = new FinisherGroupPositionUpdateKeywordTeam(competitionStage, id, executeImmediately, position, fromGroup, assignedTeamDbKeyword);
								break;
							case 5:
								boolean takeWinner = jeFinisher.get("TakeWinner").getAsBoolean(); 
								assignedTeamDbKeyword = jeFinisher.get("AssignedTeamDbKeyword").getAsString();
								finisher = new CupKeywordTeamFinisher(competitionStage, id, executeImmediately, takeWinner, assignedTeamDbKeyword);
								break;
							case 6:
								int newsGroup = jeFinisher.get("Group").getAsInt();
								int qualificationStartPosition = jeFinisher.get("Position").getAsInt();
								String newsText = null;
								if (!jeFinisher.get("News").isJsonNull())
									newsText = jeFinisher.get("News").getAsString();
								finisher = new FinisherGroupPositionNews(competitionStage, id, executeImmediately, qualificationStartPosition, newsText, newsGroup);
								break;
							case 7:
								String newsWinner = null;
								String newsLooser = null;
								if (!jeFinisher.get("NewsWin").isJsonNull())
									newsWinner = jeFinisher.get("NewsWin").getAsString();
								if (!jeFinisher.get("NewsLost").isJsonNull())
									newsLooser = jeFinisher.get("NewsLost").getAsString();
								finisher = new CupNewsFinisher(competitionStage, id, executeImmediately, newsWinner, newsLooser);
								break;								
							case 8:
								int league = jeFinisher.get("League").getAsInt();
								int newGroupsCount = jeFinisher.get("GroupsCount").getAsInt();
								finisher = new FinisherUpdateGroupsCount(competitionStage, id, executeImmediately, league, newGroupsCount);
								break;
							case 9:
								int targetLeagueCL = jeFinisher.get("TargetLeague").getAsInt();
								int targetGroupCL = jeFinisher.get("TargetGroup").getAsInt();
								boolean applyToWinner = jeFinisher.get("ApplyToWinner").getAsBoolean();
								finisher = new CupLeagueGroupFinisher(competitionStage, id, executeImmediately, applyToWinner, targetLeagueCL, targetGroupCL);
								break;
							default:
								throw new IllegalArgumentException(String.format("Unknown finisher's kind: %1$s", finisherKind));
							}
							// Finishers are appended to the stage's events in JSON order.
							competitionStage.events.add(finisher);
						}
					}
				}
			}
		
			{
				// Filling up the selectors
				for (Map.Entry<Selector, Integer> entry: selectorStageIds.entrySet())
				{
					// The casts assume the selector type matches the stage type, so a cup selector
					// aimed at a group stage fails with ClassCastException.
					CompetitionStage competitionStage = idsAndCompetitionStages.get(entry.getValue());
					if (competitionStage == null)
						throw new IllegalArgumentException("Unable to find a CompetitionStage for id: " + entry.getValue());
					if (entry.getKey() instanceof SelectorCompetitionStageCup)
						((SelectorCompetitionStageCup)entry.getKey()).targetStage = (CupStage)competitionStage;
					else if (entry.getKey() instanceof SelectorCompetitionStageGroupPosition)
						((SelectorCompetitionStageGroupPosition)entry.getKey()).targetStage = (GroupStage)competitionStage;
					else
						throw new IllegalArgumentException("Unknown Selector's kind: " + entry.getKey());
				}
			}
			
			ArrayList<CalendarMonth.Event> listAllEvents = new ArrayList<CalendarMonth.Event>();
	
			JsonArray jaMonths = jo.getAsJsonArray("Months");
			// Counts how many events each stage has received so far, giving 1-based game numbers:
			// a stage listed in three months gets games 1, 2 and 3.
			Map<CompetitionStage, Integer> gameNumbersByStage = new HashMap<CompetitionStage, Integer>();
			
			for (JsonElement monthElement : jaMonths)
			{
				JsonObject jeMonth = monthElement.getAsJsonObject();
				
				String name = jeMonth.get("Name").getAsString();
				int monthId = jeMonth.get("Id").getAsInt();
				int order = jeMonth.get("Order").getAsInt();
				
				JsonArray jaEventIds = jeMonth.get("EventIds").getAsJsonArray();
				
				if (order != 0) // Skipping months with order 0
				{
					// Taken before this month's events are added, so it is the index of the
					// month's first event; with 20 earlier events it is 20.
					if (order == 7)
						calendarIndexNextYear = listAllEvents.size();
					
					calendarMonth = new CalendarMonth(name, order, monthId);
					months.add(calendarMonth);
				
	
					for (JsonElement eventIdElement : jaEventIds)
					{
						int eventId = eventIdElement.getAsInt();
						CompetitionStage competitionStage = idsAndCompetitionStages.get(eventId);
						if (competitionStage == null)
							throw new IllegalArgumentException("Unable to find competitionStage with the id: " + eventId);
						
						int gameNumber;
						if (gameNumbersByStage.containsKey(competitionStage))
							gameNumber = gameNumbersByStage.get(competitionStage);
						else
							gameNumber = 0;
						gameNumber += 1;
						
						CalendarMonth.Event event = calendarMonth.new Event(gameNumber, competitionStage);
						calendarMonth.addEvent(event);
						listAllEvents.add(event);
						
						// Store the global index of the last event of a CompetitionStage
						competitionStage.lastIndexInCalendar = listAllEvents.size() - 1;

						gameNumbersByStage.put(competitionStage, gameNumber);
					}
				}
			}
			
			allEvents = listAllEvents.toArray(new CalendarMonth.Event[0]);
		}
		
		LpmDatabase lpm = LpmDatabase.getInstance();
		// Null when nothing was saved yet, leaving the index at 0.
		Integer savedIndex = lpm.getMiscInteger("calendar_game_event_index");
		if (savedIndex != null)
			currentGameEventIndex = savedIndex;
		
		groupCompetitionStages = tempGroupCompetitionStages.toArray(new GroupStage[0]);
	}	
	
	public String getCurrentDateShort()
	{
		// Year 1956 and month number 10 give "1956-10"; the year follows the game cursor, not the
		// base year.
		return String.format(DATE_TEXT_TEMPLATE, getGameYear(), getCurrentGameMonth().getMonthNumber());
	}
	
	public CompetitionStage getCompetitionStage(int id)
	{
		// Unknown ids throw rather than returning null, unlike getGroupCompetitionStage.
		if (!idsAndCompetitionStages.containsKey(id))
			throw new IllegalArgumentException("Unable to find the competitionStageId: " + id);
		return idsAndCompetitionStages.get(id);
	}
	
	public Collection<CompetitionStage> getAllCompetitionStages()
	{
		// Returns the map's live values view.
		return idsAndCompetitionStages.values();
	}
	
	public GroupStage[] getGroupCompetitionStages()
	{
		return groupCompetitionStages;
	}
	
	/**
	 * Returns the first group stage whose competition has the given league timetable, or null if
	 * none matches.
	 */
	public GroupStage getGroupCompetitionStage(int leagueTimeTable)
	{
		for (GroupStage groupStage: groupCompetitionStages)
			if (groupStage.competition.getLeagueTimetable() == leagueTimeTable)
				return groupStage;
		return null;
	}
	
	public int getGameYear() {
		// With calendarIndexNextYear 20 and gameYear 1956, index 19 gives 1956 and index 20 gives
		// 1957.
		return currentGameEventIndex < calendarIndexNextYear ? gameYear : gameYear + 1;
	}
	
	public int getGameYearBase()
	{
		return gameYear;
	}

	public boolean isFirstRound() {
		// True while the game cursor is before the start of the order 7 month.
		return currentGameEventIndex < calendarIndexNextYear;
	}
	
	public int getViewYear() {
		// Same rule as getGameYear, applied to the view cursor.
		return currentViewEventIndex < calendarIndexNextYear ? gameYear : gameYear + 1;
	}	

    public void LogE(String message)
    {
    }

    public void LogW(String message)
    {
    }
	
	public void LogI(String message)
	{
	}
	
	public CalendarMonth.Event[] getAllEvents()
	{
		// Returns the internal array itself.
		return allEvents;
	}
	
	public int getAllEventsCount()
	{
		return allEvents.length;
	}
	
	public CalendarMonth.Event getCurrentViewEvent() 
	{
		// Clamping first keeps a view index set by other moves inside the array.
		checkCurrentViewEventIndex();
		return allEvents[currentViewEventIndex];
	}
	
	public void resetCurrentViewEvent() 
	{
		// Moves the view back to the event being played.
		currentViewEventIndex = currentGameEventIndex;
		checkCurrentViewEventIndex();
	}

	public CalendarMonth.Event getCalendarEvent(int calendarStageId, int calendarGameNumber) {
		// Linear scan by stage number and game number; null when no event matches.
		for(CalendarMonth.Event e : allEvents) {
			if(e.getCompetitionStage().stageNumber == calendarStageId && e.getGameNumber() == calendarGameNumber)
				return e;
		}
		return null;
	}
	
	public CalendarMonth.Event getCurrentGameEvent()
	{	
		CalendarMonth.Event event = null;
		
		// Reached only when the index equals the array length, for example after
		// setCheatCalendarIndex; the last event is returned. Larger values still go out of bounds.
		if (currentGameEventIndex >= allEvents.length)
			event = allEvents[currentGameEventIndex - 1];
		else 
			event = allEvents[currentGameEventIndex];
		
		return event;
	}
	
	/**
	 * The month is captured before incrementing so a month change can be detected. Monthly
	 * processing and half-season work run only while the new index is inside the season; stepping
	 * past the last event instead starts a new season and resets to index 0. The index is saved on
	 * every call.
	 */
	public void moveToNextGameEvent()
	{
		CalendarMonth currentGameMonth = getCurrentGameMonth();
		
		currentGameEventIndex++;		
		if (currentGameEventIndex < allEvents.length)
		{
			// Compares CalendarMonth objects by identity, so any step into the next month's first
			// event triggers the monthly pass.
			if (currentGameMonth != getCurrentGameMonth())
				doMonthChangedInternal();
			// Fires only when landing exactly on calendarIndexNextYear.
			if (isBeginningHalfSeason())
				doHalfSeasonChanged();
		}
		
		if (currentGameEventIndex >= allEvents.length)
		{
			// Runs while the index is still past the end and before gameYear is incremented and
			// saved as "game_year".
			GameEngine.getInstance().startNewSeason();
			gameYear++;
			LpmDatabase.getInstance().putMiscInt("game_year", gameYear);
			currentGameEventIndex = 0;
		}
		
		LpmDatabase.getInstance().putMiscInt("calendar_game_event_index", currentGameEventIndex);
	}
	
	public CalendarMonth getCurrentViewMonth() 
	{
		return getCurrentViewEvent().getMonth();
	}
	
	public CalendarMonth getCurrentGameMonth()
	{
		return getCurrentGameEvent().getMonth();		
	}
	
	/**
	 * Keeps the view index within 0 to allEvents.length - 1.
	 */
	private void checkCurrentViewEventIndex() 
	{
		if (currentViewEventIndex < 0)
			currentViewEventIndex = 0;
		
		if (currentViewEventIndex > allEvents.length - 1)
			currentViewEventIndex = allEvents.length - 1;		
	}
	
	/**
	 * Unfiltered check: any earlier event exists.
	 */
	public boolean canMovePrevious() 
	{
		if (currentViewEventIndex > 0)
			return true;
		else
			return false;
	}

	public boolean canMoveNext() 
	{
		if (currentViewEventIndex < allEvents.length - 1)
			return true;
		else
			return false;
	}
	
	/**
	 * True when an earlier event belongs to the given league timetable, or, when includeGeneral is
	 * false, to timetable 0; mirrors the stopping rule of moveToPreviousEvent.
	 */
	public boolean canMovePrevious(int leagueTimetable, boolean includeGeneral)
	{
		if (currentViewEventIndex > 0)
		{
			for (int i = currentViewEventIndex - 1; i >= 0; i--)
			{
				final Competition c = allEvents[i].getCompetitionStage().competition;
				if ((c.getLeagueTimetable() == 0 && !includeGeneral) || (c.getLeagueTimetable() == leagueTimetable))
					return true;
			}
			
			return false;
		}
		else
			return false;
	}
	
	/**
	 * Same test as the previous-direction overload, scanning forward from the event after the view
	 * cursor.
	 */
	public boolean canMoveNext(int leagueTimetable, boolean includeGeneral)
	{
		if (currentViewEventIndex < allEvents.length - 1)
		{
			for (int i = currentViewEventIndex + 1; i < allEvents.length; i++)
			{
				final Competition c = allEvents[i].getCompetitionStage().competition;
				if ((c.getLeagueTimetable() == 0 && !includeGeneral) || (c.getLeagueTimetable() == leagueTimetable))
					return true;
			}
			
			return false;
		}
		else
			return false;
	}

	public void moveToPreviousEvent(int leagueTimetable, boolean includeGeneral) 
	{
		if (currentViewEventIndex > 0)
		{
			// The do-while always steps at least once, then keeps stepping until an event matches;
			// it halts at index 0 even when that event does not match.
			do
			{
				currentViewEventIndex--;
			}
			while (
					currentViewEventIndex > 0
					&&
					(allEvents[currentViewEventIndex].getCompetitionStage().competition.getLeagueTimetable() != leagueTimetable)
					&&
					!(includeGeneral == false && allEvents[currentViewEventIndex].getCompetitionStage().competition.getLeagueTimetable() == 0)
			);
			checkCurrentViewEventIndex();
		}
	}

	public void moveToNextEvent(int leagueTimetable, boolean includeGeneral) 
	{
		// Forward counterpart: halts at the last event even when it does not match.
		if (currentViewEventIndex < allEvents.length - 1)
		{
			do
			{
				currentViewEventIndex++;
			}
			while (
					currentViewEventIndex < allEvents.length - 1
					&&
					allEvents[currentViewEventIndex].getCompetitionStage().competition.getLeagueTimetable() != leagueTimetable
					&&
					!(includeGeneral == false && allEvents[currentViewEventIndex].getCompetitionStage().competition.getLeagueTimetable() == 0)
			);
			checkCurrentViewEventIndex();
		}
	}

	public int getCurrentGameEventIndex() 
	{
		return currentGameEventIndex;
	}
	
	public int getPostponedCurrentGameEventIndex(int postponedEventsCount)
	{
		// Inside the season this returns index + count. Past the end it subtracts the event count:
		// with 40 events, index 38 and count 3, it gives 41 - 40 = 1.
		return currentGameEventIndex + postponedEventsCount <= allEvents.length - 1 ? currentGameEventIndex + postponedEventsCount : currentGameEventIndex + postponedEventsCount - allEvents.length;
	}
	
	/**
	 * Season passes can be sold only at index 0 or exactly at the half-season index.
	 */
	public boolean canSellSeasonPasses() {
		return isBeginningOfRound() || isBeginningHalfSeason();
	}

	public boolean isBeginningHalfSeason(){
		return currentGameEventIndex == calendarIndexNextYear;
	}

	public boolean isBeginningOfRound(){
		return currentGameEventIndex == 0;
	}
	
    /**
     * Sets the game index directly, skipping month, half-season and season processing and the
     * database save done by moveToNextGameEvent.
     */
    public void setCheatCalendarIndex(int cheatIndex)
    {
        currentGameEventIndex = cheatIndex;
    }
	
	/**
	 * Applies one month of finances in a fixed order: loans, advertisements, credits, wellness,
	 * player contracts, then other costs, each updating GameEngine income or expenses and the
	 * matching Statistics field. Every cursor is closed before the next block opens one. A missing
	 * contract sum throws IllegalArgumentException partway through, after earlier blocks have
	 * already been applied.
	 */
	private void doMonthChangedInternal()
	{
		GameEngine gameEngine = GameEngine.getInstance();		
		
		// Money divided by 100000 and truncated is the analytics value: 2,345,678 gives 23.
		BaseActivity.trackEvent(AnalyticsCategory.InGame, AnalyticsEvent.GameCalendar, "MonthChanged", (int)(gameEngine.getMoney().intValue() / 100000.0));
		BaseActivity.startAction(AnalyticsCategory.InGame, GameAction.MonthChanged);
		
		BaseActivity.log("doMonthChangedInternal...");
		
		LpmDatabase dbHandle = LpmDatabase.getInstance();
		
		String teamId = gameEngine.myTeamIdText;

		final String countQuery = String.format("SELECT COUNT(*) FROM %1$s WHERE %2$s=?", "team_players", "ref_team_id");
		// The squad size is reused later for total salaries and costume costs; an empty result
		// counts as 0.
		Cursor c = dbHandle.db.rawQuery(countQuery, new String[] { teamId });

		int totalPlayerCount;
		if(!c.moveToFirst())
			totalPlayerCount = 0;
		else 
			totalPlayerCount = c.getInt(0);
		
		c.close();

		// 1. Loans (payments)
		c = LpmDatabase.getInstance().getLoanNewsSorted(null);
		
		BigDecimal totalLoanInterestRates = BigDecimal.ZERO; 
		
		if(c.getCount() > 0) {
			do {
				// Only loans whose status maps to LoanOk pay interest.
				if(NewsManager.newsStatusOf(c.getInt(c.getColumnIndex("status"))) == NewsManager.NewsStatus.LoanOk) {

					long newsID = c.getLong(c.getColumnIndex("_id"));
					int remainingDuration = c.getInt(c.getColumnIndex("remaining_duration"));
					double interest = c.getDouble(c.getColumnIndex("interest"));
					// A yearly percentage of 6 on an amount of 100000 gives 6 / 12 / 100 = 0.005,
					// so 500 per month.
					double interestMonthly = (interest / 12.0) / 100;
					int amount = c.getInt(c.getColumnIndex("amount"));
					BigDecimal loanMonthlyInterest = AppUtils.doubleToBigDecimal(interestMonthly * amount);

					totalLoanInterestRates = totalLoanInterestRates.add(loanMonthlyInterest);

					// Loan
					gameEngine.addIncome(loanMonthlyInterest, R.string.event_inc_granted_loan_interests);
	
					// While more than one month remains, only the duration drops; on the last
					// month the principal is also added, the company's loan flag is cleared, news
					// is posted and the loan news row is deleted.
					if(remainingDuration > 1) {
	
						remainingDuration--;
						
						LpmDatabase.getInstance().setNewsRemainingDuration(newsID, remainingDuration);
					}
					else 
					{
                        // Last loan payment
						gameEngine.addIncome(amount, R.string.event_inc_granted_loan_paid_off);
	
						long companyId = c.getLong(c.getColumnIndex("ref_company_id"));
						String companyName = c.getString(c.getColumnIndex("name"));
						
						LpmDatabase.getInstance().setCompanyLoanRequest(companyId, false);
	
						String message = String.format(BaseActivity.getResString(R.string.news_loan_paid_off), companyName, AppUtils.formatCurrency(amount));
						NewsManager.getInstance().postBusinessNews(message);							
						
						LpmDatabase.getInstance().deleteNews(newsID);
					}
				}
			} while (c.moveToNext());
			
			gameEngine.refreshStatistics();
		}
		
		// Written even when there were no loans, which sets the statistic to zero.
		gameEngine.getStatistics().setInterestIncome(totalLoanInterestRates);
		c.close();
		
		// 2. Advertisements
		{
			dbHandle = LpmDatabase.getInstance();
			String query = String.format("SELECT * FROM %1$s WHERE %2$s = ? ORDER BY %3$s", 
					"view_advertisements", 
					"is_executed",
					"name ASC");
			// Binds "1" so only executed advertisements are paid.
			c = dbHandle.db.rawQuery(query, new String[] { "1" });
			c.moveToFirst();
			
			int totalSponsorsMoney = 0;
			
			if (c.getCount() > 0)
			{
				do {
					long newsId = c.getLong(c.getColumnIndex("_id"));
					int remaining_duration = c.getInt(c.getColumnIndex("remaining_duration"));
					int amount = c.getInt(c.getColumnIndex("amount"));
					
					int maxViewersCount = c.getInt(c.getColumnIndex("capacity"));
					
					int currentOfferKind = c.getInt(c.getColumnIndex("offer_kind"));
					
					boolean isPremiumSponsor = false;
					
					if (currentOfferKind == 1)
					{
						isPremiumSponsor = true;
					}
					
					// Amount is per seat of capacity: amount 2 with capacity 30000 gives 60000.
					int sponsorMoney = amount * maxViewersCount;
					
					gameEngine.addIncome(sponsorMoney, R.string.event_inc_advertisements);
					
					totalSponsorsMoney += sponsorMoney;
					
					if (remaining_duration > 1)
					{
						// decrease remaining duration by 1
						LpmDatabase.getInstance().setNewsRemainingDuration(newsId, remaining_duration - 1);
					}
					else 
					{
						// Finished: release the sponsor and delete the news
						
						long companyId = c.getLong(c.getColumnIndex("ref_company_id"));
						String companyName = c.getString(c.getColumnIndex("name"));
						
						LpmDatabase.getInstance().setCompanySponsor(companyId, false);
						
						// Offer kind 1 marks a premium sponsor, which also clears the engine's
						// sponsor and uses a different news text.
						if (isPremiumSponsor)
							gameEngine.clearSponsor(LpmDatabase.NO_ID);
						
						String message;
						
						if (isPremiumSponsor)
							message = String.format(BaseActivity.getResString(R.string.news_title_sponsorship_ended),
								companyName);
						else
							message = String.format(BaseActivity.getResString(R.string.news_sponsorship_ended), 
								companyName);
						
						NewsManager.getInstance().postBusinessNews(message);				
						
						LpmDatabase.getInstance().deleteNews(newsId);
					}
					
				} while (c.moveToNext());
				
				gameEngine.refreshStatistics();
			}
			c.close();
			
			gameEngine.getStatistics().setSponsorsMoney(totalSponsorsMoney);
		}
		
		// 3. Credits interests
		{
			BigDecimal totalInterestRates = BigDecimal.ZERO; 
			c = LpmDatabase.getInstance().getCreditsSorted(null);

			if(c.getCount() > 0) {

				do {
					long id = c.getLong(c.getColumnIndex("_id"));
					int remainingDuration = c.getInt(c.getColumnIndex("remaining_duration"));
					double yearlyRatePercent = c.getDouble(c.getColumnIndex("interest"));
					// The interest column is divided by 100 twice and by 12: a value of 500 on
					// 1,000,000 gives 500 / 100 / 12 / 100 × 1,000,000 ≈ 4166.67.
					double monthlyRateRatio = (yearlyRatePercent / 100) / 12.0 / 100;
					int amount = c.getInt(c.getColumnIndex("amount"));
					BigDecimal creditMonthlyInterest = AppUtils.doubleToBigDecimal(monthlyRateRatio * amount);

					totalInterestRates =  totalInterestRates.add(creditMonthlyInterest);

					gameEngine.addExpense(creditMonthlyInterest, R.string.event_exp_taken_credit_interests);
					
					// The shortened duration is written straight to the "credits" table.
					if (remainingDuration > 1)
					{
						remainingDuration--;
						
						String tableName = "credits";
						ContentValues cv = new ContentValues();

						cv.put("remaining_duration", remainingDuration);
						String whereClause = String.format("%1$s = ?", "_id");
						String[] whereArgs = new String[] { String.valueOf(id) };
						
						dbHandle.db.update(tableName, cv, whereClause, whereArgs);
					}
					else 
					{
						// On the final month the whole amount is charged as payoff, news names the
						// bank, and the credit row is deleted.
						gameEngine.addExpense(amount, R.string.event_exp_taken_credit_payoff);
						
						int bankId = c.getInt(c.getColumnIndex("ref_bank_id"));
						Bank bank = gameEngine.getBank(bankId);
						
						String message = String.format(BaseActivity.getResString(R.string.news_credit_paid_off), 
								bank.getName(), 
								AppUtils.formatCurrency(amount));
						NewsManager.getInstance().postBusinessNews(message);
						
						LpmDatabase.getInstance().deleteCredit(id);
					}	
				}
				while (c.moveToNext());
				
				gameEngine.refreshStatistics();
			}
			c.close();
			
			{
				Statistics statistics = gameEngine.getStatistics();
				statistics.setBankInterestRates(totalInterestRates);
			}
		}
		
		// 4. Wellness
		{
			GameEngine engine = GameEngine.getInstance();
			// Wellness cost is only recorded in the statistics here; this block adds no expense.
			int wellnessCost = engine.getWellnessCost();
			gameEngine.getStatistics().setWellnessCost(wellnessCost);
		}
		
		// 5. Player contracts
		{
			String sql = String.format("SELECT SUM (%1$s) FROM %2$s WHERE %3$s = ?", 
					"contract_monthly_cost", 
					"team_players", 
					"ref_team_id");
			String[] selectionArgs = new String[] { GameEngine.getInstance().myTeamIdText };
			c = LpmDatabase.getInstance().db.rawQuery(sql, selectionArgs);
		
			
			// SUM returns one row even for a team with no players, and a NULL sum reads as 0, so
			// the error branch is reached only if no row comes back.
			if (c.moveToFirst())
			{
				int totalCost = c.getInt(0);
				
				c.close();
				
				GameEngine engine = GameEngine.getInstance();
				engine.addExpense(totalCost, R.string.event_exp_monthly_players);
				gameEngine.getStatistics().setPlayerContracts(totalCost);
			}
			else
			{
				c.close();
				throw new IllegalArgumentException("Unable to count the total monthly cost of my players contracts!");
			}
			// Salary statistic is squad size times the engine's per-player salary.
			gameEngine.getStatistics().setTotalPlayersSalaries(totalPlayerCount * GameEngine.getTotalPlayerSalary());
			
			// Monthly engine state is reset only after contract costs are charged.
			GameEngine.resetMonthlyState();
		}
			
			// 6. Other business costs
		{
			GameEngine engine = GameEngine.getInstance();
			
			engine.addExpense(engine.getMedicalCost(), R.string.event_exp_medical_cost);
			engine.addExpense(engine.getInstalledInfrastructureCost(), R.string.event_exp_installed_infrastructure_monthly);
			
			engine.addExpense(engine.getSportActivistsCost(), R.string.event_exp_sport_activists);
			
			{
				// A negative cost means it has not been loaded yet; it is read once from
				// "sport_costume_cost" and kept on the engine. At 50 per player, 25 players cost
				// 1250.
				if (engine.costumeCost < 0)
					engine.costumeCost = (int)LpmDatabase.getInstance().getMiscDouble("sport_costume_cost").doubleValue();
				
				final int costumeCost = totalPlayerCount * engine.costumeCost;
				engine.addExpense(costumeCost, R.string.event_exp_costumes);
				
				gameEngine.getStatistics().setTotalCostumesCost(costumeCost);
			}
			
			engine.addExpense(GameEngine.getHeadHunterSalary(), R.string.event_exp_head_hunter_salary);
			engine.addExpense(GameEngine.getYoungTalentsCost(), R.string.event_exp_young_talents);
			engine.addExpense(GameEngine.getRumorHunterCost(), R.string.event_exp_rumor_hunter);
			
			{
				final int coachId = engine.getMyCoachId();
				
				// Cost comes from the stored monthly figure, falling back to the coach's salary
				// when that is not positive; without a coach the statistic is set to 0.
				if (coachId > 0)
				{
					int detectedCost = LpmDatabase.getInstance().getMyCoachCostMonthly();
					if (detectedCost <= 0)
						detectedCost = LpmDatabase.getInstance().getCoachSalary(coachId);
					gameEngine.getStatistics().setCoachMonthlyCost(detectedCost);
					engine.addExpense(detectedCost, R.string.event_exp_coach_monthly);						
				}
				else
					gameEngine.getStatistics().setCoachMonthlyCost(0);
			}
			
			// Infrastructure investments
			{
				List<KeyValue> bio = new ArrayList<KeyValue>();
				LpmDatabase lpm = LpmDatabase.getInstance();
				List<Infrastructure> list = lpm.getInstalledInfrastructures(
						Infrastructure.InfrastructureCategories.General,
						Infrastructure.ProfitKinds.RandomOnMonthlyInvestment
				);
				
				for (Infrastructure infrastructure: list)
				{
					// The profit range uses the investment capped at its maximum: 10000 gives a
					// random profit between 6000 and 16500. The charged expense and the reported
					// balance use the full monthly investment.
					final int invest = Math.min(infrastructure.getMonthInvestment().intValue(), infrastructure.getMaxMonthInvestment().intValue());
					if (invest > 0)
					{
						final int minProfit = (int)(0.6 * invest);
						final int maxProfit = (int)(1.65 * invest);
						final int randomProfit = AppUtils.gaussianInt(minProfit, maxProfit);
						final int balanceProfitLoss = -infrastructure.getMonthInvestment().intValue() + randomProfit;
						engine.addExpense(infrastructure.getMonthInvestment(), R.string.event_exp_infrastructure_month_investment);
						engine.addIncome(randomProfit, R.string.event_inc_monthly_profit_from_stadium_infrastructure);
						bio.add(new KeyValue(infrastructure.getName(), AppUtils.formatCurrency(balanceProfitLoss)));
					}					
				}
				
				gameEngine.getStatistics().setBalanceInfrastructureOnInvestment(bio);
				
				// Infrastructure is refreshed only when at least one installed item matched.
				if (list.size() > 0)
					engine.refreshInfrastructure();
			}
			
			if(AppSettings.isDeleteRedundantPlayerStats()) {
				LpmDatabase.getInstance().deletePlayerStatsOverLimit(GameEngine.PLAYER_STATS_LIMIT);
			}
			
			// Adds a monthly income and statistic only when the computed bonus is positive.
			int specialSponsorAmount = IapManager.calculateBudgetBonus(engine.teamCount);
			if (specialSponsorAmount > 0)
			{
				engine.addIncome(specialSponsorAmount, R.string.event_inc_special_sponsor_monthly);
				gameEngine.getStatistics().setSpecialSponsorIncome(specialSponsorAmount);
			}
		}	
		
		BaseActivity.log("doMonthChangedInternal... OK");
		
		// Tracked again after processing so the analytics value reflects the changed balance.
		BaseActivity.trackEvent(AnalyticsCategory.InGame, AnalyticsEvent.GameCalendar, "MonthChanged", (int)(gameEngine.getMoney().intValue() / 100000.0));
		BaseActivity.endAction(AnalyticsCategory.InGame, GameAction.MonthChanged);		
	}
	
	private void doHalfSeasonChanged() {
		GameEngine.getInstance().startHalfSeason();
	}
	
	public String getMyTeamNextMatchInfo()
	{
		String myTeamNextMarchInfo = null;
		
		// The result is tied to the game index: a repeat call at the same index returns null
		// without searching, even if the first call found a match.
		if (lastCheckedNextMatchInfoCalendarIndex != getCurrentGameEventIndex())
		{
			GameEngine gameEngine = GameEngine.getInstance();
			int myTeamId = gameEngine.myTeamId;
			
			// Search window ends one month order past the current event's month: from order 3, the
			// scan stops at the first event in a month of order 5 or later.
			int maxMonthOrderToCheck = 12;
			CalendarMonth.Event currentGameEvent = getCurrentGameEvent();
			if (currentGameEvent != null)
				maxMonthOrderToCheck = currentGameEvent.getMonth().getOrder();
			
			for (int i = currentGameEventIndex; i < allEvents.length; i++)
			{
				CalendarMonth.Event event = allEvents[i];
				
				if (event != null)
				{
					if (event.getMonth() != null && event.getMonth().getOrder() > maxMonthOrderToCheck + 1) {
						LogI("> > Too far in the future - break");
						break;
					}
					MatchInfo[] matchInfos = event.getMatchInfosForAllGroups();
					if (matchInfos != null)
					{
						for (int index = 0; index < matchInfos.length; index++)
						{
							MatchInfo matchInfo = matchInfos[index];
							
							// A null entry ends the scan of that event's matches.
							if (matchInfo == null) 
								break;
							
							String opponent = null;
							if (matchInfo.getTeamHostId() == myTeamId)
								opponent = matchInfo.getTeamVisitorName();
							if (matchInfo.getTeamVisitorId() == myTeamId)
								opponent = matchInfo.getTeamHostName();
							if (opponent != null)
							{
								lastCheckedNextMatchInfoCalendarIndex = getCurrentGameEventIndex();
								
								// Produces "Opponent (EventName, MonthName Year)", where the year
								// is the current game year rather than the event's.
								return String.format("%1$s (%2$s)", opponent,
										String.format("%1$s, %2$s %3$d", event.getName(), event.getMonth().getName(), getGameYear()));
							}
						}
					}
				}
			}
			
			lastCheckedNextMatchInfoCalendarIndex = getCurrentGameEventIndex();
			myTeamNextMarchInfo = null;
		}
		else
		{
			myTeamNextMarchInfo = null;
			LogI("> > Already checked - no result");
		}
		
		return myTeamNextMarchInfo;
	}

	public int getMonthsCountToSeasonEnd() {
		// Delegates to the month holding the current game event.
		return getCurrentGameMonth().getCountToSeasonEnd();
	}
}
