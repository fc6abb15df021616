/*
 * Runs Android runtime-permission requests one permission at a time and reports the outcome to a
 * caller's listener, falling back to a dialog built in code that offers Cancel or a jump to system
 * settings. requestPermission stores the listener and notice text in two maps under a fresh random
 * request code. onRequestPermissionsResult and the dialog buttons look up those entries, fire the
 * listener and remove them. A second dialog overload takes the text directly and keeps no
 * per-request state, so its buttons fire no listener.
 */
package com.quarador.mobile;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.android.LFActivity;
import com.quarador.android.UIManager;
import com.quarador.android.mobile.R;
import com.quarador.mobile.util.Util;
import com.quarador.mobile.widget.LButtonBg;
import com.quarador.mobile.widget.LLinearLayoutView;
import com.quarador.mobile.widget.OnRequestPremessionResultListener;

import java.util.HashMap;
import java.util.Map;

public class QuaradorBaseLFActivity extends LFActivity implements IBaseListener {

    /**
     * Pending listeners by request code. An entry is added only when a prompt or dialog is
     * actually needed. It is removed on grant, on Cancel or on the settings button, but not on a
     * plain denial, because the dialog shown then still needs it.
     */
    private Map<Integer, OnRequestPremessionResultListener> map = new HashMap<>();

    /**
     * Notice text per request code, with the same lifetime as the listener map so that the dialog
     * can show it after a denial.
     */
    private Map<Integer, String> noticeStrMap = new HashMap<>();


    @Override
    public void requestPermission(String permission, String noticeStr, OnRequestPremessionResultListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                // Retries until it finds a code no pending request uses, so two requests in flight
                // never share map entries. Codes lie in 1..10000.
                int requestCode = getRandomInt(1, 10000);
                while (map.containsKey(requestCode)) {
                    requestCode = getRandomInt(1, 10000);
                }
                map.put(requestCode, listener);
                noticeStrMap.put(requestCode, noticeStr);
                // When the system says a rationale should be shown, the system prompt is skipped
                // and the settings dialog appears straight away. The stored entries are cleared
                // later by its buttons.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    showNOPresessionDialog(requestCode);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
                }
            } else {
                if (listener != null)
                    listener.onAllowPremession();
            }
        } else {
            if (listener != null)
                listener.onAllowPremession();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because each request asks for exactly one permission.
        // An empty result array, as from an interrupted request, is treated as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            OnRequestPremessionResultListener onRequestPremessionResultListener = map.get(requestCode);
            if (onRequestPremessionResultListener != null)
                onRequestPremessionResultListener.onAllowPremession();
            if (map != null) {
                map.remove(requestCode);
            }
            if (noticeStrMap != null) {
                noticeStrMap.remove(requestCode);
            }
        } else {
            // Entries are left in place here so the dialog can read the notice text and its
            // buttons can reach the listener.
            showNOPresessionDialog(requestCode);
        }
    }


    @Override
    public void showNOPresessionDialog(final int requestCode) {

        final Dialog dialog = new Dialog(QuaradorBaseLFActivity.this, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // 10 dp corner radius, shared by the frame, the body's lower corners and each button's
        // outer lower corner.
        int radius = Util.dip2px(QuaradorBaseLFActivity.this,
                10);

        LLinearLayoutView layoutView = new LLinearLayoutView(this);
        layoutView.setOrientation(LinearLayout.VERTICAL);
        layoutView.setBackgroundColor(Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), radius, 0, Color.parseColor("#287AC4"));

        int padding = Util.dip2px(QuaradorBaseLFActivity.this, 10);
        TextView titleTextView = new TextView(this);

        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setText("温馨提示");
        titleTextView.setTextSize(UIManager.getInstance().FontSize17);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setPadding(0, padding, 0, padding);
        layoutView.addView(titleTextView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LLinearLayoutView bodyLView = new LLinearLayoutView(this);
        bodyLView.setGravity(Gravity.CENTER_HORIZONTAL);
        bodyLView.setOrientation(LinearLayout.VERTICAL);
        // The first four values are zero and the rest equal the radius, so the body's top edge
        // sits flush under the title while its lower edge is rounded. The button arrays below each
        // keep one half of these nonzero values.
        float[] radiusArr = {0, 0, 0, 0, radius, radius, radius, radius};
        bodyLView.setBackgroundColor2(
                Color.WHITE,
                Color.WHITE,
                Color.WHITE,
                Color.WHITE,
                Color.WHITE,
                radiusArr,
                0,
                Color.parseColor("#55E0E0E0"));
        // Body width is 70% of the screen width, truncated. For example, a 1080 px screen gives
        // 756 px.
        layoutView.addView(bodyLView, (int) (Util.getScreenWidth(QuaradorBaseLFActivity.this) * 0.7), LinearLayout.LayoutParams.WRAP_CONTENT);


        int topPadding = Util.dip2px(QuaradorBaseLFActivity.this, 20);

        TextView textView = new TextView(this);
        textView.setPadding(0, topPadding, 0, topPadding);
        textView.setBackgroundColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        // There is no entry if the code was never stored or was already removed. In that case, as
        // with empty text, the fixed default text is shown.
        String noticeStr = noticeStrMap.get(requestCode);
        if (noticeStr == null || noticeStr.isEmpty()) {
            noticeStr = "没有获取到权限";
        }
        textView.setText(noticeStr);
        textView.setTextSize(UIManager.getInstance().FontSize17);
        textView.setTextColor(Color.parseColor("#AA000000"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        bodyLView.addView(textView, params);

        View view = new View(QuaradorBaseLFActivity.this);
        view.setBackgroundColor(Color.parseColor("#E0E0E0"));
        // One-pixel horizontal divider between the text and the button row.
        bodyLView.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, 1);


        LinearLayout buttonLinearLayout = new LinearLayout(this);
        bodyLView.addView(buttonLinearLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LButtonBg cancelButton = new LButtonBg(this);
        cancelButton.setBackgroundColor2(Color.WHITE, Color.parseColor("#E0E0E0"), Color.parseColor("#E0E0E0"), -10, Color.parseColor("#E0E0E0"), new float[]{0, 0, 0, 0, 0, 0, radius, radius}, 0, Color.parseColor("#E0E0E0"));
        cancelButton.setText("取消");
        cancelButton.setTextColor(Color.parseColor("#AA000000"));
        cancelButton.setTextSize(UIManager.getInstance().FontSize15);
        LinearLayout.LayoutParams mL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Util.dip2px(this, 45));
        buttonLinearLayout.addView(cancelButton, mL);
        // The weight is set after addView on the same params object. Together with lp.weight
        // below, this gives both buttons weight 1, so they split the row equally.
        mL.weight = 1;
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports a denial and removes the map entries.
                noticeStrMap.remove(requestCode);
                // remove returns the listener, so lookup and cleanup happen in one step.
                OnRequestPremessionResultListener onRequestPremessionResultListener = map.remove(requestCode);
                if (onRequestPremessionResultListener != null)
                    onRequestPremessionResultListener.onDissAllowPremession();
                dialog.dismiss();

            }
        });

        View v = new View(this);
        v.setBackgroundColor(Color.parseColor("#E0E0E0"));
        // One-pixel vertical divider placed between the two buttons, spanning the row's full
        // height.
        buttonLinearLayout.addView(v, 1, LinearLayout.LayoutParams.MATCH_PARENT);

        LButtonBg sureButton = new LButtonBg(this);
        sureButton.setBackgroundColor2(Color.WHITE, Color.parseColor("#E0E0E0"), Color.parseColor("#E0E0E0"), -10, Color.parseColor("#E0E0E0"), new float[]{0, 0, 0, 0, radius, radius, 0, 0}, 0, Color.parseColor("#E0E0E0"));
        sureButton.setText("去设置");
        sureButton.setTextColor(Color.parseColor("#AA000000"));
        sureButton.setTextSize(UIManager.getInstance().FontSize15);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Util.dip2px(this, 45));
        lp.weight = 1;
        buttonLinearLayout.addView(sureButton, lp);

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening settings sends no callback on success. The listener hears back only if
                // settings fail to open. The map entries are removed either way.
                openSet(requestCode);
                // These removals must come after openSet, because on failure openSet reads the
                // listener from map. Removing first would lose the denial callback.
                map.remove(requestCode);
                noticeStrMap.remove(requestCode);
                dialog.dismiss();
            }
        });
        dialog.setContentView(layoutView);
        dialog.show();
    }

    /**
     * Opens the system screen that lists all applications. On any exception it logs the error,
     * sends onDissAllowPremession to the pending listener (read, not removed; the caller removes
     * it) and shows a toast.
     */
    public void openSet(int requestCode) {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // 打开系统设置失败
            OnRequestPremessionResultListener onRequestPremessionResultListener = map.get(requestCode);
            if (onRequestPremessionResultListener != null)
                onRequestPremessionResultListener.onDissAllowPremession();
            Toast.makeText(QuaradorBaseLFActivity.this, "打开设置失败,请手动前往设置", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds the same dialog for text passed directly, with no request code. Cancel only
     * dismisses, and the settings button opens settings without any listener callback. Null or
     * empty text falls back to the default.
     */
    public void showNOPresessionDialog(String noticeStr) {

        final Dialog dialog = new Dialog(QuaradorBaseLFActivity.this, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        int radius = Util.dip2px(QuaradorBaseLFActivity.this,
                10);

        LLinearLayoutView layoutView = new LLinearLayoutView(this);
        layoutView.setOrientation(LinearLayout.VERTICAL);
        layoutView.setBackgroundColor(Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), Color.parseColor("#287AC4"), radius, 0, Color.parseColor("#287AC4"));

        int padding = Util.dip2px(QuaradorBaseLFActivity.this, 10);
        TextView titleTextView = new TextView(this);

        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setText("温馨提示");
        titleTextView.setTextSize(UIManager.getInstance().FontSize17);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setPadding(0, padding, 0, padding);
        layoutView.addView(titleTextView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LLinearLayoutView bodyLView = new LLinearLayoutView(this);
        bodyLView.setGravity(Gravity.CENTER_HORIZONTAL);
        bodyLView.setOrientation(LinearLayout.VERTICAL);
        float[] radiusArr = {0, 0, 0, 0, radius, radius, radius, radius};
        bodyLView.setBackgroundColor2(
                Color.WHITE,
                Color.WHITE,
                Color.WHITE,
                Color.WHITE,
                Color.WHITE,
                radiusArr,
                0,
                Color.parseColor("#55E0E0E0"));
        layoutView.addView(bodyLView, (int) (Util.getScreenWidth(QuaradorBaseLFActivity.this) * 0.7), LinearLayout.LayoutParams.WRAP_CONTENT);

        int topPadding = Util.dip2px(QuaradorBaseLFActivity.this, 20);
        TextView textView = new TextView(this);
        textView.setPadding(0, topPadding, 0, topPadding);
        textView.setBackgroundColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        if (noticeStr == null || noticeStr.isEmpty()) {
            noticeStr = "没有获取到权限";
        }
        textView.setText(noticeStr);
        textView.setTextSize(UIManager.getInstance().FontSize17);
        textView.setTextColor(Color.parseColor("#AA000000"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        bodyLView.addView(textView, params);

        View view = new View(QuaradorBaseLFActivity.this);
        view.setBackgroundColor(Color.parseColor("#E0E0E0"));
        bodyLView.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, 1);


        LinearLayout buttonLinearLayout = new LinearLayout(this);
        bodyLView.addView(buttonLinearLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LButtonBg cancelButton = new LButtonBg(this);
        cancelButton.setBackgroundColor2(Color.WHITE, Color.parseColor("#E0E0E0"), Color.parseColor("#E0E0E0"), -10, Color.parseColor("#E0E0E0"), new float[]{0, 0, 0, 0, 0, 0, radius, radius}, 0, Color.parseColor("#E0E0E0"));
        cancelButton.setText("取消");
        cancelButton.setTextColor(Color.parseColor("#AA000000"));
        cancelButton.setTextSize(UIManager.getInstance().FontSize15);
        LinearLayout.LayoutParams mL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Util.dip2px(this, 45));
        buttonLinearLayout.addView(cancelButton, mL);
        mL.weight = 1;
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View v = new View(this);
        v.setBackgroundColor(Color.parseColor("#E0E0E0"));
        buttonLinearLayout.addView(v, 1, LinearLayout.LayoutParams.MATCH_PARENT);

        LButtonBg sureButton = new LButtonBg(this);
        sureButton.setBackgroundColor2(Color.WHITE, Color.parseColor("#E0E0E0"), Color.parseColor("#E0E0E0"), -10, Color.parseColor("#E0E0E0"), new float[]{0, 0, 0, 0, radius, radius, 0, 0}, 0, Color.parseColor("#E0E0E0"));
        sureButton.setText("去设置");
        sureButton.setTextColor(Color.parseColor("#AA000000"));
        sureButton.setTextSize(UIManager.getInstance().FontSize15);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Util.dip2px(this, 45));
        lp.weight = 1;
        buttonLinearLayout.addView(sureButton, lp);

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the code-less openSet, so a failure to open settings is only logged, with
                // no toast or callback.
                openSet();
                dialog.dismiss();

            }
        });
        dialog.setContentView(layoutView);
        dialog.show();
    }

    /**
     * Same settings intent as openSet(int). Any exception is logged and otherwise swallowed.
     */
    public void openSet() {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getRandomInt(int min, int max) {
        // Inclusive on both ends. Math.random() is in [0,1); times (10000 - 1 + 1) that gives
        // [0,10000); adding 1 gives [1,10001); the cast truncates this to 1..10000.
        return (int) (min + Math.random() * (max - min + 1));
    }

}
