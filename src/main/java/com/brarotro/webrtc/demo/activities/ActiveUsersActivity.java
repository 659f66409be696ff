/*
 * Shows the users the server reports as active, merged with locally stored favorites, and returns
 * the one tapped to the calling activity. onCreate builds the Retrofit service and a favorites
 * store keyed by the logged-in username, then fetches. ActiveUsersResponseHandler answers through
 * onActiveUsersChanged, which keeps the list and renders it via showUsers. Typing filters the kept
 * list, a long press toggles a favorite after a dialog, and a pull refetches.
 */
package com.brarotro.webrtc.demo.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.region.ApiEndpoints;
import app.calllog.FavoriteContactStore;
import app.calllog.SqliteFavoriteContactStore;

import com.brarotro.webrtc.demo.active.ActiveUser;
import com.brarotro.webrtc.demo.active.ActiveUsersResponse;
import com.brarotro.webrtc.demo.active.ActiveUsersResponseHandler;
import com.brarotro.webrtc.demo.active.ActiveUsersService;
import com.brarotro.webrtc.demo.activities.adapters.ActiveUserActionListener;
import com.brarotro.webrtc.demo.activities.adapters.ActiveUsersAdapter;
import com.brarotro.webrtc.demo.activities.adapters.ActiveUsersCallback;
import com.brarotro.webrtc.demo.android.R;

import retrofit2.Call;
import retrofit2.Retrofit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Lists the active users, lets the user pick one and manage favorites. */
public class ActiveUsersActivity extends AppCompatActivity
    implements ActiveUserActionListener, ActiveUsersCallback {

  /**
   * Created in initServices, so fetchActiveUsers must not run before onCreate has called it.
   */
  private ActiveUsersService usersService;

  private SharedPreferences preferences;

  /**
   * Store of favorite identities for the logged-in username; opened in initServices, closed in
   * onDestroy.
   */
  private FavoriteContactStore favoritesStore;

  @BindView(R.id.search)
  EditText search;

  @BindView(R.id.pullToRefresh)
  SwipeRefreshLayout pullToRefresh;

  @BindView(R.id.activeUsersList)
  ListView activeUserListView;

  /**
   * The latest server list. showUsers changes the list it is given in place, so rendering this one
   * removes the current user, rewrites favorite flags and, after a load, appends placeholders for
   * omitted favorites.
   */
  private List<ActiveUser> activeUsers = new ArrayList<>();

  private void addSearchWatcher() {
    this.search.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void afterTextChanged(Editable s) {}

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            onSearchTextChanged(s.toString());
          }
        });
  }

  private SwipeRefreshLayout initRefreshLayout() {
    final SwipeRefreshLayout pullToRefresh = findViewById(R.id.pullToRefresh);
    pullToRefresh.setOnRefreshListener(
        () -> onRefresh(pullToRefresh));
    return pullToRefresh;
  }

  /**
   * Sorts favorites first (negating Boolean.compareTo puts true before false), then online true,
   * false, then null status, then identity in case-sensitive order. Example: non-favorite online
   * "bob", favorite null-status "amy" and non-favorite offline "al" sort as amy, bob, al. Favorite
   * flags must be non-null; markFavorites sets them first.
   */
  private void sortUsers(List<ActiveUser> users) {
    Collections.sort(
        users,
        (u1, u2) -> {
          int fav = (-1) * u1.getFavorite().compareTo(u2.getFavorite());
          if (fav != 0) return fav;
          int online = 0;
          if (u1.getOnline() == null && u2.getOnline() != null) online = 1;
          else if (u1.getOnline() != null && u2.getOnline() == null) online = -1;
          else if (u1.getOnline() != null && u2.getOnline() != null)
            online = -1 * u1.getOnline().compareTo(u2.getOnline());
          return online != 0 ? online : u1.getIdentity().compareTo(u2.getIdentity());
        });
  }

  /**
   * Runs after removeCurrentUser; the header is hidden when no favorites are stored. In search
   * mode no placeholders are added.
   */
  private void updateFavoritesSection(List<ActiveUser> users, boolean isSearch) {

    List<String> favorites = favoritesStore.listContacts();
    TextView favoritesTitle = findViewById(R.id.favorites);
    favoritesTitle.setVisibility(favorites.size() == 0 ? View.GONE : View.VISIBLE);
    List<String> addedFavorites = markFavorites(users, favorites);
    if (!isSearch) addMissingFavorites(users, favorites, addedFavorites);
    sortUsers(users);
  }

  private void addMissingFavorites(
      List<ActiveUser> users, List<String> favorites, List<String> addedFavorites) {
    for (String favorite : favorites) {
      if (!addedFavorites.contains(favorite)) {
        // A null online status marks the status as unknown, so the sort puts this entry after
        // favorites whose status is known.
        users.add(new ActiveUser(favorite, null, true));
      }
    }
  }

  private void styleRefreshLayout(SwipeRefreshLayout pullToRefresh) {
    int color = getResources().getColor(R.color.colorSecondary);
    pullToRefresh.setColorSchemeColors(getResources().getColor(R.color.colorOnPrimary));
    pullToRefresh.setProgressBackgroundColorSchemeColor(color);
  }

  /**
   * The current user is removed before favorites are marked, and sorting comes last. A fresh
   * adapter replaces whatever was listed.
   */
  private void showUsers(List<ActiveUser> users, boolean isSearch) {
    ListView activeUserListView = findViewById(R.id.activeUsersList);

    removeCurrentUser(users);
    updateFavoritesSection(users, isSearch);

    // Only an empty load shows the empty-state image; an empty search keeps the list visible but
    // blank. Placeholders are added before this check, so any stored favorite prevents the empty
    // state.
    if (users.isEmpty() && !isSearch) {
      activeUserListView.setVisibility(View.GONE);
      findViewById(R.id.searchLabel).setVisibility(View.GONE);
      findViewById(R.id.ivNoActiveUsers).setVisibility(View.VISIBLE);
      findViewById(R.id.tvNoActiveUsers).setVisibility(View.VISIBLE);
    } else {
      ArrayAdapter<ActiveUser> adapter = new ActiveUsersAdapter(this, this);
      activeUserListView.setAdapter(adapter);
      adapter.addAll(users);
      activeUserListView.setVisibility(View.VISIBLE);
      findViewById(R.id.searchLabel).setVisibility(View.VISIBLE);
      findViewById(R.id.ivNoActiveUsers).setVisibility(View.GONE);
      findViewById(R.id.tvNoActiveUsers).setVisibility(View.GONE);
    }
  }

  /**
   * Case-insensitive substring match over activeUsers: "Al" keeps "alice" and "SALLY", and an
   * empty query keeps every entry.
   */
  private List<ActiveUser> filterUsers(String identity) {
    List<ActiveUser> filteredUsers = new ArrayList<>();
    for (ActiveUser user : activeUsers) {
      if (user.getIdentity().toLowerCase().contains(identity.toLowerCase()))
        filteredUsers.add(user);
    }
    return filteredUsers;
  }

  private List<String> markFavorites(List<ActiveUser> users, List<String> favorites) {
    List<String> addedFavorites = new ArrayList<>();

    for (ActiveUser user : users) {
      // Matching uses the lower-cased identity, so a stored entry counts only if it equals that
      // lower-cased form.
      if (favorites.contains(user.getIdentity().toLowerCase())) {
        user.setFavorite(true);
        addedFavorites.add(user.getIdentity().toLowerCase());
      } else {
        // Flags are reset on each pass, so a removed favorite loses its mark on the next render.
        user.setFavorite(false);
      }
    }
    return addedFavorites;
  }

  private void hideKeyboard(View v) {
    InputMethodManager inputMethodManager =
        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
  }

  private void initViews() {
    addSearchWatcher();
    setupScrollListener();
    setupTouchListener();
    setupSearchFocus();
    this.pullToRefresh = initRefreshLayout();
  }

  private void initServices() {
    String identity = preferences.getString("username", "");
    Retrofit.Builder builder = new Retrofit.Builder();
    builder.baseUrl(ApiEndpoints.getBaseUrl(getApplicationContext()));
    builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());

    Retrofit retrofit = builder.build();
    this.usersService = retrofit.create(ActiveUsersService.class);
    this.favoritesStore = new SqliteFavoriteContactStore(this, identity);
  }

  private void onAddFavoriteConfirmed(ActiveUser user, DialogInterface dialog, int which) {
    addFavorite(user);
  }

  private void onRemoveFavoriteConfirmed(ActiveUser user, DialogInterface dialog, int which) {
    removeFavorite(user);
  }

  private void onSearchFocusChanged(View v, boolean hasFocus) {
    if (!hasFocus) hideKeyboard(v);
  }

  private boolean onListTouched(View v, MotionEvent event) {
    search.clearFocus();
    return super.onTouchEvent(event);
  }

  private void onRefresh(SwipeRefreshLayout pullToRefresh) {
    fetchActiveUsers();
    // enqueue returns at once, so the spinner stops before the new list arrives.
    pullToRefresh.setRefreshing(false);
  }

  private void removeCurrentUser(List<ActiveUser> users) {
    String self = preferences.getString("username", "").toLowerCase();
    Iterator<ActiveUser> iterator = users.iterator();
    while (iterator.hasNext()) {
      if (iterator.next().getIdentity().toLowerCase().equals(self)) {
        iterator.remove();
      }
    }
  }

  private void fetchActiveUsers() {
    String token = getIntent().getStringExtra("token");
    // The token comes from the launching intent and is sent as a Bearer credential.
    Call<ActiveUsersResponse> call = usersService.getActiveUsers("Bearer " + token);
    // On Android, Retrofit runs the handler's callback on the main thread, so the callback can
    // update views.
    call.enqueue(new ActiveUsersResponseHandler(this));
  }

  private void onSearchTextChanged(String query) {
    if (query.length() == 0) {
      // With an empty query both calls render; the second, with a filter that every identity
      // contains, is the one left on screen.
      showUsers(activeUsers, true);
    }
    showUsers(filterUsers(query), true);
  }

  private void startLoading() {
    fetchActiveUsers();
    pullToRefresh.setVisibility(View.VISIBLE);
  }

  private void setupSearchFocus() {
    search.setOnFocusChangeListener(
        (v, hasFocus) -> onSearchFocusChanged(v, hasFocus));
  }

  private void setupScrollListener() {
    activeUserListView.setOnScrollListener(
        new AbsListView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(AbsListView view, int scrollState) {}

          @Override
          public void onScroll(
              AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Pull-to-refresh is enabled only while the first row is visible, so pulling down
            // elsewhere in the list scrolls it instead.
            pullToRefresh.setEnabled(firstVisibleItem == 0);
          }
        });
  }

  @SuppressLint("ClickableViewAccessibility")
  public void setupTouchListener() {
    activeUserListView.setOnTouchListener(
        (v, event) -> onListTouched(v, event));
  }

  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  @Override
  public boolean onUserLongClick(ActiveUser user) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
    DialogInterface.OnClickListener onClickListener;
    // markFavorites has already set the flag being unboxed here. Only the positive button acts,
    // and returning true consumes the long press.
    if (!user.getFavorite()) {
      builder.setMessage(String.format("Add %s to favorites?", user.getIdentity()));
      builder.setPositiveButton(
          "Add", (dialog, which) -> onAddFavoriteConfirmed(user, dialog, which));
      onClickListener = (dialog, which) -> dialog.dismiss();
    } else {
      builder.setMessage(String.format("Remove %s from favorites?", user.getIdentity()));
      builder.setPositiveButton(
          "Remove", (dialog, which) -> onRemoveFavoriteConfirmed(user, dialog, which));
      onClickListener = (dialog, which) -> dialog.dismiss();
    }
    builder.setNegativeButton(R.string.cancel, onClickListener);
    builder.show();
    return true;
  }

  @Override
  public void onActiveUsersChanged(List<ActiveUser> users) {
    activeUsers = users;
    // Clearing the box fires the search watcher, which first renders the new list in search mode;
    // showUsers below then renders it again as a full load.
    if (!search.getText().toString().equals("")) {
      search.setText("");
    }
    showUsers(users, false);
  }

  @Override
  @SuppressLint("SetTextI18n")
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before binding, and preferences must be read before initServices.
    // startLoading needs the service and the refresh layout, so it runs last.
    setContentView(R.layout.active_users_activity);
    ButterKnife.bind(this);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    preferences = getSharedPreferences("webrtc-demo-login", MODE_PRIVATE);
    initServices();
    initViews();
    styleRefreshLayout(pullToRefresh);
    startLoading();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    favoritesStore.close();
  }

  public void addFavorite(ActiveUser user) {
    favoritesStore.addContact(user.getIdentity());
    // Re-renders the whole kept list in search mode, so no placeholders are added and any text in
    // the search box is ignored until the next keystroke.
    showUsers(activeUsers, true);
  }

  @Override
  public void onUserClick(ActiveUser user) {
    Intent resultIntent = new Intent();
    resultIntent.putExtra("selectedUser", user.getIdentity());
    setResult(RESULT_OK, resultIntent);
    finish();
  }

  public void removeFavorite(ActiveUser user) {
    favoritesStore.removeContact(user.getIdentity());
    showUsers(activeUsers, true);
  }
}
