/*
 * Builds a custom dialog whose content is laid out in code as three stacked rows: a title row
 * (icon, title text and a stretchable area for check boxes), a body text row and a row of buttons.
 * Every constructor runs initView, which creates these views and the cancel callback. The setters
 * and add methods then fill the views in, and each returns quietly when its view is missing.
 * Buttons and check boxes carry their AlertDialogListener as the view tag, and this dialog,
 * registered as their click and checked-change listener, reads the tag back to dispatch each
 * event.
 */
package com.quarador.android.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.android.FrameworkManager;
import com.quarador.android.UIManager;

/** 
 * 提示消息框
 * @ClassName: AlertDialog 
 */
public class AlertDialog extends Dialog implements android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Kept for initView, which builds no views when it is null.
	 */
	private Context context = null;
	/**
	 * Screen density scale; it stays 1 unless FrameworkManager supplies another value.
	 */
	private float density = 1;
 
	private TextView	   titleView   = null;
	private ImageView	  iconView	 = null;
	private TextView	   bodyView	 = null;
	private LinearLayout   aiderLayout = null;
	private LinearLayout   buttonLayout = null;
	/**
	 * Created in initView with onCancel calling cancel(), then handed to every listener registered
	 * through addButton or addAiderCheckBox, so listener code can close this dialog.
	 */
	private IAlertCallBack callback = null; 
	
	public AlertDialog(Context context){
		super(context);
		this.context = context;
		
		initView();
	}
	
	public AlertDialog(Context context, int theme){
		super(context, theme);
		this.context = context;
		
		initView(); 
	}
	
	/**
	 * Applies cancelability and the cancel listener before the views are built.
	 */
	public AlertDialog(Context context, boolean flag, DialogInterface.OnCancelListener listener){
		super(context);
		this.context = context;
		
		setCancelable(flag);
		setOnCancelListener(listener);
		
		initView();  
	}
	
	/**
	 * Must run after context is assigned, as each constructor does. Any exception is swallowed,
	 * which can leave some view fields null, so every public setter checks its view for null
	 * before use.
	 */
	private void initView(){
		if(null == callback){
			callback = new IAlertCallBack(){

				@Override
				public void onCancel() {
					cancel();
				}
			};
		}
		try{ 
			density = FrameworkManager.getInstance().getDensity();
			if(null != context){
				//总体布局
				LinearLayout all = new LinearLayout(context);
				all.setOrientation(LinearLayout.VERTICAL);
				
				//标题布局
				LinearLayout temp = new LinearLayout(context);
				temp.setOrientation(LinearLayout.HORIZONTAL);
				temp.setGravity(Gravity.CENTER_VERTICAL);
				
				//标题图标
				iconView = new ImageView(context);
				if(null != iconView)
					temp.addView(iconView, new ViewGroup.LayoutParams((int)(60 * density), (int)(60 * density)));
				//标题名称
				titleView = new TextView(context);
				if(null != titleView){
					titleView.setTextSize(UIManager.getInstance().FontSize16);
					titleView.setTextColor(Color.parseColor("#2f2f2f"));
					temp.addView(titleView);
				} 
				//右侧扩展布局
				aiderLayout = new LinearLayout(context);
				if(null != aiderLayout){ 
					aiderLayout.setGravity(Gravity.CENTER_VERTICAL); 
					// Zero width with weight 1 makes this area take all horizontal space left
					// after the icon and title, so added check boxes sit to their right.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
					lp.weight = 1;
					aiderLayout.setLayoutParams(lp);
					temp.addView(aiderLayout);
				}
				all.addView(temp, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				//提示文本布局
				temp = new LinearLayout(context);
				temp.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				temp.setOrientation(LinearLayout.VERTICAL);
				temp.setGravity(Gravity.CENTER); 
				bodyView = new TextView(context);
				if(null != bodyView){ 
					bodyView.setTextSize(UIManager.getInstance().FontSize15);
					bodyView.setTextColor(Color.parseColor("#2f2f2f"));
					temp.addView(bodyView);
				}
				all.addView(temp);
				//按钮布局
				buttonLayout = new LinearLayout(context);
				if(null != buttonLayout){  
					buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
					buttonLayout.setGravity(Gravity.CENTER_VERTICAL);
					all.addView(buttonLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
				// Only reached when context is non-null; otherwise the dialog gets no content
				// view.
				setContentView(all);
			}
		}catch(Exception ex){ 
		}
	}
	
	/**
	 * 是否显示图标
	 * @param visiable
	 */
	public void setIconVisible(boolean visiable){
		if(null == iconView)
			return;
		if(visiable)
			iconView.setVisibility(View.VISIBLE);
		else
			iconView.setVisibility(View.GONE);
	}
	/**
	 * 设置标题图片
	 * @param resId
	 */
	public void setTitleIcon(int resId){
		if(null == iconView)
			return;
		iconView.setImageResource(resId);
	}
	/**
	 * 设置显示信息
	 * @param body
	 */
	public void setBody(String body){
		if(null != bodyView)
			bodyView.setText(body);
	} 
 	/**
	 * 设置显示标题
	 * @param title
	 */
	public void setTitle(String title){
		if(null != titleView)
			titleView.setText(title);
	}
	/**
	 * 标题文字大小
	 * @param dp
	 */
	public void setTitleTextSize(float dp){
		if(null != titleView)
			titleView.setTextSize(dp);
	}
	/**
	 * 复选框布局是否显示 
	 */
	public void setAiderVisible(boolean visibile){
		if(null != aiderLayout){
			aiderLayout.setVisibility(View.GONE);
			if(visibile)
				aiderLayout.setVisibility(View.VISIBLE); 
		} 
	}
	/**
	 * 添加右边复选框
	 * @param aider		 //复选框显示名称
	 * @param listener	  //监听接口
	 */
	public void addAiderCheckBox(String aider, AlertDialogListener listener){
		//若文本为空或布局不存在则不添加
		if(null == aider || "".equals(aider) || null == aiderLayout)
			return;
		
		CheckBox cb = createCheckBox(aider);
		if(null != cb){
			aiderLayout.addView(cb);
			//监听接口设置
			if(null != listener){
				// onCheckedChanged finds the listener through this tag, so a check box added
				// without a listener is shown but reports no changes.
				cb.setTag(listener);
				// Giving the listener the dialog's callback lets its handler cancel the dialog.
				listener._callback = callback;
				cb.setOnCheckedChangeListener(this);
			} 
		} 
	}
	
	/** 
	 * 在弹框中添加按钮
	 * @param text  //按钮属性
	 * @param listener  //监听接口
	 */
	public void addButton(String text, AlertDialogListener listener){
		//若文本为空或布局不存在则不添加按钮
		if(null == text || "".equals(text) || null == buttonLayout)
			return;
		
		Button btn = createButton(text);
		if(null != btn){
			buttonLayout.addView(btn);
			//监听接口设置
			if(null != listener){
				// Without a listener the button is still added but has no click handler.
				btn.setTag(listener);
				listener._callback = callback;
				btn.setOnClickListener(this);
			}
			
		}
	} 
	
	/**
	 * Clears click handlers and removes buttons from last to first, so the remaining indexes stay
	 * valid during removal. Once buttonLayout is null, addButton returns without adding anything.
	 */
	public void OnDestroy(){
		if(null != buttonLayout){
			int size = buttonLayout.getChildCount();
			for(int i = size - 1; i >= 0; i--){
				View v = buttonLayout.getChildAt(i);
				if(null != v){
					v.setOnClickListener(null);
					buttonLayout.removeView(v);
				}
			}
		}
		buttonLayout = null;
	}
	
	@Override
	public void onClick(View v) {
		if(null == v)
			return;
		
		try{
			Object tag = v.getTag();
			if(null == tag)
				return;
			
			// A tag that is not an AlertDialogListener throws ClassCastException, which the catch
			// below swallows, so the click is ignored.
			AlertDialogListener listener = (AlertDialogListener)tag;
			if(null != listener)
				listener.onClick(v);
		}catch(Exception ex){
			
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton view, boolean checked) {
		if(null == view)
			return;
		try{
			Object tag = view.getTag();
			if(null == tag)
				return;
			
			AlertDialogListener listener = (AlertDialogListener)tag;
			// Check changes go through the same onClick method as button clicks, with the check
			// box as the view; the new checked state is not passed, so the listener must read it
			// from the view.
			if(null != listener)
				listener.onClick(view);
		}catch(Exception ex){
			
		}
		
	}
	
	//创建一个按钮
	private Button createButton(String text){ 
		try{
			// Zero width with weight 1 gives every button an equal share of the row; for example,
			// three buttons each get a third of the width minus their margins.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			// Margins are 20 raw pixels on each side and are not scaled by density.
			lp.setMargins(20 , 0, 20, 0); 
			
			Button bt = new Button(getContext());
			bt.setLayoutParams(lp);
			bt.setText(text);
			return bt;
		}catch(Exception ex){
			
		}
		return null;
	} 
	
	//创建一个复选框
	private CheckBox createCheckBox(String text){
		try{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			CheckBox bt = new CheckBox(getContext());
			bt.setLayoutParams(lp); 
			bt.setTextColor(Color.parseColor("#FFFFFF")); 
			bt.setText(text);
			return bt;
		}catch(Exception ex){
			
		}
		return null;
	}

}
