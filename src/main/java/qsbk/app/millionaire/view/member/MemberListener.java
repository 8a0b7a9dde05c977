/*
 * Callbacks for loading members; success and failure both carry the type, so one listener can tell
 * which list a result belongs to.
 */
package qsbk.app.millionaire.view.member;

import java.util.ArrayList;

import qsbk.app.millionaire.model.BannerList;
import qsbk.app.millionaire.model.Member;
import qsbk.app.millionaire.model.SpreadStats;

public interface MemberListener {
    void getMyMemberSucc(int type, int page, boolean hasMore, SpreadStats stats, BannerList banners, ArrayList<Member> members);

    void getMyMemberFailed(int type, int code, String message);
}
