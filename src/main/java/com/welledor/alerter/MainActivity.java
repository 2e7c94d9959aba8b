/*
 * Shows a paged list of alerts fetched from a server for the uid and token passed in the launching
 * intent, grouped into one section per day, and marks new alerts by swapping the refresh icon.
 * onCreate builds the action bar, the pinned-header list and MainAdapter, then binds and starts
 * MyService. The binder's arrival clears firstLaunch, which the unread-count thread waits on
 * before posting to the handler. MainAdapter loads pages on AsyncTasks into the shared all list
 * and keeps lastBatchTime and lastPosition as the cursor for the next request; every reset clears
 * that state first. Background threads reach the UI only through handler messages, and read alerts
 * are stored through DBHelper so their rows can be drawn grey.
 */
package com.welledor.alerter;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welledor.alerter.listview.AlertAdapter;
import com.welledor.alerter.listview.AlertListView;
import com.welledor.alerter.object.AlertDataItem;
import com.welledor.alerter.object.AlertDataPack;
import com.welledor.alerter.object.Count;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Also serves as the list-navigation callback: the first entry shows only level-2 alerts and the
 * second widens the range to levels 1 to 2.
 */
public class MainActivity extends FragmentActivity implements
        ActionBar.OnNavigationListener
{
    private MyServiceConnection conn;
    private MyService.MyBinder myBinder;
    int count = 0;
    /**
     * Volatile because the displayCount thread spins on it while the main thread clears it in
     * onServiceConnected.
     */
    volatile boolean firstLaunch = true;
    private Intent service;
    /**
     * Static, as are minLevel and alertListView, so every instance of this activity shares them;
     * page requests read minLevel at the time they are built.
     */
    static MainAdapter adapter;
    static int minLevel = 2;
    static AlertListView alertListView;
    /**
     * Paging cursor: a lastBatchTime of 0 makes the next request a first-page request. Both values
     * are copied from the last item of each loaded page and zeroed by reset.
     */
    long lastBatchTime = 0;
    int lastPosition = 0;
    String uid = " ";
    String token = " ";
    View mFooterView;
    /**
     * One Pair per list section: first is the batch time of the section's first item, second holds
     * its items in display order. Adapter positions are flat indices across these lists taken in
     * order.
     */
    List<Pair<Long, List<AlertDataItem>>> all = new ArrayList<Pair<Long, List<AlertDataItem>>>();
    ImageView refresh;
    int maxLevel = 2;
    TextView nomore;
    LinearLayout nointernet;
    private MyReceiver receiver;
    /**
     * Refilled by getAllId with every stored read-alert id; it is rebuilt each time a row view is
     * bound.
     */
    String[] idList;
    int screenWidth;
    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Text sizes below are derived from this pixel width, e.g. a 720 px screen gives headers
        // 720 / 28 = 25 px.
        screenWidth = dm.widthPixels;
        setContentView(R.layout.activity_main);
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        mFooterView = getLayoutInflater().inflate(R.layout.nolast_view, null);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // Two navigation entries; onNavigationItemSelected treats position 0 as the first and any
        // other position as the second.
        actionBar.setListNavigationCallbacks(
                new ArrayAdapter<String>(actionBar.getThemedContext(),
                        android.R.layout.simple_list_item_1,
                        android.R.id.text1, new String[]
                        {
                                getString(R.string.title_section1),
                                getString(R.string.title_section2),
                        }), this);
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // Precondition: the launching intent carries extras holding uid and token; both are sent
        // with every page request.
        uid = bundle.getString("uid");
        token = bundle.getString("token");
        nomore = (TextView)super.findViewById(R.id.nomore);
        nointernet = (LinearLayout)super.findViewById(R.id.nointernet);
        // The action bar's home icon doubles as the refresh button; the handler swaps its
        // drawable, and taps reach onOptionsItemSelected as android.R.id.home.
        refresh = (ImageView)this.findViewById(android.R.id.home);
        refresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
        alertListView = (AlertListView)super.findViewById(R.id.alert_list);
        TextView lSectionHeader = (TextView)LayoutInflater.from(this).inflate(
                R.layout.section_header, alertListView, false);
        lSectionHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 28);
        alertListView.setPinnedHeaderView(lSectionHeader);
        alertListView.setLoadingView(getLayoutInflater().inflate(
                R.layout.loading_view, null));
        // The static adapter must be assigned here, before reset, because reset cancels any load,
        // clears the data and immediately requests the first page.
        alertListView.setAdapter(adapter = new MainAdapter());
        alertListView.setDividerHeight(0);
        adapter.reset();
        adapter.notifyMayHaveMorePages();
        service = new Intent(this, MyService.class);
        conn = new MyServiceConnection();
        // The service is both bound and started, so it keeps running after unbindService in
        // onDestroy.
        this.bindService(service, conn, Context.BIND_AUTO_CREATE);
        this.startService(service);
        alertListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // Greys the tapped row at once, without waiting for the list to rebind it.
                TextView textContent = (TextView)view.findViewById(R.id.textcontent);
                textContent.setTextColor(getResources().getColor(R.color.grr));
                Intent intent = new Intent(MainActivity.this,
                        WebBrowserActivity.class);
                Bundle bundle = new Bundle();
                // getAmazingView stores the row's AlertDataItem as its tag; with no tag the tap
                // opens nothing.
                AlertDataItem item = (AlertDataItem)view.getTag();
                if (item != null)
                {
                    String titleName = item.Author.DisplayName;
                    String url = item.Url;
                    bundle.putString("title", titleName);
                    bundle.putString("url", url);
                    // Storing the id makes later binds of this row grey as well.
                    saveGrey(item.Id);
                    intent.putExtras(bundle);
                    MainActivity.this.startActivity(intent);
                    MainActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
    }

    /**
     * Queries every row through DBHelper and collects column index 2 of each row into idList. With
     * zero rows the loop never runs and an empty array is returned.
     */
    String[] getAllId()
    {
        DBHelper helper = new DBHelper(this);
        Cursor c = helper.query();
        c.moveToFirst();
        int rows_num = c.getCount();
        idList = new String[rows_num];
        for (int j = 0; j < rows_num; j++)
        {
            idList[j] = c.getString(2);
            c.moveToNext();
        }
        c.close();
        helper.close();
        return idList;
    }

    // Remembers a read alert so that it is shown greyed out.
    void saveGrey(String id)
    {
        // Writes the id, the zero-based month from Date.getMonth (0 to 11) and the day of the
        // month as three separate insertData calls.
        DBHelper helper = new DBHelper(this);
        helper.insertData("listid", id);
        helper.insertData("month", "" + new Date().getMonth());
        helper.insertData("day", "" + new Date().getDate());
    }

    @SuppressWarnings("unused")
    void adjustFontSize()
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm.widthPixels <= 240)
        {
            LinearLayout layout = (LinearLayout)this.getResources()
                    .getLayout(R.layout.list_content);
        }
    }

    @Override
    protected void onStart()
    {
        // The receiver is registered here and unregistered in onStop, so broadcasts are handled
        // only between those two callbacks.
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.test");
        this.registerReceiver(receiver, filter);
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        this.unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    public void onResume()
    {
        // Each resume starts a new thread, because getCount does network I/O, which cannot run on
        // the main thread.
        new Thread(displayCount).start();
        super.onResume();
    }

    // Fetches the unread count and, once the service is bound, flags new alerts.
    Runnable displayCount = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                count = getCount();
                // Waits until onServiceConnected has stored the binder, because handling message 0
                // calls myBinder. A count of 0 posts nothing and leaves the icon unchanged; any
                // exception, including an interrupt, ends the thread silently.
                while (firstLaunch)
                {
                    Thread.sleep(100);
                }
                if (count != 0)
                {
                    handler.sendEmptyMessage(0);
                }
            }
            catch (Exception e)
            {
            }
        }
    };

    public class MyReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle bundle = intent.getExtras();
            // Reads the int extra "i"; any positive value is handled like a positive unread count,
            // via message 0.
            int value = bundle.getInt("i");
            if (value > 0)
            {
                handler.sendEmptyMessage(0);
            }
        }
    }

    public int getCount()
    {
        // Uses the uid stored in the "user" preferences, not the uid field taken from the intent.
        // Returns 0 when no uid is stored, on a non-200 status, or on any exception; an exception
        // also posts message 1.
        SharedPreferences preferences = this.getSharedPreferences("user",
                MODE_PRIVATE);
        String uid = preferences.getString("uid", null);
        String dt = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        int unread = 0;
        if (uid != null)
        {
            try
            {
                String url = Server.address("https://app.service.example/ent/appapi/pullnotification");
                HttpClient httpClient = new DefaultHttpClient();
                if ((dt != null) && (uid != null))
                    httpClient.getParams().setParameter(dt, uid);
                HttpPost httpPost = new HttpPost(url);
                String data = "devicetoken=" + URLEncoder.encode(dt, "UTF-8")
                        + "&uid=" + URLEncoder.encode(uid, "UTF-8");
                StringEntity entity = new StringEntity(data);
                entity.setContentType("application/x-www-form-urlencoded");
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == 200)
                {
                    HttpEntity responseEntity = response.getEntity();
                    String responseData = EntityUtils.toString(responseEntity);
                    Gson gson = new Gson();
                    // The JSON response body is parsed by Gson into Count, and getUnreadAlertCount
                    // gives the result.
                    Count c = gson.fromJson(responseData, Count.class);
                    unread = c.getUnreadAlertCount();
                }
                httpClient.getConnectionManager().shutdown();
            }
            catch (Exception e)
            {
                handler.sendEmptyMessage(1);
            }
        }
        return unread;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring the selected index fires onNavigationItemSelected, which reloads the list for
        // that level.
        if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM))
        {
            getActionBar().setSelectedNavigationItem(
                    savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the navigation index so the level filter survives recreation of the activity.
        outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getActionBar()
                .getSelectedNavigationIndex());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_config:
                Intent intent = new Intent(this, ConfigActivity.class);
                this.startActivity(intent);
                this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case android.R.id.home:
                // Handler messages are queued and run after this method returns, so the footers
                // and banners are cleared and the icon reset after reset has already started the
                // first-page load.
                adapter.resetPage();
                handler.sendEmptyMessage(2);
                handler.sendEmptyMessage(3);
                adapter.notifyMayHaveMorePages();
                adapter.reset();
                alertListView.requestLayout();
                // The binder is null until the service connects and after it disconnects.
                if (myBinder != null)
                    myBinder.clearCount();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // 0: new alerts, 1: network or server error, 2: clear list footers, 3: plain refresh icon
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 0)
            {
                // Relies on a bound service; displayCount waits for the binder before sending this
                // message.
                myBinder.clearNotification();
                refresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_newrefresh));
            }
            else if (msg.what == 1)
            {
                // Stops further page requests and shows the no-internet banner; message 2 hides
                // the banner again.
                adapter.notifyNoMorePages();
                nointernet.setVisibility(View.VISIBLE);
            }
            else if (msg.what == 2)
            {
                alertListView.removeFooterView(mFooterView);
                nomore.setVisibility(View.GONE);
                nointernet.setVisibility(View.GONE);
            }
            else if (msg.what == 3)
            {
                refresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
            }
            else
            {
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Adapts the sectioned all list to AlertAdapter: flat positions map to section and item by
     * summing section sizes in order, and pages are loaded one AsyncTask at a time.
     */
    class MainAdapter extends AlertAdapter
    {
        /**
         * Holds only the most recent load; starting a load or resetting cancels the previous one.
         */
        private AsyncTask<Integer, Void, AlertDataPack> backgroundTask;

        public void reset()
        {
            if (backgroundTask != null)
            {
                // cancel(false) lets a running doInBackground finish, but the isCancelled check in
                // onPostExecute drops its result.
                backgroundTask.cancel(false);
            }
            lastBatchTime = 0;
            lastPosition = 0;
            all.clear();
            notifyDataSetChanged();
            onNextPageRequested();
        }

        @Override
        public int getCount()
        {
            // Sums the section sizes, e.g. sections of 3 and 5 items give 8.
            int res = 0;
            for (int i = 0; i < all.size(); i++)
            {
                res += all.get(i).second.size();
            }
            return res;
        }

        @Override
        public AlertDataItem getItem(int position)
        {
            // c is the flat index where the current section starts. With sections of 3 and 5
            // items, position 4 falls in the second section (3 to 7) and returns its item at index
            // 4 - 3 = 1; positions past the end return null.
            int c = 0;
            for (int i = 0; i < all.size(); i++)
            {
                if (position >= c && position < c + all.get(i).second.size())
                {
                    return all.get(i).second.get(position - c);
                }
                c += all.get(i).second.size();
            }
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        protected void onNextPageRequested()
        {
            if (backgroundTask != null)
            {
                backgroundTask.cancel(false);
            }
            backgroundTask = new AsyncTask<Integer, Void, AlertDataPack>()
            {
                @Override
                protected AlertDataPack doInBackground(Integer... params)
                {
                    try
                    {
                        String url = Server.address("https://app.service.example/ent/AppApi/GetAlert");
                        HttpClient httpClient = new DefaultHttpClient();
                        if ((uid != null) && (token != null))
                            httpClient.getParams().setParameter(uid, token);
                        HttpPost httpPost = new HttpPost(url);
                        String dt = Settings.Secure
                                .getString(
                                        getContentResolver(),
                                        Settings.Secure.ANDROID_ID);
                        String data = null;
                        // The first page has no batch position to continue from.
                        if (lastBatchTime == 0)
                        {
                            data = "token=" + URLEncoder.encode(token, "UTF-8")
                                    + "&uid=" + URLEncoder.encode(uid, "UTF-8")
                                    + "&devicetoken="
                                    + URLEncoder.encode(dt, "UTF-8")
                                    + "&minLevel="
                                    + URLEncoder.encode(minLevel + "", "UTF-8")
                                    + "&maxLevel="
                                    + URLEncoder.encode(maxLevel + "", "UTF-8");
                        }
                        else
                        {
                            // Later pages also send the batch time and position of the last item
                            // received, so the server continues after it.
                            data = "token=" + URLEncoder.encode(token, "UTF-8")
                                    + "&uid=" + URLEncoder.encode(uid, "UTF-8")
                                    + "&devicetoken="
                                    + URLEncoder.encode(dt, "UTF-8")
                                    + "&batchTime="
                                    + URLEncoder.encode(lastBatchTime + "", "UTF-8")
                                    + "&position="
                                    + URLEncoder.encode(lastPosition + "", "UTF-8")
                                    + "&minLevel="
                                    + URLEncoder.encode(minLevel + "", "UTF-8")
                                    + "&maxLevel="
                                    + URLEncoder.encode(maxLevel + "", "UTF-8");
                        }
                        StringEntity entity = new StringEntity(data);
                        entity.setContentType("application/x-www-form-urlencoded");
                        httpPost.setEntity(entity);
                        HttpResponse response = httpClient.execute(httpPost);
                        if (response.getStatusLine().getStatusCode() == 200)
                        {
                            HttpEntity responseEntity = response.getEntity();
                            // A successful response restores the plain refresh icon.
                            handler.sendEmptyMessage(3);
                            String responseData = EntityUtils
                                    .toString(responseEntity);
                            httpClient.getConnectionManager().shutdown();
                            Gson gson = new Gson();
                            AlertDataPack pack = gson.fromJson(responseData,
                                    AlertDataPack.class);
                            return pack;
                        }
                        httpClient.getConnectionManager().shutdown();
                        // A non-200 status posts message 1 and yields a null pack. With null,
                        // onPostExecute throws at the first getAlertList call, and its catch
                        // leaves the list as it was.
                        handler.sendEmptyMessage(1);
                    }
                    catch (Exception e)
                    {
                        handler.sendEmptyMessage(1);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(AlertDataPack alertList)
                {
                    if (!isCancelled())
                    {
                        try
                        {
                            // Starting from the last existing section lets a day that spans two
                            // pages stay in one section.
                            Pair<Long, List<AlertDataItem>> lastBatch = null;
                            if (all.size() > 0)
                            {
                                lastBatch = all.get(all.size() - 1);
                            }
                            // Group alerts into one section per day.
                            for (int i = 0; i < alertList.getAlertList().size(); i++)
                            {
                                AlertDataItem current = alertList.getAlertList().get(i);
                                long batchTime = current.BatchTime;
                                // Compares the item's formatted month and day with those of the
                                // previous item (lastBatchTime), so an item at 23:50 followed by
                                // one at 00:10 the next day opens a new section.
                                if (lastBatch == null || !transDate(batchTime).equals(transDate(lastBatchTime)))
                                {
                                    lastBatch = new Pair<Long, List<AlertDataItem>>(batchTime, new ArrayList<AlertDataItem>());
                                    all.add(lastBatch);
                                }
                                lastBatch.second.add(current);
                                // Updated for every item, so after the loop the cursor holds the
                                // last item's position and batch time.
                                lastPosition = current.Position;
                                lastBatchTime = batchTime;
                            }
                            adapter.notifyDataSetChanged();
                            // A page of fewer than 20 items ends paging: an empty page shows the
                            // nomore text, a partial page adds the footer view, which message 2
                            // removes before the next reset.
                            if (alertList.getAlertList().size() < 20)
                            {
                                if (alertList.getAlertList().size() == 0)
                                {
                                    adapter.notifyNoMorePages();
                                    nomore.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    adapter.notifyNoMorePages();
                                    alertListView.addFooterView(mFooterView);
                                    alertListView.requestLayout();
                                }
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            };
            backgroundTask.execute();
        }

        @Override
        protected void bindSectionHeader(View view, int position,
                boolean displaySectionHeader)
        {
            // The title is the label of the section that holds this position, passed through
            // displayDate.
            if (displaySectionHeader)
            {
                view.findViewById(R.id.header).setVisibility(View.VISIBLE);
                TextView lSectionTitle = (TextView)view.findViewById(R.id.header);
                lSectionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 28);
                lSectionTitle.setText(displayDate(getSections()
                        [getSectionForPosition(position)]));
            }
            else
            {
                view.findViewById(R.id.header).setVisibility(View.GONE);
            }
        }

        public String displayDate(String date)
        {
            // Builds the formatted dates for today, yesterday and the day before by stepping a
            // Date back one day at a time. Date normalises day 0 to the previous month's last day,
            // so the 1st of a month yields the last day of the prior month.
            Date d = new Date();
            String today = transDate(d.getTime());
            d.setDate(d.getDate() - 1);
            String yesterday = transDate(d.getTime());
            d.setDate(d.getDate() - 1);
            String dayBeforeYesterday = transDate(d.getTime());
            String res = date;
            // A date matching one of those three days is replaced by its fixed label; any other
            // date is returned unchanged.
            if (date.equals(today))
            {
                res = "今天";
            }
            else if (date.equals(yesterday))
            {
                res = "昨天";
            }
            else if (date.equals(dayBeforeYesterday))
            {
                res = "前天";
            }
            return res;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getAmazingView(int position, View convertView,
                ViewGroup parent)
        {
            // Reuses convertView when given, so every field below must be set on each bind.
            View res = convertView;
            if (res == null)
                res = getLayoutInflater().inflate(R.layout.list_content, null);
            ImageView image =  (ImageView)res.findViewById(R.id.pic);
            ImageView source_img = (ImageView)res.findViewById(R.id.sourcepic);
            TextView name = (TextView)res.findViewById(R.id.name);
            TextView textContent = (TextView)res.findViewById(R.id.textcontent);
            // With a 720 px screen the name is 720 / 29 = 24 px and the text is 720 / 24 = 30 px.
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 29);
            textContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 24);
            final AlertDataItem item = getItem(position);
            res.setTag(item);
            // Level-2 items show the importance icon; other levels use INVISIBLE rather than GONE,
            // so the icon's space stays in the layout.
            if (item.getLevel() == 2)
            {
                image.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.importent_icon);
            }
            else
                image.setVisibility(View.INVISIBLE);
            // Domain selects a small source icon; for any other value the image view is left as it
            // was.
            switch (item.Domain)
            {
                case 1:
                    source_img.setImageResource(R.drawable.ico_sina_small);
                    break;
                case 2:
                    source_img.setImageResource(R.drawable.ico_tencent_small);
                    break;
                case 3:
                    source_img.setImageResource(R.drawable.ico_twitter_small);
                    break;
                case 10:
                    source_img.setImageResource(R.drawable.ico_wechat_small);
                    break;
                case 1000:
                    source_img.setImageResource(R.drawable.ico_webpage_small);
                    break;
                default:
                    break;
            }
            // Reloads the stored read ids on every bind; the row is drawn grey when item.Id is
            // among them.
            getAllId();
            boolean grey = false;
            for (int j = 0; j < idList.length; j++)
            {
                if (idList[j].equals(item.Id))
                {
                    grey = true;
                }
            }
            if (grey)
                textContent.setTextColor(getResources().getColor(R.color.grr));
            else
                textContent.setTextColor(getResources().getColor(R.color.black));
            name.setText(item.Author.DisplayName);
            textContent.setText(item.getText());
            return res;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha)
        {
            TextView lSectionHeader = (TextView)header;
            lSectionHeader.setText(displayDate(getSections()
                    [getSectionForPosition(position)]));
            // alpha becomes the top byte of an ARGB colour: 255 gives opaque white 0xFFFFFFFF, and
            // 128 gives 0x80FFFFFF, half-transparent white. The text uses grey 0xD1D1D1 at the
            // same alpha.
            lSectionHeader.setBackgroundColor(alpha << 24 | (0xffffff));
            lSectionHeader.setTextColor(alpha << 24 | (0xd1d1d1));
        }

        @Override
        public int getPositionForSection(int section)
        {
            // Clamps the section into range first. With sections of 3 and 5 items, section 1
            // returns 3, and section 7 is clamped to 1 and also returns 3. With no sections the
            // index becomes -1, the loop never runs and 0 is returned.
            if (section < 0)
            {
                section = 0;
            }
            if (section >= all.size())
            {
                section = all.size() - 1;
            }
            int c = 0;
            for (int i = 0; i < all.size(); i++)
            {
                if (section == i)
                {
                    return c;
                }
                c += all.get(i).second.size();
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position)
        {
            // Returns the section index whose flat range holds the position, e.g. 4 gives 1 for
            // sections of 3 and 5 items, and -1 past the end.
            int c = 0;
            for (int i = 0; i < all.size(); i++)
            {
                if (position >= c && position < c + all.get(i).second.size())
                {
                    return i;
                }
                c += all.get(i).second.size();
            }
            return -1;
        }

        public String transDate(long time)
        {
            Date d = new Date(time);
            // Has no year and uses the default time zone; the same string is used for grouping in
            // onPostExecute and for header labels.
            SimpleDateFormat format = new SimpleDateFormat(
                    "MM月dd日");
            return format.format(d);
        }

        public String transTime(long time)
        {
            Date d = new Date(time);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            return format.format(d);
        }

        @Override
        public String[] getSections()
        {
            // One label per section, from the batch time of the section's first item.
            String[] res = new String[all.size()];
            for (int i = 0; i < all.size(); i++)
            {
                res[i] = transDate(all.get(i).first);
            }
            return res;
        }
    }

    @Override
    public boolean onNavigationItemSelected(int position, long id)
    {
        if (position == 0)
        {
            // minLevel must be set before reset, because reset builds the first-page request
            // immediately. Position 0 with maxLevel 2 requests only level 2; the other entry
            // requests levels 1 to 2.
            minLevel = 2;
            handler.sendEmptyMessage(2);
            handler.sendEmptyMessage(3);
            adapter.reset();
            adapter.resetPage();
            adapter.notifyMayHaveMorePages();
            alertListView.requestLayout();
        }
        else
        {
            minLevel = 1;
            handler.sendEmptyMessage(2);
            handler.sendEmptyMessage(3);
            adapter.reset();
            adapter.resetPage();
            adapter.notifyMayHaveMorePages();
            alertListView.requestLayout();
        }
        return true;
    }

    public class MyServiceConnection implements ServiceConnection
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // clearCount is called on every connect. Clearing firstLaunch afterwards releases the
            // displayCount thread, so the binder is already stored when message 0 can be sent.
            myBinder = (MyService.MyBinder) service;
            myBinder.clearCount();
            firstLaunch = false;
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // A null binder makes the refresh action skip clearCount.
            myBinder = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Pairs with bindService in onCreate; the started service keeps running after this.
        this.unbindService(conn);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean res = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back moves the task to the background instead of finishing, so the activity and its
            // loaded list stay alive.
            this.moveTaskToBack(true);
            res = true;
        }
        else
            res = super.onKeyDown(keyCode, event);
        return res;
    }
}
