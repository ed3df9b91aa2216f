package com.pelmevio.camel.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelmevio.camel.R;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageViewAdapter extends ComonAdapter<String>{
	/**
	 * Read on every bind, so it should be set before rows are drawn; a later change applies only
	 * to rows bound afterwards.
	 */
	private int defultId = R.drawable.ic_modify_lib_bg;
	
	public ImageViewAdapter(Context context) {
		super(context);
	}
	

	public void setDefultId(int defultId) {
		this.defultId = defultId;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.view_imageview, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(mDataList.get(position).startsWith("http")){
			if(defultId == 0){
				ImageLoader.getInstance().displayImage(mDataList.get(position), holder.imageView, ImageLoaderOptions.optionsGroupHeads);
			}else{
				ImageLoader.getInstance().displayImage(mDataList.get(position), holder.imageView, ImageLoaderOptions.optionsDefault(defultId, 0));
			}
			
		}else{
			if(defultId == 0){
				ImageLoader.getInstance().displayImage("file://"+mDataList.get(position), holder.imageView, ImageLoaderOptions.optionsGroupHeads);
			}else{
				ImageLoader.getInstance().displayImage("file://"+mDataList.get(position), holder.imageView, ImageLoaderOptions.optionsDefault(defultId, 0));
			}
		}
		
		

		return convertView;

	}

	private static class ViewHolder{
		ImageView imageView;
	}

}
