package com.almelio.Chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Seller-side chat list (the "Selling" tab): the roster with type=seller, swipe to refresh, a
 * reload when the periodic update check reports a change, and multi-select delete.
 */
public class ChatListFragment3 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private ChatListAdapter chatListAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyText;
    private SharedPreferences prefs;
    private ActionMode actionMode;
    private boolean selectionMode = false;
    private List<String> selectedPositions = new ArrayList<String>();
    private List<String> adIds = new ArrayList<String>();
    private List<String> peerNames = new ArrayList<String>();
    private Handler handler = new Handler();
    private Runnable refreshRunnable;
    private int updateDelay = 1000;
    public int scrollOffset = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chat_list, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        emptyText = (TextView) rootView.findViewById(R.id.txt_no_list);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view1);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (selectionMode) {
                            toggleSelection(position);
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        if (!selectionMode) {
                            selectedPositions = new ArrayList<String>();
                            selectionMode = true;
                            if (actionMode == null) {
                                actionMode = getActivity().startActionMode(actionModeCallback);
                            }
                        }
                        toggleSelection(position);
                    }
                }));
        chatListAdapter = new ChatListAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                scrollOffset = view.computeVerticalScrollOffset();
            }
        });
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.b, R.color.p, R.color.g, R.color.o);
        swipeRefresh.setRefreshing(true);
        if (ConnectivityChecker.isOnline(getActivity())) {
            loadChats(scrollOffset);
        } else {
            swipeRefresh.setRefreshing(false);
            Toast.makeText(getActivity(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
        }
        return rootView;
    }

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_select, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() != R.id.action_delete) {
                return false;
            }
            Intent chats = new Intent(getActivity(), MainActivity.class);
            chats.putExtra("userName", prefs.getString("ejabber_u_name", "0"));
            startActivity(chats);
            getActivity().finish();
            String sender = getActivity().getSharedPreferences("EmailTable", Context.MODE_PRIVATE)
                    .getString("email", "").replace("@", "_").replace(".", "-");
            for (int i = 0; i < adIds.size(); i++) {
                deleteChat(adIds.get(i), peerNames.get(i) + "@" + getString(R.string.server), sender);
            }
            Toast.makeText(getActivity(), "Chat Deleted successfully !", Toast.LENGTH_SHORT).show();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            selectionMode = false;
            selectedPositions = new ArrayList<String>();
            chatListAdapter.setSelectedPositions(selectedPositions);
        }
    };

    private void toggleSelection(int position) {
        BusinessNews news = chatListAdapter.getItem(position);
        if (news == null || actionMode == null) {
            return;
        }
        String peer = news.getR_email().replace("@", "_").replace(".", "-");
        if (selectedPositions.contains(String.valueOf(position))) {
            selectedPositions.remove(String.valueOf(position));
            adIds.remove(news.getAd_id());
            peerNames.remove(peer);
        } else {
            selectedPositions.add(String.valueOf(position));
            adIds.add(news.getAd_id());
            peerNames.add(peer);
        }
        if (selectedPositions.size() > 0) {
            actionMode.setTitle(selectedPositions.size() + " Chats");
        } else {
            actionMode.setTitle("");
            actionMode.finish();
        }
        chatListAdapter.setSelectedPositions(selectedPositions);
    }

    private void deleteChat(String adId, String peer, String sender) {
        ApiService service = ApiClient.getClient().create(ApiService.class);
        service.deleteChatOnServer("ejabberd_chat/delete_perticular_chat.php?ad_id=" + adId
                + "&sender=" + sender + "&peer=" + peer).enqueue(new Callback<Hads>() {
            @Override
            public void onResponse(Call<Hads> call, Response<Hads> response) {
            }

            @Override
            public void onFailure(Call<Hads> call, Throwable t) {
                call.cancel();
            }
        });
    }

    private void loadChats(final int offset) {
        JsonService chatListService = ApiClient.getClient().create(JsonService.class);
        chatListService.fetchUrl("ejabberd_chat/ejabberd_user_rooster_v35.php?u_name="
                + prefs.getString("ejabber_u_name", "0") + "&type=seller").enqueue(new Callback<JSONResponse1>() {
            @Override
            public void onResponse(Call<JSONResponse1> call, Response<JSONResponse1> response) {
                try {
                    ArrayList<BusinessNews> chats = new ArrayList<BusinessNews>(Arrays.asList(response.body().getData()));
                    if (chats.size() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText("No selling chat available yet");
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        chatListAdapter.setNews(chats);
                        recyclerView.setAdapter(chatListAdapter);
                        recyclerView.scrollBy(0, offset);
                    }
                } catch (Exception e) {
                }
                swipeRefresh.setRefreshing(false);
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

    @Override
    public void onRefresh() {
        if (ConnectivityChecker.isOnline(getActivity())) {
            loadChats(scrollOffset);
        } else {
            swipeRefresh.setRefreshing(false);
            Toast.makeText(getActivity(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                new UpdateCheckTask().execute();
                handler.postDelayed(this, updateDelay);
            }
        };
        handler.postDelayed(refreshRunnable, updateDelay);
    }

    @Override
    public void onStop() {
        handler.removeCallbacks(refreshRunnable);
        super.onStop();
    }

    /**
     * Posts the user name and the time in seconds to the update check, and reloads the list once
     * for each "data" entry whose status is "update".
     */
    private class UpdateCheckTask extends AsyncTask<String, Void, String> {

        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

        @Override
        protected String doInBackground(String... strings) {
            try {
                HttpPost httpPost = new HttpPost(ApiClient.BASE_URL + "ejabberd_chat/check_for_chat_update.php?");
                ProgressMultipartEntity multipartContent = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {
                            @Override
                            public void onProgress(long num) {
                            }
                        });
                multipartContent.addPart("u_name", new StringBody(prefs.getString("ejabber_u_name", "0")));
                multipartContent.addPart("timestamp", new StringBody(timestamp));
                httpPost.setEntity(multipartContent);
                HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
                int status = httpResponse.getStatusLine().getStatusCode();
                if (status == HttpStatus.SC_OK) {
                    return EntityUtils.toString(httpResponse.getEntity());
                }
                return "Error occurred! Http Status Code: " + status;
            } catch (Exception e) {
                return e.toString();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                JSONArray data = new JSONObject(s).getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    if (data.getJSONObject(i).getString("status").equals("update")) {
                        Log.e("Update", "update");
                        onRefresh();
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
