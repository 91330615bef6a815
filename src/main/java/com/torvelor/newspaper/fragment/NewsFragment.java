package com.torvelor.newspaper.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torvelor.newspaper.R;
import com.torvelor.newspaper.activity.NewsActivity;
import com.torvelor.newspaper.adapter.ArticleAdapter;
import com.torvelor.newspaper.adapter.NewsAdapter;
import com.torvelor.newspaper.data.SourceDBHelper;
import com.torvelor.newspaper.service.DataService;
import com.torvelor.newspaper.util.NetworkUtils;
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class NewsFragment extends Fragment {

    //Volley request queue
    RequestQueue queue;

    //API key for the news API
    public static final String API_KEY = "YOUR_API_KEY";

    //SQLite DB that stores News, Technology, Business and Sports Articles
    SQLiteOpenHelper helper; SQLiteDatabase db;

    //sort order, defaults to top
    static String sort_by = "top";

    //Swipe to Refresh the Layout
    SwipeRefreshLayout swipe;

    //Recycler Views, rv1 to rv5 display news of one source each in a horizontal list
    RecyclerView rv1, rv2, rv3, rv4, rv5, rv_sports, rv_business, rv_technology;

    //NewsAdapter holding the news fetched from the database
    NewsAdapter adapter;

    //snap helpers aligning the items to the start
    SnapHelper snapHelper1,snapHelper2,snapHelper3,snapHelper4,snapHelper5,
                snapHelper6,snapHelper7,snapHelper8;

    //appropriate preferences and shared preferences parameters
    SharedPreferences preferences;SharedPreferences.Editor editor;
    /**
     * These are static, so every instance of this fragment shares them. The click listeners read
     * them at click time and get the values from the most recent onCreateView.
     */
    static String src1,src2,src3,src4,src5;
    static String src_name1,src_name2,src_name3,src_name4,src_name5;

    //Layout information for organizing news rows
    LinearLayout l1,l2,l3,l4,l5,l6,l7,l8;

    //TextViews that displays the name of the source
    TextView s1,s2,s3,s4,s5;

    //initialize the view using inflater
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        //inflate the fragment layout
        View v = inflater.inflate(R.layout.fragment_news, container, false);

        //initialize the request queue
        queue = Volley.newRequestQueue(getContext());

        //initialize the SQLite Data base
        helper = new SourceDBHelper(getContext());
        // The database is opened once per view and read by every loader below. It is closed in
        // onDestroy.
        db = helper.getReadableDatabase();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloaded, new IntentFilter(DataService.DOWNLOADED));

        //swipe to refresh layout holder objects initialization
        swipe = v.findViewById(R.id.swipe);

        //initialize snap helpers for recycler views
        snapHelper1 = new GravitySnapHelper(Gravity.START); snapHelper2 = new GravitySnapHelper(Gravity.START);
        snapHelper3 = new GravitySnapHelper(Gravity.START); snapHelper4 = new GravitySnapHelper(Gravity.START);
        snapHelper5 = new GravitySnapHelper(Gravity.START); snapHelper6 = new GravitySnapHelper(Gravity.START);
        snapHelper7 = new GravitySnapHelper(Gravity.START); snapHelper8 = new GravitySnapHelper(Gravity.START);

        //refresh object initialize
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //check if there is internet connection
                if(NetworkUtils.checkNetwork(getContext())) {

                    //start the data service
                    swipe.setRefreshing(true);
                    // startService returns before the service has run, so the reads below show the
                    // rows already in the database; downloaded reloads them once the service has
                    // stored what this refresh fetches.
                    getContext().startService(new Intent(getContext(), DataService.class));

                    //load the data from the database
                    loadData();
                    // The three category loads each read their own table and touch only their own
                    // views, so their order here and in the offline branch has no effect.
                    getTechnologyDataFromDB();
                    getBusinessDataFromDB();
                    getSportsDataFromDB();
                    swipe.setRefreshing(false);
                }else {

                    //no connection: load what the database holds
                    loadData();
                    getSportsDataFromDB();
                    getBusinessDataFromDB();
                    getTechnologyDataFromDB();
                    swipe.setRefreshing(false);
                }
            }
        });

        //shared preferences that stores the user defined sources
        preferences = getContext().getSharedPreferences("com.torvelor.newspaper", Context.MODE_PRIVATE);
        editor = preferences.edit();

        //get all the sources from the shared preferences
        src1 = preferences.getString("src_0", "the-times-of-india");
        src2 = preferences.getString("src_1", "the-times-of-india");
        src3 = preferences.getString("src_2", "the-times-of-india");
        src4 = preferences.getString("src_3", "the-times-of-india");
        src5 = preferences.getString("src_4", "the-times-of-india");

        //get the name of the source
        src_name1 = preferences.getString("src_name_0", "The Times of India");
        src_name2 = preferences.getString("src_name_1", "The Times of India");
        src_name3 = preferences.getString("src_name_2", "The Times of India");
        src_name4 = preferences.getString("src_name_3", "The Times of India");
        src_name5 = preferences.getString("src_name_4", "The Times of India");

        //finishing up the view holder objects initializations
        s1 = v.findViewById(R.id.src_1);
        s2 = v.findViewById(R.id.src_2);
        s3 = v.findViewById(R.id.src_3);
        s4 = v.findViewById(R.id.src_4);
        s5 = v.findViewById(R.id.src_5);

        l1 = v.findViewById(R.id.l1);
        l2 = v.findViewById(R.id.l2);
        l3 = v.findViewById(R.id.l3);
        l4 = v.findViewById(R.id.l4);
        l5 = v.findViewById(R.id.l5);
        l6 = v.findViewById(R.id.l6);
        l7 = v.findViewById(R.id.l7);
        l8 = v.findViewById(R.id.l8);

        //opens an appropriate activity when the users clicks on certain views. A see more feature
        l1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),NewsActivity.class);
                // Type "2" passes a source id as "arg" and its display name as "src". The category
                // rows below use type "1" with the category name in both extras.
                intent.putExtra("type","2");
                intent.putExtra("arg",src1);
                intent.putExtra("src",src_name1);
                getContext().startActivity(intent);
            }
        });

        l2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),NewsActivity.class);
                intent.putExtra("type","2");
                intent.putExtra("arg",src2);
                intent.putExtra("src",src_name2);
                getContext().startActivity(intent);
            }
        });

        l3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),NewsActivity.class);
                intent.putExtra("type","2");
                intent.putExtra("arg",src3);
                intent.putExtra("src",src_name3);
                getContext().startActivity(intent);
            }
        });

        l4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),NewsActivity.class);
                intent.putExtra("type","2");
                intent.putExtra("arg",src4);
                intent.putExtra("src",src_name4);
                getContext().startActivity(intent);
            }
        });

        l5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),NewsActivity.class);
                intent.putExtra("type","2");
                intent.putExtra("arg",src5);
                intent.putExtra("src",src_name5);
                getContext().startActivity(intent);
            }
        });

        l6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),NewsActivity.class);
                // Type "1" rows pass the category name in both "arg" and "src".
                intent.putExtra("type","1");
                intent.putExtra("arg","Sports");
                intent.putExtra("src","Sports");
                getContext().startActivity(intent);
            }
        });

        l7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),NewsActivity.class);
                intent.putExtra("type","1");
                intent.putExtra("arg","Business");
                intent.putExtra("src","Business");
                getContext().startActivity(intent);
            }
        });

        l8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),NewsActivity.class);
                intent.putExtra("type","1");
                intent.putExtra("arg","Technology");
                intent.putExtra("src","Technology");
                getContext().startActivity(intent);
            }
        });

        //set the names of the sources
        s1.setText(src_name1); s2.setText(src_name2);
        s3.setText(src_name3); s4.setText(src_name4);
        s5.setText(src_name5);


        //holder initialization for recycler views
        rv1 = v.findViewById(R.id.rv_1); rv2 = v.findViewById(R.id.rv_2);
        rv3 = v.findViewById(R.id.rv_3); rv4 = v.findViewById(R.id.rv_4);
        rv5 = v.findViewById(R.id.rv_5); rv_sports= v.findViewById(R.id.rv_sports);
        rv_business= v.findViewById(R.id.rv_business); rv_technology = v.findViewById(R.id.rv_technology);

        //LayoutManager for Recycler Views
        rv1.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false));
        // Each horizontal row snaps its first visible item to the start edge. The vertical
        // category lists attach their snap helpers only after data is loaded.
        snapHelper1.attachToRecyclerView(rv1);
        rv2.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false));
        snapHelper2.attachToRecyclerView(rv2);
        rv3.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false));
        snapHelper3.attachToRecyclerView(rv3);
        rv4.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false));
        snapHelper4.attachToRecyclerView(rv4);
        rv5.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false));
        snapHelper5.attachToRecyclerView(rv5);

        return v;
    }

    //load the data again once DataService has stored its downloads
    BroadcastReceiver downloaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
            getTechnologyDataFromDB();
            getBusinessDataFromDB();
            getSportsDataFromDB();
        }
    };

    //load the data once the view is created
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        //swipe refresh option enabled
        swipe.setRefreshing(true);

        //load the data from the Database
        loadData();
        getTechnologyDataFromDB();
        getBusinessDataFromDB();
        getSportsDataFromDB();
        swipe.setRefreshing(false);
    }

    //load the data onto the recycler views that pertains to News from the Sources
    public void loadData(){

        //swipe refresh option enabled
        swipe.setRefreshing(true);

        //iterates over the major sources and load data into respective recycler view
        for(int i=1;i<=5;i++){
            loadNews(i);
        }

        swipe.setRefreshing(false);
    }

    //load the news of source in_rv (1 to 5) into its recycler view
    public void loadNews(int in_rv){

        //list to store extracted data
        ArrayList<HashMap<String, String>> news_list = new ArrayList<HashMap<String, String>>();

        //query to fetch news related to certain source
        String query = null;
        String[] args = null;
        String src = null;

        // All five cases share one query and differ only in the bound source id and the display
        // name.
        switch(in_rv) {
            // The source id is bound as an argument rather than joined into the SQL, so a stored
            // id with quotes cannot change the statement.
            case 1: query = "SELECT * FROM NEWS where \"source\" = ?"; args = new String[]{src1};
                    // NEWS rows take "src" from the stored display name, not from a column.
                    // Category rows below read it from the "source" column.
                    src = src_name1; break;
            case 2: query = "SELECT * FROM NEWS where \"source\" = ?"; args = new String[]{src2};
                    src = src_name2; break;
            case 3: query = "SELECT * FROM NEWS where \"source\" = ?"; args = new String[]{src3};
                    src = src_name3; break;
            case 4: query = "SELECT * FROM NEWS where \"source\" = ?"; args = new String[]{src4};
                    src = src_name4; break;
            case 5: query = "SELECT * FROM NEWS where \"source\" = ?"; args = new String[]{src5};
                    src = src_name5; break;
        }

        //cursor to hold the news article rows
        Cursor c = db.rawQuery(query, args);
        HashMap<String, String> hash;

        //get data from each field from the row and store them in a hash map which is then put in in a list
        if (c.getCount() != 0) {
            while (c.moveToNext()) {
                hash = new HashMap<String, String>();
                hash.put("author", c.getString(c.getColumnIndex("author")));
                hash.put("title", c.getString(c.getColumnIndex("title")));
                hash.put("desc", c.getString(c.getColumnIndex("desc")));
                // The adapter reads the article link under "art_url", while the table column is
                // "url".
                hash.put("art_url", c.getString(c.getColumnIndex("url")));
                hash.put("img_url", c.getString(c.getColumnIndex("img_url")));
                hash.put("src",src);
                news_list.add(hash);
            }
        }
        c.close();

        //feed the data in the list to a custom adapter for the required Recycler View
        adapter = new NewsAdapter(news_list, getContext());
        adapter.notifyDataSetChanged();

        //map the adapter to recycler view
        switch(in_rv) {
            // The row and its header are made visible even when the list is empty, unlike the
            // category sections.
            case 1: rv1.setAdapter(adapter); rv1.setVisibility(View.VISIBLE); l1.setVisibility(View.VISIBLE);break;
            case 2: rv2.setAdapter(adapter); rv2.setVisibility(View.VISIBLE); l2.setVisibility(View.VISIBLE);break;
            case 3: rv3.setAdapter(adapter); rv3.setVisibility(View.VISIBLE); l3.setVisibility(View.VISIBLE);break;
            case 4: rv4.setAdapter(adapter); rv4.setVisibility(View.VISIBLE); l4.setVisibility(View.VISIBLE);break;
            case 5: rv5.setAdapter(adapter); rv5.setVisibility(View.VISIBLE); l5.setVisibility(View.VISIBLE);break;
        }
        swipe.setRefreshing(false);
    }

    //get business news from the DB
    public void getBusinessDataFromDB(){

        swipe.setRefreshing(true);

        //query to get data from the database
        String query = "SELECT * FROM BUSINESS";
        Cursor c = db.rawQuery(query,null);

        //list to hold data after fetching the rows
        ArrayList<HashMap<String,String>> business_list = new ArrayList<HashMap<String,String>>();
        HashMap<String,String> business_hash;

        //put data from each row in the list of hashmap
        if(c.getCount()!=0){
            while(c.moveToNext()){
                business_hash = new HashMap<String,String>();
                business_hash.put("title",c.getString(c.getColumnIndex("title")));
                business_hash.put("desc",c.getString(c.getColumnIndex("desc")));
                business_hash.put("author",c.getString(c.getColumnIndex("author")));
                business_hash.put("img_url",c.getString(c.getColumnIndex("img_url")));
                business_hash.put("src",c.getString(c.getColumnIndex("source")));
                business_hash.put("art_url",c.getString(c.getColumnIndex("url")));
                business_list.add(business_hash);
            }

            //shuffle the data
            Collections.shuffle(business_list);
            //map to a custom adapter
            rv_business.setNestedScrollingEnabled(false);
            rv_business.setAdapter(new ArticleAdapter(getContext(),business_list));
            // The layout manager and snap helper are set again on every load that finds rows, not
            // once in onCreateView like the horizontal rows.
            rv_business.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
            // snapHelper7 belongs to business, snapHelper8 to technology and snapHelper6 to
            // sports. This matches l7, l8 and l6 and the matching click targets.
            snapHelper7.attachToRecyclerView(rv_business);
            l7.setVisibility(View.VISIBLE);
            rv_business.setVisibility(View.VISIBLE);
            swipe.setRefreshing(false);
        }
        c.close();
    }

    //get technology news from the DB
    public void getTechnologyDataFromDB(){

        swipe.setRefreshing(true);

        //query to get data from the database
        String query = "SELECT * FROM TECHNOLOGY";
        Cursor c = db.rawQuery(query,null);

        //list to hold data after fetching the rows
        ArrayList<HashMap<String,String>> technology_list = new ArrayList<HashMap<String,String>>();
        HashMap<String,String> hash;

        //put data from each row in the list of hashmap
        if(c.getCount()!=0){
            while(c.moveToNext()){
                hash = new HashMap<String,String>();
                hash.put("title",c.getString(c.getColumnIndex("title")));
                hash.put("desc",c.getString(c.getColumnIndex("desc")));
                hash.put("author",c.getString(c.getColumnIndex("author")));
                hash.put("img_url",c.getString(c.getColumnIndex("img_url")));
                // Here "src" comes from the row's own "source" column, so one list can mix
                // sources.
                hash.put("src",c.getString(c.getColumnIndex("source")));
                hash.put("art_url",c.getString(c.getColumnIndex("url")));
                technology_list.add(hash);
            }

            //shuffle the data
            Collections.shuffle(technology_list);

            //map to a custom adapter
            rv_technology.setNestedScrollingEnabled(false);
            // ArticleAdapter takes the context first and the list second, which is the reverse of
            // the NewsAdapter argument order.
            rv_technology.setAdapter(new ArticleAdapter(getContext(),technology_list));
            rv_technology.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
            snapHelper8.attachToRecyclerView(rv_technology);
            l8.setVisibility(View.VISIBLE);
            rv_technology.setVisibility(View.VISIBLE);
            swipe.setRefreshing(false);
        }
        c.close();
    }

    //get sports news from the DB
    public void getSportsDataFromDB(){

        swipe.setRefreshing(true);

        //query to get data from the database
        String query = "SELECT * FROM SPORTS";
        Cursor c = db.rawQuery(query,null);

        //list to hold data after fetching the rows
        ArrayList<HashMap<String,String>> sports_list = new ArrayList<HashMap<String,String>>();
        HashMap<String,String> hash;

        // As with business, an empty SPORTS table leaves the section and the refresh indicator
        // unchanged.
        if(c.getCount()!=0){

            //put data from each row in the list of hashmap
            while(c.moveToNext()){
                hash = new HashMap<String,String>();
                hash.put("title",c.getString(c.getColumnIndex("title")));
                hash.put("desc",c.getString(c.getColumnIndex("desc")));
                hash.put("author",c.getString(c.getColumnIndex("author")));
                hash.put("img_url",c.getString(c.getColumnIndex("img_url")));
                hash.put("src",c.getString(c.getColumnIndex("source")));
                hash.put("art_url",c.getString(c.getColumnIndex("url")));
                sports_list.add(hash);
            }

            //shuffle the data
            Collections.shuffle(sports_list);

            //map to a custom adapter
            rv_sports.setNestedScrollingEnabled(false);
            rv_sports.setAdapter(new ArticleAdapter(getContext(),sports_list));
            rv_sports.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
            // snapHelper6 is tied to sports, in line with l6 and its "Sports" click target.
            snapHelper6.attachToRecyclerView(rv_sports);
            l6.setVisibility(View.VISIBLE);
            rv_sports.setVisibility(View.VISIBLE);
            swipe.setRefreshing(false);
        }
        c.close();
    }

    //close the Data base connection when fragment is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // This comes after super.onDestroy(). No loader may run after this point, because each one
        // queries db, so the receiver that runs them goes first.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloaded);
        queue.stop();
        db.close();
    }
}
