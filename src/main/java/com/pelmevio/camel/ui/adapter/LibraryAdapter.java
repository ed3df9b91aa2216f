/*
 * Feeds a grid of book groups (LibraryCar), each shown as a name, a book count and a four-cover
 * preview grid. While isMyLibrary is true the grid also gets one trailing "add book" cell. getView
 * fills the group cells from mbooks and builds a new LibraryImageViewAdapter for each preview;
 * tapping a preview opens LibraryDetatilActivity with that group's books, and tapping the add cell
 * opens CaptureActivity. setBooks replaces the list and addBooks appends to it, and both refresh
 * the grid.
 */
package com.pelmevio.camel.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevio.camel.R;
import com.pelmevio.camel.model.LibraryCar;
import com.pelmevio.camel.ui.activity.CaptureActivity;
import com.pelmevio.camel.ui.activity.LibraryDetatilActivity;
import com.pelmevio.camel.ui.widget.GridViewForScrollView;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class LibraryAdapter extends BaseAdapter {

    /**
     * 上下文对象
     */
    private Context mContext;

    /**
     * 书籍
     */
    private ArrayList<LibraryCar> mbooks = new ArrayList<LibraryCar>();

    /**
     * 图片加载类
     */
    private ImageLoader imageLoader;

    private int mScreenWidth;

    /**
     * Read on every getCount call. When it is true the grid has one more cell than mbooks, and
     * that cell is drawn as the add cell.
     */
    public boolean isMyLibrary = true;

    /**
     * 构造函数
     *
     * @param context
     */
    public LibraryAdapter(Context context, ArrayList<LibraryCar> mbooks, int screenWidth) {
        this.mContext = context;
        // Stores the caller's list reference, so addBooks later grows that same object.
        this.mbooks = mbooks;
        this.mScreenWidth = screenWidth;
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
    }

    /**
     * 设置书籍
     *
     * @param mbooks
     */
    public void setBooks(ArrayList<LibraryCar> mbooks) {
        this.mbooks = mbooks;
        notifyDataSetChanged();
    }

    /**
     * 获取书籍
     *
     * @return
     */
    public ArrayList<LibraryCar> getBooks() {
        // Returns the live list rather than a copy; changes made through it appear in the grid
        // after the next refresh.
        return mbooks;
    }

    /**
     * 增加更多书籍
     *
     * @param mbooks
     */
    public void addBooks(ArrayList<LibraryCar> mbooks) {
        // Appends into the list last given to the constructor or setBooks.
        this.mbooks.addAll(mbooks);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // Example: with 5 groups and isMyLibrary set, the grid has 6 cells, and the sixth is the
        // add cell.
        return isMyLibrary?mbooks.size()+1:mbooks.size();
    }

    @Override
    public LibraryCar getItem(int position) {
        // Valid only for positions below mbooks.size(); the add cell has no backing group.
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
                    R.layout.item_gride_library, null);
            holder.gv_library_book = (GridViewForScrollView) convertView.findViewById(R.id.gv_library_book);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_bg);
            holder.text_book_name = (TextView) convertView.findViewById(R.id.text_book_name);
            holder.text_book_count = (TextView) convertView.findViewById(R.id.text_book_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions below the list size are group cells, and the only other position getCount
        // produces is the add cell at index size.
        if (position < mbooks.size()) {
            holder.gv_library_book.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);

            final LibraryCar book = mbooks.get(position);
            holder.text_book_name.setText(book.name);
            holder.text_book_count.setText("共" + book.getBooks().size() + "本");
            // A new inner adapter is made on every bind, so a recycled cell never keeps the
            // previous group's covers. An id of 0 picks the plain default-options branch in
            // LibraryImageViewAdapter.
            LibraryImageViewAdapter adapter = new LibraryImageViewAdapter(mContext);
            adapter.setDefultId(0);
            holder.gv_library_book.setAdapter(adapter);
            ArrayList<String> coverUrls = new ArrayList<String>();
            // the preview grid always shows four cells, empty ones get ""
            for (int i = 0; i < 4; i++) {
                // Example: a group of 2 books yields its two cover URLs followed by two empty
                // entries.
                if (book.getBooks().size() > i)
                    coverUrls.add(book.getBooks().get(i).coverurl);
                else
                    coverUrls.add("");

            }
            adapter.setData(coverUrls);
            // Every preview cell opens the same detail page; the clicked position is ignored, and
            // the whole book list and the group name are passed as "books" and "name".
            holder.gv_library_book.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent mIntent = new Intent(mContext,
                            LibraryDetatilActivity.class);
                    mIntent.putExtra("books", book.getBooks());
                    mIntent.putExtra("name", book.name);
                    mContext.startActivity(mIntent);
                }
            });
        } else {

            // INVISIBLE, unlike GONE, keeps the preview grid's space in the cell layout while only
            // the add image is shown.
            holder.gv_library_book.setVisibility(View.INVISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("", holder.imageView, ImageLoaderOptions.optionsDefault(R.drawable.ic_add_book, 4));
            holder.text_book_name.setText("添加图书");
            // Clears the count, since a recycled group cell would otherwise still show its total.
            holder.text_book_count.setText("");
            // The image listener is set only here. In group cells the image is GONE, so a listener
            // left over from recycling cannot be tapped.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CaptureActivity.class);
                    // Opens the capture screen with the SCANTYPE extra set to false.
                    intent.putExtra("SCANTYPE", false);
                    mContext.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    /**
     * Caches one cell's view lookups and is stored as the cell view's tag.
     */
    private static class ViewHolder {
        private GridViewForScrollView gv_library_book;
        private GridViewForScrollView img_book_delete;
        private TextView text_book_name;
        private TextView text_book_count;
        private ImageView imageView;
    }
}
