/*
 * Screen that lists chats in three tabs (All, Buying, Selling), each backed by its own fragment in
 * a ViewPager. When the screen is created it starts an XMPP connect on a background AsyncTask and
 * turns on automatic delivery receipts. It then reads the "secretid" and "position" intent extras,
 * sends an analytics screen view, and warns if the device is offline. secretId decides where the
 * back arrow and the Back key go: the value "homepage" opens Main_new_listing before this screen
 * closes.
 */
package com.almelio.Chat;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almelio.ApplicationSingleton;
import com.almelio.ConnectivityChecker;
import com.almelio.Main_new_listing;
import com.almelio.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

public class MainActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    public ImageView backButton;

    ConnectivityChecker network;

    public String secretId;
    private MyService chatService;
    private boolean isBound = false;
    private boolean isConnecting = false,showProgress = true, isConnected = false;
    Tracker tracker;
    SharedPreferences prefs;
    /**
     * This field is static, so it is shared by every instance, and each onCreate overwrites it
     * with the current activity's action bar.
     */
    public static ActionBar actionBar;

    /**
     * Tabs are added in a fixed order, so page positions 0, 1 and 2 mean All, Buying and Selling;
     * the "position" extra read in onCreate relies on this order. An offscreen limit of 3 covers
     * all three pages, so the pager keeps every fragment alive instead of rebuilding it when the
     * user swipes.
     */
    private void setupViewPager(ViewPager viewPager) {
        MainActivity.TabPagerAdapter adapter = new MainActivity.TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ChatListFragment(), "    All    ");
        adapter.addFragment(new ChatListFragment2(), "    Buying    ");
        adapter.addFragment(new ChatListFragment3(), "    Selling    ");
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
    }
    /**
     * Connects the shared XmppManager.connection off the main thread. caller is used only to tag
     * log lines. The task's Boolean result is always false and is not used.
     */
    public void connectXmpp(final String caller) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected synchronized Boolean doInBackground(Void... params) {
                // If the connection is already up, nothing more is done. If this check throws, the
                // exception is swallowed and the code goes on to try a connect.
                try {
                    if (XmppManager.connection.isConnected())
                        return false;
                } catch (Exception e) {
                }
                isConnecting = true;
                if (showProgress)
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                Log.d("Connect() Function", caller + "=>connecting....");

                try {
                    XmppManager.connection.connect();

                    // With auto-receipt mode set to always, Smack answers every incoming message
                    // that asks for a receipt. This setup runs only after connect() returns
                    // without throwing.
                    DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(XmppManager.connection);
                    dm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
                    dm.addReceiptReceivedListener(new ReceiptReceivedListener() {
                        @Override
                        public void onReceiptReceived(final String fromid, final String toid, final String msgid, final Stanza packet) {
                        }
                    });
                    isConnected = true;

                } catch (IOException e) {
                    if (showProgress)
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    Log.e("(" + caller + ")", "IOException: " + e.getMessage());

                } catch (SmackException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    Log.e("(" + caller + ")", "SMACKException: " + e.getMessage());
                } catch (XMPPException e) {
                    if (showProgress)
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    Log.e("connect(" + caller + ")", "XMPPException: " + e.getMessage());

                } catch (NullPointerException e) {
                    Log.e("connect(" + caller + ")", "NullPointerException: " + e.getMessage(), e);
                } catch (Exception e) {
                    Log.e("connect(" + caller + ")", "Exception: " + e.getMessage(), e);
                }
                // This line is reached on success and on every caught failure, so isConnecting is
                // always cleared.
                isConnecting = false;
                return false;
            }

        }.execute();
    }
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Assumes the bound service returns a LocalBinder<MyService>. getService can return
            // null if the service has been collected, so chatService may be null even while
            // isBound is true.
            chatService = ((LocalBinder<MyService>) service).getService();
            isBound = true;
            Log.d("Chat", "onServiceConnected");

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            chatService = null;
            isBound = false;

            Log.d("Chat", "onServiceDisconnected");
        }
    };

    @Override
    public void onBackPressed() {
        // Only the exact value "homepage" opens the main listing first. A null or empty secretId,
        // or any other value, just closes this screen.
        if (secretId != null && !secretId.isEmpty()) {
            if (secretId.equals("homepage")) {
                Intent backToMainList = new Intent(this, Main_new_listing.class);
                startActivity(backToMainList);
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_main);

        network = new ConnectivityChecker();

        // The connect starts before the intent extras and views are read. It runs in the
        // background, so the rest of onCreate does not wait for it.
        connectXmpp("onCreate");
        actionBar = getSupportActionBar();

        Intent intent = getIntent();
        // If the intent has no extras, getExtras() returns null and the exception is swallowed, so
        // secretId stays null and Back simply finishes.
        try {
            secretId = intent.getExtras().getString("secretid");
        } catch (Exception e) {

        }
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        /*********************************************************GOOGLE ANALYTICS*********************************************************/
        ApplicationSingleton application = (ApplicationSingleton) getApplication();
        tracker = application.getTracker(ApplicationSingleton.TrackerName.APP_TRACKER);
        tracker.setScreenName("Category_Page");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.enableAdvertisingIdCollection(true);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        assert tabLayout != null;
        tabLayout.setupWithViewPager(viewPager);

        backButton = (ImageView) findViewById(R.id.back_01);

        backButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Same routing as onBackPressed, so the on-screen back arrow and the Back key
                // behave alike.
                if (secretId != null && !secretId.isEmpty()) {
                    if (secretId.equals("homepage")) {
                        Intent cat = new Intent(MainActivity.this, Main_new_listing.class);
                        startActivity(cat);
                    }
                }
                finish();
            }
        });
        // Picks the starting tab: for example "2" opens Selling. The value "null" or "" leaves the
        // pager on tab 0. Missing extras or a non-numeric value throw and are swallowed, with the
        // same result.
        try{
            String positionExtra = getIntent().getExtras().getString("position");
            if (positionExtra.equals("null") || positionExtra.equals(""));
            else {
                int position = Integer.parseInt(positionExtra);

                viewPager.setCurrentItem(position);
            }
        }catch (Exception e){

        }

        // The offline check runs only after the connect task has started, so the warning does not
        // stop the connect attempt.
        if (!network.isOnline(MainActivity.this)) {
            Toast.makeText(MainActivity.this, "Please check your Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //TAB FRAGMENTS
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
