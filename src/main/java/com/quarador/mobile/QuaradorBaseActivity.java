/*
 * Base activity that asks for one runtime permission at a time and reports the outcome through a
 * listener. requestPermission gives each pending request a random unused code and stores its
 * listener and message under that code in two maps. The system result and the explanation dialog
 * later look them up by that code. A grant calls onAllowPremession. A denial or a rationale case
 * shows a dialog whose Cancel and Settings buttons each clear the entry. The String overloads show
 * the same dialog with no stored listener.
 */
package com.quarador.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.android.UIManager;
import com.quarador.android.mobile.R;
import com.quarador.mobile.util.Util;
import com.quarador.mobile.widget.LButtonBg;
import com.quarador.mobile.widget.LLinearLayoutView;
import com.quarador.mobile.widget.OnRequestPremessionResultListener;

import java.util.HashMap;
import java.util.Map;

public class QuaradorBaseActivity extends Activity implements IBaseListener {

    /**
     * Maps each pending request code to its listener, from requestPermission until a grant, Cancel
     * or Settings removes it. A null listener is still stored and so still reserves its code.
     */
    private Map<Integer,OnRequestPremessionResultListener> map=new HashMap<>();
    /**
     * Holds the dialog message for the same code; it is added and removed together with map.
     */
    private Map<Integer,String> noticeStrMap=new HashMap<>();

    @Override
    public void requestPermission(String permission, String message, OnRequestPremessionResultListener permissionListener) {
//        判断是否支持动态权限
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
//               尚未获得权限
//                获取未被占用的随机请求码
                int requestCode=getRandomInt(1,10000);
                // Redraws while the code is taken, so two concurrent requests never share a code
                // and overwrite each other's listener.
                while(map.containsKey(requestCode)){
                    requestCode=getRandomInt(1,10000);
                }
                map.put(requestCode,permissionListener);
                noticeStrMap.put(requestCode,message);
                // In the rationale case the dialog replaces the system request. requestPermissions
                // is not called on this path, so the outcome comes only from the dialog buttons.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,permission)) {
                    showNOPresessionDialog(requestCode);
                } else {
//                  去获取
                    ActivityCompat.requestPermissions(this,new String[]{permission},requestCode);
                }
            }else{
                // The permission is already granted, so the callback runs synchronously and no
                // code is reserved.
                if(permissionListener!=null){
                    permissionListener.onAllowPremession();
                }
            }
        }else{
            if(permissionListener!=null){
                permissionListener.onAllowPremession();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, which matches the single-permission requests made above.
        // An empty result array is treated as a denial. After a denial the entries are kept for the
        // dialog, which removes them when the user picks Cancel or Settings.
        if(grantResults.length>0&&grantResults[0]== PackageManager.PERMISSION_GRANTED){
            OnRequestPremessionResultListener listener=map.get(requestCode);
            if(listener!=null) listener.onAllowPremession();
            if(map!=null)map.remove(requestCode);
            if(noticeStrMap!=null)noticeStrMap.remove(requestCode);
        }else{
            showNOPresessionDialog(requestCode);
        }
    }

    @Override
    public void showNOPresessionDialog(final int requestCode) {
        // Back and outside touches are disabled, so the dialog closes only through its two
        // buttons, and each of them clears the pending entry.
        final Dialog noticeDialog = new Dialog(this, R.style.dialog_style);
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.setCancelable(false);
        // 10dp converted to pixels; it is passed to the custom background setters of the
        // container, the body and both buttons.
        int angle = Util.dip2px(this,10);
        LLinearLayoutView layoutView = new LLinearLayoutView(this);
        layoutView.setOrientation(LinearLayout.VERTICAL);
        layoutView.setBackgroundColor(Color.parseColor("#287AC4"), Color.parseColor("#287AC4"),Color.parseColor("#287AC4"),Color.parseColor("#287AC4"),Color.parseColor("#287AC4"),angle,0, Color.parseColor("#287AC4"));
        int mLeftAndRightPadding = Util.dip2px(this,10);
        TextView title=new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setText("温馨提示");
        title.setTextSize(UIManager.getInstance().FontSize17);
        title.setTextColor(Color.WHITE);
        title.setPadding(0,mLeftAndRightPadding,0,mLeftAndRightPadding);
        layoutView.addView(title,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        LLinearLayoutView lLinearLayoutView=new LLinearLayoutView(this);
        lLinearLayoutView.setGravity(Gravity.CENTER_HORIZONTAL);
        lLinearLayoutView.setOrientation(LinearLayout.VERTICAL);
        lLinearLayoutView.setBackgroundColor2(Color.WHITE,Color.WHITE,Color.WHITE,Color.WHITE,Color.WHITE,new float[]{0,0,0,0,angle,angle,angle,angle},0, Color.parseColor("#55E0E0E0"));
        // The body is 70% of the screen width, e.g. 756 px on a 1080 px wide screen.
        layoutView.addView(lLinearLayoutView,(int) (Util.getScreenWidth(this)*0.7),ViewGroup.LayoutParams.WRAP_CONTENT);
        int textDialog = Util.dip2px(this,20);
        TextView textView=new TextView(this);
        textView.setPadding(0,textDialog,0,textDialog);
        textView.setBackgroundColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        // The message is looked up by request code. When it is absent or empty, for example after
        // the entry was already removed, the fixed fallback text is shown.
        String notice=noticeStrMap.get(requestCode);
        textView.setText(notice==null||notice.isEmpty()? "没有获取到权限" :notice);
        textView.setTextSize(UIManager.getInstance().FontSize17);
        textView.setTextColor(Color.parseColor("#AA000000"));
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight=1;
        lLinearLayoutView.addView(textView,params);
        //分割线
        View vv_view=new View(this);
        vv_view.setBackgroundColor(Color.parseColor("#E0E0E0"));
        // A 1 pixel high divider between the message and the button row.
        lLinearLayoutView.addView(vv_view,ViewGroup.LayoutParams.MATCH_PARENT,1);
        LinearLayout flTitle=new LinearLayout(this);
        lLinearLayoutView.addView(flTitle,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        LButtonBg cancle=new LButtonBg(this);
        cancle.setBackgroundColor2(Color.WHITE, Color.parseColor("#E0E0E0"),Color.parseColor("#E0E0E0"),0xFFFFFFF6,Color.parseColor("#E0E0E0"),new float[]{0,0,0,0,0,0,angle,angle},0, Color.parseColor("#E0E0E0"));
        cancle.setText("取消");
        cancle.setTextColor(Color.parseColor("#AA000000"));
        cancle.setTextSize(UIManager.getInstance().FontSize15);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,Util.dip2px(this,45));
        flTitle.addView(cancle,lp);
        // Both buttons end up with weight 1, so they share the row equally on either side of the
        // divider.
        lp.weight=1;
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is the only path that reports a denial after a successful dialog. The
                // pending entry is removed.
                noticeDialog.dismiss();
                noticeStrMap.remove(requestCode);
                OnRequestPremessionResultListener listener=map.remove(requestCode);
                if(listener!=null)listener.onDissAllowPremession();
            }
        });
        View vvView1=new View(this);
        vvView1.setBackgroundColor(Color.parseColor("#E0E0E0"));
        // A 1 pixel wide vertical divider spanning the row height between the two buttons.
        flTitle.addView(vvView1,1,ViewGroup.LayoutParams.MATCH_PARENT);
        LButtonBg exitApp=new LButtonBg(this);
        exitApp.setBackgroundColor2(Color.WHITE, Color.parseColor("#E0E0E0"),Color.parseColor("#E0E0E0"),0xFFFFFFF6,Color.parseColor("#E0E0E0"),new float[]{0,0,0,0,angle,angle,0,0},0, Color.parseColor("#E0E0E0"));
        exitApp.setText("去设置");
        exitApp.setTextColor(Color.parseColor("#AA000000"));
        exitApp.setTextSize(UIManager.getInstance().FontSize15);
        LinearLayout.LayoutParams fl=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,Util.dip2px(this,45));
        fl.weight=1;
        flTitle.addView(exitApp,fl);
        exitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
                // If settings opens, the listener gets no callback here; the entry is removed.
                openSet(requestCode);
                // Removal comes after openSet because its failure path looks the listener up in
                // map; removing first would lose that denial callback.
                map.remove(requestCode);
                noticeStrMap.remove(requestCode);
            }
        });

        noticeDialog.setContentView(layoutView);
        noticeDialog.show();
    }

    public void openSet(int requestCode){
        try {
            Intent detailIntent = new Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
            // Opens the general all-applications settings list, not this app's detail page. No
            // callback is made when it opens.
            startActivity(detailIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // If no activity handles the intent, the pending listener is told the permission is
            // denied and a toast asks the user to go to settings manually. The caller removes the
            // entry afterwards.
            OnRequestPremessionResultListener listener = map.get(requestCode);
            if (listener != null) listener.onDissAllowPremession();
            Toast.makeText(this,"打开设置失败,请手动前往设置",Toast.LENGTH_SHORT).show();
        }
    }

    private int getRandomInt(int numMin,int numMax){
        // Math.random is in [0,1), so the result spans numMin..numMax inclusive. With 1 and 10000,
        // 0.99995 gives 1 + 9999.5 = 10000.5, which truncates to 10000.
        return (int) (numMin+(Math.random()*(numMax-numMin+1)));
    }

    /**
     * A message-only variant of the dialog that touches neither map and reports to no listener.
     */
    public void showNOPresessionDialog(String message){
        final Dialog noticeDialog = new Dialog(this, R.style.dialog_style);
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.setCancelable(false);
        int angle = Util.dip2px(this,10);
        LLinearLayoutView layoutView = new LLinearLayoutView(this);
        layoutView.setOrientation(LinearLayout.VERTICAL);
        layoutView.setBackgroundColor(Color.parseColor("#287AC4"), Color.parseColor("#287AC4"),Color.parseColor("#287AC4"),Color.parseColor("#287AC4"),Color.parseColor("#287AC4"),angle,0, Color.parseColor("#287AC4"));
        int mLeftAndRightPadding = Util.dip2px(this,10);
        TextView title=new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setText("温馨提示");
        title.setTextSize(UIManager.getInstance().FontSize17);
        title.setTextColor(Color.WHITE);
        title.setPadding(0,mLeftAndRightPadding,0,mLeftAndRightPadding);
        layoutView.addView(title,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        LLinearLayoutView lLinearLayoutView=new LLinearLayoutView(this);
        lLinearLayoutView.setGravity(Gravity.CENTER_HORIZONTAL);
        lLinearLayoutView.setOrientation(LinearLayout.VERTICAL);
        lLinearLayoutView.setBackgroundColor2(Color.WHITE,Color.WHITE,Color.WHITE,Color.WHITE,Color.WHITE,new float[]{0,0,0,0,angle,angle,angle,angle},0, Color.parseColor("#55E0E0E0"));
        layoutView.addView(lLinearLayoutView,(int) (Util.getScreenWidth(this)*0.7),ViewGroup.LayoutParams.WRAP_CONTENT);
        int textDialog = Util.dip2px(this,20);
        TextView textView=new TextView(this);
        textView.setPadding(0,textDialog,0,textDialog);
        textView.setBackgroundColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        // The message is used directly, with the same fallback when it is null or empty.
        textView.setText(message==null||message.isEmpty()? "没有获取到权限" :message);
        textView.setTextSize(UIManager.getInstance().FontSize17);
        textView.setTextColor(Color.parseColor("#AA000000"));
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight=1;
        lLinearLayoutView.addView(textView,params);
        //分割线
        View vv_view=new View(this);
        vv_view.setBackgroundColor(Color.parseColor("#E0E0E0"));
        lLinearLayoutView.addView(vv_view,ViewGroup.LayoutParams.MATCH_PARENT,1);
        LinearLayout flTitle=new LinearLayout(this);
        lLinearLayoutView.addView(flTitle,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        LButtonBg cancle=new LButtonBg(this);
        cancle.setBackgroundColor2(Color.WHITE, Color.parseColor("#E0E0E0"),Color.parseColor("#E0E0E0"),0xFFFFFFF6,Color.parseColor("#E0E0E0"),new float[]{0,0,0,0,0,0,angle,angle},0, Color.parseColor("#E0E0E0"));
        cancle.setText("取消");
        cancle.setTextColor(Color.parseColor("#AA000000"));
        cancle.setTextSize(UIManager.getInstance().FontSize15);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,Util.dip2px(this,45));
        flTitle.addView(cancle,lp);
        lp.weight=1;
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog, since this variant has no listener to notify.
                noticeDialog.dismiss();
            }
        });
        View vvView1=new View(this);
        vvView1.setBackgroundColor(Color.parseColor("#E0E0E0"));
        flTitle.addView(vvView1,1,ViewGroup.LayoutParams.MATCH_PARENT);
        LButtonBg exitApp=new LButtonBg(this);
        exitApp.setBackgroundColor2(Color.WHITE, Color.parseColor("#E0E0E0"),Color.parseColor("#E0E0E0"),0xFFFFFFF6,Color.parseColor("#E0E0E0"),new float[]{0,0,0,0,angle,angle,0,0},0, Color.parseColor("#E0E0E0"));
        exitApp.setText("去设置");
        exitApp.setTextColor(Color.parseColor("#AA000000"));
        exitApp.setTextSize(UIManager.getInstance().FontSize15);
        LinearLayout.LayoutParams fl=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,Util.dip2px(this,45));
        fl.weight=1;
        flTitle.addView(exitApp,fl);
        exitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the no-argument openSet, so a failure to open settings is only logged, with
                // no toast or callback.
                openSet();
                noticeDialog.dismiss();
            }
        });

        noticeDialog.setContentView(layoutView);
        noticeDialog.show();
    }

    public void openSet(){
        try {
            Intent detailIntent = new Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
            startActivity(detailIntent);
        } catch (Exception e) {
            // A failure is only printed; the user gets no feedback.
            e.printStackTrace();
        }
    }
}
