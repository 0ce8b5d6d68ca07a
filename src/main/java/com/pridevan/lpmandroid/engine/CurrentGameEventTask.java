/*
 * Processes the current calendar event off the main thread and shows its progress on a bar and a
 * message line. The background step prepares the event. Inside one named database transaction it
 * plays the other teams' matches and, while my team's match is unplayed, registers that match.
 * After the transaction, finishEvent completes the event. Progress goes 10, 15, then 15–60 while
 * matches run, then 60 and 100. On the main thread, onPostExecute turns news notifications back
 * on, calls the finished listener and flags new business news.
 */
package com.pridevan.lpmandroid.engine;

import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.activities.MatchActivity;
import com.pridevan.lpmandroid.loaders.LpmDatabase;
import com.pridevan.lpmandroid.models.CalendarMonth;
import com.pridevan.lpmandroid.models.MatchInfo;

public final class CurrentGameEventTask extends AsyncTask<String,Integer,Void> {
    final GameEngine engine;
    final ProgressBar progressBar;
    final TextView messageView;
    /**
     * A format with two integer slots, filled with the index and count of the match being played.
     */
    final String messageFormat;
    final MatchActivity.MatchFinishedListener finishedListener;

    public CurrentGameEventTask(final GameEngine engine, final ProgressBar progressBar, final TextView messageView, final String messageFormat,final MatchActivity.MatchFinishedListener finishedListener) {
    super();
        this.engine = engine;
        this.progressBar = progressBar;
        this.messageView = messageView;
        this.messageFormat = messageFormat;
        this.finishedListener = finishedListener;
    }
    @Override
    protected final Void doInBackground(String... params) {
        return this.processCurrentGameEvent();
    }
    @Override
    protected final void onPostExecute(final Void result) {
        super.onPostExecute(result);
        // A failure of the listener or the news calls is logged instead of being thrown on the
        // main thread.
        try {
            NewsManager.getInstance().enableNotifications();
            if (this.finishedListener != null) {
                this.finishedListener.onFinished();
            }
            NewsManager.getInstance().enableNotifications();
            if (NewsManager.getInstance().hasNewNews) {
                BaseActivity.notifyNewsKind(NewsManager.NewsKind.Business);
            }
        }
        catch (Exception ex) {
            BaseActivity.logException(ex, "Post CurrentGameEvent");
        }
    }
    @Override
    protected final void onProgressUpdate(final Integer... values) {
        // A single value only moves the bar and clears the message. Three values (percent, index,
        // count) also show the match counter.
        this.progressBar.setProgress(values[0]);
        if (values.length > 1) {
            this.messageView.setText(String.format(this.messageFormat, values[1], values[2]));
        }
        else {
            this.messageView.setText("");
        }
    }
    private Void processCurrentGameEvent() {
        // The processing flag makes GameEngine.isLocked true until endProcessing below, which also
        // runs after a failure.
        GameEngine.beginProcessing();
        BaseActivity.startAction(BaseActivity.AnalyticsCategory.InGame, BaseActivity.GameAction.MoveToNextGameEvent);
        BaseActivity.log("Processing the current game event...");
        try {
            GameEngine.getInstance().prepareEvent();
            BaseActivity.refreshUi();
            // The event's writes share this transaction. A failure skips its end, and
            // endProcessing then rolls it back.
            LpmDatabase.getInstance().beginNamedTransaction("processCurrentGameEventAsync");
            final CalendarMonth.Event currentEvent = this.engine.getCalendar().getCurrentGameEvent();
            this.publishProgress(10);
            final MatchInfo[] groupsMatchInfos = currentEvent.getMatchInfosForAllGroups();
            this.publishProgress(15);
            if (groupsMatchInfos == null) {
                GameEngine.endProcessing();
                // The catch below logs this, and endProcessing runs a second time there.
                throw new IllegalArgumentException("No matches info for " + currentEvent);
            }
            final int leagueTimetable = currentEvent.getCompetitionStage().competition.getLeagueTimetable();
            final boolean areGroupMatchesFinished = GameEngine.playMatches(this.engine, leagueTimetable, groupsMatchInfos, new GameEngine.ProgressListener() {
                @Override
                public final void onProgress(final double progress, final int idx, final int count) {
                    // Maps the 0..1 fraction onto 15..60%; halfway through gives 15 + 0.5 × 45 =
                    // 37.
                    CurrentGameEventTask.this.publishProgress((int)(15.0 + 45.0 * progress), idx, count);
                }
            });
            NewsManager.getInstance().fillNewsQuota();
            this.publishProgress(60);
            // False means my team's match is unplayed, so processGroupMatches records it as the
            // match to play rather than completing the event, reporting 60% and then 100%.
            if (!areGroupMatchesFinished) {
                this.engine.processGroupMatches(currentEvent, groupsMatchInfos, areGroupMatchesFinished, 60, new GameEngine.ProgressListener() {
                    @Override
                    public final void onProgress(final double progress, final int idx, final int count) {
                        CurrentGameEventTask.this.publishProgress((int)(100.0 * progress));
                    }
                });
            }
            LpmDatabase.getInstance().endNamedTransaction("processCurrentGameEventAsync");
            this.publishProgress(100);
            BaseActivity.endAction(BaseActivity.AnalyticsCategory.InGame, BaseActivity.GameAction.MoveToNextGameEvent);
            BaseActivity.log("Processing the current game event... OK");
            // Runs outside the transaction and completes the event only when no match of my team
            // is waiting.
            GameEngine.getInstance().finishEvent();
        }
        catch (Exception ex) {
            BaseActivity.logException(ex, "GE CurrentGameEvent");
        }
        GameEngine.endProcessing();
        return null;
    }
}
