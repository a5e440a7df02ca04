/*
 * Do-nothing AnimationListener, so callers can subclass it and override only the callbacks they
 * need, such as onAnimationEnd.
 */
package cn.lantavik.bmp.common;

import android.view.animation.Animation;

/**
 * AnimationListener的空实现，按需重写
 */
public class AnimationListenerImpl implements Animation.AnimationListener {
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
