/*
 * Runs a 20-tile pair-matching game against a one-minute clock and tracks a score with a saved
 * high score. onCreate tags each button with a shuffled drawable from ten pairs, and each tap goes
 * from onButtonClick to changeImage. After every second tap, calculate runs on a 500 ms delay and
 * either hides the matched pair or flips all tiles back, then calls checkEnd. The score starts at
 * 1000 and loses 6 per tap and 4 per timer tick. checkEnd shows a ResultDialogFragment on a win or
 * when time runs out, and the dialog's buttons call back into the NoticeDialogListener methods
 * here.
 */
package milena.dinomemory;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class HardActivity extends AppCompatActivity implements NoticeDialogListener {
    private static final int image1 = R.drawable.d1;
    private static final int image2 = R.drawable.d2;
    private static final int image3 = R.drawable.d3;
    private static final int image4 = R.drawable.d4;
    private static final int image5 = R.drawable.d5;
    private static final int image6 = R.drawable.d6;
    private static final int image7 = R.drawable.d7;
    private static final int image8 = R.drawable.d8;
    private static final int image9 = R.drawable.d9;
    private static final int image10 = R.drawable.d10;

    /**
     * Refilled in each onCreate. Its length must equal imageList's size (20), because the tagging
     * loop reads imageList.get(i) for every button.
     */
    private final ImageButton[] buttons = new ImageButton[20];

    private static final Integer backImage = R.drawable.backb;
    /**
     * Filled with exactly two copies of each of the ten drawables in onCreate, then shuffled, so
     * index i is the face of buttons[i].
     */
    ArrayList<Integer> imageList = new ArrayList<>();

    TextView tv, tv2;
    TextView tvTime;
    TextView tvScoreText;
    TextView textViewScore;
    TextView tvHighScoreText;
    TextView textViewHighScore;

    /**
     * 1 means the next tap opens a new pair, 2 means it completes one; changeImage flips it on
     * each tap.
     */
    int cardNumber = 1;

    int firstImage, secondImage;
    /**
     * Indexes into buttons found by findOrigIndex, used by calculate to hide a matched pair.
     */
    int firstImageIndex, secondImageIndex;

    /**
     * Static, so it is shared across instances; onCreate and onPlayAgainResultDialog reset it, and
     * its zero value is what starts the clock on the first tap.
     */
    static int clicked;

    boolean timerFinished; //is true when timer is over

    private static final long COUNTDOWN_IN_MILLIS = 60000; //1min
    private TextView textViewCountDown;
    private CountDownTimer countDownTimer;
    /**
     * Set to COUNTDOWN_IN_MILLIS on the first tap, lowered on each tick, and forced to 0 in
     * onFinish; checkEnd tells a win from a timeout by it.
     */
    private long timeLeftInMillis;
    /**
     * Holds a result dialog that could not be committed yet; only the most recent one is kept and
     * onResumeFragments runs it.
     */
    private Runnable pendingResultDialog;

    /**
     * Whole seconds left modulo 60 at the last tick, e.g. 42500 ms gives 42; shown as time left on
     * a win.
     */
    private int bonusTime;
    int score;
    /**
     * Static and seeded from SharedPreferences by loadHighScore, so it keeps its value between
     * activity instances in the same process.
     */
    static int highScoreHard;

    public static final String SHARED_PREF = "sharedPrefs";
    public static final String KEY_HIGH_SCORE_HARD = "keyHighScoreHard";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hard);

        buttons[0] = findViewById(R.id.imageButton0);
        buttons[1] = findViewById(R.id.imageButton1);
        buttons[2] = findViewById(R.id.imageButton2);
        buttons[3] = findViewById(R.id.imageButton3);
        buttons[4] = findViewById(R.id.imageButton4);
        buttons[5] = findViewById(R.id.imageButton5);
        buttons[6] = findViewById(R.id.imageButton6);
        buttons[7] = findViewById(R.id.imageButton7);
        buttons[8] = findViewById(R.id.imageButton8);
        buttons[9] = findViewById(R.id.imageButton9);
        buttons[10] = findViewById(R.id.imageButton10);
        buttons[11] = findViewById(R.id.imageButton11);
        buttons[12] = findViewById(R.id.imageButton12);
        buttons[13] = findViewById(R.id.imageButton13);
        buttons[14] = findViewById(R.id.imageButton14);
        buttons[15] = findViewById(R.id.imageButton15);
        buttons[16] = findViewById(R.id.imageButton16);
        buttons[17] = findViewById(R.id.imageButton17);
        buttons[18] = findViewById(R.id.imageButton18);
        buttons[19] = findViewById(R.id.imageButton19);

        imageList.add(image1);
        imageList.add(image1);

        imageList.add(image2);
        imageList.add(image2);

        imageList.add(image3);
        imageList.add(image3);

        imageList.add(image4);
        imageList.add(image4);

        imageList.add(image5);
        imageList.add(image5);

        imageList.add(image6);
        imageList.add(image6);

        imageList.add(image7);
        imageList.add(image7);

        imageList.add(image8);
        imageList.add(image8);

        imageList.add(image9);
        imageList.add(image9);

        imageList.add(image10);
        imageList.add(image10);


        // Shuffling before tagging gives a new layout each game; tags are read back by
        // changeImage.
        Collections.shuffle(imageList); // shuffle cards
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setTag(imageList.get(i));
        }

        tvTime = findViewById(R.id.textViewTime);
        textViewCountDown = findViewById(R.id.textViewCountDown);
        tv = findViewById(R.id.textView);
        tv2 = findViewById(R.id.textView2);
        tvScoreText = findViewById(R.id.textViewScoreText);
        textViewScore = findViewById(R.id.textViewScoreNumber);
        tvHighScoreText = findViewById(R.id.textViewHighScore);
        textViewHighScore = findViewById(R.id.textViewHighscoreNumber);


        // Resetting the static counter here makes the first tap of this game start the timer.
        clicked = 0;
        score = 1000;

        // Needs textViewHighScore, so it must stay after the findViewById calls above.
        loadHighScore();
    }


    public void onButtonClick(View v) {
        // Looks up the tapped view by its id, so the id must be unique in the layout.
        ImageButton b = findViewById(v.getId());

        // Only the first tap of a game starts the clock; later taps leave the running timer alone.
        if (clicked == 0) {
            timeLeftInMillis = COUNTDOWN_IN_MILLIS;
            startCountDown();
        }
        changeImage(b);
        clicked++;
        tv2.setText(String.valueOf(clicked));

        // Each tap costs 6 points, e.g. 10 taps take 1000 down to 940 before tick deductions.
        score -= 6;
        textViewScore.setText(String.valueOf(score));
    }


    private void startCountDown() {
        // Ticks about once a second, so a full minute costs roughly 60 × 4 = 240 points through
        // updateScoreText.
        countDownTimer = new CountDownTimer(timeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftInMillis = millisUntilFinished;
                updateCountDownText();
                updateScoreText();
            }

            @Override
            public void onFinish() {
                timeLeftInMillis = 0;
                updateCountDownText();
                checkEnd();
                timerFinished = true;
            }
        }.start();
    }

    private void updateCountDownText() {
        // Integer division splits the remaining time, e.g. 42500 ms gives 42 s, minutes 0 and
        // seconds 42, shown as "00:42".
        int minutes = (int) (timeLeftInMillis / 1000) / 60;  //minutes
        int seconds = (int) ((timeLeftInMillis / 1000) % 60); // seconds

        String timeLeftFormat = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);

        textViewCountDown.setText(timeLeftFormat);

        bonusTime = (int) ((timeLeftInMillis / 1000) % 60);

        // Below 5000 ms the colour switches and is never switched back within this game.
        if (timeLeftInMillis < 5000) {
            textViewCountDown.setTextColor(Color.GREEN);
        } //for last 5 seconds
    }


    private void updateScoreText() {
        // Called from every tick, so waiting costs points even without tapping.
        score -= 4;
        textViewScore.setText(String.valueOf(score));
    }


    public void changeImage(ImageButton b) {
        // The tag is the drawable id placed on the button in onCreate.
        Integer im = (Integer) b.getTag();
        b.setImageResource(im);

        if (cardNumber == 1) {
            firstImage = im;
            cardNumber = 2;
            firstImageIndex = findOrigIndex(b);
            // Disabling the first tile stops it from being picked again as its own pair.
            b.setEnabled(false);

        } else if (cardNumber == 2) {
            secondImage = im;
            cardNumber = 1;
            secondImageIndex = findOrigIndex(b);

            // All tiles are locked while the pair is shown, so no third tile can be turned during
            // the 500 ms delay.
            for (int i = 0; i < buttons.length; i++) {
                buttons[i].setEnabled(false);
            }

            // A Handler made without a Looper uses the current thread's looper, so calculate runs
            // on the UI thread after 500 ms.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    calculate();
                }
            }, 500);
        }
    }

    public void calculate() {
        // Compares drawable ids, not buttons; the first tile was disabled, so two equal ids come
        // from two different tiles.
        if (firstImage == secondImage) { // if the tiles are the same ==> make them invisible
            buttons[firstImageIndex].setVisibility(View.INVISIBLE);
            buttons[secondImageIndex].setVisibility(View.INVISIBLE);

            for (int i = 0; i < buttons.length; i++) {
                buttons[i].setEnabled(true);
            }
        } else { // else flip the tiles
            // Resets every button to the back image, which covers the two open tiles; hidden ones
            // stay invisible and do not take taps.
            for (int i = 0; i < buttons.length; i++) {
                buttons[i].setImageResource(backImage);
                buttons[i].setEnabled(true);
            }
        }
        // Runs after each pair so the last match ends the game at once.
        checkEnd();
    }

    private void checkEnd() {
        // A win needs time left and all twenty tiles hidden; timeLeftInMillis > 0 keeps the
        // onFinish call out of this branch.
        if (timeLeftInMillis > 0 & buttons[0].getVisibility() == View.INVISIBLE
                & buttons[1].getVisibility() == View.INVISIBLE
                & buttons[2].getVisibility() == View.INVISIBLE
                & buttons[3].getVisibility() == View.INVISIBLE
                & buttons[4].getVisibility() == View.INVISIBLE
                & buttons[5].getVisibility() == View.INVISIBLE
                & buttons[6].getVisibility() == View.INVISIBLE
                & buttons[7].getVisibility() == View.INVISIBLE
                & buttons[8].getVisibility() == View.INVISIBLE
                & buttons[9].getVisibility() == View.INVISIBLE
                & buttons[10].getVisibility() == View.INVISIBLE
                & buttons[11].getVisibility() == View.INVISIBLE
                & buttons[12].getVisibility() == View.INVISIBLE
                & buttons[13].getVisibility() == View.INVISIBLE
                & buttons[14].getVisibility() == View.INVISIBLE
                & buttons[15].getVisibility() == View.INVISIBLE
                & buttons[16].getVisibility() == View.INVISIBLE
                & buttons[17].getVisibility() == View.INVISIBLE
                & buttons[18].getVisibility() == View.INVISIBLE
                & buttons[19].getVisibility() == View.INVISIBLE) {

            tvTime.setVisibility(View.INVISIBLE);
            textViewCountDown.setVisibility(View.INVISIBLE);
            tv.setVisibility(View.INVISIBLE);
            tv2.setVisibility(View.INVISIBLE);
            textViewScore.setVisibility(View.INVISIBLE);
            textViewHighScore.setVisibility(View.INVISIBLE);
            tvScoreText.setVisibility(View.INVISIBLE);
            tvHighScoreText.setVisibility(View.INVISIBLE);


                // Only a score above the stored one replaces it.
                if (score > highScoreHard) {
                    highScoreHard = score;
            }
                // Writes the high score to preferences on every win, even when it did not change.
                updateHighScore(highScoreHard);
            showResultDialog("WELL DONE", R.drawable.ic_baseline_satisfied_40,
                    "LEVEL: ADVANCED", "Score: " + score,
                    "High score: " + highScoreHard, "Time left: " + bonusTime,
                    "Tiles turned: " + clicked);

            // Stops further ticks so the score shown in the dialog no longer drops.
            countDownTimer.cancel();

        } else if (timeLeftInMillis == 0 && !timerFinished) {
            // Shown once, from onFinish, which sets timerFinished only afterwards.

            tvTime.setVisibility(View.INVISIBLE);
            textViewCountDown.setVisibility(View.INVISIBLE);
            tv.setVisibility(View.INVISIBLE);
            tv2.setVisibility(View.INVISIBLE);
            textViewScore.setVisibility(View.INVISIBLE);
            textViewHighScore.setVisibility(View.INVISIBLE);
            tvScoreText.setVisibility(View.INVISIBLE);
            tvHighScoreText.setVisibility(View.INVISIBLE);


            // A timeout scores 0 whatever was left, and the high score is not touched.
            score = 0;
            showResultDialog("TIME'S UP!", R.drawable.ic_baseline_dissatisfied_40,
                    "LEVEL: ADVANCED", "Score: " + score,
                    "High score: " + highScoreHard
                    , "Time left: " + (int) ((timeLeftInMillis / 1000) % 60),
                    "Tiles turned: " + clicked);

            // Cancelled from inside onFinish, after the timer has already ended.
            countDownTimer.cancel();
        }
    }

    /**
     * Matches by view id and returns -1 when no button shares the id.
     */
    private int findOrigIndex(ImageButton b) {
        for (int j = 0; j < buttons.length; j++) {
            if (b.getId() == buttons[j].getId()) { // found original index
                return j;
            }
        }
        return -1;
    }


    public void showResultDialog(String title,int smile, String messageLevel,
                                 String messageScore, String messageHighScore, String messageTime, String messageTiles) {
        // A commit after onSaveInstanceState throws, so the dialog waits for onResumeFragments.
        if (getSupportFragmentManager().isStateSaved()) {
            pendingResultDialog = new Runnable() {
                @Override
                public void run() {
                    showResultDialog(title, smile, messageLevel, messageScore, messageHighScore,
                            messageTime, messageTiles);
                }
            };
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Adding to the back stack lets Back pop the dialog as a fragment transaction.
        ft.addToBackStack(null);
        ResultDialogFragment resultDialogFragment = new ResultDialogFragment();
        resultDialogFragment.setTitle(title);
        resultDialogFragment.setSmile(smile);
        resultDialogFragment.setMessageLevel(messageLevel);
        resultDialogFragment.setMessageScore(messageScore);
        resultDialogFragment.setMessageHighScore(messageHighScore);
        resultDialogFragment.setMessageTime(messageTime);
        resultDialogFragment.setMessageTiles(messageTiles);

        resultDialogFragment.show(ft, "dialog");

    }

    @Override
    protected void onResumeFragments() {
        // Runs after fragment state is restored, when committing the saved dialog no longer
        // throws.
        super.onResumeFragments();
        if (pendingResultDialog != null) {
            pendingResultDialog.run();
            pendingResultDialog = null;
        }
    }

    @Override
    public void onPlayAgainResultDialog() {
        // Opens MainActivity and then finishes this one; clicked is cleared so the static counter
        // does not carry over.
        Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
        startActivity(intent);
        clicked = 0;
        finish();
    }

    @Override
    public void onCloseResultDialog() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity.
        finishAffinity();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null until the first tap; cancelling stops onTick and onFinish from touching views of a
        // destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void loadHighScore() {
        SharedPreferences sp = getSharedPreferences(SHARED_PREF, MODE_PRIVATE);
        // The current static value is the default, so with nothing saved it stays 0 or whatever
        // this process already holds.
        highScoreHard = sp.getInt(KEY_HIGH_SCORE_HARD, highScoreHard);
                textViewHighScore.setText(String.valueOf(highScoreHard));
    }

    private void updateHighScore(int highScoreHard) {
        // The parameter shadows the static field, so the class name is needed to write the field.
        HardActivity.highScoreHard = highScoreHard;
        textViewHighScore.setText(String.valueOf(highScoreHard));

        SharedPreferences sp = getSharedPreferences(SHARED_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_HIGH_SCORE_HARD, HardActivity.highScoreHard);
        // apply writes to disk in the background, while the in-memory preferences update at once.
        editor.apply();
    }
}
