/*
 * Binds terminal-type maps to item_list_type rows: each row shows the TXNCD text and loads the
 * PICTURE URI into its image view through the process-wide Universal Image Loader instance. Images
 * are cached in memory and on disc and drawn without animation. FadeInImageListener adds a fade
 * only the first time a URI completes.
 */
package com.elrivan.smart.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.elrivan.smart.activity.DeviceTypeListActivity;
import com.elrivan.smart.util.ResourceUtil;

import java.util.List;
import java.util.Map;

/**
 * 终端类型列表适配器
 */
public final class DeviceTypeAdapter extends BaseAdapter {
	
	/**
	 * ImageLoader.getInstance() returns one shared loader, so every adapter here uses the same
	 * loader and its caches.
	 */
	public com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;
	/**
	 * There is one listener per adapter, but the list of already-faded URIs it checks is static
	 * and shared by all of them.
	 */
	private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageListener = new FadeInImageListener();
	private DeviceTypeListActivity activity;
	private List items;
	
    public DeviceTypeAdapter(DeviceTypeListActivity activity, List items) {

		this.activity = activity;
		this.items = items;

		// Each new adapter calls init(...) on imageLoader with a value built from this activity.
		this.imageLoader.init(new ImageLoaderConfiguration.Builder(this.activity).build());
		
  	  	// Memory and disc caching with SimpleBitmapDisplayer, which sets the bitmap without
  	  	// animation; any fade comes from imageListener.
  	  	this.displayOptions = new DisplayImageOptions.Builder()
  				.cacheInMemory()
  				.cacheOnDisc()
  				.displayer(new SimpleBitmapDisplayer()).build();
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

    	if (convertView == null) {
			// Ids are looked up by name through ResourceUtil on every call; a recycled row keeps
			// its inflated views and only gets new text and a new image.
			convertView = this.activity.getLayoutInflater().inflate(ResourceUtil.getResId(this.activity, "layout", "item_list_type"), null);
		}

    	((TextView)convertView.findViewById(ResourceUtil.getResId(this.activity, "id", "typeTxt"))).setText((CharSequence)((Map)this.items.get(position)).get("TXNCD"));
    	
    	ImageView typeImg = (ImageView)convertView.findViewById(ResourceUtil.getResId(this.activity, "id", "typeImg"));
  	  	String picture = (String)((Map)this.items.get(position)).get("PICTURE");
  	  	typeImg.setTag(picture);
  	  	
  	  	// Loads asynchronously; when the bitmap arrives, imageListener.onLoadingComplete receives
  	  	// the URI and the view and decides whether to fade it in.
  	  	imageLoader.displayImage(picture, typeImg, displayOptions, imageListener);
    	
        return convertView;
    }

}
