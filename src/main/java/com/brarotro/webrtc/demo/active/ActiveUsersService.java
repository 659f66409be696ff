package com.brarotro.webrtc.demo.active;

import h.b_2;
import h.y.f_2;
import h.y.i;
import h.y.k;

public interface ActiveUsersService {
  /**
   * authorization is the full header value, for example "Bearer " + token.
   */
  @f_2("webrtc/1/demo/active")
  @k("Content-Type: application/json")
  b_2<ActiveUsersResponse> getActiveUsers(@i("Authorization") String authorization);
}
