/*
 * Full-screen, untitled popup. Tapping the bag image opens LoginActivity and closes; any touch on
 * the surrounding bag_lin closes it; every close skips the exit animation. Resume and pause are
 * reported to PageTracker.
 */
package qsbk.app.millionaire.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import qsbk.app.millionaire.R;
import qsbk.app.millionaire.utils.stat.PageTracker;

public class NewerActivity extends BaseActivity {
    private ImageView mRedEnvelope;
    private LinearLayout mBagLin;

    public static void launch(Context context) {
        Intent intent = new Intent(context, NewerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_bag);
        // The window fills the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mRedEnvelope = (ImageView) findViewById(R.id.bag);
        mBagLin = (LinearLayout) findViewById(R.id.bag_lin);

        mRedEnvelope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.launch(NewerActivity.this);
                finish();
            }
        });

        mBagLin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Closes on the first touch event of any kind, including ACTION_DOWN, and returns
                // true so the touch goes no further.
                finish();
                return true;
            }
        });
    }


    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that no exit transition plays, whichever path closed the
        // screen.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.activityPageOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.acticityPageOnPause(this);
    }
}
