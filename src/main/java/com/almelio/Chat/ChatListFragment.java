/*
 * Shows the user's chat conversations in a pull-to-refresh list, lets the user long-press to
 * select chats and delete them, and polls the server for changes. Chat rows come from a Retrofit
 * request in loadChats, which rebinds the adapter and scrolls back by the offset that the scroll
 * listener keeps in scrollOffset. From onStart until onPause, onStop or onDestroy, a main-thread
 * handler re-posts updateRunnable every second. Each run starts UpdateCheckTask, whose reply
 * triggers loadChats when the server reports an update, and calls connectXmpp while
 * XmppManager.connected is false. Selection keeps three parallel lists in step so a delete can
 * address each chat by ad id and peer.
 */
package com.almelio.Chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.almelio.ConnectivityChecker;
import com.almelio.POJO.Hads;
import com.almelio.ProgressMultipartEntity;
import com.almelio.R;
import com.almelio.api.ApiClient;
import com.almelio.api.ApiService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChatListFragment extends android.support.v4.app.Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Last chat list received by loadChats; being static, it is shared by every instance of this
     * fragment and replaced wholesale on each load.
     */
    public static ArrayList<BusinessNews> chatList;
    /**
     * Polling task created in onStart; it re-posts itself on handler, and the lifecycle methods
     * cancel it through this reference.
     */
    Runnable updateRunnable;
    SharedPreferences prefs;
    int firstVisiblePosition;
    LinearLayoutManager layoutManager;
    String reviewChatBack;
    SharedPreferences userPrefs;
    ConnectivityChecker connectionHelper;
    TextView emptyText;
    private ActionMode actionMode;
    private RecyclerView recyclerView;
    private ChatListAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private boolean selectionMode = false;
    /**
     * adIds, peerEmails and selectedPositions are parallel: index i in each describes the same
     * selected row, so toggleSelection must add to and remove from all three together.
     */
    private List<String> adIds = new ArrayList<>();
    private List<String> peerEmails = new ArrayList<>();
    private List<String> selectedPositions = new ArrayList<>();
    /**
     * Vertical scroll offset, in the units computeVerticalScrollOffset reports, updated by the
     * scroll listener and passed to loadChats so a reload scrolls back to about the same place.
     */
    public int scrollOffset = 0;
    /**
     * Bound to the looper of the thread that builds the fragment, normally the main thread, so the
     * polling runnable runs there.
     */
    Handler handler = new Handler();
    /**
     * Delay in milliseconds between polling runs.
     */
    int refreshDelay = 1000;
    private boolean connecting = false;
    private boolean showProgress = true;
    private boolean connected = false;

    /**
     * Contextual action bar for multi-select: it supplies the delete menu and resets all selection
     * state when the mode ends.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_select, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu never changes after creation, so false tells the framework nothing was
            // updated.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            Toast toastMsg;
            switch (item.getItemId()) {
                case R.id.action_delete:
                    // Deleting needs the network; when offline only a toast is shown and the
                    // selection stays as it is.
                    if (connectionHelper.isOnline(getActivity())) {
                        // Returns to MainActivity with the stored user name and closes this
                        // activity before the delete requests go out; deleteChat keeps the
                        // application context so its toasts still work afterwards.
                        Intent loginIntent = new Intent(getActivity(), MainActivity.class);
                        loginIntent.putExtra("userName", userPrefs.getString("ejabber_u_name", "0"));
                        startActivity(loginIntent);
                        getActivity().finish();
                        final String sender = getActivity().getSharedPreferences("EmailTable", Context.MODE_PRIVATE).getString("email", "").replace("@", "_").replace(".", "-");
                        // One request per selected chat; adIds and peerEmails share indexes, and
                        // each peer gets "@" plus the server string appended to form its address.
                        for (int i = 0; i < adIds.size(); i++) {
                            deleteChat(adIds.get(i), peerEmails.get(i) + "@" + getString(R.string.server), sender);
                        }
                        // Shown once the requests are queued; a request that later fails shows its
                        // own toast from deleteChat.
                        toastMsg = Toast.makeText(getActivity(),
                                "Chat Deleted successfully !", Toast.LENGTH_SHORT);
                    } else {
                        toastMsg = Toast.makeText(getActivity(),
                                "Please check your Internet Connection", Toast.LENGTH_LONG);
                    }
                    toastMsg.show();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs whether the user closed the mode or toggleSelection emptied the selection; it
            // clears all three parallel lists and the adapter's highlight.
            actionMode = null;
            selectionMode = false;
            selectedPositions = new ArrayList<>();
            adIds.clear();
            peerEmails.clear();
            adapter.setSelectedPositions(selectedPositions);
        }
    };

    /**
     * Adds the row at position to the selection, or removes it if it is already selected, keeping
     * the three parallel lists aligned. Positions are stored as strings, so selecting rows 3 then
     * 5 gives ["3","5"] and the title "2 Chats"; tapping row 3 again finds index 0 and removes
     * that entry from each list, leaving "1 Chats". Removing the last row finishes the action
     * mode, which clears everything in onDestroyActionMode. Nothing happens without an item or an
     * active action mode.
     */
    private void toggleSelection(int position) {
        BusinessNews ad = adapter.getItem(position);
        if (ad != null && actionMode != null) {
            if (selectedPositions.contains(String.valueOf(position))) {
                int index = selectedPositions.indexOf(String.valueOf(position));
                adIds.remove(index);
                // index is an int, so this removes by position, not by the string value.
                selectedPositions.remove(index);
                peerEmails.remove(index);
            } else {
                adIds.add(ad.getAd_id());
                selectedPositions.add(String.valueOf(position));
                // Peers are stored in the same encoded form as the sender built in the delete
                // action.
                peerEmails.add(ad.getR_email().replace("@", "_").replace(".", "-"));
            }
            if (selectedPositions.size() > 0) {
                actionMode.setTitle(String.valueOf(selectedPositions.size()) + " Chats");
            } else {
                actionMode.setTitle("");
                actionMode.finish();
            }
            adapter.setSelectedPositions(selectedPositions);
        }
    }

    /**
     * Sends one delete request for the chat with ad_id between sender and peer; the call is
     * asynchronous and only failures are reported to the user.
     */
    private void deleteChat(String ad_id, String peerEmail, String sender) {

        // Taken before the request so the failure toast has a context that outlives the activity
        // finished in the delete action.
        final Context appContext = getActivity().getApplicationContext();

        ApiService apiService =
                ApiClient.getClient().create(ApiService.class);

        // sender and peer are URL-encoded while ad_id is inserted as given; e.g. the "@" in a peer
        // such as "a-b_c-com@host" becomes "%40".
        final String tagurl = "ejabberd_chat/delete_perticular_chat.php?ad_id=" + ad_id + "&sender=" + Uri.encode(sender) + "&peer=" + Uri.encode(peerEmail);

        Log.i("tagurl", tagurl);

        Call<Hads> call = apiService.fetchHads(tagurl);

        call.enqueue(new Callback<Hads>() {

            @Override
            public void onResponse(Call<Hads> call, final Response<Hads> response) {
                try {
                    final Hads homePageJsonList = response.body();
                    // An HTTP error status or an empty body both count as a failed delete; a
                    // successful reply needs no further action.
                    if (!response.isSuccessful() || homePageJsonList == null) {
                        Toast.makeText(appContext, "Chat could not be deleted. Please try again.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e1) {
                }
            }


            @Override
            public void onFailure(Call<Hads> call, Throwable t) {
                try {
                    call.cancel();
                    Toast.makeText(appContext, "Chat could not be deleted. Please try again.", Toast.LENGTH_LONG).show();
                } catch (Exception e1) {
                }
            }
        });
    }

    /**
     * Fetches all chats for the stored user name and shows them, or an empty-state message when
     * there are none; scrollOffset is applied after binding so the list returns near its previous
     * position. Any failure while reading the response, such as a null body, ends in the catch,
     * which only stops the refresh spinner.
     */
    private void loadChats(final int scrollOffset) {
        // A fresh Retrofit instance is built for each call, using ApiClient's HTTP client builder
        // and Gson to turn the JSON reply into JSONResponse1.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.shop.example/")
                .client(new ApiClient().getClientBuilder().build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        final JsonService apiService = retrofit.create(JsonService.class);

        // Construct the request
        String url = "/ejabberd_chat/ejabberd_user_rooster_v35.php?u_name=" + userPrefs.getString("ejabber_u_name", "0") + "&type=all";

        Call<JSONResponse1> call = apiService.fetchUrl(url);
        call.enqueue(new Callback<JSONResponse1>() {

            @Override
            public void onResponse(Call<JSONResponse1> call1, final Response<JSONResponse1> response) {
                try {

                    final JSONResponse1 homePageJsonList = response.body();
                    // Copied into a mutable list; a null body throws here and is handled by the
                    // catch below.
                    chatList = new ArrayList<>(Arrays.asList(homePageJsonList.getData()));
                    if (chatList.size() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText("No chat record available");
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.setNews(chatList);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                        adapter.notifyDataSetChanged();
                        // Scrolls down by the saved offset; 0 leaves the list at the top.
                        recyclerView.scrollBy(0, scrollOffset);
                    }
                    // Stops the spinner whether the list turned out empty or not.
                    swipeRefresh.setRefreshing(false);

                } catch (Exception e) {
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<JSONResponse1> call, Throwable t) {
                try {
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(getActivity(), "Server is not responding. Please try again after some time.", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }

            }
        });

    }

    /**
     * Called by the swipe gesture. If the layout is not refreshing yet, the reload waits 1500 ms
     * and turns the spinner on itself; if it already is, the reload starts at once. When offline,
     * the spinner is stopped and a toast is shown.
     */
    @Override
    public void onRefresh() {
        if (connectionHelper.isOnline(getActivity())) {
            if (!swipeRefresh.isRefreshing()) {
                swipeRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(true);
                        // Both branches pass the current offset; the split only separates the zero
                        // case.
                        if (scrollOffset == 0) {
                            loadChats(0);
                        } else {
                            loadChats(scrollOffset);
                        }
                    }
                }, 1500);
            } else {
                if (scrollOffset == 0) {
                    loadChats(0);
                } else {
                    loadChats(scrollOffset);
                }
            }
        } else {
            swipeRefresh.setRefreshing(false);
            Toast.makeText(getActivity(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Opens the shared XMPP connection on a background AsyncTask unless it is already connected,
     * then turns on automatic delivery receipts. tag only labels the log lines. Connection errors
     * are logged and swallowed, and the task returns false in every case, so only the connecting
     * and connected flags show progress.
     */
    public void connectXmpp(final String tag) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected synchronized Boolean doInBackground(Void... arg0) {
                // Skip when the connection is already open
                try {
                    // Any exception from this check, such as a missing connection object, is
                    // ignored and the connect attempt goes ahead.
                    if (XmppManager.connection.isConnected()) return false;
                } catch (Exception e) {
                }
                connecting = true;
                if (showProgress) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }

                try {
                    XmppManager.connection.connect();
                    DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(XmppManager.connection);
                    // AutoReceiptMode.always makes Smack answer every incoming receipt request
                    // without further code.
                    dm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
                    dm.addReceiptReceivedListener(new ReceiptReceivedListener() {
                        @Override
                        public void onReceiptReceived(String toJid, String fromJid, String id, Stanza receipt) {

                        }
                    });

                    // Reached only when connecting and setting up receipts both succeeded.
                    connected = true;
                } catch (NullPointerException e) {
                } catch (IOException e) {
                    if (showProgress) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                    Log.e("(" + tag + ")", "IOException: " + e.getMessage());
                } catch (SmackException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    Log.e("(" + tag + ")", "SMACKException: "
                            + e.getMessage());
                } catch (XMPPException e) {
                    if (showProgress) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                    Log.e("connect(" + tag + ")", "XMPPException: "
                            + e.getMessage());
                }

                // Reached after success and after each caught exception.
                connecting = false;
                return false;
            }
        }.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tell the fragment that it has menu items
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This is where the menu layout is specified
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.chat_list, container, false);

        // Both fields read the same default preferences file.
        prefs = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        userPrefs = PreferenceManager
                .getDefaultSharedPreferences(getContext());

        connectionHelper = new ConnectivityChecker();
        reviewChatBack = getActivity().getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("review_chat_back_once", "");
        emptyText = (TextView) v.findViewById(R.id.txt_no_list);
        recyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view1);
        // The RecyclerView's own size does not depend on its contents, so adapter changes need not
        // resize it.
        recyclerView.setHasFixedSize(true);

        //Normal click selects while in selection mode, long click starts it
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                   @Override
                   public void onItemClick(View view, int i) {
                       if (selectionMode) {
                           toggleSelection(i);
                       }
                   }

                   @Override
                   public void onItemLongClick(View view, int i) {
                       // A long press starts selection mode and the action bar once, then toggles
                       // the pressed row just as a tap would.
                       if (!selectionMode) {
                           selectedPositions = new ArrayList<>();
                           selectionMode = true;
                           if (actionMode == null) {
                               actionMode = getActivity().startActionMode(actionModeCallback);
                           }
                       }
                       toggleSelection(i);
                   }
               }
        ));


        //Remember the scroll offset so the list can be restored after reload

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int xd, int yd) {
                super.onScrolled(recyclerView, xd, yd);
                // Saved after every scroll so the next reload can restore the position.
                scrollOffset = recyclerView.computeVerticalScrollOffset();
            }
        });

        // Initial load; Retrofit delivers its callback later on the main thread, after adapter and
        // swipeRefresh below have been assigned.
        if (connectionHelper.isOnline(getActivity())) {

            if (scrollOffset == 0) {
                loadChats(0);
            } else {
                loadChats(scrollOffset);
            }

        } else {
            Toast.makeText(getActivity(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
        }
        adapter = new ChatListAdapter(getActivity());

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        if (layoutManager != null) {
            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        }
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorScheme(R.color.b, R.color.p, R.color.g, R.color.o);
        // Shows the spinner for the initial load when online; the loadChats callbacks turn it off
        // when the reply arrives.
        swipeRefresh.setRefreshing(connectionHelper.isOnline(getActivity()));
        return v;
    }

    @Override
    public void onDestroy() {
        // removeCallbacks only cancels posts of the exact runnable held in updateRunnable.
        handler.removeCallbacks(updateRunnable);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Polling stops while paused; onResume does not restart it, only onStart does.
        handler.removeCallbacks(updateRunnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // Polling loop: every refreshDelay ms this runnable starts a thread that waits 1 s, runs
        // UpdateCheckTask and, while XmppManager.connected is false, calls connectXmpp; then it
        // posts itself again. A new thread and task start on each tick whether or not the previous
        // ones have finished.
        updateRunnable = new Runnable() {
            @Override
            public void run() {

                new Thread() {
                    public void run() {
                        try {
                            sleep(1000);
                        } catch (Exception e) {
                        } finally {
                            // Being in finally, the check still runs if sleep is interrupted.
                            new UpdateCheckTask().execute();
                            if (!XmppManager.connected)
                                connectXmpp("onCreate");

                        }
                    }
                }.start();


                // Keeps updateRunnable pointing at this same object so removeCallbacks in onPause,
                // onStop and onDestroy can cancel the next post.
                updateRunnable = this;
                handler.postDelayed(updateRunnable, refreshDelay);

            }
        };
        handler.postDelayed(updateRunnable, refreshDelay);
        super.onStart();
    }

    @Override
    public void onStop() {
        handler.removeCallbacks(updateRunnable);
        super.onStop();
    }

    /**
     * Asks the server whether the user's chats changed by posting the user name and the current
     * time in seconds as multipart fields, and reloads the list when an entry in the reply's
     * "data" array has status "update".
     */
    private class UpdateCheckTask extends AsyncTask<String, String, String> {

        String timestamp;

        /**
         * Returns the response body on HTTP 200; any other status yields an error text and any
         * exception its toString, so the caller always gets a string that may not be JSON. The
         * client's connection manager is shut down in every case.
         */
        private String requestStatus() {
            String result;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://www.shop.example/ejabberd_chat/check_for_chat_update.php?");

            try {
                ProgressMultipartEntity requestContent = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {

                    @Override
                    public void onProgress(long num) {

                    }
                });
                String myJid = userPrefs.getString("ejabber_u_name", "0");
                requestContent.addPart("u_name", new StringBody(myJid));
                requestContent.addPart("timestamp", new StringBody(timestamp));

                httppost.setEntity(requestContent);
                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                org.apache.http.HttpEntity resEntity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    result = EntityUtils.toString(resEntity);
                } else {
                    result = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (Exception ex) {
                result = ex.toString();

            } finally {
                httpclient.getConnectionManager().shutdown();
            }
            return result;
        }

        @Override
        protected String doInBackground(String... params) {
            return requestStatus();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Non-JSON results, such as the error strings from requestStatus, throw in the parser
            // and are ignored by the empty catch.
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray data = json.getJSONArray("data");

                    // Each entry with status "update" triggers its own reload, so two such entries
                    // mean two requests.
                    for (int i = 0; i < data.length(); i++) {
                        if (data.getJSONObject(i).getString("status").equals("update")) {

                            Log.e("Update", "update");
                            if (connectionHelper.isOnline(getActivity())) {

                                if (scrollOffset == 0) {
                                    loadChats(0);
                                } else {
                                    loadChats(scrollOffset);
                                }
                            } else {
                                Toast.makeText(getActivity(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Log.e("Update", "Do nothing");
                        }
                    }
                } catch (Exception e) {

                }

            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before the request runs; e.g. 12345678 ms since the epoch
            // gives "12345".
            timestamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
        }
    }
}
