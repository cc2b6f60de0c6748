/*
 * Returns the location push provider from AntitheftUtil, cast to LocationEntry, or null when there
 * is none.
 */
package com.bratavio.platform.antitheft.util;

import com.bratavio.sdk.location.LocationEntry;

public class LocationHolder {

  public static LocationEntry getLocationService() {
    Object service = AntitheftUtil.getLocationPushProvider() ;
    return (service != null) ? (LocationEntry) service : null;
  }

}
