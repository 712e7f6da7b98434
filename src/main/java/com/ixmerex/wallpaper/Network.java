/*
 * Sends signed form POSTs and reports connectivity. Callers build a JSONArray of [key, value]
 * pairs with addParameter and pass it to get. get adds each pair as a form field, appends an "ha"
 * field holding getHmacMD5 of the values joined by "^", and posts through one lazily built
 * OkHttpClient shared by all calls. get turns every failure into the string "0", so callers
 * compare the reply with "0" instead of catching exceptions.
 */
package com.ixmerex.wallpaper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;

public class Network {
    private static OkHttpClient okHttpClient;

    /**
     * get reads index 0 of each pair as the field name and index 1 as the value, so every entry in
     * a parameter list must have this shape.
     */
    public static JSONArray addParameter(String key, String value) throws Exception {
        JSONArray parameterJa = new JSONArray();

        parameterJa.put(0, key);
        parameterJa.put(1, value);

        return parameterJa;
    }

    /**
     * True only for an active network that is available and connected or connecting; a null
     * network or any exception gives false.
     */
    public static boolean isOnline(Context context) {
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnectedOrConnecting()) {
                return true;
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isOnlineAndWifi(Context context) {
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

            // Adds to isOnline's test that the active network is Wi-Fi, so mobile data gives
            // false.
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnectedOrConnecting() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The context is unused; the first call builds the client with the response cache off, and
     * later calls return that same instance.
     */
    public static OkHttpClient getOkHttpClient(Context context) throws Exception {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .cache(null)
                    .build();
        }

        return okHttpClient;
    }

    public static String get(Context context, String url, JSONArray postDataParameters) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                // Lifts StrictMode's thread checks so the blocking execute below does not throw
                // when get runs on the main thread.
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            }

            OkHttpClient okClient = getOkHttpClient(context);

            FormBody.Builder formBuilder = new FormBody.Builder();
            String ha = "";

            for (int i = 0; i < postDataParameters.length(); i++) {
                formBuilder.add(postDataParameters.getJSONArray(i).getString(0), postDataParameters.getJSONArray(i).getString(1));

                // No separator follows the last value: values "Nature" and "Sea" give
                // "Nature^Sea".
                ha += postDataParameters.getJSONArray(i).getString(1) + (i < postDataParameters.length() - 1 ? "^" : "");
            }

            // Signature over all parameter values joined with "^"
            formBuilder.add("ha", getHmacMD5(context, ha));

            RequestBody requestBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            Response response = okClient.newCall(request).execute();

            // A non-success status maps to "0", the same value as an exception, so callers cannot
            // tell the two apart.
            if (!response.isSuccessful()) {
                response.close();

                return "0";
            } else {
                return response.body().string();
            }
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Keys HmacMD5 with the bytes of packageName and returns the MAC as lowercase hex, or an empty
     * signature when Util.isNull rejects the name.
     */
    private static String getHmacMD5(Context context, String data) throws Exception {
        String packageName = "YOUR_PACKAGE_NAME";

        if (Util.isNull(packageName)) {
            return "";
        }

        SecretKeySpec signingKey = new SecretKeySpec(packageName.getBytes(), "HmacMD5");

        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(signingKey);

        byte[] rawHmac = mac.doFinal(data.getBytes());
        StringBuffer hexString = new StringBuffer(rawHmac.length * 2);

        for (int i = 0; i < rawHmac.length; i++) {
            // Pads bytes below 0x10 with a zero so each byte is two hex digits: 0x0a gives "0a",
            // and the 16-byte MAC always gives 32 characters.
            if ((rawHmac[i] & 0xff) < 0x10) {
                hexString.append("0");
            }

            hexString.append(Long.toString(rawHmac[i] & 0xff, 16));
        }

        return hexString.toString();
    }
}
