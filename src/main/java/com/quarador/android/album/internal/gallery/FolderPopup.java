/*
 * A popup anchored at the bottom that lists album folders. The constructor inflates the layout,
 * connects a FolderAdapter whose clicks come back to onFolderClick, and adds a one-shot layout
 * listener. After the first layout that listener caps the height at maxHeight, tells the
 * PopupListener the popup is showing and runs the enter animation. dismiss only starts the exit
 * animation; PopupDismissListener calls finishDismiss when it ends, and finishDismiss closes the
 * window and reports onPopupDismiss. The setters return this for chaining, and setMaxHeight must
 * be called before the first layout for the cap to apply.
 */
package com.quarador.android.album.internal.gallery;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;

import com.quarador.android.album.R;

import java.util.List;

/* package-private */ final class FolderPopup extends PopupWindow implements FolderAdapter.OnFolderClickListener {

  private final Context context;

  private FolderAdapter adapter;

  private PopupListener listener;

  private int maxHeight;

  /**
   * setupWindow has to run before addLayoutListener, because the listener attaches to the content
   * view that setupWindow installs.
   */
  private FolderPopup(Activity activity) {
    this.context = activity;
    setupWindow();
    addLayoutListener();
  }

  private int getContentHeight() {
    return getContentView().getHeight();
  }

  private <T extends View> T findView(int viewId) {
    return (T) getContentView().findViewById(viewId);
  }

  /* package-private */ static FolderPopup create(FragmentActivity activity) {
    return new FolderPopup(activity);
  }

  /**
   * Present popup window with animation
   */
  private void animatePopup(boolean isEnter, Animator.AnimatorListener listener) {
    // On enter the view fades from 0 to 1 while sliding up from one content height below. On exit
    // it fades only to 0.5 while sliding down, and the window is removed at the end. For example,
    // with 400 px of content, translationY goes from 400 to 0 on enter.
    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(getContentView(), "alpha", isEnter ? 0.0f : 1.0f, isEnter ? 1.0f : 0.5f);
    ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(getContentView(), "translationY",
        isEnter ? getContentHeight() : 0.0f, isEnter ? 0.0f : getContentHeight());
    AnimatorSet set = new AnimatorSet();
    set.setDuration(200);
    set.playTogether(alphaAnimator, translationAnimator);
    set.setInterpolator(new LinearInterpolator());
    if (listener != null) {
      set.addListener(listener);
    }
    set.start();
  }

  /**
   * Setup folder recycler view
   */
  private void setupList() {
    RecyclerView recyclerView = findView(R.id.rv_folder);
    adapter = new FolderAdapter(context);
    adapter.setOnFolderClickListener(this);
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    recyclerView.setAdapter(adapter);
  }

  private void setupWindow() {
    View contentView = LayoutInflater.from(context).inflate(R.layout.window_folder, (ViewGroup) getContentView(), false);
    setContentView(contentView);
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    // Focusable and outside-touchable with a background lets the window close itself on an outside
    // touch or Back. That close goes through the overridden dismiss, so it is animated too.
    setFocusable(true);
    setOutsideTouchable(true);
    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setupList();
  }

  private void addLayoutListener() {
    final View contentView = getContentView();
    contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        ViewTreeObserver observer = contentView.getViewTreeObserver();
        if (observer != null) {
          // The listener removes itself so that the height cap, the show callback and the enter
          // animation run only on the first layout, and not again when setLayoutParams below
          // causes another pass.
          observer.removeOnGlobalLayoutListener(this);
        }
        // Get popup window size
        if (contentView.getHeight() > maxHeight) {
          android.view.ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
          layoutParams.height = maxHeight;
          contentView.setLayoutParams(layoutParams);
        }
        if (listener != null) {
          listener.onPopupShow();
        }
        animatePopup(true, null);
      }
    });
  }

  /* package-private */ FolderPopup setPopupListener(PopupListener listener) {
    this.listener = listener;
    return this;
  }

  /* package-private */ FolderPopup setFolders(List<AlbumFolder> folders) {
    if (adapter != null) {
      // Folders are appended to the adapter, so calling this twice on the same popup shows each
      // folder twice.
      adapter.addFolders(folders);
    }
    return this;
  }

  /* package-private */ void showAt(View target) {
    // With Gravity.BOTTOM, the y offset counts up from the window's bottom edge, so the popup sits
    // the target's height above it.
    showAtLocation(target, Gravity.BOTTOM, 0, target.getHeight());
  }

  @Override
  public void onFolderClick(AlbumFolder albumFolder) {
    // The folder is reported while the exit animation is still running, so onFolderSelected
    // arrives before onPopupDismiss.
    dismiss();
    if (listener != null) {
      listener.onFolderSelected(albumFolder);
    }
  }

  /* package-private */ FolderPopup setMaxHeight(int maxHeight) {
    this.maxHeight = maxHeight;
    return this;
  }

  @Override
  public void dismiss() {
    // super.dismiss is not called here; the window stays open until the exit animation ends and
    // PopupDismissListener calls finishDismiss.
    animatePopup(false, new PopupDismissListener(this));
  }

  /* package-private */ void finishDismiss() {
    try {
      // An exception from the real dismiss is printed and swallowed, and the listener is still
      // told the popup is gone.
      super.dismiss();
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (listener != null) {
      listener.onPopupDismiss();
    }
  }

  /* package-private */ interface PopupListener {
    void onPopupShow();
    void onFolderSelected(AlbumFolder albumFolder);
    void onPopupDismiss();
  }
}
