/*
 * Shows the end-of-game result in an AlertDialog built from a custom layout. The host sets the
 * seven values through the setters before show, and onCreateDialog copies each value that was set
 * into its view. After recreation the setters are not called again, so onSaveInstanceState stores
 * the values and onCreateDialog reads them back under the same keys. The two buttons report back
 * through the NoticeDialogListener that onAttach takes from the host context.
 */
package milena.dinomemory;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ResultDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Set in onAttach from the host context; both button handlers skip the call when it is null.
     */
    NoticeDialogListener listener;
    private String title;
    private int smile;
    private String messageLevel;
    private String messageScore;
    private String messageHighScore;
    private String messageTime;
    private String messageTiles;

    public void setTitle(String title) {
        this.title = title;
    }


    public void setMessageLevel(String messageLevel) {
        this.messageLevel = messageLevel;
    }

    public void setMessageScore(String messageScore) {
        this.messageScore = messageScore;
    }

    public void setMessageHighScore(String messageHighScore) {
        this.messageHighScore = messageHighScore;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public void setMessageTiles(String messageTiles) {
        this.messageTiles = messageTiles;
    }

    public void setSmile(int smile) {
        this.smile = smile;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement NoticeDialogListener, otherwise attaching fails
            // with the exception below.
            listener = (NoticeDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement " +
                    "NoticeDialogListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // The view is inflated without a parent because the AlertDialog supplies its own container
        // once setView is called.
        View view = inflater.inflate(R.layout.result_dialog, null);

        TextView tvCongrat = view.findViewById(R.id.textViewResultCongrat);
        ImageView ivSmile = view.findViewById(R.id.imageViewSmile);
        TextView tvMessageLevel = view.findViewById(R.id.textViewResultLevel);
        TextView tvMessageScore = view.findViewById(R.id.textViewResultScore);
        TextView tvMessageHighScore = view.findViewById(R.id.textViewResultHighScore);
        TextView tvMessageTime = view.findViewById(R.id.textViewResultTime);
        TextView tvMessageTiles = view.findViewById(R.id.textViewResultTiles);


        // A non-null bundle means the fragment was recreated, so the values saved in
        // onSaveInstanceState replace the unset fields.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("TITLE");
            smile = savedInstanceState.getInt("SMILE");
            messageLevel = savedInstanceState.getString("LEVEL");
            messageScore = savedInstanceState.getString("MESSAGE_SCORE");
            messageHighScore = savedInstanceState.getString("MESSAGE_HIGH_SCORE");
            // The time text is stored under "MESSAGE" and the tile count under "MESSAGE2"; these
            // keys must match onSaveInstanceState.
            messageTime = savedInstanceState.getString("MESSAGE");
            messageTiles = savedInstanceState.getString("MESSAGE2");
        }

        if (title != null) {
            tvCongrat.setText(title);
        }

        // 0 means no drawable was set, and the layout's own image is kept.
        if (smile != 0) {
            ivSmile.setImageResource(smile);
        }

        if (messageLevel != null) {
            tvMessageLevel.setText(messageLevel);
        }


        if (messageScore != null) {
            tvMessageScore.setText(messageScore);
        }

        if (messageHighScore != null) {
            tvMessageHighScore.setText(messageHighScore);
        }

        if (messageTime != null) {
            tvMessageTime.setText(messageTime);
        }

        if (messageTiles != null) {
            tvMessageTiles.setText(messageTiles);
        }


        Button buttonAgain = view.findViewById(R.id.btnAgain);
        Button buttonExit = view.findViewById(R.id.btnExit);

        // Play again goes through onClick, which calls onPlayAgainResultDialog on the host.
        buttonAgain.setOnClickListener(this);

        // Exit asks the host to close through onCloseResultDialog.
        buttonExit.setOnClickListener(v -> {
            if (listener!=null) {
                listener.onCloseResultDialog();

            }
        });

        builder.setView(view);
        return builder.create();
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every field is saved, nulls included, so onCreateDialog gets back exactly the values the
        // host first set.
        outState.putString("TITLE", title);
        outState.putInt("SMILE", smile);
        outState.putString("LEVEL", messageLevel);
        outState.putString("MESSAGE_SCORE", messageScore);
        outState.putString("MESSAGE_HIGH_SCORE", messageHighScore);
        outState.putString("MESSAGE", messageTime);
        outState.putString("MESSAGE2", messageTiles);

    }

    @Override
    public void onClick(View v) {
        if (listener!=null) {
            listener.onPlayAgainResultDialog();
        }
    }
}
