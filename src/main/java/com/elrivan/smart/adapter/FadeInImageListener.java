/*
 * Fades an ImageView in the first time a given image URI finishes loading and remembers that URI
 * in a static list. Later completions of the same URI, in any row or adapter, show without the
 * fade.
 */
package com.elrivan.smart.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class FadeInImageListener extends SimpleImageLoadingListener {
  
  	/**
  	 * Shared by every instance and wrapped by Collections.synchronizedList; it gains one entry per
  	 * distinct URI.
  	 */
  	public static final List displayedImages = Collections.synchronizedList(new LinkedList());
  	
  	public FadeInImageListener(){
  		
  	}
  	
  	@Override
	public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// A null bitmap leaves the view untouched and records nothing, so a later successful load
		// of that URI still fades.
		if (loadedImage != null) {
	  		ImageView imageView = (ImageView) view;
	  		boolean firstDisplay = !displayedImages.contains(imageUri);
	  		
	  		// Only the first display of a given URI passes the view to FadeInBitmapDisplayer.animate with 500;
	  		// later displays skip the call.
	  		if (firstDisplay) {
	  			FadeInBitmapDisplayer.animate(imageView, 500);
	  			displayedImages.add(imageUri);
	  		} 
		}
	}

}
