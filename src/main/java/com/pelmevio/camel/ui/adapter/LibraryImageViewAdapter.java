/*
 * Binds a list of image location strings to ImageViews, loading each one through the shared
 * ImageLoader either as a remote URL or as a local file. The display options depend on defultId:
 * zero selects ImageLoaderOptions.optionsDefault(5), and any other value is passed to
 * optionsDefault(id, 0). The field starts at ic_modify_lib_bg and can be changed with setDefultId
 * before the list is drawn.
 */
package com.pelmevio.camel.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelmevio.camel.R;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LibraryImageViewAdapter extends ComonAdapter<String> {

    /**
     * A drawable id handed to the image options; 0 switches getView to the single-argument
     * optionsDefault branch.
     */
    private int defultId = R.drawable.ic_modify_lib_bg;

    public LibraryImageViewAdapter(Context context) {
        super(context);
    }

    public void setDefultId(int id){
        // Affects only cells bound after this call; LibraryAdapter sets it to 0 right after
        // construction.
        defultId = id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder = new ViewHolder();
            convertView =mLayoutInflater.inflate(R.layout.view_imageview_library, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // remote URLs load as-is, anything else is treated as a local file path
        if(mDataList.get(position).startsWith("http")){
            if (defultId == 0){
                ImageLoader.getInstance().displayImage(mDataList.get(position), holder.imageView, ImageLoaderOptions.optionsDefault(5));
            }else {
                ImageLoader.getInstance().displayImage(mDataList.get(position), holder.imageView, ImageLoaderOptions.optionsDefault(defultId, 0));
            }
        }else {
            if (defultId == 0){
                ImageLoader.getInstance().displayImage("file://"+mDataList.get(position), holder.imageView, ImageLoaderOptions.optionsDefault(5));
            }else {
                ImageLoader.getInstance().displayImage("file://"+mDataList.get(position), holder.imageView, ImageLoaderOptions.optionsDefault(defultId, 0));
            }
        }
        return convertView;
    }
    /**
     * Caches the single ImageView of a cell in the cell view's tag.
     */
    private static class ViewHolder {
        ImageView imageView;
    }
}
