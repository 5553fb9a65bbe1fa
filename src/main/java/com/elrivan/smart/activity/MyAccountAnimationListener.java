/*
 * Animation callback that sets the account screen's actLayout to GONE once the animation ends, so
 * it no longer takes layout space; start and repeat do nothing.
 */
package com.elrivan.smart.activity;

import android.view.View;
import android.view.animation.Animation;

final class MyAccountAnimationListener implements
		Animation.AnimationListener {

	final MyAccountActivity activity;
	MyAccountAnimationListener(MyAccountActivity activity) {
		this.activity = activity;
	}

	public final void onAnimationEnd(Animation animation) {
 		activity.actLayout.setVisibility(View.GONE);
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
	}
}
