/*
 * Shows the level chooser. Each of its two click handlers starts a fresh round activity for one
 * level, and this screen stays beneath that round on the back stack.
 */
package milena.dinomemory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: offers the two levels, each starting its own round.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    /**
     * Takes the tapped view but does not use it. Each tap starts another round instance.
     */
    public void onBeginnerClick(View view) {
        startActivity(new Intent(this, EasyActivity.class));
    }

    public void onAdvancedClick(View view) {
        startActivity(new Intent(this, HardActivity.class));
    }
}
