package qsbk.app.millionaire.view.fill;

/**
 * Reports the outcome of a fill request: success, or a code and message on error.
 */
public interface FillListener {
    void fillSucc();

    void fillError(int code ,String msg);
}
