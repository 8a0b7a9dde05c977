/*
 * Builds CustomToast instances, placed either centred or near the bottom, whose default view is
 * replaced by an inflated layout holding the message. Each method creates the toast through the
 * toast package's makeText and sets its gravity. It then inflates a layout with
 * PPApplication.mContext and swaps that layout in with setView; the Context argument passed in is
 * not used. Empty or null text falls back to a fixed default label.
 */
package qsbk.app.millionaire.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.R;
import qsbk.app.millionaire.utils.toast.CustomToast;

/**
 * toast工具
 */
public class ToastUtils {

    /**
     * 带有可领取对兑换券Toast
     * @param context 上下文
     * @param formatBetNum 奖金数
     * @param text toast内容 为空使用默认内容
     * @return
     */
    public static CustomToast makeText(Context context, int formatBetNum, String text, int duration) {
        // The fully qualified name is needed because this class has the same simple name,
        // ToastUtils, as the helper in the toast package.
        CustomToast ret = qsbk.app.millionaire.utils.toast.ToastUtils.makeText(PPApplication.mContext, text, duration);
        ret.setGravity(Gravity.CENTER, 0, 0);

        View view = LayoutInflater.from(PPApplication.mContext).inflate(R.layout.layout_toast, null);
        TextView textView = (TextView) view.findViewById(R.id.title);

        if (TextUtils.isEmpty(text)) {
            textView.setText("领取成功");
        } else {
            textView.setText(text);
        }
        TextView betNumview = (TextView) view.findViewById(R.id.bet_num);
        // Shown as a plus sign, two spaces and the number, e.g. 50 becomes "+  50".
        betNumview.setText("+  " + formatBetNum);
        ret.setView(view);

        return ret;
    }

    /**
     * 普通文字Toast
     * @param context 上下文
     * @param text toast内容 为空使用默认内容
     * @return
     */
    public static CustomToast makeCustomText(Context context, String text, int duration) {
        CustomToast ret = qsbk.app.millionaire.utils.toast.ToastUtils.makeText(PPApplication.mContext, text, duration);
        ret.setGravity(Gravity.CENTER, 0, 0);
        // Only the title view is filled here; no bet number is set on this layout.
        View view = LayoutInflater.from(PPApplication.mContext).inflate(R.layout.layout_no_icon_toast, null);
        TextView textView = (TextView) view.findViewById(R.id.title);
        if (TextUtils.isEmpty(text)) {
            textView.setText("成功");
        } else {
            textView.setText(text);
        }

        ret.setView(view);

        return ret;
    }


    /**
     * 底部显示简单文字Toast
     * @param context 上下文
     * @param text toast内容 为空使用默认内容
     * @return
     */
    public static CustomToast makeBottomCustomText(Context context, String text, int duration) {
        CustomToast ret = qsbk.app.millionaire.utils.toast.ToastUtils.makeText(PPApplication.mContext, text, duration);
        // 69 is scaled by ScreenUtils.getDensity; e.g. if it returns 2.0, the toast sits 138
        // pixels above the bottom edge.
        int yOffset = (int) (69* ScreenUtils.getDensity());
        ret.setGravity(Gravity.BOTTOM, 0, yOffset);
        View view = LayoutInflater.from(PPApplication.mContext).inflate(R.layout.layout_no_icon_toast, null);
        TextView textView = (TextView) view.findViewById(R.id.title);
        if (TextUtils.isEmpty(text)) {
            textView.setText("成功");
        } else {
            textView.setText(text);
        }
        ret.setView(view);
        return ret;
    }
}
