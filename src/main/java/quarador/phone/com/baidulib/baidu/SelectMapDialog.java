/*
 * Shows a centered chooser with Baidu, Gaode and Cancel buttons and reports each tap as an index
 * to one OnSelectPhotoListener. Every constructor inflates the layout, wires the buttons and sizes
 * the window, so only the listener is left to be set afterwards.
 */
package quarador.phone.com.baidulib.baidu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import quarador.phone.com.baidulib.R;

public class SelectMapDialog extends Dialog{

    public SelectMapDialog(Context context) {
        super(context);
        initView(context);
    }

    public SelectMapDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    protected SelectMapDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    /**
     * Indices passed to onSelect; the album button sends SELECT_BAIDU and the photo button
     * SELECT_GAODE.
     */
    public static final int SELECT_BAIDU = 0;
    public static final int SELECT_GAODE = 1;
    public static final int SELECT_CANCEL = 2;

    private OnSelectPhotoListener mListener;

    /**
     * 初始化
     */
    private void initView(Context context){
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_select_map,null);
        setContentView(root);

        Button baidu = (Button) root.findViewById(R.id.album);
        Button gaode = (Button) root.findViewById(R.id.photo);
        Button cancel = (Button) root.findViewById(R.id.cancel);


        // The handlers read mListener at click time without a null check, so the listener may be
        // set after construction but must be set before any tap.
        baidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSelect(SELECT_BAIDU);
            }
        });
        gaode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSelect(SELECT_GAODE);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSelect(SELECT_CANCEL);
            }
        });

        Window window  = this.getWindow();
        // The context must be an Activity, since its window manager supplies the screen size.
        Activity activity = (Activity)context;
        WindowManager windowManager = activity.getWindowManager();
        WindowManager.LayoutParams params = window.getAttributes();

        window.setGravity(Gravity.CENTER);
        //设置dialog的宽和高
        Display d = windowManager.getDefaultDisplay(); // 获取屏幕宽高

        Point size = new Point();
        d.getSize(size);
        // The window is 80% of the screen width, e.g. 1080 px gives 864 px, and as tall as its
        // content.
        params.width = (int)(size.x * 0.8); //宽度为屏幕宽度的0.8
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);
    }

    /**
     * 设置监听器
     * @param listener
     */
    public void setOnSelectPhotoListener(OnSelectPhotoListener listener){
        this.mListener = listener;
    }

    /**
     * 选择回调
     */
    public interface OnSelectPhotoListener{
        /**
         * Receives SELECT_BAIDU, SELECT_GAODE or SELECT_CANCEL.
         */
        void onSelect(int index);
    }
}
