/*
 * Uploads the device's coarse location, as city, state and country, to the license backend, and
 * tracks retries in encrypted preferences. run() picks a source in order: coordinates saved by an
 * earlier run, then saved cell ids resolved through a Google cell lookup, then the live entry from
 * LocationHolder. Coordinates then go through reverseGeocode, which uses the platform Geocoder and
 * falls back to Google's geocode web service on IOException. A failed attempt saves what was found
 * under the PREF_* keys so a later run can resume, and a successful upload clears those keys and
 * resets LocationNotifier. The latitude and longitude fields carry results from queryCellLocation
 * to the callers that read them right after it returns true.
 */
package com.bratavio.platform.license.backend;

import android.location.Address;
import android.location.Geocoder;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.lib.net.exception.NetworkException;
import com.bratavio.lib.net.exception.RequestException;
import com.bratavio.lib.net.http.HttpClient;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.LocationHolder;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.platform.notification.LocationNotifier;
import com.bratavio.sdk.location.LocationEntry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meant to be handed to a thread or executor; the fetchAddress flag set at construction decides
 * whether run() tries stored values first or goes straight to the live location.
 */
public class LocationUploadTask implements Runnable {

    /**
     * Set only by queryCellLocation when the lookup answers with code 0, in degrees; it stays null
     * otherwise, so callers read it only after that call returned true.
     */
    private Double longitude;

    private Double latitude;

    /**
     * When true, run() tries saved coordinates and saved cell ids before the live location, and
     * skips all work once PREF_LOCATION_SENT is true; when false, run() always uses the live
     * location, given GPS is enabled.
     */
    boolean fetchAddress;

    /**
     * Leaves fetchAddress false, so run() goes straight to the live location.
     */
    public LocationUploadTask() {
    }

    public LocationUploadTask(boolean fetchAddress) {
        this.fetchAddress = fetchAddress;
    }

    // Builds the binary request for the cell-id lookup service
    private static void writeCellQueryPacket(OutputStream dataout, int cellid, int lac, int mnc, int mcc)
            throws IOException {
        // Wraps the caller's stream; flush at the end passes the written bytes on, and closing is
        // left to the caller.
        DataOutputStream out = new DataOutputStream(dataout);

        int version = 3;
        // Chosen by cell id size: 65536 keeps version 3, while 65537 and above select 5.
        if (cellid > 65536)
            version = 5;

        out.writeShort(0x000E);
        out.writeInt(0);
        out.writeInt(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeByte(0x1B);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(version);
        out.writeShort(0);

        // The four ids are written as 32-bit big-endian ints in the order cellid, lac, mcc, mnc;
        // queryCellLocation passes its auth value as lac and zero for both mnc and mcc.
        out.writeInt(cellid);
        out.writeInt(lac);
        out.writeInt(mcc);
        out.writeInt(mnc);
        out.writeInt(-1);
        out.writeInt(0);

        out.flush();
    }

    /**
     * Each run increments the retry counter before doing any other work, so every attempt counts
     * whether or not it succeeds.
     */
    @Override
    public void run() {
        // While GPS is reported disabled nothing happens at all, not even the retry counter
        // update.
        if (ApplicationManager.getInstance().isGpsEnabled()) {
            String s = EncryptedPrefs.getString(ApplicationManager.getAppContext(), "Mobsec",
                    "PREF_SEND_LOCATION_COUNTER", "0");

            if (LogHelper.enabled) {
                LogHelper.logMessage("ACTIVATION", 1, " retry counter : "
                        + s);
            }
            // The counter is stored as a string; a non-numeric value makes parseInt throw
            // NumberFormatException, which is not caught here.
            int count = Integer.parseInt(s);
            // Once the counter reaches 3, this cleanup runs and the counter restarts. The run
            // still continues below.
            if (count >= 3) {
                // remove all user location related data
                clearLocationPrefs();
                count = 0;
                LocationNotifier.getInstance().reset();
                AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality",
                        "User location upload failed.", null);
            }
            // Example: a stored "2" becomes 3, while a stored "3" is first cleared and then
            // written back as 1. clearLocationPrefs removes this key too, so the putString below
            // recreates it.
            count++;
            EncryptedPrefs.putString(ApplicationManager.getAppContext(), "Mobsec",
                    "PREF_SEND_LOCATION_COUNTER", "" + count);

            if (fetchAddress) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("ACTIVATION", 1, "GetAddressRunnable : started");
                }

                // Once an upload has succeeded, PREF_LOCATION_SENT is true and address fetching is
                // skipped entirely.
                if (!EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec",
                        "PREF_LOCATION_SENT", false)) {
                    // If last uploaded location is available in preferences, send it directly to
                    // backend, no need to recalculate
                    String lattitude = EncryptedPrefs.getString(ApplicationManager.getAppContext(),
                            "Mobsec", "PREF_LATITUDE", null);
                    // This local String shadows the longitude field, which is why the calls below
                    // use this.longitude for the lookup result.
                    String longitude = EncryptedPrefs.getString(ApplicationManager.getAppContext(),
                            "Mobsec", "PREF_LONGITUDE", null);
                    if (lattitude == null || longitude == null) {
                        String cellid = EncryptedPrefs.getString(ApplicationManager.getAppContext(),
                                "Mobsec", "PREF_CELLID", null);
                        String auth = EncryptedPrefs.getString(ApplicationManager.getAppContext(),
                                "Mobsec", "PREF_LAC", null);
                        // auth holds the value saved under PREF_LAC. With neither saved
                        // coordinates nor saved cell ids, the live location is used instead.
                        if (cellid == null || auth == null) {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("ACTIVATION", 5,
                                        "lattitude - longitude not found");
                            }
                            uploadDeviceLocation();
                        } else {
                            // These values were written by saveCellIds, which stores only non-zero
                            // ids.
                            int cell = Integer.parseInt(cellid);
                            int lac = Integer.parseInt(auth);
                            // On success the fields hold degrees, and if the upload then fails the
                            // coordinates are saved so the next run can skip the cell lookup. A
                            // failed lookup leaves the saved cell ids in place for a retry.
                            if (queryCellLocation(cell, lac)) {
                                boolean sent = reverseGeocode(latitude, this.longitude);
                                if (!sent) {
                                    saveCoordinates(latitude, this.longitude);
                                }
                            }
                        }

                    } else {
                        // Reverse-geocodes the saved strings; they stay stored until an upload
                        // succeeds and clearLocationPrefs removes them.
                        parseAndSaveCoordinates(lattitude, longitude);
                    }

                } else {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("ACTIVATION", 1, "location update skipped");
                    }
                }
            } else {
                uploadDeviceLocation();

                if (LogHelper.enabled) {
                    LogHelper.logMessage("ACTIVATION", 1, "GetAddressRunnable :thread exiting");
                }
            }
        }

    }

    private void uploadDeviceLocation() {
        // A Google account name on the device sets GOOGLE_PLAY_CONFIGURED to true, and
        // reverseGeocode reports that flag to the backend as 1 or 0. Nothing here sets it to
        // false; only clearLocationPrefs removes it.
        boolean isUIRunning = isUiAvailable();
        if (isUIRunning) {
            EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec",
                    "GOOGLE_PLAY_CONFIGURED", true);
        }
        LocationEntry location = LocationHolder.getLocationService();
        if (location != null) {
            boolean isInternet = NetworkUtil.isConnected(ApplicationManager.getAppContext());
            // For a cell entry, getMcc and getMnc are parsed as ints and used as cellid and auth;
            // for any other entry the same getters are parsed as decimal latitude and longitude.
            if (location.isCellLocation()) {
                int cellid = Integer.parseInt(location.getMcc());
                int auth = Integer.parseInt(location.getMnc());

                // Without a connection the lookup is skipped, and the ids are saved for the
                // fetchAddress path of a later run.
                if (isInternet && queryCellLocation(cellid, auth)) {
                    boolean uploaded = reverseGeocode(latitude, longitude);
                    if (!uploaded) {
                        saveCoordinates(latitude, longitude);
                    }
                } else {
                    LocationNotifier.getInstance().markFailed();
                    saveCellIds(cellid, auth);
                }
            } else {
                // Success needs no further step here, because reverseGeocode already reset the
                // notifier and cleared saved data; on failure the raw strings are saved as they
                // came.
                if (isInternet
                        && reverseGeocode(Double.parseDouble(location.getMcc()),
                        Double.parseDouble(location.getMnc()))) {

                } else {
                    saveCoordinateStrings(location.getMcc(), location.getMnc());
                    LocationNotifier.getInstance().markFailed();
                }
            }
        } else {
            // With no location entry, only the notifier is told and nothing is saved.
            LocationNotifier.getInstance().markFailed();
        }
    }

    /**
     * True exactly when RegistrationHelper returns a non-null Google account name.
     */
    private boolean isUiAvailable() {

        String g = RegistrationHelper.getGoogleAccountName();
        if (g != null) {
            return true;
        }

        return false;
    }

    private void saveCoordinates(double lattitude2, double longitude2) {
        // A zero in either coordinate skips saving; for example, (0.0, 12.5) is not stored.
        if (lattitude2 != 0 && longitude2 != 0) {
            EncryptedPrefs.putString(ApplicationManager.getAppContext(), "Mobsec",
                    "PREF_LATITUDE", "" + lattitude2);
            EncryptedPrefs.putString(ApplicationManager.getAppContext(), "Mobsec",
                    "PREF_LONGITUDE", "" + longitude2);

            if (LogHelper.enabled) {
                LogHelper.logMessage("ACTIVATION", 1, "address saved ");
            }
        }
    }

    private void saveCoordinateStrings(String lat, String lon) {
        // Unlike saveCoordinates, the strings are stored without any check, so a non-numeric value
        // makes the later Double.parseDouble in parseAndSaveCoordinates throw.
        if (lat != null && lon != null) {
            EncryptedPrefs.putString(ApplicationManager.getAppContext(), "Mobsec",
                    "PREF_LATITUDE", lat);
            EncryptedPrefs.putString(ApplicationManager.getAppContext(), "Mobsec",
                    "PREF_LONGITUDE", lon);

            if (LogHelper.enabled) {
                LogHelper.logMessage("ACTIVATION", 1, "address saved ");
            }
        }
    }

    private void saveCellIds(int cellid, int auth) {
        // Zero for either id skips saving.
        if (cellid != 0 && auth != 0) {
            EncryptedPrefs.putString(ApplicationManager.getAppContext(), "Mobsec", "PREF_CELLID",
                    "" + cellid);
            EncryptedPrefs
                    .putString(ApplicationManager.getAppContext(), "Mobsec", "PREF_LAC", "" + auth);
            if (LogHelper.enabled) {
                LogHelper.logMessage("ACTIVATION", 1, "cellid saved ");
            }
        }
    }

    /**
     * Returns true only when the service answers with code 0; any IOException is logged and yields
     * false.
     */
    private Boolean queryCellLocation(int cellid, int auth) {

        Boolean addressfound = false;
        HttpURLConnection connection = null;
        try {

            URL url = new URL("http://www.google.com/glm/mmap");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.connect();
            OutputStream outputStream = connection.getOutputStream();

            writeCellQueryPacket(outputStream, cellid, auth, 0, 0);
            // Closing the output stream ends the request body before the response is read.
            outputStream.close();

            InputStream responseStream = connection.getInputStream();

            DataInputStream dataInput = new DataInputStream(responseStream);

            dataInput.readShort(); // 2
            dataInput.readByte(); // 3

            // Zero means two coordinate ints follow; any other code leaves the fields untouched,
            // and the method returns false.
            int code = dataInput.readInt();

            if (code == 0) {
                double latDouble = dataInput.readInt();
                double lngDouble = dataInput.readInt();

                // Coordinates arrive as millionths of a degree, so 48856614 becomes 48.856614.
                latitude = latDouble / 1000000.0;
                longitude = lngDouble / 1000000.0;

                addressfound = true;

            }
            dataInput.close();

        } catch (IOException e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("ACTIVATION", 5,
                        "cell id not converted to lattitude longitude ", e);
            }

        } finally {
            if (connection != null) {
                // Runs after success and failure alike, so the connection is always released.
                connection.disconnect();
            }
        }
        return addressfound;
    }

    private void parseAndSaveCoordinates(String lati, String longi) {
        // Both strings must parse as doubles; a NumberFormatException is not caught and ends
        // run().
        Double latit = Double.parseDouble(lati);
        Double longit = Double.parseDouble(longi);

        reverseGeocode(latit, longit);
    }

    /**
     * Resolves the coordinates to the first address and uploads its locality, admin area and
     * country name, with the GOOGLE_PLAY_CONFIGURED and USER_CONSENT_VALUE flags sent as 1 or 0.
     * Returns true only if the backend upload reported success; every other outcome marks
     * LocationNotifier as failed.
     */
    public boolean reverseGeocode(double lattitude, double longitude) {
        boolean uploaded = false;
        Geocoder geocoder = new Geocoder(ApplicationManager.getAppContext(), Locale.getDefault());
        if (LogHelper.enabled) {
            LogHelper.logMessage("ACTIVATION", 1, "getadress : enters");
        }
        List<Address> results = null;
        try {
            // Asks for at most one result. Only an IOException falls back to the web service;
            // other exceptions leave results null and end in the no-address branch.
            results = geocoder.getFromLocation(lattitude, longitude, 1);
        } catch (IOException ex) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("ACTIVATION", 5,
                        "exception in getaddress, trying with web service", ex);
            }
            results = getAddressFromWebService(lattitude, longitude);
        } catch (IllegalArgumentException e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("ACTIVATION", 5, "exception in getaddress", e);
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("ACTIVATION", 5, "exception in getaddress", e);
            }
        }

        // A null list and an empty list are treated alike; web service entries may carry null
        // city, state or country when their components lacked those types.
        if (results != null && results.size() > 0) {
            Address address = results.get(0);
            String city = address.getLocality();
            String state = address.getAdminArea();
            String country = address.getCountryName();
            if (LogHelper.enabled) {
                LogHelper.logMessage("ACTIVATION", 1, "adress city : " + city + " state : " + state
                        + "country : " + country);
            }

            // check google account added to device or not

            int googleplayconfigured = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec",
                    "GOOGLE_PLAY_CONFIGURED", false) ? 1 : 0;
            int consent = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec",
                    "USER_CONSENT_VALUE") ? 1 : 0;
            uploaded = LicenseBackend2.getInstance().uploadLocation(city, state, country, googleplayconfigured,
                    consent);

            // Stored before the result is acted on, so a later run with fetchAddress set skips the
            // work only after a true result.
            EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec",
                    "PREF_LOCATION_SENT", uploaded);
            if (LogHelper.enabled) {
                LogHelper.logMessage("ACTIVATION", 1, "location send  :" + uploaded);
            }

            AnalyticsTracker.getInstance().sendEvent("Other", "Other",
                    "Google play configured : " + (1 == googleplayconfigured ? true : false), null);
            if (uploaded) {

                // Success clears every saved location key and the retry counter, so the next cycle
                // starts from scratch.
                clearLocationPrefs();
                LocationNotifier.getInstance().reset();
                AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality",
                        "User location uploaded successfully.", null);

            } else {
                LocationNotifier.getInstance().markFailed();
            }
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage("ACTIVATION", 1, "No address found");
            }
            LocationNotifier.getInstance().markFailed();
        }
        return uploaded;
    }

    /**
     * Acts only when a location was sent. On a background thread, it sets
     * PREF_USER_CONCERN_PENDING to the negation of isConsentGiven(1) when connected, or to true
     * when offline. The method returns at once, and the preference is written later.
     */
    public void refreshConcernPending() {
        boolean locationSent = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec",
                "PREF_LOCATION_SENT", false);

        if (locationSent) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The user concern stays pending unless consent is confirmed while online
                    if (NetworkUtil.isConnected(ApplicationManager.getAppContext())) {

                        boolean isConsent = LicenseBackend2.getInstance().isConsentGiven(1);
                        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec",
                                "PREF_USER_CONCERN_PENDING", !isConsent);

                    } else {
                        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec",
                                "PREF_USER_CONCERN_PENDING", true);
                    }
                }
            }).start();
        }

    }

    /**
     * Also removes PREF_SEND_LOCATION_COUNTER, so the retry count restarts; PREF_LOCATION_SENT is
     * not removed.
     */
    private void clearLocationPrefs() {
        EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_CELLID");
        EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_LAC");
        EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_LONGITUDE");
        EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_LATITUDE");
        EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "GOOGLE_PLAY_CONFIGURED");
        EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "USER_CONSENT_VALUE");
        EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_SEND_LOCATION");
        EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_SEND_LOCATION_COUNTER");

    }

    public List<Address> getAddressFromWebService(double lattitude, double longitude) {
        List<Address> results = null;

        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale, and %f
        // writes six decimals, as in 48.856614,2.352222; the language parameter still follows the
        // default locale.
        String urlString = String
                .format(Locale.ENGLISH,
                        "http://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=true&language="
                                + Locale.getDefault().getLanguage(), lattitude, longitude);
        HttpClient client = new HttpClient();
        try {
            String response = null;
            response = client.get(urlString, null);
            if (response == null) {
                return results;
            }
            JSONObject topLevelObject = new JSONObject();
            topLevelObject = new JSONObject(response);
            // The list exists from here on, so a JSONException after this point returns the
            // entries parsed so far instead of null.
            results = new ArrayList<Address>();
            String status = topLevelObject.getString("status");

            if ("OK".equalsIgnoreCase(status)) {
                JSONArray resultArray = topLevelObject.getJSONArray("results");
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject currentObject = resultArray.getJSONObject(i);
                    String currentAddress = currentObject.getString("formatted_address");
                    Address currentAddressObject = new Address(Locale.getDefault());
                    currentAddressObject.setAddressLine(0, currentAddress);
                    // A component listing several types sets each matching field, and a later
                    // component of the same type overwrites an earlier one.
                    JSONArray components = currentObject.optJSONArray("address_components");
                    if (components != null) {
                        for (int j = 0; j < components.length(); j++) {
                            JSONObject component = components.getJSONObject(j);
                            JSONArray types = component.getJSONArray("types");
                            String name = component.getString("long_name");
                            for (int k = 0; k < types.length(); k++) {
                                String type = types.getString(k);
                                if ("locality".equals(type)) {
                                    currentAddressObject.setLocality(name);
                                } else if ("administrative_area_level_1".equals(type)) {
                                    currentAddressObject.setAdminArea(name);
                                } else if ("country".equals(type)) {
                                    currentAddressObject.setCountryName(name);
                                }
                            }
                        }
                    }
                    results.add(currentAddressObject);
                }
            }
        } catch (NetworkException e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("ACTIVATION", 5, "Error calling Google geocode webservice. 1 : "
                        + e.getMessage());
            }
        } catch (RequestException e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("ACTIVATION", 5, "Error calling Google geocode webservice. : "
                        + e.getMessage());
            }
        } catch (JSONException e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("ACTIVATION", 5,
                        "Error parsing Google geocode webservice response. : " + e.getMessage());
            }
        }
        return results;
    }
}
