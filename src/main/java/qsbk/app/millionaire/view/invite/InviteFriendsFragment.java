/*
 * Builds an invite screen where the signed-in user shares an invitation link, carrying their
 * invitation_code as a query parameter, through WeChat chat, WeChat Moments, QQ or SMS, and
 * reports completed shares to the server. initView fills up to five share slots, one per entry of
 * AppConfigManager.share_list in order, and binds each slot's click to shareToWeixin, shareToQQ or
 * shareToMsg. QQ results come back through onActivityResult into QQShareListener. WeChat results
 * arrive as a local broadcast that mWXShareReceiver turns into report(shareType), so the shareType
 * field links the tap to the later report. The receiver is registered in onAttach and removed in
 * onDetach, and the inflated view is kept and reused across onCreateView calls.
 */
package qsbk.app.millionaire.view.invite;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.R;
import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.AppConfigManager;
import qsbk.app.millionaire.utils.ImageUtils;
import qsbk.app.millionaire.utils.ToastUtils;
import qsbk.app.millionaire.utils.http.RetrofitManager;
import qsbk.app.millionaire.view.NewerTechActivity;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
分享类型     返回的枚举类型值
微信好友     wechat
微信朋友圈   circle
QQ好友        QQ
短信              sms
 */
public class InviteFriendsFragment extends BaseFragment {

    /**
     * Local broadcast action that mWXShareReceiver is registered for; the sender's intent must
     * carry an int extra named errCode, where 0 means success.
     */
    public static final String WX_SHARE = "_PP_WEIXIN_SHARE_";
    /**
     * Channel values sent to report(); these two equal the share_list entries "wechat" and
     * "circle" that initView compares against as literals.
     */
    public static final String TYPE_WX = "wechat";
    public static final String TYPE_WX_PYQ = "circle";
    /**
     * Reported by QQShareListener.onComplete and stored in shareType when a QQ share starts.
     */
    public static final String TYPE_QQ = "QQ";
    /**
     * Channel of the most recent share started, written by shareImage or shareToQQ and read when
     * the WeChat broadcast arrives; it stays null until one of those runs.
     */
    public String shareType;
    /**
     * Request code handed to NewerTechActivity.launch when the bottom panel is tapped.
     */
    public static final int REQUEST_TO_NEWER = 10008;

    /**
     * Inflated root kept for the fragment's lifetime, so a later onCreateView returns this same
     * view instead of inflating a new one.
     */
    protected View view;
    /**
     * Set only after registration succeeds with WeChat installed, so until then registerWechat
     * runs again on every WeChat share.
     */
    private boolean isRegisterWechat = false;
    /**
     * WeChat API handle created in registerWechat and used inside shareImage's image callback to
     * send the request.
     */
    private IWXAPI mWechat;
    // QQ分享监听器
    protected IUiListener listener;
    /**
     * Created on the first QQ share; once it is non-null, onActivityResult forwards results it
     * does not handle itself to the QQ SDK.
     */
    protected Tencent mTencent;

    /**
     * Tappable panel holding the three rule texts; tapping it opens NewerTechActivity with
     * REQUEST_TO_NEWER.
     */
    public RelativeLayout bottom;
    public TextView bottomTv;
    public TextView bottomTv2;
    public TextView bottomTv3;

    /**
     * Rows of share slots; the second row is shown only when share_list has more than three
     * entries.
     */
    public LinearLayout first_invite;
    public LinearLayout second_invite;

    /**
     * Slot widgets for share_list index 0; the numbered groups that follow serve indexes 1 to 5 in
     * the same way.
     */
    public RelativeLayout shareRel;
    public TextView name;
    public ImageView icon;

    public RelativeLayout shareRel1;
    public TextView name1;
    public ImageView icon1;

    public RelativeLayout shareRel2;
    public TextView name2;
    public ImageView icon2;

    public RelativeLayout shareRel3;
    public TextView name3;
    public ImageView icon3;

    public RelativeLayout shareRel4;
    public TextView name4;
    public ImageView icon4;

    public RelativeLayout shareRel5;
    public TextView name5;
    public ImageView icon5;

    /**
     * Stores the id in ApiConfig.WECHAT_APP_ID, creates the API handle and registers the app. If
     * WeChat is missing it shows a toast and leaves isRegisterWechat false, but mWechat is already
     * assigned at that point, so shareToWeixin still continues to shareImage.
     */
    private void registerWechat(String wechatId) {
        if (!isRegisterWechat) {
            ApiConfig.WECHAT_APP_ID = wechatId;
            mWechat = WXAPIFactory.createWXAPI(getActivity(), wechatId, true);
            mWechat.registerApp(wechatId);
            // Installation is checked only after registerApp, so each retry creates a fresh handle
            // and registers again.
            if (!mWechat.isWXAppInstalled()) {
                ToastUtils.makeBottomCustomText(getActivity(), "安装微信才能邀请好友哦～", Toast.LENGTH_SHORT).show();
            } else {
                isRegisterWechat = true;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // First call inflates and binds everything; later calls reuse the kept view.
        if (view == null) {
            initView(inflater,container);
        } else {
            // Android throws if a view that already has a parent is added to another container, so
            // the kept view is detached from its old parent before being returned.
            ViewParent viewParent = view.getParent();
            if (null != viewParent) {
                ((ViewGroup)viewParent).removeView(view);
            }
        }

        return view;
    }

    /**
     * Inflates the layout without attaching it to container, finds every widget, fills the rule
     * texts, then sets row visibility and slot bindings from AppConfigManager.share_list.
     */
    private void initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.layout_invite_friends, container, false);
        bottom = (RelativeLayout) view.findViewById(R.id.bottom);
        // The click parameter named view shadows the field inside this listener.
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewerTechActivity.launch(getActivity(), REQUEST_TO_NEWER);
            }
        });
        bottomTv = (TextView) view.findViewById(R.id.bottom_tv);
        bottomTv2 = (TextView) view.findViewById(R.id.bottom_tv_1);
        bottomTv3 = (TextView) view.findViewById(R.id.bottom_tv_2);
        bottomTv.setText("1. 你邀请进来的好友，自动成为你的一级会员。好友的一级会员，自动成为你的二级会员；");
        // The two percentages come from AppConfigManager and are inserted as they are, so they
        // show in whatever form the config holds them.
        bottomTv2.setText("2. 你可永久获得会员消费拼豆的分成，一级会员分成比例为" + AppConfigManager.member_1_percent + "，二级会员分成比例为" + AppConfigManager.member_2_percent + "；");
        bottomTv3.setText("3. 佣金可1:1兑换拼豆，通过抽奖商城获得商品赚钱！");

        first_invite = (LinearLayout) view.findViewById(R.id.first_invite);
        second_invite = (LinearLayout) view.findViewById(R.id.second_invite);

        shareRel = (RelativeLayout) view.findViewById(R.id.share_rel);
        name = (TextView) view.findViewById(R.id.name);
        icon = (ImageView) view.findViewById(R.id.icon);

        shareRel1 = (RelativeLayout) view.findViewById(R.id.share_rel_1);
        name1 = (TextView) view.findViewById(R.id.name1);
        icon1 = (ImageView) view.findViewById(R.id.icon1);

        shareRel2 = (RelativeLayout) view.findViewById(R.id.share_rel_2);
        name2 = (TextView) view.findViewById(R.id.name2);
        icon2 = (ImageView) view.findViewById(R.id.icon2);

        shareRel3 = (RelativeLayout) view.findViewById(R.id.share_rel_3);
        name3 = (TextView) view.findViewById(R.id.name3);
        icon3 = (ImageView) view.findViewById(R.id.icon3);

        shareRel4 = (RelativeLayout) view.findViewById(R.id.share_rel_4);
        name4 = (TextView) view.findViewById(R.id.name4);
        icon4 = (ImageView) view.findViewById(R.id.icon4);

        shareRel5 = (RelativeLayout) view.findViewById(R.id.share_rel_5);
        name5 = (TextView) view.findViewById(R.id.name5);
        icon5 = (ImageView) view.findViewById(R.id.icon5);

        // Example: a list of two entries shows the first row and hides the second; five entries
        // show both; a null or empty list hides both rows.
        if (AppConfigManager.share_list!=null&&AppConfigManager.share_list.size()>0){
            if (AppConfigManager.share_list.size()>3){
                first_invite.setVisibility(View.VISIBLE);
                second_invite.setVisibility(View.VISIBLE);
            }else {
                first_invite.setVisibility(View.VISIBLE);
                second_invite.setVisibility(View.GONE);
            }
        }else {
            first_invite.setVisibility(View.GONE);
            second_invite.setVisibility(View.GONE);
        }

        // Walks share_list in order, so list position decides which slot a channel occupies; for
        // example ["QQ", "wechat"] puts QQ in slot 0 and WeChat in slot 1.
        for (int i=0;i<AppConfigManager.share_list.size();i++){
            String s = AppConfigManager.share_list.get(i);
            // Each index branch makes its slot visible first, then sets label, icon and click
            // target from the entry; an entry matching none of the four strings leaves the slot
            // visible with whatever text, icon and listener the layout gave it.
            if (i==0){
                shareRel.setVisibility(View.VISIBLE);
                // Comparison is exact and case-sensitive, so "QQ" matches but "qq" does not.
                if (TextUtils.equals(s,"wechat")) {
                    name.setText("微信邀请");
                    icon.setImageResource(R.mipmap.share_weixin);
                    shareRel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Argument 0 selects the chat title and the chat scene in shareImage.
                            shareToWeixin(0);
                        }
                    });
                }else if (TextUtils.equals(s,"circle")) {
                    name.setText("朋友圈邀请");
                    icon.setImageResource(R.mipmap.share_circle);
                    shareRel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Argument 1 selects the Moments title and the Moments scene in
                            // shareImage.
                            shareToWeixin(1);
                        }
                    });
                }else if (TextUtils.equals(s,"QQ")){
                    name.setText("QQ邀请");
                    icon.setImageResource(R.mipmap.share_qq);
                    shareRel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareToQQ();
                        }
                    });
                }else if (TextUtils.equals(s,"sms")){
                    name.setText("短信邀请");
                    icon.setImageResource(R.mipmap.share_msg);
                    shareRel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareToMsg();
                        }
                    });
                }
            }else if (i==1){
                // Same mapping as slot 0, applied to the widgets for index 1.
                shareRel1.setVisibility(View.VISIBLE);
                if (TextUtils.equals(s,"wechat")) {
                    name1.setText("微信邀请");
                    icon1.setImageResource(R.mipmap.share_weixin);
                    shareRel1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareToWeixin(0);
                        }
                    });
                }else if (TextUtils.equals(s,"circle")) {
                    name1.setText("朋友圈邀请");
                    icon1.setImageResource(R.mipmap.share_circle);
                    shareRel1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareToWeixin(1);
                        }
                    });
                }else if (TextUtils.equals(s,"QQ")){
                    name1.setText("QQ邀请");
                    icon1.setImageResource(R.mipmap.share_qq);
                    shareRel1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareToQQ();
                        }
                    });
                }else if (TextUtils.equals(s,"sms")){
                    name1.setText("短信邀请");
                    icon1.setImageResource(R.mipmap.share_msg);
                    shareRel1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareToMsg();
                        }
                    });
                }
            }else if (i==2){
                // Same mapping for index 2, the last slot before the second row is needed.
                shareRel2.setVisibility(View.VISIBLE);
                if (TextUtils.equals(s,"wechat")) {
                    name2.setText("微信邀请");
                    icon2.setImageResource(R.mipmap.share_weixin);
                    shareRel2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareToWeixin(0);
                        }
                    });
                }else if (TextUtils.equals(s,"circle")) {
                    name2.setText("朋友圈邀请");
                    icon2.setImageResource(R.mipmap.share_circle);
                    shareRel2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareToWeixin(1);
                        }
                    });
                }else if (TextUtils.equals(s,"QQ")){
                    name2.setText("QQ邀请");
                    icon2.setImageResource(R.mipmap.share_qq);
                    shareRel2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareToQQ();
                        }
                    });
                }else if (TextUtils.equals(s,"sms")){
                    name2.setText("短信邀请");
                    icon2.setImageResource(R.mipmap.share_msg);
                    shareRel2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareToMsg();
                        }
                    });
                }
            }else if (i==3){
                // Index 3 only occurs when share_list has more than three entries, which is also
                // when the second row is made visible.
                shareRel3.setVisibility(View.VISIBLE);
                if (TextUtils.equals(s,"wechat")) {
                    name3.setText("微信邀请");
                    icon3.setImageResource(R.mipmap.share_weixin);
                    shareRel3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareToWeixin(0);
                        }
                    });
                }else if (TextUtils.equals(s,"circle")) {
                    name3.setText("朋友圈邀请");
                    icon3.setImageResource(R.mipmap.share_circle);
                    shareRel3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareToWeixin(1);
                        }
                    });
                }else if (TextUtils.equals(s,"QQ")){
                    name3.setText("QQ邀请");
                    icon3.setImageResource(R.mipmap.share_qq);
                    shareRel3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareToQQ();
                        }
                    });
                }else if (TextUtils.equals(s,"sms")){
                    name3.setText("短信邀请");
                    icon3.setImageResource(R.mipmap.share_msg);
                    shareRel3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareToMsg();
                        }
                    });
                }
            }else if (i==4){
                // Index 4 is the last one the loop handles; entries at index 5 or later get no
                // slot, and shareRel5 is never bound by this loop.
                shareRel4.setVisibility(View.VISIBLE);
                if (TextUtils.equals(s,"wechat")) {
                    name4.setText("微信邀请");
                    icon4.setImageResource(R.mipmap.share_weixin);
                    shareRel4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareToWeixin(0);
                        }
                    });
                }else if (TextUtils.equals(s,"circle")) {
                    name4.setText("朋友圈邀请");
                    icon4.setImageResource(R.mipmap.share_circle);
                    shareRel4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareToWeixin(1);
                        }
                    });
                }else if (TextUtils.equals(s,"QQ")){
                    name4.setText("QQ邀请");
                    icon4.setImageResource(R.mipmap.share_qq);
                    shareRel4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareToQQ();
                        }
                    });
                }else if (TextUtils.equals(s,"sms")){
                    name4.setText("短信邀请");
                    icon4.setImageResource(R.mipmap.share_msg);
                    shareRel4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareToMsg();
                        }
                    });
                }
            }
        }
    }

    /**
     * Opens the SMS app with no recipient, so the user picks one; the body is the configured SMS
     * text followed by the invite URL carrying the user's invitation code.
     */
    public void shareToMsg(){
        sendSmsWithBody(getActivity(),"", AppConfigManager.share_sms_content + AppConfigManager.share_url_pro + "?invitation_code=" + PPApplication.mUser.invitation_code);
    }

    /**
     * Returns a mobile number for the contact at the cursor's current row, or an empty string when
     * the contact has no phone or no phone of mobile type. The caller must have moved the cursor
     * onto a row first.
     */
    private String getContactPhone(Cursor cursor) {
        int phoneColumn = cursor
                .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
        // HAS_PHONE_NUMBER is read as an int, so 0 skips the phone query entirely and the method
        // returns an empty string.
        int phoneNum = cursor.getInt(phoneColumn);
        String result = "";

        if (phoneNum > 0) {
            // 获得联系人的ID号
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            // The contact id is joined into the selection text instead of being passed as a
            // selection argument.
            String contactId = cursor.getString(idColumn);
            // 获得联系人电话的cursor
            Cursor phone = getActivity().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
                            + contactId, null, null);
            // moveToFirst returns false on an empty result, which leaves result as the empty
            // string.
            if (phone != null && phone.moveToFirst()) {
                for (; !phone.isAfterLast(); phone.moveToNext()) {int index = phone
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int typeindex = phone
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    int phone_type = phone.getInt(typeindex);
                    String phoneNumber = phone.getString(index);
                    // Only mobile numbers count. The break leaves only the switch, not the loop,
                    // so with several mobile numbers the last one wins.
                    switch (phone_type) {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            result = phoneNumber;
                            break;
                    }

                }
            }
            // Closes the phone cursor on every path where one was returned; the contact cursor
            // passed in is still owned and closed by the caller.
            if (phone != null && !phone.isClosed()) {
                phone.close();
            }
        }

        return result;
    }

    /**
     * Registers with the stored app id on every call until registration succeeds, then builds and
     * sends the share; mWechat is null only if no handle was ever created.
     */
    public void shareToWeixin(int type) {
        registerWechat(ApiConfig.WECHAT_APP_ID);
        if (mWechat != null) {
            shareImage(type);
        }
    }

    /**
     * Records QQ as the pending channel, creates the SDK instance and a fresh listener, and starts
     * a link share whose target is the invite URL. The listener field is replaced on each call,
     * and onActivityResult passes the current one to the SDK.
     */
    public void shareToQQ() {
        shareType = TYPE_QQ;
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
        listener = new QQShareListener();
        final Bundle params = new Bundle();
        // Value 1 is the QQ SDK's default share type, a link card built from the title, summary,
        // image URL and target URL below.
        params.putInt("req_type", 1);
        params.putString("title", AppConfigManager.share_title);
        params.putString("summary", AppConfigManager.share_des);
        params.putString("imageUrl", AppConfigManager.share_icon);
        params.putString("targetUrl",AppConfigManager.share_url_pro + "?invitation_code=" + PPApplication.mUser.invitation_code);
        params.putString("appName", getString(R.string.app_name));
        mTencent.shareToQQ(getActivity(), params, listener);
    }

    /**
     * Only onComplete reports to the server; errors and cancels just show a toast.
     */
    private class QQShareListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            ToastUtils.makeBottomCustomText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
            report(TYPE_QQ);
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtils.makeBottomCustomText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            ToastUtils.makeBottomCustomText(getActivity(), "分享取消", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a WeChat web-page message and sends it once a thumbnail is ready. The send happens
     * inside the image callback, so a share goes out only after Fresco either delivers the icon or
     * fails.
     */
    private void shareImage(final int type){
        final String iconUrl = AppConfigManager.share_icon;
        final WXMediaMessage msg = new WXMediaMessage();
        // Only 0 and 1 are handled; any other type leaves the title unset and shareType unchanged.
        if (type==0){
            msg.title = AppConfigManager.share_title;
            shareType = TYPE_WX;
        }else if (type==1){
            msg.title = AppConfigManager.share_circle_title;
            shareType = TYPE_WX_PYQ;
        }
        msg.description = AppConfigManager.share_des;
        WXWebpageObject webpageObject = new WXWebpageObject();
        // Same invite URL form as the QQ and SMS paths: base URL plus "?invitation_code=" and the
        // user's code.
        webpageObject.webpageUrl = AppConfigManager.share_url_pro + "?invitation_code=" + PPApplication.mUser.invitation_code;
        msg.mediaObject = webpageObject;
        ImageRequest imageRequest = ImageRequest.fromUri(iconUrl);
        // The activity serves as Fresco's caller context for this request.
        DataSource<CloseableReference<CloseableImage>> imageSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, getActivity());
        // CallerThreadExecutor runs these callbacks on whichever thread delivers the result rather
        // than switching to the main thread.
        imageSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(final Bitmap bitmap) {
                done(bitmap);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // On failure the app's default icon is used as the thumbnail, so the share still
                // goes out.
                done(BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.my_default_icon));
            }

            private void done(Bitmap bitmap) {
                // A null bitmap leaves thumbData unset and the message is sent without a
                // thumbnail.
                if (bitmap != null) {
                    msg.thumbData = ImageUtils.bmpToByteArray(bitmap, false);
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds as a string gives each request its own
                // transaction id.
                req.transaction = "" + System.currentTimeMillis();
                req.message = msg;
                // The type number doubles as the WeChat scene: 0 is a chat session and 1 is
                // Moments.
                req.scene = type;
                mWechat.sendReq(req);
            }
        }, CallerThreadExecutor.getInstance());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here and unregistering in onDetach keeps the receiver active for the whole
        // attachment, including while a WeChat share screen is in front.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mWXShareReceiver, new IntentFilter(WX_SHARE));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initData() {

    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onAttach.
        if (mWXShareReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mWXShareReceiver);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    //分享成功广播监听
    private final BroadcastReceiver mWXShareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to -1 and counts as failure; only 0 triggers a report.
            int errCode = intent.getIntExtra("errCode", -1);
            if (errCode == 0) {
                // Reports whichever channel was chosen last; for example, tapping Moments sets
                // shareType to "circle", and a success broadcast then reports "circle".
                report(shareType);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 101 with RESULT_OK is handled as a contact pick; any other result goes to the QQ
        // SDK once mTencent has been created.
        if (requestCode==101&&resultCode==Activity.RESULT_OK){
            Uri contactData = data.getData();
            Cursor cursor = getActivity().getContentResolver().query(contactData, null, null, null, null);
            // An empty or null cursor, such as when no contact is found or permission is denied,
            // shows a toast instead of opening SMS.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // An empty number is allowed here, because sendSmsWithBody then leaves the
                // recipient open.
                String number = getContactPhone(cursor);
                sendSmsWithBody(getActivity(),number, AppConfigManager.share_sms_content + AppConfigManager.share_url_pro + "?invitation_code=" + PPApplication.mUser.invitation_code);
            }else{
                ToastUtils.makeBottomCustomText(getActivity(),"没有联系人或者没有权限，请检查之后重试",Toast.LENGTH_SHORT).show();
            }
            if (cursor != null) {
                cursor.close();
            }
        }else if(mTencent != null){
            // Lets the QQ SDK deliver the share outcome to the current QQShareListener.
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }

    /**
     * Opens an SMS compose screen pre-filled with body, addressed to number when one is given.
     */
    public void sendSmsWithBody(Context mContext, String number, String body) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        // An empty or null number yields a bare "smsto:" URI, which opens the compose screen with
        // no recipient.
        if (TextUtils.isEmpty(number)) {
            sendIntent.setData(Uri.parse("smsto:"));
        }else{
            sendIntent.setData(Uri.parse("smsto:" + number));
        }
        // The body goes in the "sms_body" extra, which SMS apps read as the initial message text.
        sendIntent.putExtra("sms_body", body);
        try {
            mContext.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.makeBottomCustomText(mContext, "没有找到短信应用", Toast.LENGTH_SHORT).show();
        }
    }

    // 上报分享类型
    public void report(String type){
        // Sends the channel string to the promotion service asynchronously with enqueue; the
        // response body is ignored and no retry is made.
        RetrofitManager.getInstance().init("").getmRetrofit().create(ApiConfig.PromotionService.class).report(type).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failure is only logged, so a share the server did not record is not surfaced
                // to the user.
                t.printStackTrace();
            }
        });
    }
}
