/*
 * Each test runs twice, once for each level, against the real round activities. Taps go through a
 * helper that skips hidden or disabled tiles, as a finger would. Time passes only when idle
 * advances the paused main looper, which fires the reveal delay and the countdown ticks. The
 * controller and activity fields always refer to the round opened by the latest start call, so
 * every helper reads that round.
 */
package milena.dinomemory;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays both levels as a user would: taps on tiles, with the main looper's clock for the reveal
 * delay and the countdown.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GameTest {

    @Parameters(name = "{0}")
    public static List<Object[]> levels() {
        // Columns are: level label, round activity, high-score key, reveal delay in milliseconds,
        // points lost per countdown tick, and the score and time left after a round won without a
        // miss. The last two change whenever the tile count, the delay or the costs change.
        return Arrays.asList(new Object[][]{
                {"BEGINNER", EasyActivity.class, EasyActivity.KEY_HIGH_SCORE_EASY, 600, 5, 908, 56},
                {"ADVANCED", HardActivity.class, HardActivity.KEY_HIGH_SCORE_HARD, 500, 4, 856, 54},
        });
    }

    private final String level;
    private final Class<? extends AppCompatActivity> game;
    private final String highScoreKey;
    private final int revealMillis;
    private final int pointsPerTick;
    private final int winningScore;
    private final int winningTimeLeft;
    /**
     * Replaced on every start call. A test that starts twice only inspects the second round.
     */
    private ActivityController<? extends AppCompatActivity> controller;
    private AppCompatActivity activity;

    public GameTest(String level, Class<? extends AppCompatActivity> game, String highScoreKey,
                    int revealMillis, int pointsPerTick, int winningScore, int winningTimeLeft) {
        this.level = level;
        this.game = game;
        this.highScoreKey = highScoreKey;
        this.revealMillis = revealMillis;
        this.pointsPerTick = pointsPerTick;
        this.winningScore = winningScore;
        this.winningTimeLeft = winningTimeLeft;
    }

    @Test
    public void roundWonWithAllPairsSavesTheHighScoreForTheNextRound() {
        // A saved high score of 100 lies below either level's winning score, so the win must
        // replace it.
        List<ImageButton> tiles = start(100);
        matchAllPairs(tiles);
        assertDialog("WELL DONE", "LEVEL: " + level, "Score: " + winningScore,
                "High score: " + winningScore, "Time left: " + winningTimeLeft,
                "Tiles turned: " + tiles.size());
        assertEquals(winningScore, preferences().getInt(highScoreKey, 0));

        // Writes nothing, so the second round can only show the winning score if it reads it back
        // from preferences.
        start(-1);
        assertEquals(String.valueOf(winningScore), text(R.id.textViewHighscoreNumber));
    }

    @Test
    public void winBelowTheHighScoreKeepsIt() {
        // 999 is above both levels' winning scores, so the result dialog and the stored value must
        // keep 999.
        matchAllPairs(start(999));
        assertEquals("High score: 999", dialogText(R.id.textViewResultHighScore));
        assertEquals(999, preferences().getInt(highScoreKey, 0));
    }

    @Test
    public void mismatchTurnsBothTilesBack() {
        List<ImageButton> tiles = start(0);
        ImageButton first = tiles.get(0);
        // Tags hold the face drawable id, as the face assertions below show. A different tag
        // therefore means a different picture, which guarantees a mismatch.
        ImageButton second = tiles.stream()
                .filter(tile -> !tile.getTag().equals(first.getTag())).findFirst().get();
        tap(first);
        tap(second);
        assertEquals(first.getTag(), face(first));
        assertEquals(second.getTag(), face(second));
        // A third tap during the reveal delay must not count: the turned counter stays at 2.
        tap(tiles.stream().filter(tile -> tile != first && tile != second).findFirst().get());
        assertEquals("2", text(R.id.textView2));

        // After the delay every tile must show the back image again and be visible and tappable.
        idle(revealMillis);
        for (ImageButton tile : tiles) {
            assertEquals(R.drawable.backb, face(tile));
            assertTrue(tile.isShown() && tile.isEnabled());
        }
    }

    @Test
    public void tileTappedTwiceCannotPairWithItself() {
        // Tapping the same tile twice must count as one turn. After the delay, that tile stays
        // face up and on screen.
        ImageButton tile = start(0).get(0);
        tap(tile);
        tap(tile);
        idle(revealMillis);
        assertEquals("1", text(R.id.textView2));
        assertTrue(tile.isShown());
        assertEquals(tile.getTag(), face(tile));
    }

    @Test
    public void eachTurnCostsSixPointsAndEachTickItsOwn() {
        List<ImageButton> tiles = start(0);
        // Starting from 1000, one tile turned costs 6, giving 994.
        tap(tiles.get(0));
        assertEquals("994", text(R.id.textViewScoreNumber));
        // idle(0) runs the first tick at once. One more second takes pointsPerTick again, for
        // example 994 − 5 − 5 = 984 on the beginner level.
        idle(0);
        assertEquals(String.valueOf(994 - pointsPerTick), text(R.id.textViewScoreNumber));
        idle(1000);
        assertEquals(String.valueOf(994 - 2 * pointsPerTick), text(R.id.textViewScoreNumber));
    }

    @Test
    public void timeRunningOutScoresZeroAndKeepsTheHighScore() {
        // Seeds 500, turns one tile and lets the whole countdown run out. The dialog must show
        // score 0 and the untouched high score.
        timeUp();
        assertDialog("TIME'S UP!", "LEVEL: " + level, "Score: 0", "High score: 500",
                "Time left: 0", "Tiles turned: 1");
        assertEquals(500, preferences().getInt(highScoreKey, 0));
    }

    @Test
    public void timeRunningOutInTheBackgroundShowsTheResultOnReturn() {
        tap(start(500).get(0));
        // Mimics leaving the app: pause, save state, then stop. The countdown expires during the
        // stop.
        controller.pause().saveInstanceState(new Bundle()).stop();
        idle(60_000);
        controller.restart().resume();
        // Runs work posted on resume, so the result dialog exists before it is checked.
        idle(0);
        assertDialog("TIME'S UP!", "LEVEL: " + level, "Score: 0", "High score: 500",
                "Time left: 0", "Tiles turned: 1");
    }

    @Test
    public void againGoesBackToTheLevelChooser() {
        timeUp();
        // Play again must start the level chooser and finish this round.
        resultDialog().getDialog().findViewById(R.id.btnAgain).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitFinishesTheTask() {
        timeUp();
        // Exit must finish the round without starting any other screen.
        resultDialog().getDialog().findViewById(R.id.btnExit).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Starts a round with the given saved high score, or none when negative; returns its tiles. */
    private List<ImageButton> start(int savedHighScore) {
        // A negative value keeps whatever preferences already hold, including a score saved by an
        // earlier round in the same test.
        if (savedHighScore >= 0) {
            // commit writes synchronously, so the activity sees the value when it creates itself.
            preferences().edit().putInt(highScoreKey, savedHighScore).commit();
        }
        // setup drives the activity through create, start and resume and makes it visible, so
        // tiles can be tapped.
        controller = Robolectric.buildActivity(game).setup();
        activity = controller.get();
        List<ImageButton> tiles = new ArrayList<>();
        collectTiles(activity.getWindow().getDecorView(), tiles);
        return tiles;
    }

    /**
     * Every ordered pair of equal tags is visited twice. The isShown check skips the second visit,
     * because matched tiles are expected to be hidden by then.
     */
    private void matchAllPairs(List<ImageButton> tiles) {
        for (ImageButton first : tiles) {
            for (ImageButton second : tiles) {
                if (first != second && first.getTag().equals(second.getTag()) && first.isShown()) {
                    tap(first);
                    tap(second);
                    // Lets the reveal delay settle the match before the next pair starts.
                    idle(revealMillis);
                }
            }
        }
    }

    private void timeUp() {
        tap(start(500).get(0));
        // Sixty seconds outlasts the countdown, so the round must end with 0 time left.
        idle(60_000);
    }

    /**
     * Depth-first over the view tree, so index 0 is the first image button in layout order. Every
     * image button counts as a tile.
     */
    private static void collectTiles(View view, List<ImageButton> tiles) {
        if (view instanceof ImageButton) {
            tiles.add((ImageButton) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTiles(((ViewGroup) view).getChildAt(i), tiles);
            }
        }
    }

    /** A user's tap: a hidden or disabled tile takes none. */
    private static void tap(View tile) {
        if (tile.isShown() && tile.isEnabled()) {
            tile.performClick();
        }
    }

    private static int face(ImageButton tile) {
        // Returns the resource id of the drawable the tile currently shows, for comparing with its
        // tag or with the back image.
        return shadowOf(tile.getDrawable()).getCreatedFromResId();
    }

    private static void idle(long millis) {
        // Fires delayed tasks that fall due within the given span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static SharedPreferences preferences() {
        // The tests seed and read the high score through this preferences file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefs", MODE_PRIVATE);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private DialogFragment resultDialog() {
        // Returns null while no result dialog has been added under the "dialog" tag.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private String dialogText(int id) {
        return ((TextView) resultDialog().getDialog().findViewById(id)).getText().toString();
    }

    private void assertDialog(String... texts) {
        assertDialog(resultDialog(), texts);
    }

    /** Title, level, score, high score, time left and tiles turned, as the dialog shows them. */
    static void assertDialog(DialogFragment dialog, String... texts) {
        int[] ids = {R.id.textViewResultCongrat, R.id.textViewResultLevel, R.id.textViewResultScore,
                R.id.textViewResultHighScore, R.id.textViewResultTime, R.id.textViewResultTiles};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], ((TextView) dialog.getDialog().findViewById(ids[i])).getText());
        }
    }
}
