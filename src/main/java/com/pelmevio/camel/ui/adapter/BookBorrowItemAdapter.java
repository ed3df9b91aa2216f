/*
 * Binds a list of BookBorrowInfo records to list rows, each showing a user's name, job, sex icon
 * and rounded avatar, a sentence naming the borrowed book with the direction of the loan, and the
 * record's date. The list given to the constructor or to setBookBorrowInfos is kept by reference,
 * so addBookBorrowInfos appends to that same caller-owned list. Both mutators call
 * notifyDataSetChanged so the list view rebinds. getView recycles rows through a ViewHolder stored
 * in each row's tag.
 */
package com.pelmevio.camel.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevio.camel.R;
import com.pelmevio.camel.model.BookBorrowInfo;
import com.pelmevio.camel.utils.ACache;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BookBorrowItemAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * The empty initial list is always replaced by the constructor argument.
	 */
	private ArrayList<BookBorrowInfo> mBookBorrowInfos = new ArrayList<BookBorrowInfo>();
	private ACache mCache;
	private ImageLoader imageLoader ;
	
    public BookBorrowItemAdapter(Context context, ArrayList<BookBorrowInfo> bookBorrowInfos){
        mContext = context;
        mCache = ACache.get(mContext);
        this.mBookBorrowInfos = bookBorrowInfos;
        // ImageLoader is a process-wide singleton, and each new adapter calls init on it again
        // with a default configuration.
        imageLoader =  ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context)); 
    }

    public void setBookBorrowInfos(ArrayList<BookBorrowInfo> bookBorrowInfos){
    	this.mBookBorrowInfos = bookBorrowInfos;
    	notifyDataSetChanged();
    }
    
    public ArrayList<BookBorrowInfo> getBookBorrowInfos(){
        return this.mBookBorrowInfos;
    }
    
    /**
     * addAll changes the list object that was handed in, not a copy.
     */
    public void addBookBorrowInfos(ArrayList<BookBorrowInfo> bookBorrowInfos){
    	this.mBookBorrowInfos.addAll(bookBorrowInfos);
        notifyDataSetChanged();
    }
    
    
	@Override
	public int getCount() {
		return mBookBorrowInfos.size();
	}

	@Override
	public BookBorrowInfo getItem(int position) {
		return mBookBorrowInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids are not stable when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and its child views looked
		// up; a reused row takes the ViewHolder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_borrow_item, null);
			holder.img_head = (ImageView) convertView.findViewById(R.id.avatar);
			holder.img_sex = (ImageView) convertView.findViewById(R.id.user_sex);
			holder.text_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.text_role = (TextView) convertView.findViewById(R.id.user_role);
			
			holder.tvBookBorrowInfo = (TextView) convertView.findViewById(R.id.tvBookBorrowInfo);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BookBorrowInfo bookBorrowInfo = mBookBorrowInfos.get(position);
		holder.text_name.setText(bookBorrowInfo.getUser().getName());
		holder.text_role.setText(bookBorrowInfo.getUser().getJob());
		
		// Only sex 0 shows the male tag; every other value shows the female tag.
		if(bookBorrowInfo.getUser().getSex() == 0){
			holder.img_sex.setBackgroundResource(R.drawable.ic_tag_male);
		}else{
			holder.img_sex.setBackgroundResource(R.drawable.ic_tag_female);
		}
		
		imageLoader.displayImage(bookBorrowInfo.getUser().getHead(), holder.img_head, ImageLoaderOptions.optionsRounded);
		// Only types 1 and 2 set the text. For any other type the TextView keeps whatever a
		// recycled row showed before.
		if(bookBorrowInfo.getType() == 1){
			holder.tvBookBorrowInfo.setText("向我借了一本" + bookBorrowInfo.getIsbn().getName());
		}else if(bookBorrowInfo.getType() == 2){
			holder.tvBookBorrowInfo.setText("借给我一本" + bookBorrowInfo.getIsbn().getName());
		}
		
		
		// new Date(String) uses the legacy lenient parser. Text it cannot parse throws, the catch
		// logs it, and the row shows an empty date. Parsed values are shown as four-digit year,
		// month and day separated by dots.
		String dateStr = bookBorrowInfo.getTime();  
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");  
		String dateFormat = "";  
		try {  
		    Date date = new Date(dateStr);  
		    dateFormat = sdf.format(date);  
		} catch (Exception e) {  
		    e.printStackTrace();  
		}  
		
		holder.tvDate.setText(dateFormat);
		
		return convertView;
	}

	
	/**
	 * Holds the row's child views so a recycled row skips the findViewById calls.
	 */
	private static class ViewHolder {
		private ImageView img_head,img_sex;
		private TextView text_name,text_role,tvBookBorrowInfo,tvDate;
	}

}
