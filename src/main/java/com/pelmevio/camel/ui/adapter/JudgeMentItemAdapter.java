/*
 * Binds JudgeLogInfo entries to rows showing a user's name, sex icon, rounded avatar, content
 * text, star rating and date, plus a nested grid of attached images. As in the borrow adapter, the
 * list is kept by reference: addJudgeLogInfos appends to the caller's list, and both mutators call
 * notifyDataSetChanged. Each bind gives the row's grid a fresh ImageViewAdapter and shows the grid
 * only when the entry has images.
 */
package com.pelmevio.camel.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelmevio.camel.R;
import com.pelmevio.camel.model.JudgeLogInfo;
import com.pelmevio.camel.ui.widget.GridViewForScrollView;
import com.pelmevio.camel.utils.ACache;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JudgeMentItemAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<JudgeLogInfo> mJudgeLogInfos = new ArrayList<JudgeLogInfo>();
	private ACache mCache;
	private ImageLoader imageLoader ;
	
    public JudgeMentItemAdapter(Context context, ArrayList<JudgeLogInfo> judgeLogInfos){
        mContext = context;
        mCache = ACache.get(mContext);
        this.mJudgeLogInfos = judgeLogInfos;
        imageLoader =  ImageLoader.getInstance();
        // Calls init again on the shared ImageLoader singleton with a default configuration.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context)); 
    }

    public void setJudgeLogInfos(ArrayList<JudgeLogInfo> judgeLogInfos){
    	this.mJudgeLogInfos = judgeLogInfos;
    	notifyDataSetChanged();
    }
    
    public ArrayList<JudgeLogInfo> getJudgeLogInfos(){
        return this.mJudgeLogInfos;
    }
    
    /**
     * Appends to the same list object passed in earlier.
     */
    public void addJudgeLogInfos(ArrayList<JudgeLogInfo> judgeLogInfos){
    	this.mJudgeLogInfos.addAll(judgeLogInfos);
        notifyDataSetChanged();
    }
    
    
	@Override
	public int getCount() {
		return mJudgeLogInfos.size();
	}

	@Override
	public JudgeLogInfo getItem(int position) {
		return mJudgeLogInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_judge_item, null);
			holder.img_head = (ImageView) convertView.findViewById(R.id.user_icon);
			holder.img_sex = (ImageView) convertView.findViewById(R.id.user_sex);
			holder.text_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.judge_star = (RatingBar) convertView.findViewById(R.id.judge_star);
			
			holder.tvJudgeInfo = (TextView) convertView.findViewById(R.id.tvJudgeInfo);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.gridView = (GridViewForScrollView) convertView.findViewById(R.id.gv_jud);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JudgeLogInfo judgeLogInfo = mJudgeLogInfos.get(position);
		holder.text_name.setText(judgeLogInfo.getUser().getName());
		
		// Only sex 0 shows the male icon; this adapter uses a different drawable pair from the
		// others.
		if(judgeLogInfo.getUser().getSex() == 0){
			holder.img_sex.setBackgroundResource(R.drawable.male_ic2);
		}else{
			holder.img_sex.setBackgroundResource(R.drawable.female_ic2);
		}
		holder.tvJudgeInfo.setText(judgeLogInfo.getContent());
		imageLoader.displayImage(judgeLogInfo.getUser().getHead(), holder.img_head, ImageLoaderOptions.optionsRounded);
		// The star value is passed straight to the RatingBar, which uses its own star count and
		// step.
		holder.judge_star.setRating(judgeLogInfo.getStar());
		// The same pattern parses and formats the value. parse reads the leading date and ignores
		// trailing text, so a value with a time part keeps only its date part. Unparseable text is
		// logged and shows an empty date.
		String dateStr = judgeLogInfo.getTime();  
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
		String dateFormat = "";  
		try {  
		    Date date = sdf.parse(dateStr);  
		    dateFormat = sdf.format(date);  
		} catch (ParseException e) {  
		    e.printStackTrace();  
		}  
		
		holder.tvDate.setText(dateFormat);
		
		// A new adapter on every bind means a recycled row never shows the previous entry's
		// images. Since setDefultId is not called, it keeps its default placeholder id.
		ImageViewAdapter adapter = new ImageViewAdapter(mContext);
		holder.gridView.setAdapter(adapter);
		List<String> imgs = judgeLogInfo.getImgs();
		// A null or empty list hides the grid with GONE, so it takes no space in the row.
		if(imgs != null && imgs.size()>0){
			holder.gridView.setVisibility(View.VISIBLE);
	    	adapter.setData(imgs);
		}else{
			holder.gridView.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	
	/**
	 * Caches the row's views, including the nested grid, for reuse.
	 */
	private static class ViewHolder {
		private ImageView img_head,img_sex;
		private TextView text_name,tvJudgeInfo,tvDate;
		private RatingBar judge_star;
		private GridViewForScrollView gridView;
	}

}
