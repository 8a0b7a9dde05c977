/*
 * These Robolectric tests pin behaviour shared across the app. They cover how HttpCallback splits
 * a server envelope into success or failure, and the local broadcast sent for an expired session.
 * They also cover the User JSON round trip, low-memory trimming of the image pipeline's bitmap
 * memory cache, and RecommendItem restoring slot visibility when a row is reused.
 */
package qsbk.app.millionaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.cache.CountingMemoryCache;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qsbk.app.millionaire.model.Recommend;
import qsbk.app.millionaire.model.User;
import qsbk.app.millionaire.utils.http.HttpCallback;
import qsbk.app.millionaire.view.widget.RecommendItem;
import stubs.host.Phone;

@RunWith(RobolectricTestRunner.class)
public class FoundationRulesTest {

    static class Recorder extends HttpCallback {
        String success;
        /**
         * Starts at Integer.MIN_VALUE so a test can tell an untouched Recorder from one that
         * received -1 or 0.
         */
        int code = Integer.MIN_VALUE;
        String msg;

        @Override
        public void onRealSuccess(String result) { success = result; }

        @Override
        public void onRealFailed(int code, String msg) { this.code = code; this.msg = msg; }
    }

    @Test
    public void envelopeDispatch() {
        Recorder ok = new Recorder();
        // Code 0 passes the whole raw response, not just one field, to onRealSuccess.
        ok.onSuccess("{\"code\":0,\"msg\":\"\",\"x\":1}");
        assertEquals("{\"code\":0,\"msg\":\"\",\"x\":1}", ok.success);

        Recorder refused = new Recorder();
        // A non-zero code goes to onRealFailed with the server's code and msg.
        refused.onSuccess("{\"code\":705,\"msg\":\"拼豆不足\"}");
        assertEquals(705, refused.code);
        assertEquals("拼豆不足", refused.msg);

        Recorder broken = new Recorder();
        // Unparsable text, and the network exception below, both surface as code -1.
        broken.onSuccess("<html>");
        assertEquals(-1, broken.code);

        Recorder offline = new Recorder();
        offline.onFailed(new java.io.IOException("down"));
        assertEquals(-1, offline.code);
    }

    @Test
    public void sessionInvalidCodeAsksForLoginAgain() {
        final boolean[] asked = {false};
        LocalBroadcastManager.getInstance(PPApplication.mContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                asked[0] = true;
            }
        }, new IntentFilter("repeat_login"));
        Recorder r = new Recorder();
        r.onSuccess("{\"code\":" + HttpCallback.CODE_SESSION_INVALID + ",\"msg\":\"请重新登录\"}");
        // LocalBroadcastManager delivers on the main looper rather than inside sendBroadcast, so
        // pending work must run before asserting.
        Phone.settle();
        assertTrue(asked[0]);
        // The session-invalid code still reaches onRealFailed after the broadcast.
        assertEquals(HttpCallback.CODE_SESSION_INVALID, r.code);
    }

    @Test
    public void jsonModelRoundTrip() throws Exception {
        User user = new User();
        user.user_id = 7;
        // This value is beyond int range, to check that the long field survives the round trip.
        user.bean = 12345678901L;
        user.employee_fee = 1.5;
        user.gtoken = "tok";
        user.name = "小明";
        User back = User.parseUserInfoFromString(user.toString());
        assertEquals(7, back.user_id);
        assertEquals(12345678901L, back.bean);
        assertEquals(1.5, back.employee_fee, 0);
        assertEquals("tok", back.gtoken);
        assertEquals("小明", back.name);

        // A partial object updates only the keys it has and leaves gtoken alone. A null one
        // changes nothing.
        back.parseFromJSONObject(new JSONObject("{\"name\":\"新\"}"));
        assertEquals("新", back.name);
        assertEquals("tok", back.gtoken);
        back.parseFromJSONObject(null);
        assertEquals("新", back.name);
    }

    @Test
    public void lowMemoryClearsTheImageMemoryCache() {
        CountingMemoryCache<CacheKey, CloseableImage> cache = ImagePipelineFactory.getInstance().getBitmapCountingMemoryCache();
        CloseableReference<CloseableImage> image = CloseableReference.of(new CloseableStaticBitmap(
                Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565), bitmap -> { }, ImmutableQualityInfo.FULL_QUALITY, 0));
        // cache() hands back a reference of its own. Closing it, and the original below, leaves
        // the entry held only by the cache, so a trim may drop it while the count is still 1.
        CloseableReference.closeSafely(cache.cache(new SimpleCacheKey("icon"), image));
        image.close();
        assertEquals(1, cache.getCount());
        // The test expects a complete trim on the application to empty that cache.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        assertEquals(0, cache.getCount());
    }

    @Test
    public void reusedRecommendRowShowsSlotsThatGetARecommendation() {
        RecommendItem row = new RecommendItem(RuntimeEnvironment.getApplication());
        Recommend recommend = new Recommend();
        // An empty slot becomes INVISIBLE rather than GONE. The second call on the same row checks
        // that the slots come back.
        row.setRecommend(recommend, null, null);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.recommend_rel_2).getVisibility());
        row.setRecommend(recommend, recommend, recommend);
        assertEquals(View.VISIBLE, row.findViewById(R.id.recommend_rel_2).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.recommend_rel_3).getVisibility());
    }
}
