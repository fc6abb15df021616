/*
 * Shows full-screen image preview dialogs for Weex scripts, on the UI thread. showImageDialog puts
 * a close button above one zoomable PhotoView that Glide loads. showImageDialog1 builds one
 * ListImageItemView per URL and pages through them with a ViewPager fed by the inner
 * MyPagerAdapter, keeping an "n/total" label in step with the selected page. Each dialog closes
 * from its close button, and the paged form also closes when any photo is tapped.
 */
package com.solmera.app.module;

import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarador.longriseweexlibrary.R;
import com.quarador.mobile.util.Util;

import java.util.ArrayList;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.common.WXModule;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片查看器模块
 */
public class ImageModule extends WXModule {

	/**
	 * 图片弹出框，预览图片
	 * @param url
	 */
	@JSMethod(uiThread = true)
	public void showImageDialog(String url){
		final Dialog dialog = new Dialog(mWXSDKInstance.getContext(), R.style.framework_quarador_alertdialog);
		LinearLayout linearLayout = new LinearLayout(mWXSDKInstance.getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.RIGHT);
		Button button = new Button(mWXSDKInstance.getContext());
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		button.setText("关闭");
		button.setTextColor(Color.WHITE);
		// The alpha byte 00 makes the button background fully transparent, so only the white text
		// is visible.
		button.setBackgroundColor(Color.parseColor("#00ff0000"));
		button.setTextSize(16f);
		linearLayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		PhotoView photoView = new PhotoView(mWXSDKInstance.getContext());
		linearLayout.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


		dialog.setContentView(linearLayout, new ViewGroup.LayoutParams(Util.getScreenWidth(mWXSDKInstance.getContext()),
				Util.getScreenHeight(mWXSDKInstance.getContext())));
		// The image request starts before show(), and Glide fills the PhotoView whenever loading
		// completes.
		Glide.with(mWXSDKInstance.getContext()).load(url).into(photoView);
		dialog.show();
	}

	/**
	 * 图片弹出框，预览图片,可预览多张图片
	 * @param urls
	 */
	@JSMethod(uiThread = true)
	public void showImageDialog1(String[] urls,int position){
		// A null or empty array shows nothing and the call simply returns.
		if(urls != null && urls.length > 0) {
			final Dialog dialog = new Dialog(mWXSDKInstance.getContext(), R.style.framework_quarador_alertdialog);
			final RelativeLayout rootLayout = new RelativeLayout(mWXSDKInstance.getContext());
			rootLayout.setBackgroundColor(Color.BLACK);

			Button button = new Button(mWXSDKInstance.getContext());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			button.setText("关闭");
			button.setTextColor(Color.WHITE);
			button.setBackgroundColor(Color.parseColor("#00ff0000"));
			button.setTextSize(16f);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rootLayout.addView(button, params);

			// All page views are built up front, and each setUrl call starts its own load at once,
			// so every image is requested when the dialog opens, not when its page is first shown.
			ArrayList<ListImageItemView> listImageItemViews = new ArrayList<ListImageItemView>();
			for(int i=0;i<urls.length;i++){
				ListImageItemView itemView = new ListImageItemView(mWXSDKInstance.getContext());
				// Tapping a photo dismisses the whole dialog, the same as the close button.
				itemView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View view, float x, float y) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
				itemView.setUrl(urls[i]);
				listImageItemViews.add(itemView);
			}

			MyPagerAdapter pagerAdapter = new MyPagerAdapter(listImageItemViews);
			ViewPager viewPager = new ViewPager(mWXSDKInstance.getContext());
			viewPager.setAdapter(pagerAdapter);
			// Out-of-range positions fall back to the first page: with three URLs, position 2
			// opens the third page, while 5 or -1 opens page 0.
			viewPager.setCurrentItem(position>0 && position<urls.length? position : 0);
			rootLayout.addView(viewPager,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			final TextView textView = new TextView(mWXSDKInstance.getContext());
			RelativeLayout.LayoutParams paramsPage = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			paramsPage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			textView.setPadding(0,0,0, Util.dip2px(mWXSDKInstance.getContext(),10));
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(12f);
			textView.setGravity(Gravity.CENTER);
			// The label counts from one and uses the same clamp as the pager: with three URLs,
			// position 2 gives "3/3" and position 5 gives "1/3".
			textView.setText((position>0 && position<urls.length? position+1 : 1)+"/"+urls.length);
			rootLayout.addView(textView, paramsPage);

			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					// Keeps the label in step after swipes; this position shadows the method
					// parameter and is the newly selected zero-based page.
					textView.setText((position+1)+"/"+urls.length);
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			// Height is the screen height minus the status bar height, both taken from
			// com.solmera.app.util.Util, while the width comes from the other Util.
			dialog.setContentView(rootLayout, new ViewGroup.LayoutParams(Util.getScreenWidth(mWXSDKInstance.getContext()),
					com.solmera.app.util.Util.getScreenHeight(mWXSDKInstance.getContext())- com.solmera.app.util.Util.getStatusBarHeight(mWXSDKInstance.getContext())));
			dialog.show();
		}
	}

	/**
	 * Serves the prebuilt item views as pages, and each page's key object is the view itself.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		private ArrayList<ListImageItemView> viewLists;// 页卡列表

		public MyPagerAdapter(ArrayList<ListImageItemView> viewLists) {
			this.viewLists = viewLists;// 构造方法，参数是我们的页卡
		}

		@Override
		public int getCount() {
			return viewLists.size();// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewLists.get(position));// 添加页卡
			return viewLists.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached; it stays in the list, and the same instance is added
			// again when the pager returns to that position.
			container.removeView(viewLists.get(position));// 删除页卡
		}
	}

}
