/*
 * Lists one group's Book records in a grid, each cell showing a cover image and the book name. A
 * cell is inflated once, given a cover height derived from the screen width passed to the
 * constructor, and cached in a ViewHolder. Each getView then loads the cover through the shared
 * ImageLoader and sets the name. setBooks replaces the list and addBooks appends to it, and both
 * refresh the grid.
 */
package com.pelmevio.camel.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevio.camel.R;
import com.pelmevio.camel.model.Book;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class LibraryDetatilAdapter extends BaseAdapter {

    /**
     * 上下文对象
     */
    private Context mContext;

    /**
     * 书籍
     */
    private ArrayList<Book> mbooks = new ArrayList<Book>();

    /**
     * 图片加载类
     */
    private ImageLoader imageLoader;

    private int mScreenWidth;

    /**
     * 构造函数
     *
     * @param context
     */
    public LibraryDetatilAdapter(Context context, ArrayList<Book> mbooks, int screenWidth) {
        this.mContext = context;
        this.mbooks = mbooks;
        // Screen width in pixels supplied by the caller; it is used only to compute the cover
        // height.
        this.mScreenWidth = screenWidth;
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
    }

    /**
     * 设置书籍
     *
     * @param mbooks
     */
    public void setBooks(ArrayList<Book> mbooks) {
        this.mbooks = mbooks;
        notifyDataSetChanged();
    }

    /**
     * 获取书籍
     *
     * @return
     */
    public ArrayList<Book> getBooks() {
        // Returns the live list rather than a copy.
        return mbooks;
    }

    /**
     * 增加更多书籍
     *
     * @param mbooks
     */
    public void addBooks(ArrayList<Book> mbooks) {
        // Appends into the list last given to the constructor or setBooks, so the caller's list
        // grows as well.
        this.mbooks.addAll(mbooks);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mbooks.size();
    }

    @Override
    public Book getItem(int position) {
        return mbooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_gride_library_detail, null);
            holder.img_library_book = (ImageView) convertView
                    .findViewById(R.id.iv_library_book);
            holder.text_book_name = (TextView) convertView.findViewById(R.id.text_book_name);
            RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) holder.img_library_book
                    .getLayoutParams();
            // The height is three halves of a third of the width minus 60 pixels, using integer
            // division; a width of 1080 gives (360 - 60) * 3 / 2 = 450.
            laParams.height = (mScreenWidth / 3 - 60) * 3 / 2;
            // The new params keep only MATCH_PARENT width and the computed height.
            holder.img_library_book.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, laParams.height));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Book book = mbooks.get(position);
        // The cover is reloaded on every bind so a recycled cell switches to the current book's
        // image.
        imageLoader.displayImage(book.coverurl, holder.img_library_book, ImageLoaderOptions.optionsLibrary);
        holder.text_book_name.setText(book.name);
        return convertView;
    }

    private static class ViewHolder {
        private ImageView img_library_book;
        private ImageView img_book_delete;
        private TextView text_book_name;
    }
}
