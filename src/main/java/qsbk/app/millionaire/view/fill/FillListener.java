package qsbk.app.millionaire.view.fill;

/**
 * Reports the outcome of a fill request: success, or a count and message on error.
 */
public interface FillListener {
    void fillSucc();

    void fillError(int cnt ,String msg);
}
