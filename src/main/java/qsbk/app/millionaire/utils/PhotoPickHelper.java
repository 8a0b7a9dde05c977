package qsbk.app.millionaire.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Starts the camera (request 0) or the gallery (request 1) for the activity; its
 * onActivityResult gets the picture. A camera shot is written to a new media-store entry,
 * whose Uri getCapturedUri() gives back.
 */
public class PhotoPickHelper {
    public static final int REQUEST_CAPTURE = 0;
    public static final int REQUEST_CONTENT = 1;

    private Activity mActivity;
    private Uri mCapturedUri;

    public PhotoPickHelper(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
    }

    public void getPicFromCapture() {
        mCapturedUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mActivity.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    public void getPicFromContent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        mActivity.startActivityForResult(intent, REQUEST_CONTENT);
    }

    public Uri getCapturedUri() {
        return mCapturedUri;
    }
}
