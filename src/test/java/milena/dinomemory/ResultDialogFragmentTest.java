/*
 * Shows a result dialog on a beginner round, then recreates the activity. The checks confirm that
 * the new dialog still shows the same six texts and the same icon. The texts can reach the rebuilt
 * fragment only through the state it saved, not through the original call.
 */
package milena.dinomemory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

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
        // Runs the pending fragment transaction, so the dialog exists before the recreation.
        shadowOf(Looper.getMainLooper()).idle();

        // Destroys and rebuilds the activity; its fragment manager restores the dialog under the
        // same tag.
        controller.recreate();
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("dialog");
        GameTest.assertDialog(dialog, "WELL DONE", "LEVEL: BEGINNER", "Score: 900",
                "High score: 950", "Time left: 40", "Tiles turned: 14");
        // The icon's resource id must survive the recreation as well as the texts.
        ImageView smile = dialog.getDialog().findViewById(R.id.imageViewSmile);
        assertEquals(R.drawable.ic_baseline_satisfied_40,
                shadowOf(smile.getDrawable()).getCreatedFromResId());
    }
}
