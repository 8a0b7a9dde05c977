/*
 * Callbacks for two account-info lookups, each reporting a name on success or a count and error
 * text.
 */
package qsbk.app.millionaire.view.withdraw;

public interface AccountInfoListener {
    void getAliInfoSucc(String name);

    void getAliInfoFailed(int count,String err);

    void getWeixinInfoSucc(String nickname);

    void getWeixinInfoFailed(int count, String err);
}
