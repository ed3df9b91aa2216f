/*
 * Shows a grid of books passed in through the intent, titled with the name extra, and opens the
 * detail screen for a tapped book. The list read in initView is kept in books so that onItemClick
 * can map a grid position back to its Book.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.model.Book;
import com.pelmevio.camel.ui.adapter.LibraryDetatilAdapter;

import java.util.ArrayList;

public class LibraryDetatilActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    private GridView mGv;
    private ArrayList<Book> books;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_detatil);
        initUIAcionBar(getIntent().getStringExtra("name"));
        initView();
    }
    private void initView() {
        mGv=(GridView) findViewById(R.id.gv_library);
        // The books extra is a Serializable ArrayList of Book. The adapter also receives the
        // screen width held by DemoApplication.
        books=(ArrayList<Book>) getIntent().getSerializableExtra("books");
        LibraryDetatilAdapter adapter=new LibraryDetatilAdapter(mContext,books,DemoApplication.screenWidth);
        mGv.setAdapter(adapter);
        mGv.setOnItemClickListener(this);
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
        // The position indexes the same list the adapter was built from.
        Book book=books.get(position);
        Intent mIntent=new Intent(mContext, BookDetatilActivity.class);
        mIntent.putExtra("BID", book.id);
        startActivity(mIntent);
    }
}
