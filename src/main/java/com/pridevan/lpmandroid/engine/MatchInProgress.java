/*
 * Holds the live state of one match: the two team ids, score, clock, a pressure value kept in
 * 0..100, penalty shootout counters, a bribe amount and the players each side fields. The
 * constructor draws the scoring start minute, break time, duration and timed events through
 * GameEngine and AppUtils, then fills both squads. A side that is not my team gets an 11-slot
 * array filled by GameEngine.selectSquad, which also returns its formation index. My team's side
 * takes GameEngine's current selection, substitutes and formation index. Substitutions swap
 * entries within the arrays held for my team, and the clock, pressure and score getters
 * synchronize on the instance.
 */
package com.pridevan.lpmandroid.engine;

import com.pridevan.lpmandroid.format.AppUtils;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.SelectedTeamPlayerMatch;

import java.util.Arrays;
import java.util.Map;

public class MatchInProgress
{
	private static final int MAX_PRESSURE = 100;

	private int teamHostId;
	private int teamVisitorId;
	private int matchId;
	private int minuteToStartScoring;

	/**
	 * Goals from a penalty shootout, kept apart from the regular score in scoreHost and
	 * scoreVisitor.
	 */
	private int scoreHostPenaltyShoots;
    private int scoreVisitorPenaltyShoots;
	private int penaltyShootoutsSeriePerformed;

    private int scoreHost; // 0
	private int scoreVisitor; // 0
	private int duration;
	private int currentTime; // 1
	private int pressure; // =50
    private int penaltyShootoutsSeriesRequired; // 0
	private int breakTime;
	boolean isFinished;

	private int formationIndexHost;
	private int formationIndexVisitor;
	/**
	 * Increased only by a successful makeSubstitution.
	 */
	private int substitutionsCount;

    /**
     * Match events keyed by an int, drawn once by GameEngine.drawTimeEvents in the constructor.
     */
    private Map<Integer,MatchEventKinds> timeEvents;

	private SelectedTeamPlayerMatch[] selectedPlayersTeamHost;
	private SelectedTeamPlayerMatch[] selectedPlayersTeamVisitor;

	/**
	 * Substitute arrays are filled only for the side that is my team; the other side's stays null.
	 */
	private SelectedTeamPlayerMatch[] selectedPlayersTeamHostSubstitutes;
	private SelectedTeamPlayerMatch[] selectedPlayersTeamVisitorSubstitutes;

	/**
	 * Set to -1 in the constructor until setBribeAmount stores another value.
	 */
	private int bribeAmount;

    public MatchInProgress(int matchId, int teamHostId, int teamVisitorId)
	{
		scoreHost = 0;
		scoreVisitor = 0;
		currentTime = 1;
		pressure = 50;

		penaltyShootoutsSeriePerformed = 0;
        penaltyShootoutsSeriesRequired = 0;

		scoreHostPenaltyShoots = 0;
        scoreVisitorPenaltyShoots = 0;

		this.teamHostId = teamHostId;
		this.teamVisitorId = teamVisitorId;
		this.matchId = matchId;

		minuteToStartScoring = GameEngine.drawMinuteToStartScoring();

		// Break time and duration are drawn independently: 45 plus AppUtils.randomInt(0, 2), and
		// AppUtils.randomInt(90, 94).
		breakTime = 45 + AppUtils.randomInt(0, 2);
		setDuration(AppUtils.randomInt(90, 94));

		// Both squads are filled during construction, which needs GameEngine's instance and
		// myTeamId to be set up already.
		refreshTeamHostSquad();
		refreshTeamVisitorSquad();

        timeEvents = GameEngine.drawTimeEvents();

		bribeAmount = -1;
	}

	public int getBribeAmount()
	{
		return bribeAmount;
	}

	public void setBribeAmount(int bribeAmount)
	{
		this.bribeAmount = bribeAmount;
	}

	public int getSubstitutionsCount()
	{
		return substitutionsCount;
	}

	@Override
	public String toString()
	{
	    return String.format("MatchInProgress. matchId: %d, teamHostId: %d, teamVisitorId: %d, selectedPlayersTeamHost: %s, selectedPlayersTeamVisitor: %s", matchId, teamHostId, teamVisitorId,
	            Arrays.toString(selectedPlayersTeamHost), Arrays.toString(selectedPlayersTeamVisitor));
	}

	public int getScoreHostPenaltyShoots()
	{
		return scoreHostPenaltyShoots;
	}

	public int getScoreVisitorPenaltyShoots()
	{
		return scoreVisitorPenaltyShoots;
	}

	public boolean isPenaltyShootoutsRequired()
	{
		// A shootout is needed whenever at least one series is required; 0 means none.
		return penaltyShootoutsSeriesRequired > 0;
	}

	public int getPenaltyShootoutsSeriePerformed()
	{
		return penaltyShootoutsSeriePerformed;
	}

	public void setPenaltyShootoutsSeriePerformed(int penaltyShootoutsSeriesPerformed)
	{
		this.penaltyShootoutsSeriePerformed = penaltyShootoutsSeriesPerformed;
	}

	public void incPenaltyShootoutsSeriePerformed()
	{
		penaltyShootoutsSeriePerformed++;
	}

	public int getPenaltyShootoutsSeriesRequired()
	{
		return penaltyShootoutsSeriesRequired;
	}

	public void setPenaltyShootoutsSeriesRequired(int penaltyShootoutsSeriesRequired)
	{
		this.penaltyShootoutsSeriesRequired = penaltyShootoutsSeriesRequired;
	}

	public void setBreakTime(int breakTime)
	{
		this.breakTime = breakTime;
	}

	public int getBreakTime()
	{
		return breakTime;
	}

	public Map<Integer,MatchEventKinds> getTimeEvents()
	{
	    return timeEvents;
	}

	/**
	 * If my team is not the host, the visitor side is refreshed. For a match without my team, this
	 * re-runs selectSquad for the visitor.
	 */
	public void refreshMyTeamInfo()
	{
	    // odświeżenie będzie potrzebne tylko dla MyTeam

	    if (teamHostId == GameEngine.getInstance().myTeamId)
	        refreshTeamHostSquad();
	    else
	        refreshTeamVisitorSquad();
	}

	public int getFormationIndexHost()
	{
		return formationIndexHost;
	}

	public int getFormationIndexVisitor()
	{
		return formationIndexVisitor;
	}

	/**
	 * Refills only the sides whose squad array is still null. A match with both squads present is
	 * left as is and is not saved.
	 */
	public void refreshMissingSquads()
	{
	    boolean refreshed = false;
	    if (selectedPlayersTeamVisitor == null)
	    {
	        refreshTeamVisitorSquad();
	        refreshed = true;
	    }
	    if (selectedPlayersTeamHost == null)
	    {
	        refreshTeamHostSquad();
	        refreshed = true;
	    }

	    // wymuszenie odświeżenia tylko jeśli pobrana została chociaż jedna formacja
	    if (refreshed)
	        GameEngine.getInstance().saveMatchInProgress(this);
	}

	/**
	 * The branch depends on whether the visitor is my team. An opponent gets a new 11-slot array
	 * filled by selectSquad, whose return value is the formation index. My team reuses
	 * GameEngine's current players, substitutes and formation.
	 */
	private void refreshTeamVisitorSquad()
	{
        if (teamVisitorId != GameEngine.getInstance().myTeamId)
	    {
			selectedPlayersTeamVisitor = new SelectedTeamPlayerMatch[11];
			formationIndexVisitor = GameEngine.getInstance().selectSquad(teamVisitorId, selectedPlayersTeamVisitor);
	    }
		else
		{
			selectedPlayersTeamVisitor = GameEngine.getInstance().getMySelectedPlayers();
			selectedPlayersTeamVisitorSubstitutes = GameEngine.getInstance().getMySubstitutes();
			formationIndexVisitor = GameEngine.getInstance().getFormationIndex();
		}
	}


	/**
	 * Mirrors refreshTeamVisitorSquad for the host side.
	 */
	private void refreshTeamHostSquad()
	{
        if (teamHostId != GameEngine.getInstance().myTeamId)
        {
			selectedPlayersTeamHost = new SelectedTeamPlayerMatch[11];
			formationIndexHost = GameEngine.getInstance().selectSquad(teamHostId, selectedPlayersTeamHost);
        }
		else
		{
			selectedPlayersTeamHost = GameEngine.getInstance().getMySelectedPlayers();
			selectedPlayersTeamHostSubstitutes = GameEngine.getInstance().getMySubstitutes();
			formationIndexHost = GameEngine.getInstance().getFormationIndex();
		}
	}

	/**
	 * Replaces the array reference and formation index together, so they stay paired.
	 */
	public void setSelectedPlayersTeamHost(SelectedTeamPlayerMatch[] selectedPlayersTeamHost, int formationIndexHost)
	{
		this.selectedPlayersTeamHost = selectedPlayersTeamHost;
		this.formationIndexHost = formationIndexHost;
	}

	public void setSelectedPlayersTeamVisitor(SelectedTeamPlayerMatch[] selectedPlayersTeamVisitor, int formationIndexVisitor)
	{
		this.selectedPlayersTeamVisitor = selectedPlayersTeamVisitor;
		this.formationIndexVisitor = formationIndexVisitor;
	}

	public synchronized int getMinuteToStartScoring()
	{
		return minuteToStartScoring;
	}

	public synchronized int getDuration()
	{
		return duration;
	}

	public synchronized void setDuration(int value)
	{
		duration = value;
	}

	/**
	 * Stops at MAX_PRESSURE, so repeated calls never push pressure above 100.
	 */
	public synchronized void pressureIncrement()
	{
	    if (pressure < MAX_PRESSURE)
		    pressure++;
	}

	/**
	 * Adds the argument as a delta and clamps to 0..100: at 95, +10 gives 100; at 3, -10 gives 0.
	 */
	public synchronized void changePressure(int newValue)
    {
        pressure += newValue;
        pressure = Math.min(pressure, MAX_PRESSURE);
        pressure = Math.max(pressure, 0);
    }

	public synchronized void pressureDecrement()
	{
	    if (pressure > 0)
		    pressure--;
	}

	public synchronized void setCurrentTime(int value)
	{
		currentTime = value;
	}

	public synchronized int getPressure()
	{
		return pressure;
	}

	public synchronized int getScoreHost()
	{
		return scoreHost;
	}

	public synchronized int getScoreVisitor()
	{
		return scoreVisitor;
	}

	public synchronized int getCurrentTime()
	{
		return currentTime;
	}

	public synchronized int getTeamHostId()
	{
		return teamHostId;
	}

	public synchronized int getTeamVisitorId()
	{
		return teamVisitorId;
	}

	public synchronized int getMatchId()
	{
		return matchId;
	}

	public synchronized boolean isFinished()
	{
		return isFinished;
	}

	public synchronized SelectedTeamPlayerMatch[] getSelectedPlayersTeamHost()
	{
		return selectedPlayersTeamHost;
	}

	public synchronized SelectedTeamPlayerMatch[] getSelectedPlayersTeamVisitor()
	{
		return selectedPlayersTeamVisitor;
	}

	/**
	 * Returns the visitor side when my team is the visitor, and the host side in every other case,
	 * including a match where my team plays neither.
	 */
	public synchronized SelectedTeamPlayerMatch[] getMyTeamSelectedPlayersMain()
	{
		return teamVisitorId == GameEngine.getInstance().myTeamId ? 
				selectedPlayersTeamVisitor : selectedPlayersTeamHost;
	}

	public synchronized SelectedTeamPlayerMatch[] getMyTeamSelectedPlayersSubstitutions()
	{
		return teamVisitorId == GameEngine.getInstance().myTeamId ? 
				selectedPlayersTeamVisitorSubstitutes : selectedPlayersTeamHostSubstitutes;
	}

	public void incScoreHost()
	{
		scoreHost++;
	}

	public void incScoreVisitor()
	{
		scoreVisitor++;
	}

	/**
	 * Compares by reference, not equals, and returns the first match. A null array or an absent
	 * item gives -1.
	 */
	private static int findIndex(SelectedTeamPlayerMatch[] team, SelectedTeamPlayerMatch item)
	{
		if (team != null)
		{
			for(int i = 0; i < team.length; i++)
			{
				if (team[i] == item)
					return i;
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Succeeds only when playerOut is found among my team's main players and playerIn among my
	 * substitutes, both by reference. The two then swap slots, the count goes up and playerOut is
	 * marked as replaced. If either is missing, nothing changes and false is returned.
	 */
	public boolean makeSubstitution(SelectedTeamPlayerMatch playerOut, SelectedTeamPlayerMatch playerIn)
	{
	    boolean result = true;

		int posMain = findIndex(getMyTeamSelectedPlayersMain(), playerOut);
		int posSubstitutes = findIndex(getMyTeamSelectedPlayersSubstitutions(), playerIn);

		if (posMain >= 0 && posSubstitutes >= 0)
		{
			substitutionsCount++;

			getMyTeamSelectedPlayersMain()[posMain] = playerIn;
			getMyTeamSelectedPlayersSubstitutions()[posSubstitutes] = playerOut;
			playerOut.setAlreadyReplaced(true);

			LpmDatabase.getInstance().getFieldString(playerIn.getPlayerId(), "team_players", "games_count");
		}
		else
		    result = false;

		return result;
	}
}
