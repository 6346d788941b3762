/*
 * Shows the signed-in user's chat roster for one side, set by rosterType, in a swipe-to-refresh
 * list, and reloads it when the server reports an update. loadChats fetches the roster with
 * Retrofit, replaces the list in ChatListAdapter, and scrolls back to scrollOffset, which the
 * scroll listener keeps current. It is called from onCreateView, onRefresh and UpdateCheckTask.
 * Between onStart and onStop, a Handler runnable launches UpdateCheckTask every updateDelay ms;
 * that task POSTs the user name and a timestamp, and any entry with status "update" triggers a
 * reload. A long press opens a contextual action mode in which selectedPositions, adIds and
 * peerNames are index-aligned lists, and the delete action sends one delete request per selected
 * entry.
 */
package com.almelio.Chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChatListFragment2 extends Fragment
		implements SwipeRefreshLayout.OnRefreshListener {

	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private ChatListAdapter chatListAdapter;
	/**
	 * Replaced with a new list on every successful load and handed to the adapter.
	 */
	private ArrayList<BusinessNews> chats;
	private SwipeRefreshLayout swipeRefresh;
	SharedPreferences prefs;
	com.almelio.ConnectivityChecker networkUtil;
	TextView emptyText;
	String reviewChatBackOnce;
	private ActionMode actionMode;
	private boolean selectionMode = false;
	/**
	 * Adapter positions stored as strings, such as position 3 as "3". Index k here pairs with
	 * index k in adIds and peerNames.
	 */
	private List<String> selectedPositions = new ArrayList<String>();
	private List<String> adIds = new ArrayList<String>();
	private List<String> peerNames = new ArrayList<String>();
	/**
	 * Bound to the looper of the thread that constructs the fragment, so posted runnables run on
	 * that thread.
	 */
	Handler handler = new Handler();
	Runnable refreshRunnable;
	int updateDelay = 1000; // milliseconds
	/**
	 * Vertical scroll offset in pixels, last read by the scroll listener. Reloads pass it to
	 * loadChats so the list returns to the same place.
	 */
	public int scrollOffset = 0;
	/** The roster side this list asks the server for, and the text shown when it is empty. */
	String rosterType = "buyer";
	String emptyMessage = "No buying chat available yet";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.chat_list, container, false);
		prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

		networkUtil = new ConnectivityChecker();
		reviewChatBackOnce = getActivity().getSharedPreferences("MeriProfile",
				0).getString("review_chat_back_once", "");

		emptyText = (TextView) rootView.findViewById(R.id.txt_no_list);

		recyclerView = (RecyclerView) rootView
				.findViewById(R.id.my_recycler_view1);
		recyclerView.setHasFixedSize(true);

		// A tap only changes the selection once selection mode is on. A long press turns the mode
		// on.
		recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(
				getActivity(), recyclerView,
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
							// Only selectedPositions is replaced here. adIds and peerNames are
							// reset in onDestroyActionMode when the previous mode ended.
							selectedPositions = new ArrayList<String>();
							selectionMode = true;
							if (actionMode == null) {
								actionMode = getActivity().startActionMode(
										actionModeCallback);
							}

						}
						// The long-pressed row becomes the first selected item.
						toggleSelection(position);
					}
				}));

		// The adapter is attached to the RecyclerView only after the first non-empty load.
		chatListAdapter = new ChatListAdapter(getActivity());
		layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);

		swipeRefresh = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_refresh_layout);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorScheme(R.color.b, R.color.p, R.color.g,
				R.color.o);

		recyclerView
				.setOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrolled(RecyclerView recyclerView, int dx,
							int dy) {
						super.onScrolled(recyclerView, dx, dy);
						scrollOffset = ChatListFragment2.this.recyclerView
								.computeVerticalScrollOffset();
					}
				});

		// The spinner is shown before the network check. On the offline branch it is cleared
		// again.
		swipeRefresh.setRefreshing(true);

		if (ConnectivityChecker
				.isOnline(getActivity())) {
			// Both branches pass scrollOffset, so a zero offset means no scroll after loading.
			if (scrollOffset == 0) {
				loadChats(0);
			} else {
				loadChats(scrollOffset);
			}
		} else {
			swipeRefresh.setRefreshing(false);
			Toast.makeText(getActivity(),
					"Please check your Internet Connection", Toast.LENGTH_LONG)
					.show();
		}

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lifecycle of the selection bar: created with menu_select, and torn down through
	 * onDestroyActionMode. That happens when toggleSelection empties the selection or the user
	 * closes the bar.
	 */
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

			switch (item.getItemId()) {
			// The app navigates to MainActivity and finishes the activity first. finish only
			// schedules the close, so the loop below still runs and queues each delete.
			case R.id.action_delete:
				Intent signIn = new Intent(getActivity(),
						MainActivity.class);
				signIn.putExtra("userName",
						prefs.getString("ejabber_u_name", "0"));
				startActivity(signIn);
				getActivity().finish();

				SharedPreferences sharedPreferences = getActivity()
						.getSharedPreferences("EmailTable",
								Context.MODE_PRIVATE);
				String sender = sharedPreferences.getString("email", "")
						.replace("@", "_").replace(".", "-");

				// adIds[i] and peerNames[i] describe the same chat. The peer gets "@" and the
				// server string appended before sending.
				for (int i = 0; i < adIds.size(); i++) {

					deleteChat(adIds.get(i),
							peerNames.get(i) + "@" + getString(R.string.server), sender);
				}

				// Shown as soon as the requests are queued, before any server reply.
				Toast.makeText(getActivity(), "Chat Deleted successfully !",
						0).show();

				return true;

			default:
				return false;
			}
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {

			// Clears every piece of selection state and passes the empty list to the adapter, so
			// row highlights go away.
			actionMode = null;
			selectionMode = false;
			selectedPositions = new ArrayList<String>();
			adIds = new ArrayList<String>();
			peerNames = new ArrayList<String>();
			chatListAdapter.setSelectedPositions(selectedPositions);
		}
	};

	/**
	 * Adds or removes a row from the three aligned lists and updates the bar title, such as "2
	 * Chats". It does nothing when the row has no item or no action mode is open.
	 */
	private void toggleSelection(int position) {

		BusinessNews news = chatListAdapter.getItem(position);

		if (news != null) {
			if (actionMode != null) {

				if (selectedPositions.contains(String.valueOf(position))) {
					// Entries are removed at this row's index in selectedPositions, so the three
					// lists stay paired even when selected chats share an ad id or peer.
					int index = selectedPositions.indexOf(String.valueOf(position));
					adIds.remove(index);
					selectedPositions.remove(index);
					peerNames.remove(index);
				} else {
					selectedPositions.add(String.valueOf(position));
					adIds.add(news.getAd_id());
					peerNames.add(news.getR_email().replace("@", "_")
							.replace(".", "-"));
				}

				if (selectedPositions.size() > 0) {

					actionMode.setTitle(String.valueOf(selectedPositions.size())
							+ " Chats");
				} else {
					actionMode.setTitle("");
					// Ending the mode runs onDestroyActionMode, which resets the lists.
					actionMode.finish();
				}
				chatListAdapter.setSelectedPositions(selectedPositions);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * addId becomes ad_id, deleteUserName1 becomes sender and deleteUserName becomes peer. The
	 * values are URL-encoded into the query string. The response body is
	 * read but not used.
	 */
	private void deleteChat(String addId, String deleteUserName,
			String deleteUserName1) {
		ApiService service = ApiClient.getClient().create(
				ApiService.class);
		// Captured now so the failure toast uses the application context rather than the
		// fragment's activity.
		final Context appContext = getActivity().getApplicationContext();

		// Uri.encode is applied to sender and peer; addId is appended as given.
		String temp = "ejabberd_chat/delete_perticular_chat.php?ad_id=" + addId
				+ "&sender=" + Uri.encode(deleteUserName1) + "&peer=" + Uri.encode(deleteUserName);

		Log.i("tagurl", temp);

		retrofit2.Call<Hads> call = service.deleteChatOnServer(temp);

		call.enqueue(new retrofit2.Callback<Hads>() {
			@Override
			public void onResponse(retrofit2.Call<Hads> call,
					retrofit2.Response<Hads> response) {

				Hads deleteChat = response.body();

			}

			@Override
			public void onFailure(retrofit2.Call<Hads> call, Throwable t) {
				// The failure toast asks the user to retry.
				call.cancel();
				Toast.makeText(appContext, "Chat could not be deleted. Please try again.",
						Toast.LENGTH_LONG).show();

			}

		});
	}

	/**
	 * Builds a new Retrofit instance for each call, using ApiClient's HTTP client builder and a
	 * Gson converter. The request carries the stored user name, "0" if absent, and rosterType.
	 * offset1 is the pixel distance to scroll once the list is bound.
	 */
	private void loadChats(final int offset1) {

		Retrofit.Builder builder = new Retrofit.Builder()
				.baseUrl("https://www.chat-host.example/");

		Retrofit retrofit = builder
				.client(
				new ApiClient().getClientBuilder().build())
				.addConverterFactory(GsonConverterFactory.create()).build();

		JsonService chatListService = retrofit.create(JsonService.class);

		// The path starts with "/", so Retrofit resolves it against the host root of the base URL.
		retrofit2.Call<JSONResponse1> call = chatListService
				.fetchUrl(("/ejabberd_chat/ejabberd_user_rooster_v35.php?u_name="
						+ prefs.getString("ejabber_u_name", "0") + "&type=" + rosterType));

		call.enqueue(new retrofit2.Callback<JSONResponse1>() {

			@Override
			public void onFailure(retrofit2.Call<JSONResponse1> arg0,
					Throwable arg1) {

				// Any exception while stopping the spinner or showing the toast is swallowed.
				try {
					Log.d("Error", "no connection");
					swipeRefresh.setRefreshing(false);
					Toast.makeText(
							getActivity(),
							"Server is not responding. Please try again after some time.",
							Toast.LENGTH_LONG).show();
				} catch (Exception e) {
				}
			}

			@Override
			public void onResponse(
					retrofit2.Call<JSONResponse1> call,
					retrofit2.Response<JSONResponse1> response) {
				try {
					// The body is null for a non-success response. The resulting exception is
					// caught below and only stops the spinner.
					JSONResponse1 news = response.body();

					chats = new ArrayList<BusinessNews>(Arrays.asList(news
							.getData()));

					// With no chats, the empty text replaces the list.
					if (chats.size() == 0) {
						emptyText.setVisibility(View.VISIBLE);
						emptyText.setText(emptyMessage);
						recyclerView.setVisibility(View.GONE);
					} else {
						emptyText.setVisibility(View.GONE);
						recyclerView.setVisibility(View.VISIBLE);

						// adapter
						chatListAdapter.setNews(chats);
						recyclerView.setAdapter(chatListAdapter);

						chatListAdapter.notifyDataSetChanged();
						chatListAdapter.notifyItemRangeChanged(0,
								chatListAdapter.getItemCount());
						chatListAdapter.notifyDataSetChanged();
						// For example, an offset of 480 scrolls the freshly bound list 480 px down
						// from the top.
						recyclerView.scrollBy(0, offset1);
					}

					swipeRefresh.setRefreshing(false);

				} catch (Exception e) {
					// On any parse or bind error the previous list stays on screen.
					swipeRefresh.setRefreshing(false);

				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// After a user swipe the layout is normally already refreshing, so the immediate-load
		// branch runs. Otherwise the load starts after 1500 ms and the spinner is turned on first.
		if (ConnectivityChecker
				.isOnline(getActivity())) {
			if (!swipeRefresh.isRefreshing()) {
				final long delayTime = 1500l;
				swipeRefresh.postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeRefresh.setRefreshing(true);
						if (scrollOffset == 0) {
							loadChats(0);
						} else {
							loadChats(scrollOffset);
						}
					}
				}, delayTime);
			} else {
				if (scrollOffset == 0) {
					loadChats(0);
				} else {
					loadChats(scrollOffset);
				}
			}
		} else {
			swipeRefresh.setRefreshing(false);
			Toast.makeText(getActivity(),
					"Please check your Internet Connection", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onPause() {
		// This stops the repeating update check. Only the runnable stored in refreshRunnable can
		// be removed, and that field is set when the runnable is first posted.
		handler.removeCallbacks(refreshRunnable);
		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();

	}

	@Override
	public void onStart() {

		// This self-reposting runnable fires every updateDelay ms. Each tick starts a thread that
		// launches UpdateCheckTask, and the tick then reposts itself. refreshRunnable is set
		// before the first post, so onStop can also cancel that pending first run.
		refreshRunnable = new Runnable() {
			public void run() {

				new Thread() {
					public void run() {
						try {
							// A 10 ms pause before the task starts. execute is in finally, so an
							// interrupted sleep still launches the task.
							sleep(10);

						} catch (Exception e) {

						} finally {
							new UpdateCheckTask().execute();
							boolean networkAvailable = ConnectivityChecker.isOnline(getActivity());
						}
					}
				}.start();

				// The field keeps pointing at this runnable, so removeCallbacks in onPause and
				// onStop matches the pending post.
				refreshRunnable = this;
				handler.postDelayed(refreshRunnable, updateDelay);
			}
		};
		handler.postDelayed(refreshRunnable, updateDelay);

		super.onStart();
	}

	@Override
	public void onStop() {
		// onStart creates a new runnable each time, so removing the pending one here keeps a
		// single repeating chain.
		handler.removeCallbacks(refreshRunnable);
		super.onStop();
	}

	/**
	 * One update check: the timestamp is taken on the UI thread, the POST runs in the background,
	 * and the JSON reply is read back on the UI thread.
	 */
	private class UpdateCheckTask extends AsyncTask<String, Void, String> {

		String timestamp;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Epoch seconds as text: 12345678 ms gives "12345".
			timestamp = Long.valueOf(System.currentTimeMillis() / 1000)
					.toString();
		}

		@Override
		protected String doInBackground(String... strings) {

			return sendUpdateRequest();
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			// sendUpdateRequest returns error text rather than null. Such text is not JSON, so the
			// parse throws and the catch drops it.
			if (s != null) {
				try {

					// get json data as a JSONArray from JSONObject
					JSONObject jsonMainObject = new JSONObject(s);
					JSONArray jsonArray1 = jsonMainObject.getJSONArray("data");

					// Each entry with status "update" calls loadChats, so two such entries cause
					// two reloads.
					for (int i = 0; i < jsonArray1.length(); i++) {

						if (jsonArray1.getJSONObject(i).getString("status")
								.equals("update")) {
							Log.e("Update", "update");
							if (ConnectivityChecker
									.isOnline(getActivity())) {
								if (scrollOffset == 0) {
									loadChats(0);
								} else {
									loadChats(scrollOffset);
								}
							} else {
								Toast.makeText(
										getActivity(),
										"Please check your Internet Connection",
										Toast.LENGTH_LONG).show();
							}
						} else {
							Log.e("Update", "Do nothing");
						}

					}

				} catch (Exception e) {

				}
			}

		}

		/**
		 * Sends u_name and timestamp as multipart string parts. It returns the body on HTTP 200, a
		 * message with the status code otherwise, or the exception text on any error.
		 */
		private String sendUpdateRequest() {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(
					"https://www.chat-host.example/ejabberd_chat/check_for_chat_update.php?");
			try {
				ProgressMultipartEntity multipartContent = new ProgressMultipartEntity(
						new ProgressMultipartEntity.ProgressListener() {
							// Upload progress is not tracked.
							@Override
							public void onProgress(long num) {
							}
						});
				multipartContent.addPart("u_name", new StringBody(prefs
						.getString("ejabber_u_name", "0")));
				multipartContent.addPart("timestamp",
						new StringBody(timestamp));

				httpPost.setEntity(multipartContent);

				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				int status = httpResponse.getStatusLine().getStatusCode();

				if (status == HttpStatus.SC_OK) {
					String response = EntityUtils.toString(httpEntity);
					return response;
				} else {
					return "Error occurred! Http Status Code: " + status;
				}

			} catch (Exception e) {
				return e.toString();
			} finally {
				// A new DefaultHttpClient is created per request, so its connections are shut down
				// here on every path.
				httpClient.getConnectionManager().shutdown();
			}
		}

	}
}
