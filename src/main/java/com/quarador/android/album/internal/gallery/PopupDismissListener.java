/*
 * Finishes closing a FolderPopup when its exit animation ends, by calling finishDismiss; start and
 * repeat events are ignored.
 */
package com.quarador.android.album.internal.gallery;

import android.animation.Animator;

/* package-private */ final class PopupDismissListener implements Animator.AnimatorListener {

  private final FolderPopup popup;

  /* package-private */ PopupDismissListener(FolderPopup popup) {
    this.popup = popup;
  }

  @Override
  public void onAnimationStart(Animator animator) {

  }

  /**
   * An animator that is cancelled also reports its end, so the popup still closes if the exit
   * animation is cut short.
   */
  @Override
  public void onAnimationEnd(Animator animator) {
    popup.finishDismiss();
  }

  @Override
  public void onAnimationCancel(Animator animator) {

  }

  @Override
  public void onAnimationRepeat(Animator animator) {

  }
}
