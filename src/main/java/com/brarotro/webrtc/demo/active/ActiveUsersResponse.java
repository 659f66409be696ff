/*
 * Wraps the list of active users that the Gson converter builds from the server's JSON reply.
 */
package com.brarotro.webrtc.demo.active;

import java.util.List;

public class ActiveUsersResponse {
  private final List<ActiveUser> activeUsers;

  public ActiveUsersResponse(List<ActiveUser> activeUsers) {
    this.activeUsers = activeUsers;
  }

  List<ActiveUser> getActiveUsers() {
    return this.activeUsers;
  }
}
