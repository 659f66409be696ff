/*
 * One entry of the active-users list: identity, online status, and a favorite flag that the list
 * screen rewrites after each load.
 */
package com.brarotro.webrtc.demo.active;

public class ActiveUser {
  private String identity;
  /**
   * Null for stored favorites that the server did not return.
   */
  private Boolean online;
  private Boolean isFavorite;

  public ActiveUser(String identity, Boolean online, Boolean isFavorite) {
    this.identity = identity;
    this.online = online;
    this.isFavorite = isFavorite;
  }

  public Boolean getFavorite() {
    return isFavorite;
  }

  public String getIdentity() {
    return identity;
  }

  public Boolean getOnline() {
    return online;
  }

  public void setFavorite(Boolean flag) {
    isFavorite = flag;
  }

  public void setIdentity(String identity) {
    this.identity = identity;
  }

  public void setOnline(Boolean online) {
    this.online = online;
  }
}
