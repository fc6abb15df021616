/*
 * Builds a tab-style pager: a vertical root holds a JazzyViewPager plus a row of tab buttons,
 * either above the pager with a sliding indicator line (showHeart) or below it as a footer.
 * Callers add SwitchBtnParam entries, then call createView, which builds the layouts and collects
 * each entry's FragmentView. The buttons themselves are added on the first onDraw, once the widget
 * width is known and can be split evenly. Page changes flow from the pager into onPageSelected,
 * which notifies the listener, slides the indicator and recolors the old and new tabs, while the
 * adapter drives each FragmentView's lifecycle.
 */
package com.quarador.mobile.widget.lviewpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarador.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

public class LViewPager extends LinearLayout implements ViewPager.OnPageChangeListener
{
	/**
	 * Root vertical container created by init; everything else built by initView is added into it.
	 */
	private LinearLayout      mainLayout              = null;
	/**
	 * Only built when showHeart is true; footerLayout is only built when it is false, and
	 * btnLayout lives inside whichever of the two exists.
	 */
	private LinearLayout      heartLayout             = null;
	private LinearLayout      btnLayout               = null;
	private TextView          text_line               = null;
	private JazzyViewPager    jazzyViewPager          = null;
	private LinearLayout      footerLayout            = null;
	private Context           context                 = null;
	private boolean           showHeart               = true;
	private List<SwitchBtnParam>  switchBtnList       = null;
	/**
	 * Stays 0 until the first onDraw sets it to the widget width divided by the button count; it
	 * is also the pixel step the indicator moves per page.
	 */
	private int               width                   = 0;                 // 每个Item按钮真实宽度
	/**
	 * One entry per switch button, in list order, so index i matches pager position i and
	 * isCreate[i].
	 */
	private FragmentView[]    fragmentLFViews         = null;
	/**
	 * Index of the tab currently drawn as selected; setSelectedItem reads it before onPageSelected
	 * overwrites it.
	 */
	private int               currentPage             = 0;
	private int               nextPage                = -1;
	private List<ItemChildView>  itemChildViews       = null;
	private int               moveLineHeght           = 3;                 // 移动线条高度
	private int               moveLineColor           = Color.parseColor("#0000FF"); // 移动线条颜色
	private int               bgColor                 = Color.parseColor("#77000000");
	private boolean[]         isCreate                = null;                    // 判断item:fragment是否进行生命周期的初始化onCreate
	private int               level                   = -1;
	private OnCurrentViewPagerSelectedListener currentViewPagerSelectedListener = null;              // 监听事件
	private boolean           isShowTitleLayout = true;                 // 是否显示头部布局
	
	/**
	 * Passed to Color.parseColor for every button, so it must be a format that method accepts or
	 * adding buttons throws.
	 */
	private String  mBtnLayoutBackColor               = "#F3F2F2";            //btn父容器的背景颜色，默认#F3F2F2
	
	/**
	 * 0 makes each button fill btnLayout's height (MATCH_PARENT); any other value is used directly
	 * as pixels, not converted from dip.
	 */
	private int   mBtnLayoutHeight             = 0;    //btn父容器的高度

	
	public List<SwitchBtnParam> getSwitchBtnList()
	{
		return switchBtnList;
	}

	public JazzyViewPager getJazzyViewPager(){
		return jazzyViewPager;
	}
	
    /**
     * 设置是否显示头部布局
     * @param isShowTitleLayout
     */
	public void setShowTitleLayout(boolean isShowTitleLayout)
	{
		this.isShowTitleLayout=isShowTitleLayout;
	}
	
	
    public void setLevel(int level){
        this.level=level;
    }

	public void setCurrentViewPagerSelectedListener(OnCurrentViewPagerSelectedListener currentViewPagerSelectedListener)
	{
		this.currentViewPagerSelectedListener=currentViewPagerSelectedListener;
	}

	public int getBgColor(){
		return bgColor;
	}

	public void setBgColor(int bgColor){
		this.bgColor = bgColor;
	}

	public int getMoveLineColor(){
		return moveLineColor;
	}

	public void setMoveLineColor(int lineColor){
		this.moveLineColor = lineColor;
	}

	public int getMoveLineHeght(){
		return moveLineHeght;
	}

	public void setMoveLineHeght(int lineHght){
		this.moveLineHeght = lineHght;
	}

	/** 头部是否需要动画滑动条 true:使用滑动条 false:不使用*/
	public void setShowHeart(boolean show)
	{
		this.showHeart = show;
	}

	/** 添加ItemView的按钮 */
	public void addSwitchBtn(SwitchBtnParam param)
	{
		if(switchBtnList != null)
		{
			switchBtnList.add(param);
		}
	}

	/**
	 * Field initializers have already run, so each constructor starts with a fresh empty button
	 * list before init builds the root layout.
	 */
	public LViewPager(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// LinearLayout normally skips onDraw; it must run here because the buttons are only added
		// there.
		setWillNotDraw(false);
		this.context = context;
		if (switchBtnList == null)
		{
			switchBtnList = new ArrayList<SwitchBtnParam>();
		} else
		{
			switchBtnList.clear();
		}
		this.init();
	}

	public LViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWillNotDraw(false);
		this.context = context;
		if (switchBtnList == null)
		{
			switchBtnList = new ArrayList<SwitchBtnParam>();
		} else
		{
			switchBtnList.clear();
		}
		this.init();
	}

	public LViewPager(Context context)
	{
		super(context);
		setWillNotDraw(false);
		this.context = context;
		if (switchBtnList == null)
		{
			switchBtnList = new ArrayList<SwitchBtnParam>();
		} else
		{
			switchBtnList.clear();
		}
		this.init();
	}

	/** 初始化 */
	public void init()
	{
		if (itemChildViews == null)
		{
			itemChildViews = new ArrayList<ItemChildView>();
		} else
		{
			itemChildViews.clear();
		}
		mainLayout = new LinearLayout(this.context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		this.addView(mainLayout, new LinearLayout.LayoutParams(-1, -1));
	}

	/** 创建UI */
	public void createView()
	{
		// Drops any previous page array so initView rebuilds it from the current button list.
		fragmentLFViews = null;
		initView();
	}

	/** 初始化界面 */
	private void initView()
	{
		if(this.context == null){
			return;
		}
		if (showHeart)
		{
			heartLayout = new LinearLayout(this.context);
			heartLayout.setBackgroundColor(this.bgColor);
			heartLayout.setOrientation(LinearLayout.VERTICAL);
			if (mainLayout != null)
			{
				mainLayout.addView(heartLayout,new LinearLayout.LayoutParams(-1, -2));
			}
			btnLayout = new LinearLayout(this.context);
			if (heartLayout != null)
			{
				heartLayout.addView(btnLayout, new LinearLayout.LayoutParams(-1, -2));
			}
			if(!isShowTitleLayout){
			    heartLayout.setVisibility(View.GONE);
			}else{
			    heartLayout.setVisibility(View.VISIBLE);
			}
			
			// Holds the moving indicator text_line and a 1dp full-width line placed under it; the
			// indicator's own width and height are set later in onDraw.
			RelativeLayout layout = new RelativeLayout(this.context);
			if (heartLayout != null)
			{
				LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
				params.setMargins(0, Util.dip2px(context,0), 0, 0);
				heartLayout.addView(layout, params);
			}

			text_line = new TextView(this.context);
			// The id exists so the divider's BELOW rule can anchor to the indicator.
			text_line.setId(123456789);
			text_line.setBackgroundColor(moveLineColor);
			layout.addView(text_line);
			TextView line = new TextView(this.context);
			line.setBackgroundColor(moveLineColor);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(-1,Util.dip2px(context, 1));
			p.addRule(RelativeLayout.BELOW, 123456789);
			layout.addView(line,p);
		}
		// The adapter's count reads switchBtnList directly, so the list must be non-null while the
		// pager is live.
		jazzyViewPager = new JazzyViewPager(this.context);
		jazzyViewPager.setAdapter(new MainAdapter());
		jazzyViewPager.setPageMargin(30);
		jazzyViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		jazzyViewPager.setOnPageChangeListener(this);
		if (mainLayout != null)
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
			params.weight = 1;
			mainLayout.addView(jazzyViewPager,params);
		}
		if (!showHeart)
		{
			footerLayout = new LinearLayout(this.context);
			footerLayout.setBackgroundColor(bgColor);
			footerLayout.setOrientation(LinearLayout.HORIZONTAL);
			if (mainLayout != null)
			{
				mainLayout.addView(footerLayout, new LinearLayout.LayoutParams(-1, -2));
			}
			btnLayout = new LinearLayout(this.context);
			if (footerLayout != null)
			{
				footerLayout.addView(btnLayout, new LinearLayout.LayoutParams(-1, -2));
			}
		}
		// With no buttons, isCreate stays unset and instantiateItem returns null views.
		if (switchBtnList != null && switchBtnList.size() > 0)
		{
			fragmentLFViews = new FragmentView[switchBtnList.size()];
			isCreate = new boolean[switchBtnList.size()];
			for (int i = 0; i < fragmentLFViews.length; i++)
			{
				FragmentView fragment = switchBtnList.get(i).getFragmentView();
				fragmentLFViews[i] = fragment;
				isCreate[i] = false;
			}
		}
	}
	
	/**
	 * 设置btn父容器的背景颜色
	 */
	public void setBtnLayoutBackColor(String backColor)
	{
		this.mBtnLayoutBackColor=backColor;
	}
	
	/**
	 * 设置btn父容器的高度
	 */
	public void setBtnLayoutHeight(int height)
	{
		this.mBtnLayoutHeight=height;
	}
	

	/** 添加Item按钮 */
	private void addSwitchBtn(final SwitchBtnParam param, int index)
	{
		if (param == null)
		{
			return;
		}
		ItemChildView itemView = new ItemChildView();
		int position = param.getImgToTitle();
		
		// 每个Item
		LinearLayout btnItemLayout = new LinearLayout(this.context);
		btnItemLayout.setGravity(Gravity.CENTER);
		

		if(position==Gravity.TOP || position==Gravity.BOTTOM)
		{
		   btnItemLayout.setOrientation(LinearLayout.VERTICAL);
		}
		else if(position==Gravity.LEFT || position==Gravity.RIGHT)
		{
			btnItemLayout.setOrientation(LinearLayout.HORIZONTAL);
		}
		
		// 图片
		TextView img = null;
		if (param.getNormalImg() > 0 && param.getSelectedImg() > 0)
		{
			img = new TextView(this.context);
			if (index == 0)
			{
				img.setBackgroundResource(param.getSelectedImg());
			} 
			else
			{
				img.setBackgroundResource(param.getNormalImg());
			}
			itemView.setImageView(img);

		}

		// 标题
		TextView title = null;
		if (param.getTitle() != null && !"".equals(param.getTitle()))
		{
			title = new TextView(this.context);
			int l=param.getTitlePaddingLeft();
			int t=param.getTitlePaddingTop();
			int r=param.getTitlePaddingRight();
			int b=param.getTitlePaddingBottom();
			// Padding values are in dip and converted to pixels; zero or negative values become 0.
			title.setPadding((l > 0 ? Util.dip2px(context,l) : 0),(t > 0 ? Util.dip2px(context,t) : 0),
					         (r > 0 ? Util.dip2px(context,r) : 0),(b > 0 ? Util.dip2px(context,b) : 0));
			title.setText(param.getTitle());
			// The single-argument setTextSize treats the value as sp.
			title.setTextSize(param.getTitleSize());
			if (index == 0)
			{
				title.setTextColor(param.getSelectedTitleColor());
			} 
			else
			{
				title.setTextColor(param.getNormalTitleColor());
			}
			itemView.setTextView(title);
		}

		// 根据图片与文字的对齐方式添加图片和文字
		if(position==Gravity.TOP){
			if(img!=null){
				// A positive dip size is converted to pixels, otherwise -2 (WRAP_CONTENT) is used;
				// margins follow the same rule with 0 as the fallback.
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(param.getImgWidth()>0?Util.dip2px(context,param.getImgWidth()):-2, param.getImgHeight()>0?Util.dip2px(context,param.getImgHeight()):-2);
				p.setMargins(param.getImgMarginLeft()>0?Util.dip2px(context,param.getImgMarginLeft()):0, param.getImgMarginTop()>0?Util.dip2px(context,param.getImgMarginTop()):0,
						     param.getImgMarginRight()>0?Util.dip2px(context,param.getImgMarginRight()):0,param.getImgMarginBottom()>0?Util.dip2px(context,param.getImgMarginBottom()):0);
				btnItemLayout.addView(img, p);
			}
			if(title!=null){
				btnItemLayout.addView(title, new LinearLayout.LayoutParams(-2, -2));
			}
		}
		else if(position==Gravity.BOTTOM){
			if(title!=null){
				btnItemLayout.addView(title, new LinearLayout.LayoutParams(-2, -2));
			}
			if(img!=null){
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(param.getImgWidth()>0?Util.dip2px(context,param.getImgWidth()):-2, param.getImgHeight()>0?Util.dip2px(context,param.getImgHeight()):-2);
				p.setMargins(param.getImgMarginLeft()>0?Util.dip2px(context,param.getImgMarginLeft()):0, param.getImgMarginTop()>0?Util.dip2px(context,param.getImgMarginTop()):0,
						     param.getImgMarginRight()>0?Util.dip2px(context,param.getImgMarginRight()):0,param.getImgMarginBottom()>0?Util.dip2px(context,param.getImgMarginBottom()):0);
				btnItemLayout.addView(img, p);
			}
		}
		else if(position==Gravity.LEFT){
			if(img!=null){
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(param.getImgWidth()>0?Util.dip2px(context,param.getImgWidth()):-2, param.getImgHeight()>0?Util.dip2px(context,param.getImgHeight()):-2);
				p.setMargins(param.getImgMarginLeft()>0?Util.dip2px(context,param.getImgMarginLeft()):0, param.getImgMarginTop()>0?Util.dip2px(context,param.getImgMarginTop()):0,
						     param.getImgMarginRight()>0?Util.dip2px(context,param.getImgMarginRight()):0,param.getImgMarginBottom()>0?Util.dip2px(context,param.getImgMarginBottom()):0);
				btnItemLayout.addView(img, p);
			}
			if(title!=null){
				btnItemLayout.addView(title, new LinearLayout.LayoutParams(-2, -2));
			}
		}
		else if(position==Gravity.RIGHT){
			if(title!=null){
				btnItemLayout.addView(title, new LinearLayout.LayoutParams(-2, -2));
			}
			if(img!=null){
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(param.getImgWidth()>0?Util.dip2px(context,param.getImgWidth()):-2, param.getImgHeight()>0?Util.dip2px(context,param.getImgHeight()):-2);
				p.setMargins(param.getImgMarginLeft()>0?Util.dip2px(context,param.getImgMarginLeft()):0, param.getImgMarginTop()>0?Util.dip2px(context,param.getImgMarginTop()):0,
						     param.getImgMarginRight()>0?Util.dip2px(context,param.getImgMarginRight()):0,param.getImgMarginBottom()>0?Util.dip2px(context,param.getImgMarginBottom()):0);
				btnItemLayout.addView(img, p);
			}
		}

		// Appended in call order, so itemChildViews[i] belongs to button i, which setUI relies on.
		if (itemChildViews != null)
		{
			itemChildViews.add(itemView);
		}
		// The tag carries the page index; the click only moves the pager, and the highlight
		// changes when onPageSelected runs.
		btnItemLayout.setTag(index);
		btnItemLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
			   if(view.getTag() != null){
				    jazzyViewPager.setCurrentItem((Integer)view.getTag());
			   }
			}
		});

		if (btnLayout != null)
		{
			// Every button gets the same width computed in onDraw, e.g. 360 px each for three
			// buttons on a 1080 px widget.
			if(mBtnLayoutHeight==0){
		  	   btnLayout.addView(btnItemLayout,new LinearLayout.LayoutParams(width, -1));
			}else{
			   btnLayout.addView(btnItemLayout,new LinearLayout.LayoutParams(width, mBtnLayoutHeight));		
			}
			btnLayout.setBackgroundColor(Color.parseColor(mBtnLayoutBackColor));
		}
	}

	/** 动态设置选择之后的文字和图标的显示 */
	public void setSelectedItem(Integer index)
	{
		if (index == null)
		{
			return;
		}
		this.setUI(currentPage, false);
		this.setUI(index, true);
	}

	/** 设置文字与图片的显示 */
	public void setUI(int index, boolean isChecked)
	{
		if (itemChildViews == null)
		{
			return;
		}
		if (switchBtnList == null)
		{
			return;
		}
		if (switchBtnList.size() > index && switchBtnList.get(index) != null && itemChildViews.size() > index)
		{
			ItemChildView itemChildView = itemChildViews.get(index);
			if (itemChildView == null)
			{
				return;
			}
			if (itemChildView.getImageView() != null)
			{
				if (isChecked)
				{
					// Switches the tab's image between the selected and normal resources of the
					// same button entry.
					itemChildView.getImageView().setBackgroundResource(switchBtnList.get(index).getSelectedImg());
				} else
				{
					itemChildView.getImageView().setBackgroundResource(switchBtnList.get(index).getNormalImg());
				}
			}

			if (itemChildView.getTextView() != null)
			{
				if (isChecked)
				{
					itemChildView.getTextView().setTextColor(switchBtnList.get(index).getSelectedTitleColor());

				} else
				{
					itemChildView.getTextView().setTextColor(switchBtnList.get(index).getNormalTitleColor());
				}
			}
		}
	}

	/*
	刷新
	*/
	public void refresh()
	{
		// Moves the pager back to the first page; tab highlighting follows through onPageSelected.
		if(jazzyViewPager != null)
		{
			jazzyViewPager.setCurrentItem(0);
		}
	}

	/**
	 * Passes any non-null index straight to the pager, with no range check against the page count.
	 */
	protected void setViewPageCurrentItem(Integer pagerIndex)
	{
		if (pagerIndex == null)
		{
			return;
		}
		if(jazzyViewPager != null)
		{
			jazzyViewPager.setCurrentItem(pagerIndex);
		}
	}

	/** 当窗口回收时,回调FragmentView以及其该页面下的Fragment的onDesctroy方法 */
	public void OnDestroy()
	{
		// Ends every page's lifecycle in the order onDestroyView, onStop, OnDestroy, including
		// pages that were never shown.
		if (fragmentLFViews != null)
		{
			for (int i = 0; i < fragmentLFViews.length; i++)
			{
				if (fragmentLFViews[i] != null)
				{
					// 依次回调onDestroyView()、onStop()、OnDestroy()
					fragmentLFViews[i].onDestroyView();
					fragmentLFViews[i].onStop();
					fragmentLFViews[i].OnDestroy();
				}
			}
		}
		// Releases every view and the context. showHeart goes back to true, and because the button
		// list becomes null, later addSwitchBtn calls are ignored.
		fragmentLFViews = null;
		mainLayout=null;
		heartLayout=null;
		btnLayout=null;
		text_line=null;
		jazzyViewPager=null;
		footerLayout=null;
		this.context=null;
		this.showHeart=true;
		this.switchBtnList=null;
		this.itemChildViews=null;
		currentViewPagerSelectedListener=null;
	}

	/**
	 * Exposes one page per switch button and creates page views on demand from the matching
	 * FragmentView.
	 */
	private class MainAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return switchBtnList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// JazzyViewPager can wrap a page in an OutlineContainer, so the first child is
			// compared with the object that instantiateItem returned.
			if (view instanceof OutlineContainer)
			{
				return ((OutlineContainer) view).getChildAt(0) == object;
			} else
			{
				return view == object;
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removes the view that instantiateItem registered for this position, then tears down
			// only the page's view; onStop and OnDestroy run only from OnDestroy.
			container.removeView(jazzyViewPager.findViewFromObject(position));
			if (fragmentLFViews != null && fragmentLFViews[position] != null)
			{
				fragmentLFViews[position].onDestroyView();
			}
		}

		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// onCreate and onStart run once per page, guarded by isCreate, but onCreateView runs
			// on every instantiation. A page scrolled out of range and back gets a new view
			// without being recreated.
			View view = null;
			if (isCreate != null)
			{
				// 当Fragment创建时调用的生命周期方法
				if (!isCreate[position])
				{
					fragmentLFViews[position].onCreate();
					fragmentLFViews[position].onStart();
					isCreate[position] = true;
				}
				view = fragmentLFViews[position].onCreateView(context);
				// The two -1 values make the page view MATCH_PARENT in both directions.
				container.addView(view, -1, -1);
				// Registers the view so destroyItem can find it again by position.
				jazzyViewPager.setObjectForPosition(view, position);
			}
			return view;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

		// Scroll state and scroll offset events are only forwarded, and only when a listener is
		// set.
		if(currentViewPagerSelectedListener != null)
		{
			currentViewPagerSelectedListener.onViewPageScrollStateChanged(state);
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		if(currentViewPagerSelectedListener != null)
		{
			currentViewPagerSelectedListener.onViewPageScrolled(position,positionOffset,positionOffsetPixels);
		}
	}


	/*
	<p>说明：当前页面选中时调用</p>
	 */
	@Override
	public void onPageSelected(int position)
	{
		// The listener hears about the new page before the indicator and tab colors change. With
		// width 360 going from page 0 to 2, the line translates from 0 to 720 px over 10 ms, and
		// fillAfter keeps it at 720.
		this.nextPage = position;
		if(currentViewPagerSelectedListener != null)
		{
			currentViewPagerSelectedListener.onViewPageSelected(position);
		}
		if(showHeart && text_line != null)
		{
			// 位移动画
			float from = width * currentPage;
			float to = width * this.nextPage;
			Animation hideAnim = new TranslateAnimation(from, to, 0, 0);
			hideAnim.setDuration(10);
			hideAnim.setFillAfter(true);
			text_line.startAnimation(hideAnim);
		}
		setSelectedItem(this.nextPage);
		currentPage = this.nextPage;

	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// 首次绘制时计算每个Item的宽度并添加按钮
		if (this.width <= 0 && switchBtnList != null && switchBtnList.size() > 0)
		{
			// Integer division, e.g. a 1000 px widget with 3 buttons gives 333 each, leaving 1 px
			// unused. Once width is positive this block does not run again, so the buttons are
			// added only once.
			this.width = this.getWidth() / this.switchBtnList.size();
			if(showHeart)
			{
			   // Uses text_line, so when showHeart is true, createView must have run before the
			   // first draw. The height is moveLineHeght in dip, falling back to 3 when it is not
			   // positive.
			   RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width,Util.dip2px(context, moveLineHeght > 0 ? moveLineHeght : 3));
			   text_line.setLayoutParams(param);
			}
			if (switchBtnList != null && switchBtnList.size() > 0)
			{
				for (int i = 0; i < switchBtnList.size(); i++)
				{
					this.addSwitchBtn(switchBtnList.get(i), i);
				}
			}
		}
		super.onDraw(canvas);
	}

	/**
	 * 设置要显示的setViewPageFragment
	 */
	public void setViewPagerCurrentItem(int page)
	{
		// Unlike setViewPageCurrentItem, negative pages and pages at or beyond the number of built
		// pages are ignored, as is any call before createView.
		if(page < 0){
			return;
		}
		if(fragmentLFViews != null && fragmentLFViews.length > page)
		{
			if(jazzyViewPager != null){
				jazzyViewPager.setCurrentItem(page);
			}
		}
	}
	
}
