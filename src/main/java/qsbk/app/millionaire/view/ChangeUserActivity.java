/*
 * Profile-editing screen for the signed-in user: it shows the avatar, nickname, phone and user id
 * held in PPApplication.mUser and reloads them on every onResume. An avatar change runs through
 * several steps. The bottom sheet starts a camera or album pick through PhotoPickHelper, then
 * onActivityResult sends the picked image to beginCrop. The cropped file's path is stored and
 * uploadImage sends it with the upyun form upload. On upload success the presenter is asked to
 * update the icon, and it answers through updateSucc or updateError. One progress dialog spans
 * both the upload and the server update.
 */
package qsbk.app.millionaire.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.R;
import qsbk.app.millionaire.model.User;
import qsbk.app.millionaire.presenter.UpdateUserInfoPresenter;
import qsbk.app.millionaire.utils.PhotoPickHelper;
import qsbk.app.millionaire.utils.ToastUtils;
import qsbk.app.millionaire.utils.toast.AppToast;
import qsbk.app.millionaire.view.invite.MyInfoFragment;
import qsbk.app.millionaire.view.user.UpdateListener;
import qsbk.app.millionaire.view.widget.AvatarEditBottomSheet;
import qsbk.app.millionaire.view.widget.ConfirmDialog;

public class ChangeUserActivity extends BaseSystemBarTintActivity implements UpdateListener {

    /**
     * Upload settings read by uploadImage; the password is passed to the upload only as its md5
     * digest.
     */
    public static String UPYUN_BUCKET = "YOUR_UPYUN_BUCKET";
    public static String UPYUN_USER = "YOUR_UPYUN_OPERATOR";
    public static String UPYUN_PASSWORD = "YOUR_UPYUN_PASSWORD";

    private ImageView barBack;
    private ImageView barClose;
    private LinearLayout barLeft;
    private TextView barTitle;

    private RelativeLayout mAvatorRel;
    private SimpleDraweeView mAvator;

    private RelativeLayout mNickRel;
    private TextView mNick;

    private RelativeLayout mPhoneRel;
    private TextView mPhone;
    private TextView mVerification;

    /**
     * Path of the latest cropped image; uploadImage reads it on every attempt, so a retry re-sends
     * the same file.
     */
    protected String mSettedAvatarLocalPath = null;
    /**
     * Built with savedInstanceState and shared with the bottom sheet; onActivityResult asks it for
     * the camera result uri.
     */
    private PhotoPickHelper mHelper;
    private ProgressDialog mProgressDialog = null;

    /**
     * baseSavePath is the object name the presenter receives, and savePath is the same name under
     * the "/guess/" folder used as the upload key; both are rebuilt on each upload attempt.
     */
    private String baseSavePath;
    private String savePath;
    private AvatarEditBottomSheet mUserPicSelectDialog;
    private UpdateUserInfoPresenter presenter;

    @Override
    protected boolean isNeedImmersiveStatusBar() {
        return true;
    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.colorStatusBar;
    }

    /**
     * Starts this screen with no extras; everything shown comes from PPApplication.mUser.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context,ChangeUserActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_user);

        presenter = new UpdateUserInfoPresenter(this);

        // The helper must exist before the bottom sheet, which is constructed with it.
        mHelper = new PhotoPickHelper(this, savedInstanceState);
        mUserPicSelectDialog = new AvatarEditBottomSheet(this, mHelper);

        initBar();
        initView();
    }

    /**
     * Runs from onResume rather than onCreate, so a nickname changed in ChangeNickActivity shows
     * on return; an empty avatar leaves the view's current image in place.
     */
    private void initData() {
        if (!TextUtils.isEmpty(PPApplication.mUser.avatar)) {
            mAvator.setImageURI(Uri.parse(PPApplication.mUser.avatar));
        }
        mPhone.setText(PPApplication.mUser.tel);
        mNick.setText(PPApplication.mUser.name);
        // Concatenating with an empty string turns the id into text before setText.
        mVerification.setText(PPApplication.mUser.user_id + "");
    }

    private void initView() {
        mAvatorRel = findViewById(R.id.avator_rel);
        mAvator = findViewById(R.id.avator);
        mNickRel = findViewById(R.id.nick_rel);
        mNick = findViewById(R.id.nick);
        mPhoneRel = findViewById(R.id.phone_rel);
        mPhone = findViewById(R.id.phone);
        mVerification = findViewById(R.id.verification);

        mAvatorRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserPicSelectDialog.show();
            }
        });

        mNickRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the current name.
                ChangeNickActivity.launch(ChangeUserActivity.this,PPApplication.mUser.name);
            }
        });
    }

    private void initBar(){
        barLeft = (LinearLayout) findViewById(R.id.bar_left);
        barBack = (ImageView) findViewById(R.id.bar_back);
        barClose = (ImageView) findViewById(R.id.bar_close);
        barTitle = (TextView) findViewById(R.id.bar_title);

        // Only the back arrow is shown in the bar; the close icon stays hidden.
        barLeft.setVisibility(View.VISIBLE);
        barBack.setVisibility(View.VISIBLE);
        barClose.setVisibility(View.GONE);

        barTitle.setText("编辑资料");

        barBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK, such as a cancelled pick or crop, are dropped without
        // reaching super or any branch.
        if (resultCode == RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                // picture taken with the camera
                case PhotoPickHelper.REQUEST_CAPTURE:
                    beginCrop(mHelper.getCapturedUri());
                    break;
                // picture picked from the album
                case PhotoPickHelper.REQUEST_CONTENT:
                    // An album pick can return no uri, in which case a toast is shown and no crop
                    // starts.
                    if (data != null && data.getData() != null) {
                        beginCrop(data.getData());
                    } else {
                        AppToast.Short("选择的图片为空");
                    }
                    break;
                case Crop.REQUEST_CROP:
                    // The crop output path becomes the upload source; an empty path leaves the
                    // previous path and starts no upload.
                    final String path = Crop.getOutput(data).getPath();
                    if (!TextUtils.isEmpty(path)) {
                        mSettedAvatarLocalPath = path;
                        uploadImage();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void uploadImage() {
        showSubmitLoading();

        // Example: a timestamp of 1000 and user id 42 give baseSavePath "1000_42" and savePath
        // "/guess/1000_42".
        baseSavePath = System.currentTimeMillis() + "_" + PPApplication.mUser.user_id;

        savePath = "/guess/" + baseSavePath;

        Map<String, Object> paramsMap = new HashMap<>();
        // 空间名
        paramsMap.put("bucket", UPYUN_BUCKET);
        // 文件名
        paramsMap.put("save-key", savePath);
        com.upyun.library.listener.UpCompleteListener callback = new com.upyun.library.listener.UpCompleteListener() {
            @Override
            public void onComplete(boolean isSuccess, String result) {
                // Success requires both the upload flag and a parsable JSON body; either failure
                // ends in the retry dialog. The presenter gets the name without the folder prefix.
                if (isSuccess) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        String uri = resultJson.optString("url");
                        presenter.updateUserInfoIcon(baseSavePath);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showRetryDialog();
                    }
                } else {
                    showRetryDialog();
                }
            }
        };
        // The upload is asynchronous; the loading dialog stays up until the callback or the
        // presenter reply closes it.
        com.upyun.library.common.UploadEngine.getInstance().formUpload(new File(mSettedAvatarLocalPath), paramsMap, UPYUN_USER, com.upyun.library.utils.UpYunUtils.md5(UPYUN_PASSWORD), callback, null);
    }

    /**
     * Closes the loading dialog before asking; choosing retry calls uploadImage again, which
     * builds a fresh save key from the current time.
     */
    private void showRetryDialog(){
        hideSubmitLoading();
        new ConfirmDialog.ConfirmDialogBuilder(this).setMessage("图片上传失败，请重试").setPositiveButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                uploadImage();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Nulling the field makes repeated calls harmless, since updateSucc and showRetryDialog both
     * call this.
     */
    private void hideSubmitLoading() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Any earlier dialog is dismissed first so only one is shown. It can be cancelled with the
     * back button but not by touching outside, and cancelling does not stop the upload.
     */
    private void showSubmitLoading() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = ProgressDialog.show(this, null, "正在上传，请稍候...", true, true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    private void beginCrop(Uri source) {
        // The timestamp gives each crop its own cache file name.
        File file = new File(this.getCacheDir(), "cropped_" + System.currentTimeMillis());
        if (file.exists()) {
            file.delete();
        }
        Uri destination = Uri.fromFile(file);
        // Crops to a square of at most 640 by 640 pixels; the result comes back to
        // onActivityResult as Crop.REQUEST_CROP.
        Crop.of(source, destination).asSquare().withMaxSize(640,640).start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Only builds the path string under external storage; the directory is not created here.
     */
    public static String getImageCacheDir() {
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/millionaire/Image";
        return path;
    }

    @Override
    public void updateError(int code, String msg) {
        // The code and message are ignored; retrying from here uploads the image again rather than
        // repeating only the server update.
        showRetryDialog();
    }

    @Override
    public void updateSucc(User user) {
        hideSubmitLoading();
        // The avatar is read from PPApplication.mUser, and the static MyInfoFragment.shouldRefresh
        // flag is raised for that fragment to check.
        mAvator.setImageURI(Uri.parse(PPApplication.mUser.avatar));
        MyInfoFragment.shouldRefresh = true;
        ToastUtils.makeBottomCustomText(this,"上传头像成功",Toast.LENGTH_SHORT).show();
    }
}
