package com.elrivan.smart.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.a.a.b.a.j;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class FadeInImageListener extends j {
  
  	/**
  	 * Static and synchronized, so it is shared by every instance for the life of the process.
  	 * Nothing here ever removes entries.
  	 */
  	public static final List displayedImages = Collections.synchronizedList(new LinkedList());
  	
  	public FadeInImageListener(){
  		
  	}
  	
  	@Override
	public final void a(String imageUri, View view, Bitmap loadedImage) {
		// A null bitmap records nothing, so a later successful load of that URI still counts as a
		// first display.
		if (loadedImage != null) {
	  		ImageView imageView = (ImageView) view;
	  		boolean firstDisplay = !displayedImages.contains(imageUri);
	  		
	  		// Only the first display of a given URI passes the view to com.a.a.b.c.b.a with 500;
	  		// later displays skip the call.
	  		if (firstDisplay) {
	  			com.a.a.b.c.b.a(imageView, 500);
	  			displayedImages.add(imageUri);
	  		} 
		}
	}

}
