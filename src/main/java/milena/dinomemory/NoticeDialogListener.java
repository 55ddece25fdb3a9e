package milena.dinomemory;

/**
 * Implemented by the activity that shows ResultDialogFragment, which calls it from its two
 * buttons.
 */
public interface NoticeDialogListener {
    void onPlayAgainResultDialog();

    void onCloseResultDialog();
}
