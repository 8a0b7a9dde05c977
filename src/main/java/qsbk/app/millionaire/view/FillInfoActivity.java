/*
 * Collects delivery details for a redeemed item and submits them through FillInfoPresenter.
 * onCreate takes the goods type either from a passed Order or from a plain type extra, reads the
 * cid, and closes when the type is negative or the cid is not positive. setType then builds one of
 * two forms: a single phone field for phone or data top-ups, or receiver, phone and address fields
 * for shipped goods. Each form has its own enabling watchers, click checks and success toast. The
 * presenter answers through fillSucc, which flags MyPriceFragment for refresh and closes, or
 * through fillError, which shows the message.
 */
package qsbk.app.millionaire.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import qsbk.app.millionaire.R;
import qsbk.app.millionaire.model.Goods;
import qsbk.app.millionaire.model.Order;
import qsbk.app.millionaire.presenter.FillInfoPresenter;
import qsbk.app.millionaire.utils.ScreenUtils;
import qsbk.app.millionaire.utils.ToastUtils;
import qsbk.app.millionaire.view.fill.FillListener;
import qsbk.app.millionaire.view.invite.MyPriceFragment;

public class FillInfoActivity extends BaseSystemBarTintActivity implements FillListener{
    private LinearLayout barLeft;
    private ImageView barBack;
    private ImageView barClose;
    private TextView barTitle;

    private RelativeLayout receiverRel;
    private RelativeLayout phoneRel;
    private RelativeLayout addressRel;
    private TextView confirm;

    private TextView receiverDesc;
    private EditText receiverName;

    private TextView phoneDesc;
    private EditText phoneNum;

    private TextView addressDesc;
    private EditText address;

    private TextView remind;
    /**
     * Id passed to the presenter with each submission; onCreate closes the screen unless it is
     * positive.
     */
    private long cid;
    private Order storeGoods;
    /**
     * Success message chosen by setType. It stays null when the type matches neither form.
     */
    private String toast;
    /**
     * Goods type that decides which form setType builds. onCreate overwrites it, and -1 means no
     * type was passed.
     */
    private int type=1;
    private FillInfoPresenter presenter;


    @Override
    protected boolean isNeedImmersiveStatusBar() {
        return true;
    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.colorStatusBar;
    }

    public void initBar(){
        barLeft= (LinearLayout) findViewById(R.id.bar_left);
        barBack= (ImageView) findViewById(R.id.bar_back);
        barClose= (ImageView) findViewById(R.id.bar_close);
        barTitle= (TextView) findViewById(R.id.bar_title);
        barTitle.setText("填写信息");
        barLeft.setVisibility(View.VISIBLE);
        barClose.setVisibility(View.GONE);
        barBack.setVisibility(View.VISIBLE);
        barBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Order variant: onCreate reads the type from this Order's goods.type, so no type extra is
     * needed.
     */
    public static void launch(Context context,Order goods,long cid){
        Intent intent=new Intent(context,FillInfoActivity.class);
        intent.putExtra("storeGoods",goods);
        intent.putExtra("cid",cid);
        context.startActivity(intent);
    }

    /**
     * Type variant for callers without an Order; the type extra is only read when no Order is
     * present.
     */
    public static void launch(Context context,int type,long cid){
        Intent intent=new Intent(context,FillInfoActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("cid",cid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_info);
        presenter=new FillInfoPresenter(this);
        storeGoods=(Order) getIntent().getSerializableExtra("storeGoods");
        cid=getIntent().getLongExtra("cid",0);
        // An Order takes priority. The type extra is read only when storeGoods is absent, and it
        // defaults to -1.
        if(storeGoods==null){
            type=getIntent().getIntExtra("type",-1);
        }else {
            type=storeGoods.goods.type;
        }
        // finish() only schedules closing, so the rest of onCreate, including building the views,
        // still runs after either check fails.
        if(type<0){
            finish();
        }
        cid=getIntent().getLongExtra("cid",0);
        // A missing cid extra reads as 0 and is rejected here.
        if(cid<=0){
            finish();
        }
        initBar();
        initWidget();
    }

    private void initWidget(){
        receiverRel= (RelativeLayout) findViewById(R.id.rceiver);
        phoneRel= (RelativeLayout) findViewById(R.id.phone);
        addressRel= (RelativeLayout) findViewById(R.id.address);

        confirm= (TextView) findViewById(R.id.confirm);
        receiverDesc= (TextView) receiverRel.findViewById(R.id.desc);
        receiverName=(EditText) receiverRel.findViewById(R.id.info);
        phoneDesc= (TextView) phoneRel.findViewById(R.id.desc);
        phoneNum=(EditText) phoneRel.findViewById(R.id.info);
        addressDesc= (TextView) addressRel.findViewById(R.id.desc);
        address=(EditText) addressRel.findViewById(R.id.info);
        remind= (TextView) findViewById(R.id.remind);

        phoneNum.setInputType(InputType.TYPE_CLASS_PHONE);
        address.setInputType(InputType.TYPE_CLASS_TEXT);
        receiverName.setInputType(InputType.TYPE_CLASS_TEXT);

        // Length caps are 11 for the phone, 5 for the name and 50 for the address. The phone cap
        // equals the exact length the click checks require, so the only phone length error left is
        // a number that is too short.
        InputFilter[] filter1={new InputFilter.LengthFilter(11)};
        phoneNum.setFilters(filter1);
        InputFilter[] filter2={new InputFilter.LengthFilter(5)};
        receiverName.setFilters(filter2);
        InputFilter[] filter3={new InputFilter.LengthFilter(50)};
        address.setFilters(filter3);
        setType();
    }

    /**
     * Each branch installs its own watchers and confirm listener. A type equal to none of the
     * three constants leaves confirm with no listener.
     */
    public void setType(){
        if(type==Goods.TYPE_PHONE_CHARGE||type==Goods.TYPE_FLOW_CHARGE){
            receiverRel.setVisibility(View.GONE);
            addressRel.setVisibility(View.GONE);
            phoneRel.setVisibility(View.VISIBLE);
            phoneDesc.setText("充值手机号");
            phoneNum.setHint("手机号码");
            remind.setText("*预计10分钟内充值到账");
            RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) phoneNum.getLayoutParams();
            // Left margin is 105 scaled by ScreenUtils.getDensity(), for example 315 pixels when
            // that returns 3.
            params.leftMargin= (int) (105* ScreenUtils.getDensity());
            phoneNum.setLayoutParams(params);
            phoneNum.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Enabling here depends only on the field not being empty. The 11-character
                    // rule is checked on click, so 10 digits enables confirm and then produces a
                    // toast.
                    if(s.length()==0){
                        confirm.setEnabled(false);
                        confirm.setBackgroundResource(R.drawable.pay_unclick_bg);
                        confirm.setTextColor(0x80ffffff);
                    }else{
                        confirm.setEnabled(true);
                        confirm.setBackgroundResource(R.drawable.pay_click_bg);
                        confirm.setTextColor(0xffffffff);
                    }
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is trimmed before the check, so an entry padded with spaces fails
                    // once fewer than 11 characters remain.
                    String phone =phoneNum.getText().toString().trim();
                    if(phone.length()!=11){
                        ToastUtils.makeBottomCustomText(FillInfoActivity.this,"请检查您的手机号码",Toast.LENGTH_SHORT).show();
                    }else{
                        presenter.fillPhoneInfo(cid,phone);
                    }
                }
            });
            toast="提交成功，请等待充值";
        }else if(type==Goods.TYPE_FILL_ADDRESS){
            receiverRel.setVisibility(View.VISIBLE);
            addressRel.setVisibility(View.VISIBLE);
            phoneRel.setVisibility(View.VISIBLE);
            receiverDesc.setText("收货人");
            receiverName.setHint("收货人姓名");
            phoneDesc.setText("联系电话");
            phoneNum.setHint("收货人手机号码");
            addressDesc.setText("收货地址");
            address.setHint("请输入常用地址");
            // All three watchers recheck every field: the other two are trimmed, but each
            // watcher's own field is not. A field holding only spaces can therefore still enable
            // confirm, and the click handler, which trims all three, rejects that case.
            phoneNum.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String add=address.getText().toString().trim();
                    String name=receiverName.getText().toString().trim();
                    if(TextUtils.isEmpty(add)||TextUtils.isEmpty(name)||s.length()==0){
                        confirm.setEnabled(false);
                        confirm.setBackgroundResource(R.drawable.pay_unclick_bg);
                        confirm.setTextColor(0x80ffffff);
                    }else{
                        confirm.setEnabled(true);
                        confirm.setBackgroundResource(R.drawable.pay_click_bg);
                        confirm.setTextColor(0xffffffff);
                    }
                }
            });
            address.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String phone=phoneNum.getText().toString().trim();
                    String name=receiverName.getText().toString().trim();
                    if(TextUtils.isEmpty(phone)||TextUtils.isEmpty(name)||s.length()==0){
                        confirm.setEnabled(false);
                        confirm.setBackgroundResource(R.drawable.pay_unclick_bg);
                        confirm.setTextColor(0x80ffffff);
                    }else{
                        confirm.setEnabled(true);
                        confirm.setBackgroundResource(R.drawable.pay_click_bg);
                        confirm.setTextColor(0xffffffff);
                    }
                }
            });
            receiverName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String add=address.getText().toString().trim();
                    String phone=phoneNum.getText().toString().trim();
                    if(TextUtils.isEmpty(add)||TextUtils.isEmpty(phone)||s.length()==0){
                        confirm.setEnabled(false);
                        confirm.setBackgroundResource(R.drawable.pay_unclick_bg);
                        confirm.setTextColor(0x80ffffff);
                    }else{
                        confirm.setEnabled(true);
                        confirm.setBackgroundResource(R.drawable.pay_click_bg);
                        confirm.setTextColor(0xffffffff);
                    }
                }
            });
            // Checks run in the order name, phone, address and stop at the first failure, so only
            // one toast appears. For example, a 4-character address with a valid name and phone
            // gets the address toast.
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name=receiverName.getText().toString().trim();
                    String add=address.getText().toString().trim();
                    String phone=phoneNum.getText().toString().trim();

                    if(name.length()==0){
                        ToastUtils.makeBottomCustomText(FillInfoActivity.this,"请填写收货人姓名",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(phone.length()!=11){
                        ToastUtils.makeBottomCustomText(FillInfoActivity.this,"请检查您的手机号码",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(add.length()<5){
                        ToastUtils.makeBottomCustomText(FillInfoActivity.this,"请填写您的详细地址",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Reached only after all three checks pass; the presenter answers through
                    // fillSucc or fillError.
                    presenter.fillAddressInfo(cid,name,phone,add);

                }
            });
            toast="提交成功，请等待发货";

        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,0);
    }

    @Override
    public void fillSucc() {
        // Raises the static MyPriceFragment.shouldRefresh flag before closing. The toast shows the
        // message setType chose for this form.
        MyPriceFragment.shouldRefresh=true;
        ToastUtils.makeBottomCustomText(FillInfoActivity.this, toast, Toast.LENGTH_SHORT).show();
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void fillError(int error_code, String msg) {
        // The form stays open with its input, so the user can correct it and press confirm again.
        ToastUtils.makeBottomCustomText(FillInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
    }
}
