/*
 * Binds ActiveUsersActivity's search box, refresh layout and list view to the inflated layout by
 * id, and clears them again on unbind.
 */
package com.brarotro.webrtc.demo.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarotro.webrtc.demo.android.R;

public class ActiveUsersActivity_ViewBinding implements Unbinder {
  private ActiveUsersActivity target;

  public ActiveUsersActivity_ViewBinding(ActiveUsersActivity target, View source) {
    this.target = target;

    // If any of the three ids is missing or has the wrong view type, this throws, so a layout
    // change breaks binding at once.
    target.search = Utils.findRequiredViewAsType(source, R.id.search, "field 'search'", EditText.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pullToRefresh, "field 'pullToRefresh'", SwipeRefreshLayout.class);
    target.activeUserListView = Utils.findRequiredViewAsType(source, R.id.activeUsersList, "field 'activeUserListView'", ListView.class);
  }

  @Override
  public void unbind() {
    ActiveUsersActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes a repeated unbind throw instead of silently nulling
    // again.
    this.target = null;

    target.search = null;
    target.pullToRefresh = null;
    target.activeUserListView = null;
  }
}
