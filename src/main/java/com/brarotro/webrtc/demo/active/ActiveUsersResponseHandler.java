/*
 * Turns the asynchronous result of the active-users request into one callback, so every outcome
 * ends in onActiveUsersChanged on the listener given at construction. A success passes the parsed
 * list through. An HTTP error status or a transport failure passes a new empty list and logs a
 * warning.
 */
package com.brarotro.webrtc.demo.active;

import app.logging.TimestampedLogger;

import com.brarotro.webrtc.demo.activities.LoginCallback;
import com.brarotro.webrtc.demo.activities.adapters.ActiveUsersCallback;
import com.brarotro.webrtc.demo.login.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class ActiveUsersResponseHandler implements Callback<ActiveUsersResponse> {
  private static final TimestampedLogger LOGGER =
      TimestampedLogger.forName(LoginCallback.class.getName());

  private final ActiveUsersCallback activeUsersListener;

  public ActiveUsersResponseHandler(ActiveUsersCallback activeUsersListener) {
    this.activeUsersListener = activeUsersListener;
  }

  private void retrievingSucceeded(Response<ActiveUsersResponse> response) {
    ActiveUsersResponse activeUsersResponse = response.body();
    // The list is handed over without copying, so the listener owns it and may change it.
    List<ActiveUser> activeUsers = activeUsersResponse.getActiveUsers();
    activeUsersListener.onActiveUsersChanged(activeUsers);
  }

  @Override
  public void onFailure(Call<ActiveUsersResponse> call, Throwable t) {
    // A failed call is reported as an empty list, so the screen shows its empty state; the
    // failure is logged.
    activeUsersListener.onActiveUsersChanged(new ArrayList<>());
    LOGGER.warn("Error getting active users: " + t.getMessage());
  }

  @Override
  public void onResponse(Call<ActiveUsersResponse> call, Response<ActiveUsersResponse> response) {
    // Non-2xx statuses arrive here rather than in onFailure; the error body is parsed only for the
    // log message.
    if (!response.isSuccessful()) {
      activeUsersListener.onActiveUsersChanged(new ArrayList<>());
      LOGGER.warn("Error getting active users: " + ErrorUtils.parseError(response));
    } else {
      retrievingSucceeded(response);
    }
  }
}
