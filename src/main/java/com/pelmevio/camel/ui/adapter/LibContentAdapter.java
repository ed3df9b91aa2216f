/*
 * Binds a list of LibraryHome records to the rows of a ranked library list, one row per record.
 * The constructor reads the screen width from the hosting MainActivity so each row's background
 * image can be sized to it. The rank type passed in picks which of the four stat labels gets its
 * highlighted icon. getView inflates views and caches them in a ViewHolder only for new rows, and
 * on every call fills the avatar, background, sex tag, name, counts and distance and rebinds two
 * click targets: the row opens ContactLibraryActivity and the avatar opens ContactInfoActivity.
 */
package com.pelmevio.camel.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.model.LibraryHome;
import com.pelmevio.camel.ui.activity.ContactInfoActivity;
import com.pelmevio.camel.ui.activity.ContactLibraryActivity;
import com.pelmevio.camel.ui.activity.MainActivity;
import com.pelmevio.camel.utils.DensityUtil;
import com.pelmevio.camel.utils.DigitUtils;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 图书馆
 *
 */
public class LibContentAdapter extends BaseAdapter {

    /**
     * Must be the hosting MainActivity, because the constructor casts it to read the display; it
     * is also used to inflate rows, load drawables and start activities.
     */
    private Context mContext;

    /**
     * Fixed for the adapter's lifetime. The values 1 to 4 highlight text_book_num, text_fate_num,
     * text_hot_num or text_dis_num respectively, and any other value highlights none of them.
     */
    private int mRankType;

    private ImageLoader imageLoader;

    /**
     * Full display width in pixels, read once in the constructor and used only to size each row's
     * background image.
     */
    private int mScreenWidth;

    /**
     * The initial empty list is replaced in the constructor by the caller's own list object, so
     * later appends go into that object.
     */
    private ArrayList<LibraryHome> mLibRankBooks = new ArrayList<LibraryHome>();

    public LibContentAdapter(Context context,
                             ArrayList<LibraryHome> libBooks, int rankType) {
        mContext = context;
        this.mLibRankBooks = libBooks;
        mRankType = rankType;
        // Passing any Context that is not a MainActivity throws a ClassCastException on the cast
        // below.
        DisplayMetrics dm = new DisplayMetrics();
        ((MainActivity) mContext).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * 设置数据
     *
     * @param libBooks
     */
    public void setLibContent(ArrayList<LibraryHome> libBooks) {
        // Stores the given reference without copying it, so later changes the caller makes to that
        // list show up on the next redraw.
        this.mLibRankBooks = libBooks;
        notifyDataSetChanged();
    }

    /**
     * 添加数据
     *
     * @param libBooks
     */
    public void addLibContent(ArrayList<LibraryHome> libBooks) {
        // Appends in place to the list last given to the constructor or setLibContent, so the
        // caller's list grows too; a null argument makes addAll throw a NullPointerException.
        this.mLibRankBooks.addAll(libBooks);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mLibRankBooks.size();
    }

    @Override
    public Object getItem(int position) {
        return mLibRankBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the records
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation, view lookups, background sizing and the rank icon happen only for a new row;
        // a recycled row gets its holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_list_lib_content, null);
            holder.img_head = (ImageView) convertView
                    .findViewById(R.id.img_head);
            holder.img_sex = (ImageView) convertView.findViewById(R.id.img_sex);
            holder.img_lib_bg = (ImageView) convertView
                    .findViewById(R.id.img_lib_bg);
            holder.text_lib_name = (TextView) convertView
                    .findViewById(R.id.text_lib_name);
            holder.text_book_num = (TextView) convertView
                    .findViewById(R.id.text_book_num);
            holder.text_hot_num = (TextView) convertView
                    .findViewById(R.id.text_hot_num);
            holder.text_fate_num = (TextView) convertView
                    .findViewById(R.id.text_fate_num);
            holder.text_dis_num = (TextView) convertView
                    .findViewById(R.id.text_dis_num);
            holder.lin_dis = (LinearLayout) convertView
                    .findViewById(R.id.lin_dis);
            holder.rel_lib_item = (RelativeLayout) convertView
                    .findViewById(R.id.rel_lib_item);
            holder.view_line_dis = convertView
                    .findViewById(R.id.view_line_dis);
            // Example: on a 1080-pixel-wide screen the background gets width 1080 and height 720
            // plus 50 dp converted to pixels.
            RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) holder.img_lib_bg
                    .getLayoutParams();
            laParams.width = mScreenWidth;
            laParams.height = mScreenWidth * 2 / 3
                    + DensityUtil.dip2px(mContext, 50);
            holder.img_lib_bg.setLayoutParams(new RelativeLayout.LayoutParams(laParams.width, laParams.height));
            convertView.setTag(holder);
            // The rank icon is set only when a row is inflated; because mRankType never changes, a
            // recycled row already carries the right icon.
            switch (mRankType) {
                case 1:
                    holder.text_book_num.setCompoundDrawablesWithIntrinsicBounds(
                            mContext.getResources().getDrawable(
                                    R.drawable.books_ic_pressed), null, null,
                            null);
                    break;
                case 2:
                    holder.text_fate_num
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    mContext.getResources().getDrawable(
                                            R.drawable.fate_ic_pressed), null,
                                    null, null);
                    break;
                case 3:
                    holder.text_hot_num
                            .setCompoundDrawablesWithIntrinsicBounds(mContext
                                    .getResources().getDrawable(
                                            R.drawable.heat_ic_pressed), null,
                                    null, null);
                    break;
                case 4:
                    holder.text_dis_num
                            .setCompoundDrawablesWithIntrinsicBounds(mContext
                                    .getResources().getDrawable(
                                            R.drawable.distance_ic_pressed),
                                    null, null, null);
                    break;
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the click listeners below capture this position's record; rebinding
        // them on every call keeps a recycled row from opening the item it showed before.
        final LibraryHome mLibraryHome = mLibRankBooks.get(position);
        imageLoader.displayImage(mLibraryHome.head, holder.img_head,
                ImageLoaderOptions.optionsRounded);
        imageLoader.displayImage(mLibraryHome.background, holder.img_lib_bg,
                ImageLoaderOptions.optionsLibraryBgTwo);
        // A sex of 0 gets the male tag, and every other value gets the female tag.
        if (mLibraryHome.sex == 0) {
            holder.img_sex.setBackgroundResource(R.drawable.ic_tag_male);
        } else {
            holder.img_sex.setBackgroundResource(R.drawable.ic_tag_female);
        }
        // An empty or null library name falls back to a generic title chosen by sex: 0 gives "his
        // library", 1 gives "her library", and any other value gives the neutral "TA" form.
        if (!TextUtils.isEmpty(mLibraryHome.libraryname)) {
            holder.text_lib_name.setText(mLibraryHome.libraryname);
        } else {
            if (mLibraryHome.sex == 0) {
                holder.text_lib_name.setText("他的图书馆");
            } else if (mLibraryHome.sex == 1) {
                holder.text_lib_name.setText("她的图书馆");
            } else {
                holder.text_lib_name.setText("TA的图书馆");
            }
        }
        // Concatenating with "" turns the count into a string; the heat count gets a "people"
        // suffix and the similarity gets a percent sign.
        holder.text_book_num.setText(mLibraryHome.bookCt + "");
        holder.text_hot_num.setText(mLibraryHome.praiseCt + "人");
        holder.text_fate_num.setText(mLibraryHome.similarity + "%");
        // The coord string is read as "longitude,latitude". A null or empty string, anything that
        // does not split into exactly two parts, or the pair 0,0 hides the distance block, and a
        // part that is not a number makes parseDouble throw a NumberFormatException.
        String coordinate = mLibraryHome.coord;
        if (!TextUtils.isEmpty(coordinate)) {
            String[] value = coordinate.split(",");
            if (value.length == 2) {
                double longitude = Double.parseDouble(value[0]);
                double latitude = Double.parseDouble(value[1]);
                if (longitude == 0 && latitude == 0) {
                    holder.text_dis_num.setText("");
                    goneDis(holder);
                } else {
                    // The result is treated as metres. Below 1000 the raw double is shown with
                    // "m", so 850 gives "850.0m"; above 1000 it is divided by 1000 and formatted
                    // to one decimal, so 2360 gives "2.4km".
                    double distance = DigitUtils.getDistance(longitude,
                            latitude);
                    if (distance / 1000 < 1) {
                        holder.text_dis_num.setText(distance + "m");
                    } else if (distance / 1000 > 1) {
                        DecimalFormat df = new DecimalFormat("#.0");
                        holder.text_dis_num.setText(df.format(distance / 1000) + "km");
                    }
                    // Shown for any nonzero coordinate pair, whichever of the branches above set
                    // the text.
                    visibleDis(holder);
                }
            } else {
                holder.text_dis_num.setText("");
                goneDis(holder);
            }
        } else {
            holder.text_dis_num.setText("");
            goneDis(holder);
        }
        holder.rel_lib_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext,
                        ContactLibraryActivity.class);
                // The library page gets only the uid and the library name, plus an ISGONELIBBG
                // flag set to true.
                User userLib = new User();
                userLib.uid = mLibraryHome.uid;
                userLib.libraryname = mLibraryHome.libraryname;
                mIntent.putExtra("FUSER", userLib);
                mIntent.putExtra("ISGONELIBBG", true);
                mContext.startActivity(mIntent);
            }
        });
        holder.img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, ContactInfoActivity.class);
                // The avatar tap passes a fuller profile copy (ids, head, sex, name, signature,
                // address) under the "FUID" key.
                User userInfo = new User();
                userInfo.uid = mLibraryHome.uid;
                userInfo.cid = mLibraryHome.cid;
                userInfo.head = mLibraryHome.head;
                userInfo.sex = mLibraryHome.sex;
                userInfo.name = mLibraryHome.name;
                userInfo.signature = mLibraryHome.signature;
                userInfo.address = mLibraryHome.address;
                mIntent.putExtra("FUID", userInfo);
                mContext.startActivity(mIntent);
            }
        });
        return convertView;
    }

    /**
     * Shows the distance block and its divider line together.
     */
    private void visibleDis(ViewHolder holder) {
        holder.lin_dis.setVisibility(View.VISIBLE);
        holder.view_line_dis.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the distance block and its divider together, so no divider is left standing without
     * its block.
     */
    private void goneDis(ViewHolder holder) {
        holder.lin_dis.setVisibility(View.GONE);
        holder.view_line_dis.setVisibility(View.GONE);
    }

    /**
     * Holds one row's view lookups and is stored as the row view's tag, so getView skips
     * findViewById on recycled rows.
     */
    private static class ViewHolder {
        private ImageView img_head;
        private ImageView img_sex;
        private ImageView img_lib_bg;
        private TextView text_lib_name;
        private TextView text_book_num;
        private TextView text_hot_num;
        private TextView text_fate_num;
        private TextView text_dis_num;
        private LinearLayout lin_dis;
        private RelativeLayout rel_lib_item;
        private View view_line_dis;
    }
}
