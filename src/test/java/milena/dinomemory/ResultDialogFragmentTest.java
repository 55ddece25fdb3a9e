package milena.dinomemory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ResultDialogFragmentTest {

    @Test
    public void textsSurviveARecreation() {
        ActivityController<EasyActivity> controller =
                Robolectric.buildActivity(EasyActivity.class).setup();
        controller.get().showResultDialog("WELL DONE", R.drawable.ic_baseline_satisfied_40,
                "LEVEL: BEGINNER", "Score: 900", "High score: 950", "Time left: 40",
                "Tiles turned: 14");
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("dialog");
        int[] ids = {R.id.textViewResultCongrat, R.id.textViewResultLevel, R.id.textViewResultScore,
                R.id.textViewResultHighScore, R.id.textViewResultTime, R.id.textViewResultTiles};
        String[] texts = {"WELL DONE", "LEVEL: BEGINNER", "Score: 900", "High score: 950",
                "Time left: 40", "Tiles turned: 14"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], ((TextView) dialog.getDialog().findViewById(ids[i])).getText());
        }
    }
}
