/*
 * Runs a twelve-tile memory match game. onCreate shuffles two copies of six drawables into the
 * button tags. Each tap goes through changeImage, which, after the second tile of a pair, disables
 * every button and schedules calculate 600 ms later to hide a match or flip all tiles back. The
 * first tap starts a 60-second CountDownTimer whose ticks lower the score. checkEnd runs after
 * each pair and when the timer finishes; it shows a result dialog once all tiles are hidden or
 * time is out, and stores the easy-level high score in SharedPreferences.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class EasyActivity extends AppCompatActivity implements NoticeDialogListener {

    public static final String SHARED_PREF = "sharedPrefs";
    public static final String KEY_HIGH_SCORE_EASY = "keyHighScoreEasy";

    private static final long COUNTDOWN_IN_MILLIS = 60 * 1000;
    /**
     * Array positions are the tile indices that findOrigIndex returns and calculate uses to hide a
     * matched pair, so the order filled in onCreate matters.
     */
    private final ImageButton[] buttons = new ImageButton[12];
    private static final int image1 = R.drawable.d1;
    private static final int image4 = R.drawable.d4;
    private static final int image5 = R.drawable.d5;
    private static final int image6 = R.drawable.d6;
    private static final int image7 = R.drawable.d7;
    private static final int image9 = R.drawable.d9;
    /**
     * Face-down drawable that calculate puts back on every tile after a mismatch.
     */
    private static final Integer backImage = R.drawable.backb;
    /**
     * After the shuffle, entry i is the hidden image of buttons[i]; each drawable appears exactly
     * twice, so every tile has one partner.
     */
    ArrayList<Integer> imageList = new ArrayList<>();
    /**
     * 1 means the next reveal is the first of a pair, 2 means it completes the pair.
     */
    int cardNumber = 1;
    /**
     * Seconds part of the last shown countdown, written by updateCountDownText and read by the
     * success dialog.
     */
    int seconds;
    /**
     * Static, so these counters outlive an instance; onCreate resets clicked to 0 and score to
     * 1000 each time.
     */
    static int clicked;
    static int score;
    static int highScore;
    /**
     * Set only after onFinish has already run checkEnd, so the time's-up branch there still sees
     * false.
     */
    boolean timerFinished;
    int firstImage;
    int secondImage;
    int firstImageIndex;
    int secondImageIndex;
    TextView textViewHighScore;
    TextView tvHighScoreText;
    TextView textViewScore;
    TextView tvScoreText;
    TextView tv2;
    TextView tv;
    TextView tvTime;
    private TextView textViewCountDown;
    private CountDownTimer countDownTimer;
    private long timeLeftInMillis;
    /**
     * Dialog request held back while fragment state is saved; replayed in onResumeFragments.
     */
    private Runnable pendingResultDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easy);
        buttons[0] = findViewById(R.id.imageButton11e);
        buttons[1] = findViewById(R.id.imageButton12e);
        buttons[2] = findViewById(R.id.imageButton13e);
        buttons[3] = findViewById(R.id.imageButton21);
        buttons[4] = findViewById(R.id.imageButton22);
        buttons[5] = findViewById(R.id.imageButton23);
        buttons[6] = findViewById(R.id.imageButton31);
        buttons[7] = findViewById(R.id.imageButton32);
        buttons[8] = findViewById(R.id.imageButton33);
        buttons[9] = findViewById(R.id.imageButton41);
        buttons[10] = findViewById(R.id.imageButton42);
        buttons[11] = findViewById(R.id.imageButton43);

        imageList.add(image1);
        imageList.add(image1);
        imageList.add(image4);
        imageList.add(image4);
        imageList.add(image5);
        imageList.add(image5);
        imageList.add(image6);
        imageList.add(image6);
        imageList.add(image7);
        imageList.add(image7);
        imageList.add(image9);
        imageList.add(image9);
        Collections.shuffle(imageList);
        for (int i = 0; i < buttons.length; i++) {
            // changeImage reads the tag back to know which image the tile hides.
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
        // A zero count marks "no tap yet", which makes the next tap start the timer.
        clicked = 0;
        score = 1000;
        // Must follow the lookup of textViewHighScore, which loadHighScore writes to.
        loadHighScore();
    }

    public void onButtonClick(View view) {
        ImageButton imageButton = findViewById(view.getId());
        // Only the first tap of a game starts the countdown.
        if (clicked == 0) {
            timeLeftInMillis = COUNTDOWN_IN_MILLIS;
            startCountDown();
        }
        changeImage(imageButton);
        tv2.setText(String.valueOf(++clicked));
        // Every tap costs 6 points: a perfect 12-tap game loses 72, leaving 928 before time
        // deductions.
        textViewScore.setText(String.valueOf(score -= 6));
    }

    private void startCountDown() {
        // One tick per second, each taking 5 points, so 20 seconds of play cost 100.
        countDownTimer = new CountDownTimer(timeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftInMillis = millisUntilFinished;
                updateCountDownText();
                updateScoreText();
            }

            @Override
            public void onFinish() {
                // Zeroing the time lets checkEnd take the time's-up branch.
                timeLeftInMillis = 0;
                updateCountDownText();
                checkEnd();
                timerFinished = true;
            }
        }.start();
    }

    private void updateCountDownText() {
        // For 45300 ms: 45 whole seconds, 0 minutes, 45 seconds, shown as "00:45".
        int minutes = (int) (timeLeftInMillis / 1000) / 60;
        seconds = (int) (timeLeftInMillis / 1000) % 60;
        String timeFormatted = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        textViewCountDown.setText(timeFormatted);
        // The colour changes only once fewer than 5 seconds remain and is never reset.
        if (timeLeftInMillis < 5000) {
            textViewCountDown.setTextColor(Color.GREEN);
        }
    }

    private void updateScoreText() {
        textViewScore.setText(String.valueOf(score -= 5));
    }

    public void changeImage(ImageButton imageButton) {
        int unmaskedImage = (int) imageButton.getTag();
        imageButton.setImageResource(unmaskedImage);
        if (cardNumber == 1) {
            firstImage = unmaskedImage;
            cardNumber = 2;
            firstImageIndex = findOrigIndex(imageButton);
            // Disabling the first tile stops a second tap on it from counting as its own pair.
            imageButton.setEnabled(false);
        } else if (cardNumber == 2) {
            secondImage = unmaskedImage;
            cardNumber = 1;
            secondImageIndex = findOrigIndex(imageButton);
            // All tiles stay disabled so no third tile can be revealed during the 600 ms delay.
            for (ImageButton b : buttons) {
                b.setEnabled(false);
            }
            // The delay keeps the second image visible before calculate judges the pair.
            new Handler().postDelayed(this::calculate, 600);
        }
    }

    public void calculate() {
        // Matching tiles carry the same drawable id, so equal ids mean a pair.
        if (firstImage == secondImage) {
            // Hidden tiles are what checkEnd counts as cleared.
            buttons[firstImageIndex].setVisibility(View.INVISIBLE);
            buttons[secondImageIndex].setVisibility(View.INVISIBLE);
            for (ImageButton b : buttons) {
                b.setEnabled(true);
            }
        } else {
            // Every tile gets the back image, including ones already invisible from earlier
            // matches; they stay invisible.
            for (ImageButton imageButton : buttons) {
                imageButton.setImageResource(backImage);
                imageButton.setEnabled(true);
            }
        }
        checkEnd();
    }

    public void checkEnd() {
        // Success needs time left and all twelve tiles hidden.
        boolean isSuccessful = timeLeftInMillis > 0;
        isSuccessful &= buttons[0].getVisibility() == View.INVISIBLE;
        isSuccessful &= buttons[1].getVisibility() == View.INVISIBLE;
        isSuccessful &= buttons[2].getVisibility() == View.INVISIBLE;
        isSuccessful &= buttons[3].getVisibility() == View.INVISIBLE;
        isSuccessful &= buttons[4].getVisibility() == View.INVISIBLE;
        isSuccessful &= buttons[5].getVisibility() == View.INVISIBLE;
        isSuccessful &= buttons[6].getVisibility() == View.INVISIBLE;
        isSuccessful &= buttons[7].getVisibility() == View.INVISIBLE;
        isSuccessful &= buttons[8].getVisibility() == View.INVISIBLE;
        isSuccessful &= buttons[9].getVisibility() == View.INVISIBLE;
        isSuccessful &= buttons[10].getVisibility() == View.INVISIBLE;
        isSuccessful &= buttons[11].getVisibility() == View.INVISIBLE;

        if (isSuccessful) {
            tvTime.setVisibility(View.INVISIBLE);
            textViewCountDown.setVisibility(View.INVISIBLE);
            tv.setVisibility(View.INVISIBLE);
            tv2.setVisibility(View.INVISIBLE);
            tvScoreText.setVisibility(View.INVISIBLE);
            tvHighScoreText.setVisibility(View.INVISIBLE);
            textViewScore.setVisibility(View.INVISIBLE);
            textViewHighScore.setVisibility(View.INVISIBLE);
            // The stored high score is only ever raised.
            if (score > highScore) {
                highScore = score;
            }
            updateHighScore(highScore);
            showResultDialog("WELL DONE", R.drawable.ic_baseline_satisfied_40,
                    "LEVEL: BEGINNER",
                    "Score: " + score,
                    "High score: " + highScore,
                    "Time left: " + seconds,
                    "Tiles turned: " + clicked);
            // Stopping the timer keeps further ticks from lowering the score or firing onFinish.
            countDownTimer.cancel();
        } else {
            // While time remains and tiles are still showing, nothing happens and play goes on.
            // Time's up is shown once, from onFinish, which sets timerFinished only afterwards.
            if (timeLeftInMillis == 0 && !timerFinished) {
                tvTime.setVisibility(View.INVISIBLE);
                textViewCountDown.setVisibility(View.INVISIBLE);
                tv.setVisibility(View.INVISIBLE);
                tv2.setVisibility(View.INVISIBLE);
                textViewScore.setVisibility(View.INVISIBLE);
                textViewHighScore.setVisibility(View.INVISIBLE);
                tvScoreText.setVisibility(View.INVISIBLE);
                tvHighScoreText.setVisibility(View.INVISIBLE);
                // A timed-out game always scores zero.
                score = 0;
                showResultDialog("TIME'S UP!", R.drawable.ic_baseline_dissatisfied_40,
                        "LEVEL: BEGINNER",
                        "Score: " + score,
                        "High score: " + highScore,
                        "Time left: " + (int) (timeLeftInMillis / 1000) % 60,
                        "Tiles turned: " + clicked);
                countDownTimer.cancel();
            }
        }
    }

    /**
     * Matches by view id and returns -1 when the button is not in the array.
     */
    private int findOrigIndex(ImageButton imageButton) {
        for (int i = 0; i < buttons.length; i++) {
            if (imageButton.getId() == buttons[i].getId()) {
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("SameParameterValue")
    public void showResultDialog(String title, int smileId, String messageLevel, String messageScore, String messageHighScore, String messageTime, String messageTiles) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A commit after onSaveInstanceState throws, so the dialog waits for onResumeFragments.
        if (fragmentManager.isStateSaved()) {
            pendingResultDialog = () -> showResultDialog(title, smileId, messageLevel, messageScore,
                    messageHighScore, messageTime, messageTiles);
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Puts the dialog transaction on the back stack.
        fragmentTransaction.addToBackStack(null);
        ResultDialogFragment resultDialogFragment = new ResultDialogFragment();
        resultDialogFragment.setTitle(title);
        resultDialogFragment.setSmile(smileId);
        resultDialogFragment.setMessageLevel(messageLevel);
        resultDialogFragment.setMessageScore(messageScore);
        resultDialogFragment.setMessageHighScore(messageHighScore);
        resultDialogFragment.setMessageTime(messageTime);
        resultDialogFragment.setMessageTiles(messageTiles);
        resultDialogFragment.show(fragmentTransaction, "dialog");
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Runs the held dialog once fragments can commit again, then clears the request.
        if (pendingResultDialog != null) {
            pendingResultDialog.run();
            pendingResultDialog = null;
        }
    }

    @Override
    public void onPlayAgainResultDialog() {
        // Play again returns to MainActivity and resets the static tap count before closing this
        // screen.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        clicked = 0;
        finish();
    }

    @Override
    public void onCloseResultDialog() {
        // Closes this activity and all below it in the task.
        finishAffinity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only after the first tap, hence the null check.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void loadHighScore() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF, MODE_PRIVATE);
        // Falls back to the current static value when nothing is stored yet.
        highScore = sharedPreferences.getInt(KEY_HIGH_SCORE_EASY, highScore);
        textViewHighScore.setText(String.valueOf(highScore));
    }

    private void updateHighScore(int highScore) {
        // The parameter shadows the static field, hence the class-qualified name.
        EasyActivity.highScore = highScore;
        textViewHighScore.setText(String.valueOf(EasyActivity.highScore));
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_HIGH_SCORE_EASY, EasyActivity.highScore);
        // apply writes the preference asynchronously without blocking the UI thread.
        editor.apply();
    }
}
