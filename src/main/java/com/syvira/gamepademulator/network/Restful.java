/*
 * Singleton client for the app's REST server and a YouTube oEmbed lookup, built on one Volley
 * RequestQueue that initialize creates once. Most Api* methods queue a request and report back
 * through an OnServerListener, passing a string id first and then a status, count or payload.
 * Login state lives in two shared fields: mCookieText, a session cookie taken from the captcha
 * response, and mMyId, the user id from a successful login; backupCookie and restoreCookie persist
 * both in default SharedPreferences. The cookie request subclasses add mCookieText as a Cookie
 * header at send time, and most calls put mMyId into the JSON they send as a query string, form
 * body or multipart part. Connections accept the certificate bundled as a raw resource as well as
 * the system's trusted ones, bitmaps share one LRU cache sized from the heap, and oEmbed replies
 * go to a small text cache.
 */
package com.syvira.gamepademulator.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.common.ExtConverter;
import com.syvira.gamepademulator.core.Manager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Restful {
    /**
     * Base of every REST endpoint; each command appends a path such as "user/login" to it.
     * initialize may switch it to the test server, so any URL built before initialize runs points
     * at the default server.
     */
    private String mServerUrl =  SERVER_ATEN + "/rest/";

    private static final String SERVER_ATEN = "https://rest-api.example";
    private static final String SERVER_TEST = "https://rest-api-test.example";

    // LRU Cache: an eighth of the app's heap limit, so the images never take the memory it needs.
    private static final int CACHE_SIZE = (int) (Runtime.getRuntime().maxMemory() / 8);

    private ImageLoader mImageLoader;
    private ImageLoader mCookieImageLoader;
    private RequestQueue mRequestQueue;
    private final ImageLoader.ImageCache mImageCache = new ImageLoader.ImageCache() {
        // The limit is in bytes because sizeOf returns getByteCount. On a 128 MB heap that is
        // 16 MB, about 34 bitmaps of 400x600 in RGB_565 at 480,000 bytes each. Both image loaders
        // share this cache.
        private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mCache.put(url, bitmap);
        }
        @Override
        public Bitmap getBitmap(String url) {
            return mCache.get(url);
        }
    };

    /**
     * Created eagerly when the class loads, so getInstance never returns null. The instance is
     * still unusable until initialize has built mRequestQueue; any Api* call before then fails on
     * mRequestQueue.add.
     */
    private static Restful myInstance = new Restful();

    public static Restful getInstance(){
        return myInstance;
    }

    /**
     * Builds the queue and both image loaders only on the first call, because mRequestQueue is
     * null until then; later calls only reload the saved login. The Context passed in is kept by
     * the queue and the HurlStack, which is why an application context is expected.
     */
    public void initialize( Context applicationContext ) {
        if (mRequestQueue == null) {
            final Context context = applicationContext;
            // The installed-package check is the only switch between servers; it runs once, before
            // the queue exists, so the server cannot change while requests are in flight.
            if( appInstalledOrNot( context, "com.aten.gamepademulator.testserver" ) ) {
                mServerUrl = SERVER_TEST + "/rest/";
            }
            // A custom stack so that each new HTTPS connection gets the pinned-certificate socket
            // factory and hostname verifier. The cast to HttpsURLConnection means every URL sent
            // through this queue must be https, which holds for both server constants and the
            // oEmbed URL.
            HurlStack stack = new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpsURLConnection urlConnection = (HttpsURLConnection) super.createConnection(url);
                    try {
                        // getSSLSocketFactory rereads the bundled certificate for every connection
                        // and refreshes mServerCertificate as it does. If it throws, the error is
                        // only printed and the connection goes out with the platform defaults.
                        urlConnection.setSSLSocketFactory(getSSLSocketFactory(context));
                        urlConnection.setHostnameVerifier(getHostnameVerifier());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return urlConnection;
                }
            };

            mRequestQueue = Volley.newRequestQueue(context, stack);
            mImageLoader = new ImageLoader(mRequestQueue, mImageCache);
            mCookieImageLoader = new CookieImageLoader(mRequestQueue, mImageCache);
        }
        // Runs on every initialize call, so calling it again discards in-memory login changes not
        // yet written by backupCookie.
        restoreCookie();
    }

    /**
     * Session cookie in "name=value" form, sent by every cookie request. It is set by the captcha
     * download and by restoreCookie; after a restore with nothing saved it holds "" rather than
     * null.
     */
    private String mCookieText = null;
    /**
     * Persists login state after mMyId changes: a positive id saves the cookie and the id,
     * anything else removes both keys. Every call site sets mMyId first, so the order of
     * assignment then backup matters. apply writes asynchronously, and MainActivity.sMainActivity
     * must be set before this runs.
     */
    private void backupCookie() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.sMainActivity);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (mMyId > 0) {
            prefsEditor.putString("rest_cookie", mCookieText);
            prefsEditor.putInt("rest_my_id", mMyId);
            // A successful login while Manager is in trial mode records a permanent flag and
            // leaves trial mode at once; restoreCookie reads the same flag on the next start.
            if (Manager.getInstance().mIsTrial) {
                prefsEditor.putInt("rest_not_trial", 1);
                Manager.getInstance().mIsTrial = false;
            }
        } else {
            prefsEditor.remove("rest_cookie");
            prefsEditor.remove("rest_my_id");
        }
        prefsEditor.apply();
    }
    /**
     * Reverses backupCookie: a missing id comes back as -1, meaning logged out, and a missing
     * cookie as "". It also reapplies the trial flag, but only when Manager starts out in trial
     * mode.
     */
    private void restoreCookie() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.sMainActivity);
        mCookieText = prefs.getString("rest_cookie", "" );
        mMyId = prefs.getInt("rest_my_id", -1 );
        // Any stored value of rest_not_trial (backupCookie writes 1) ends trial mode; the default
        // -1 keeps it. Example: flag 1 gives mIsTrial false, flag absent gives true.
        if (Manager.getInstance().mIsTrial) {
            int is = prefs.getInt("rest_not_trial", -1);
            if (is >= 0) {
                Manager.getInstance().mIsTrial = false;
            } else {
                Manager.getInstance().mIsTrial = true;
            }
        }
    }

    public Restful() {}

    // ----------------------------------------------------------------------------------
    // API
    // ----------------------------------------------------------------------------------
    private class DefaultErrorListener implements Response.ErrorListener {
        final OnServerListener mOnServerListener;
        DefaultErrorListener(OnServerListener onServerListener) {
            mOnServerListener = onServerListener;
        }
        /**
         * Shared error path for almost every call: any Volley error, network or HTTP, reaches the
         * caller as id "SERVER_RESPONSE_ERROR" with status -2001 and the error text. Success
         * handlers use -2001 as the default when a reply has no status, so both cases carry the
         * same number but different ids.
         */
        public void onErrorResponse(VolleyError error) {
            final String str = error.toString();
            final int statusCode = -2001;
            final String id = "SERVER_RESPONSE_ERROR";
            mOnServerListener.onServerInteraction(id, statusCode, str );
        }
    }

    private class RestYoutubeGetRequest extends JsonObjectRequest {
        private RestYoutubeGetRequest( String strUrl, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener ) {
            super( Method.GET, strUrl, null, listener, errorListener );
        }
    }
    /**
     * Looks up a stored oEmbed reply without any network access. It builds the same formatted URL
     * as ApiYoutubeGet because that URL is the cache key; changing one format without the other
     * makes every lookup miss.
     */
    public String getApiYoutubeCache(String youtubeId) {
        String strUrl = String.format( "https://www.youtube.com/oembed?url=http://www.youtube.com/watch?v=%s&format=json", youtubeId );
        return getCachedString(strUrl);
    }
    /**
     * Queues an oEmbed request for one video id; the id is inserted into the URL as given, without
     * encoding. Only a reply with a non-empty title counts as success: it is cached as JSON text
     * and delivered with status 0, while a reply without a title is reported as -1 and not cached.
     */
    public void ApiYoutubeGet( String youtubeId, final OnServerListener onServerListener ) {
        final String strUrl = String.format( "https://www.youtube.com/oembed?url=http://www.youtube.com/watch?v=%s&format=json", youtubeId );
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String title = response.optString("title", "");
                if (TextUtils.isEmpty(title)) {
                    onServerListener.onServerInteraction("SERVER_YOUTUBE_OEMBED", -1);
                } else {
                    String json = response.toString();
                    putCacheString(strUrl, json);
                    onServerListener.onServerInteraction("SERVER_YOUTUBE_OEMBED", 0, json);
                }
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        RestYoutubeGetRequest request = new RestYoutubeGetRequest( strUrl, listener, errorListener);
        mRequestQueue.add(request);
    }

    private class RestCmptVersionGetRequest extends JsonObjectRequest {
        private RestCmptVersionGetRequest( String strUrl, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener ) {
            super( Method.GET, strUrl, null, listener, errorListener );
        }
    }
    /**
     * Checks whether the server supports the compatibility version this client sends elsewhere
     * (cmptServerVersion 1 on login). The status passed on is 1 only when the server answers
     * status 0 together with cmptServerVersion 1.
     */
    public void ApiCmptVersionGet(final OnServerListener onServerListener) {
        final String COMMAND = mServerUrl + "cmpt/version/get";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                if (status == 0) {
                    int cmptServerVersion = response.optInt("cmptServerVersion", -1);
                    // Worked cases: {"status":0,"cmptServerVersion":1} reports 1, {"status":0}
                    // reports 0, and a reply without status reports -2001.
                    if (cmptServerVersion == 1) {
                        status = 1;
                    }
                }
                onServerListener.onServerInteraction("SERVER_VERSION_GET", status);
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        RestCmptVersionGetRequest request = new RestCmptVersionGetRequest( COMMAND, listener, errorListener);
        mRequestQueue.add(request);
    }

    /**
     * Fetches the captcha image and, as a side effect, captures the session cookie that later
     * cookie requests send. Decoding is limited to 300x120 with CENTER_CROP in ARGB_8888, four
     * bytes per pixel.
     */
    private class RestCaptchaDownloadRequest extends ImageRequest {
        static final int MAX_WIDTH = 300;
        static final int MAX_HEIGHT = 120;
        private RestCaptchaDownloadRequest( String strUrl, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener ) {
            super(strUrl, listener, MAX_WIDTH, MAX_HEIGHT, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, errorListener );
        }
        @Override
        protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
            final Map<String, String> responseHeaders = response.headers;
            String s = responseHeaders.get("pragma");
            String rawCookies = responseHeaders.get("Set-Cookie");
            if(rawCookies.length() > 0) {
                String[] splitCookie = rawCookies.split(";");
                String[] splitSessionId = splitCookie[0].split("=");
                String sessionIdName = splitSessionId[0];
                String sessionIdValue = splitSessionId[1];
                // The name check ignores case, and the value must be longer than four characters;
                // "JSESSIONID=abc" or any other cookie name clears mCookieText to null instead.
                if(sessionIdName.equalsIgnoreCase("JSESSIONID") && sessionIdValue.length() > 4){
                    mCookieText = splitCookie[0];
                } else {
                    mCookieText = null;
                }
            }
            return super.parseNetworkResponse(response);
        }
    }
    /**
     * Login state is not touched here beyond the cookie; the bitmap is passed with status 0 so the
     * user can type the captcha text that ApiUserLogin sends along with the same session cookie.
     */
    public void ApiCaptchaDownload(final OnServerListener onServerListener) {
        final String COMMAND = mServerUrl + "captcha/download";
        final String strUrl = COMMAND;
        Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                if (onServerListener != null) {
                    onServerListener.onServerInteraction("SERVER_CAPTCHA_DOWNLOAD", 0, response );
                }
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        RestCaptchaDownloadRequest request = new RestCaptchaDownloadRequest(strUrl, listener, errorListener );
        mRequestQueue.add(request);
    }

    private class RestUserLoginRequest extends JsonObjectCookiePostRequest {
        private RestUserLoginRequest( String strUrl, byte[] body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener ) {
            super( strUrl, body, listener, errorListener );
        }
    }
    /**
     * Shared by both public login overloads. It tags the parameters with cmptServerVersion 1,
     * sends them as a form POST carrying the current cookie, and sets mMyId from the reply.
     */
    private void ApiUserLogin(JSONObject params, final OnServerListener onServerListener ) {
        final String COMMAND = mServerUrl + "user/login";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                if (status == 0) {
                    // A missing userId yields -1, so backupCookie then removes the saved login
                    // even though the status was 0. The callback gets the status plus mMyId, which
                    // is -1 on any failure.
                    mMyId = response.optInt("userId", -1);
                    backupCookie();
                } else {
                    mMyId = -1;
                }
                onServerListener.onServerInteraction("SERVER_USER_LOGIN", status, mMyId);
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        try {
            params.put("cmptServerVersion", 1);
        } catch (JSONException e) {
        }
        String strUrl = COMMAND;
        // The body is one form field, userInfo, holding the JSON text percent-encoded, as a form
        // body must be, so an '&', '+' or '%' in a password reaches the server as typed.
        String s = "userInfo=";
        byte[] body = null;
        try {
            body = (s + URLEncoder.encode(params.toString(), "utf-8")).getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        // Clearing mMyId and the saved login before queuing means a failed or abandoned login
        // never leaves the previous account's id in place. mCookieText stays in memory, so the
        // request still carries the captcha session cookie.
        RestUserLoginRequest request = new RestUserLoginRequest( strUrl, body, listener, errorListener );
        mMyId = -1;
        backupCookie();
        mRequestQueue.add(request);

    }

    /**
     * Email and password login; the captcha text must match the image fetched with the same
     * session cookie by ApiCaptchaDownload.
     */
    public void ApiUserLogin( String email, String password, String captchaString, final OnServerListener onServerListener ) {
        JSONObject params = new JSONObject();
        try {
            params.put("email", email);
            params.put("password", password);
            params.put("captchaString", captchaString);
        } catch (JSONException e) {
        }
        ApiUserLogin(params, onServerListener);
    }

    /**
     * OpenID-style login with a provider type number and that provider's access token; it goes
     * through the same private ApiUserLogin path and tagging.
     */
    public void ApiUserLogin( int idType, String accessToken, final OnServerListener onServerListener ) {
        JSONObject params = new JSONObject();
        try {
            params.put("openIdType", idType);
            params.put("openIdToken", accessToken);
        } catch (JSONException e) {
        }
        ApiUserLogin(params, onServerListener);
    }

    private class RestUserLogoutRequest extends JsonObjectCookieRequest {
        private RestUserLogoutRequest( String strUrl, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener ) {
            super( Method.DELETE, strUrl, null, listener, errorListener );
        }
    }
    /**
     * Sends a DELETE with the user id as unencoded JSON in the query string. The id is read into
     * params before mMyId is cleared, so the server still gets the old id, and the local login is
     * dropped at once without waiting for the reply.
     */
    public void ApiUserLogout( final OnServerListener onServerListener ) {
        final String COMMAND = mServerUrl + "user/logout";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                onServerListener.onServerInteraction("SERVER_RESPONSE_STATUS", status );
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId );
        } catch (JSONException e) {
        }
        String strUrl = COMMAND + "?userInfo=" + params.toString();
        RestUserLogoutRequest request = new RestUserLogoutRequest( strUrl, listener, errorListener );
        mMyId = -1;
        backupCookie();
        mRequestQueue.add(request);
    }

    private class RestUserRegisterRequest extends JsonObjectCookieMultiPartRequest {
        private RestUserRegisterRequest( String strUrl, MultipartHelper helper, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener ) {
            super( strUrl, helper, listener, errorListener );
        }
    }
    /**
     * Registers an account from caller-built JSON, adding curCMPTVersion 1, and sends it as a
     * multipart part named userInfo. The whole reply goes to the callback along with its status,
     * so the caller reads any extra fields itself.
     */
    public void ApiUserRegister( JSONObject jsonObject, final OnServerListener onServerListener ) {
        final String COMMAND = mServerUrl + "user/register";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                onServerListener.onServerInteraction("SERVER_USER_REGISTER", status, response);
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        try {
            jsonObject.put("curCMPTVersion", 1);
        } catch (JSONException e) {
        }
        String strUrl = COMMAND;

        MultipartHelper helper = new MultipartHelper();
        helper.add("userInfo", jsonObject.toString());

        RestUserRegisterRequest request = new RestUserRegisterRequest( strUrl, helper, listener, errorListener);
        mRequestQueue.add(request);
    }

    private class RestUserGetRequest extends JsonObjectCookieGetRequest {
        private RestUserGetRequest( String strUrl, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener ) {
            super( strUrl, listener, errorListener );
        }
    }
    /**
     * Fetches the profile of userId as seen by the logged-in user. Without a positive mMyId and a
     * non-empty cookie it answers at once, synchronously, with status -1 and sends nothing.
     */
    private void ApiUserGet(final int userId, final OnServerListener onServerListener ) {
        final int nMyId;
        if( mMyId > 0 && !TextUtils.isEmpty(mCookieText) ) {
            nMyId = mMyId;
        } else {
            onServerListener.onServerInteraction("SERVER_USER_GET", -1);
            return;
        }
        final String COMMAND = mServerUrl + "user/get";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                Member member = null;
                // Status 0 wraps the reply in a Member for the requested id; status -2 drops the
                // local login the same way ApiNotificationCount does; other statuses deliver a
                // null member.
                if (status == 0 ){
                    member = new Member( userId, response );
                } else if( status == -2 ) {
                    mMyId = -1;
                    backupCookie();
                }
                onServerListener.onServerInteraction("SERVER_USER_GET", status, member );
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        JSONObject params = new JSONObject();
        try {
            params.put("userId", nMyId);
            params.put("userGetId", userId);
        } catch (JSONException e) {
        }
        String strUrl = COMMAND + "?userInfo=" + params.toString();
        RestUserGetRequest request = new RestUserGetRequest( strUrl, listener, errorListener );
        mRequestQueue.add(request);
    }
    /**
     * Logged-in user's id: -1 means no login, a positive value comes from a successful login or
     * from preferences. Most requests embed it as "userId" at the moment they are built.
     */
    private int  mMyId = -1;
    /**
     * Own profile: passes mMyId as both requester and target, so when logged out the -1 fails the
     * check inside ApiUserGet first.
     */
    public void ApiUserGetAccount(final OnServerListener onServerListener) {
        ApiUserGet( mMyId, onServerListener );
    }
    public void ApiUserGetAccount(int userId, final OnServerListener onServerListener) {
        ApiUserGet( userId, onServerListener );
    }
    private class RestUserUpdateRequest extends JsonObjectCookieMultiPartRequest {
        private RestUserUpdateRequest( String strUrl, MultipartHelper helper, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener ) {
            super( strUrl, helper, listener, errorListener );
        }
    }
    /**
     * Updates the display name and, when pictureData is present, uploads it as a JPEG part named
     * picture under picName. Only the status is reported back.
     */
    public void ApiUserUpdate( String nickName, String picName, byte[] pictureData, final OnServerListener onServerListener ) {
        final String COMMAND = mServerUrl + "user/update";
        String strUrl = COMMAND;

        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("displayName", nickName);
        } catch (JSONException e) {
        }

        MultipartHelper helper = new MultipartHelper();
        helper.add("userInfo", params.toString());
        if( pictureData != null ) {
            helper.add("picture", picName, "image/jpeg", pictureData);
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                onServerListener.onServerInteraction("SERVER_RESPONSE_STATUS", status );
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        RestUserUpdateRequest request = new RestUserUpdateRequest( strUrl, helper, listener, errorListener);
        mRequestQueue.add(request);
    }

    private class RestPostGetRequest extends JsonObjectCookieGetRequest {
        private RestPostGetRequest(String strUrl, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(strUrl, listener, errorListener);
        }
    }
    /**
     * Common post-list query: params go unencoded into the postInfo query string, and each element
     * of postList becomes a Post through Post.create. The callback always receives a list and no
     * status, so a failed call, a missing list and an empty page all arrive as an empty list.
     */
    private void ApiPostGet( JSONObject params, final OnServerListener onServerListener ) {
        final String COMMAND = mServerUrl + "post/get";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                int postCount = response.optInt("postCount", -1);
                ArrayList<Post> listPost = new ArrayList<Post>();
                if (status == 0) {
                    if (postCount > 0) {
                        JSONArray postList = response.optJSONArray("postList");
                        if (postList != null) {
                            // A JSONException stops the loop at that element; posts parsed before
                            // it are still delivered.
                            try {
                                for (int j = 0; j < postList.length(); j++) {
                                    JSONObject jsonObjectPost = (JSONObject) postList.get(j);
                                    Post post = Post.create(jsonObjectPost, -1, -1 );
                                    listPost.add(post);
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }
                }
                onServerListener.onServerInteraction("SERVER_POST_LIST", listPost );
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        String strUrl = COMMAND + "?postInfo=" + params.toString();
        RestPostGetRequest request = new RestPostGetRequest( strUrl, listener, errorListener );
        mRequestQueue.add(request);
    }
    /**
     * Post page of one type between startIndex and nextIndex, with the includeATEN flag passed
     * through as given.
     */
    public void ApiPostGetList(int postType, int startIndex, int nextIndex, int includeATEN, final OnServerListener onServerListener) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("postType", postType);
            params.put("includeATEN", includeATEN); // post from ATEN will be included.
            params.put("startIndex", startIndex);
            params.put("nextIndex", nextIndex);
        } catch (JSONException e) {
        }
        ApiPostGet(params, onServerListener);
    }
    /**
     * Fixed query of postType 7 with atenUserType 2, paged by the two indexes.
     */
    public void ApiPostGetBanners(int startIndex, int nextIndex, final OnServerListener onServerListener) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("postType", 7);
            params.put("atenUserType", 2);
            params.put("startIndex", startIndex);
            params.put("nextIndex", nextIndex);
        } catch (JSONException e) {
        }
        ApiPostGet(params, onServerListener);
    }
    /**
     * Same shape as ApiPostGetBanners but with postType 5 and an extra getType 1.
     */
    public void ApiPostGetNews(int startIndex, int nextIndex, final OnServerListener onServerListener) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("postType", 5);
            params.put("atenUserType", 2);
            params.put("startIndex", startIndex);
            params.put("nextIndex", nextIndex);
            params.put("getType", 1);
        } catch (JSONException e) {
        }
        ApiPostGet(params, onServerListener);
    }
    /**
     * Like ApiPostGetList but filtered by atenUserType; the includeATEN argument is not placed in
     * the query.
     */
    public void ApiPostGetListWithUserType(int postType, int atenUserType, int startIndex, int nextIndex, int includeATEN, final OnServerListener onServerListener) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("postType", postType);
            params.put("atenUserType", atenUserType);
            params.put("startIndex", startIndex);
            params.put("nextIndex", nextIndex);
        } catch (JSONException e) {
        }
        ApiPostGet(params, onServerListener);
    }
    /**
     * Fetches one post by id from the same endpoint as the lists, but passes the raw reply instead
     * of parsed Posts. On success the int slot carries postCount rather than a status: a reply
     * with three posts calls back with 3, while failure or zero posts give -1.
     */
    public void ApiPostGetTopic(int postId, final OnServerListener onServerListener) {
        final String COMMAND = mServerUrl + "post/get";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                int postCount = response.optInt("postCount", -1);
                if (status == 0) {
                    if (postCount > 0) {
                        onServerListener.onServerInteraction("SERVER_POST_THREAD", postCount, response );
                    } else {
                        onServerListener.onServerInteraction("SERVER_POST_THREAD", -1 );
                    }
                } else {
                    onServerListener.onServerInteraction("SERVER_POST_THREAD", -1 );
                }
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("postId", postId);
        } catch (JSONException e) {
        }
        String strUrl = COMMAND + "?postInfo=" + params.toString();
        RestPostGetRequest request = new RestPostGetRequest( strUrl, listener, errorListener );
        mRequestQueue.add(request);
    }

    private class RestPostReplyGetRequest extends JsonObjectCookieGetRequest {
        private RestPostReplyGetRequest(String strUrl, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(strUrl, listener, errorListener);
        }
    }
    /**
     * Fetches the replies of one thread. The id is the same "SERVER_POST_THREAD" used by
     * ApiPostGetTopic, but here failure and zero replies both give 0, not -1, and a positive count
     * comes with the raw reply.
     */
    public void ApiPostReplyGet(int threadId, final OnServerListener onServerListener) {
        final String COMMAND = mServerUrl + "post/reply/get";
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("postReplyId", threadId);
        } catch (JSONException e) {
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                int replyCount = response.optInt("replyCount", -1);
                if (status == 0) {
                    if (replyCount > 0) {
                        onServerListener.onServerInteraction("SERVER_POST_THREAD", replyCount, response);
                    } else {
                        onServerListener.onServerInteraction("SERVER_POST_THREAD", 0);
                    }
                } else {
                    onServerListener.onServerInteraction("SERVER_POST_THREAD", 0);
                }
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        String strUrl = COMMAND + "?postReplyInfo=" + params.toString();
        RestPostReplyGetRequest request = new RestPostReplyGetRequest( strUrl, listener, errorListener );
        mRequestQueue.add(request);
    }

    private class RestPostSearchRequest extends JsonObjectCookieGetRequest {
        private RestPostSearchRequest( String strUrl, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener ) {
            super(strUrl, listener, errorListener);
        }
    }
    /**
     * Searches posts. Unlike most calls it URL-encodes the JSON before adding it to the query, so
     * free-text keywords with spaces or '&' survive. The callback gets the parsed posts plus
     * searchResultTotalCount, which defaults to 0 when absent.
     */
    public void ApiPostSearch(int searchType, String keywords, int sortType, int startIndex, int nextIndex,
                              int includeATEN, final OnServerListener onServerListener) {
        final String COMMAND = mServerUrl + "post/search";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                response.toString();
                int status = response.optInt("status", -2001);
                int resultCount = response.optInt("searchResultTotalCount", 0);
                int postCount = response.optInt("postCount", -1);
                ArrayList<Post> listPost = new ArrayList<Post>();
                if (status == 0) {
                    if (postCount > 0) {
                        JSONArray postList = response.optJSONArray("postList");
                        if (postList != null) {
                            try {
                                for (int j = 0; j < postList.length(); j++) {
                                    JSONObject jsonObjectPost = (JSONObject) postList.get(j);
                                    Post post = Post.create(jsonObjectPost, -1, -1);
                                    listPost.add(post);
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }
                }
                onServerListener.onServerInteraction("SERVER_POST_LIST", listPost, resultCount );
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("searchType", searchType);
            params.put("keyWords", keywords);
            params.put("sortType", sortType );
            params.put("includeATEN", includeATEN);
            params.put("startIndex", startIndex);
            params.put("nextIndex", nextIndex);
        } catch (JSONException e) {
        }
        String strUrl = COMMAND + "?searchInfo=";
        try {
            strUrl += URLEncoder.encode(params.toString(), "utf-8");
        } catch (UnsupportedEncodingException e1) {
        }
        RestPostSearchRequest request = new RestPostSearchRequest( strUrl, listener, errorListener);
        mRequestQueue.add(request);
    }

    private class RestPostAddRequest extends JsonObjectCookieMultiPartRequest {
        private RestPostAddRequest( String strUrl, MultipartHelper helper, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener ) {
            super( strUrl, helper, listener, errorListener );
        }
    }
    /**
     * Shared sender for new posts: the caller fills the multipart helper and only the status comes
     * back.
     */
    private void ApiPostAdd( MultipartHelper helper, final OnServerListener onServerListener ) {
        final String COMMAND = mServerUrl + "post/add";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                onServerListener.onServerInteraction("SERVER_RESPONSE_STATUS", status );
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        String strUrl = COMMAND;
        RestPostAddRequest request = new RestPostAddRequest( strUrl, helper, listener, errorListener);
        mRequestQueue.add(request);
    }
    /**
     * Text post: adds mMyId to the caller's JSON, which is changed in place, and sends it as the
     * postInfo part.
     */
    public void ApiPostAddText( JSONObject params, final OnServerListener onServerListener ) {
        try {
            params.put("userId", mMyId);
        } catch (JSONException e) {
        }
        MultipartHelper helper = new MultipartHelper();
        helper.add("postInfo", params.toString());
        ApiPostAdd( helper, onServerListener);
    }
    /**
     * The result is used both as the uploaded file name and, with the suffix swapped, as the
     * picture's file name.
     */
    private String encodeProfileName( String profileName ) {
        // hex of the UTF-8 profile name + "v02.profile"
        String nameHex = ExtConverter.ByteArrayToHexString(ExtConverter.UTF8GetBytes(profileName));
        final String POST = "v02.profile";
        return nameHex + POST;
    }
    /**
     * Profile post: the postInfo JSON, the profile bytes under the encoded name, and an optional
     * JPEG preview. The same three-part layout is used by ApiPostReplyAddProfile and
     * ApiUserProfileUpload with different JSON part names.
     */
    public void ApiPostAddProfile( JSONObject params, String profileName, byte[] fileData, byte[] pictureData, final OnServerListener onServerListener ) {
        try {
            params.put("userId", mMyId);
        } catch (JSONException e) {
        }
        MultipartHelper helper = new MultipartHelper();
        helper.add("postInfo", params.toString());
        String confName = encodeProfileName(profileName);
        // Non-standard MIME type
        helper.add("profile", confName, "application/vnd.aten.gemu.unknown", fileData);
        if( pictureData != null ) {
            // Swaps the ".profile" suffix that encodeProfileName appends, so the picture shares
            // the profile's encoded name with a ".jpg" ending.
            String picName = confName.replace(".profile", ".jpg");
            helper.add("profilePic", picName, "image/jpeg", pictureData);
        }
        ApiPostAdd( helper, onServerListener);
    }

    private class RestPostLikeRequest extends JsonObjectCookiePostRequest {
        private RestPostLikeRequest( String strUrl, byte[] body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener ) {
            super( strUrl, body, listener, errorListener );
        }
    }
    /**
     * Likes a post with a form POST whose body is postInfo= followed by the raw JSON, without the
     * URL encoding the login body gets.
     */
    public void ApiPostLike(int postId, final OnServerListener onServerListener) {
        final String COMMAND = mServerUrl + "post/like";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                onServerListener.onServerInteraction("SERVER_RESPONSE_STATUS", status );
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("postId", postId);
        } catch (JSONException e) {
        }
        String strUrl = COMMAND;
        String s = "postInfo=" + params.toString();
        byte[] body = null;
        try {
            body = s.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        RestPostLikeRequest request = new RestPostLikeRequest( strUrl, body, listener, errorListener );
        mRequestQueue.add(request);
    }

    private class RestPostUnlikeRequest extends JsonObjectCookieRequest {
        private RestPostUnlikeRequest( String strUrl, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener ) {
            super( Method.DELETE, strUrl, null, listener, errorListener );
        }
    }
    /**
     * Undoes a like with a DELETE carrying the same ids in the query string instead of a body.
     */
    public void ApiPostUnlike(int postId, final OnServerListener onServerListener) {
        final String COMMAND = mServerUrl + "post/unlike";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                onServerListener.onServerInteraction("SERVER_RESPONSE_STATUS", status );
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("postId", postId);
        } catch (JSONException e) {
        }
        String strUrl = COMMAND + "?postInfo=" + params.toString();
        RestPostUnlikeRequest request = new RestPostUnlikeRequest( strUrl, listener, errorListener );
        mRequestQueue.add(request);
    }
    /**
     * Builds, but does not send, the URL of a post's image, with downloadType 2; callers hand it
     * to an ImageLoader. The URL is also the bitmap cache key and contains mMyId, so the same
     * image fetched before and after login is cached twice.
     */
    public String getApiPostDownloadImageUrl(int postId) {
        final String COMMAND = mServerUrl + "post/download";
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("postId", postId);
            params.put("downloadType", 2);
        } catch (JSONException e) {
        }
        return COMMAND + "?postInfo=" + params.toString();
    }
    /**
     * Reply version of getApiPostDownloadImageUrl: same downloadType 2, keyed by postReplyId under
     * postReplyInfo.
     */
    public String getApiPostReplyDownloadImageUrl(int postReplyId) {
        final String COMMAND = mServerUrl + "post/reply/download";
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("postReplyId", postReplyId);
            params.put("downloadType", 2);
        } catch (JSONException e) {
        }
        return COMMAND + "?postReplyInfo=" + params.toString();
    }
    /**
     * Image of a stored cloud profile, built the same way under userProfileInfo.
     */
    public String getApiCloudProfileDownloadImageUrl(int userProfileId) {
        final String COMMAND = mServerUrl + "user/profile/download";
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("userProfileId", userProfileId);
            params.put("downloadType", 2);
        } catch (JSONException e) {
        }
        return COMMAND + "?userProfileInfo=" + params.toString();
    }
    /**
     * The checksum is part of the URL and therefore of the cache key, so a changed picture with
     * the same picId is fetched fresh instead of served from the cache.
     */
    public String getApiUserDownloadImageUrl(int picId, String pictureChecksum) {
        final String COMMAND = mServerUrl + "user/picture/download";
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("picId", picId );
            params.put("picChecksum", pictureChecksum );
        } catch (JSONException e) {
        }
        return COMMAND + "?userPicInfo=" + params.toString();
    }
    /**
     * Checks the shared bitmap cache first; on a hit the callback runs synchronously before this
     * method returns. On a miss the cookie request's result goes to the callback but is not stored
     * here; the cache is filled by the image loaders, which key it by the same URL.
     */
    public void ApiUserDownloadImage(int picId, String pictureChecksum, final OnServerListener onServerListener) {
        String strUrl = getApiUserDownloadImageUrl( picId, pictureChecksum );
        Bitmap bitmap = mImageCache.getBitmap(strUrl);
        if (bitmap != null) {
            onServerListener.onServerInteraction("SERVER_DOWNLOAD_IMAGE", 0, bitmap );
        } else {
            Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    if( response != null ) {
                        onServerListener.onServerInteraction("SERVER_DOWNLOAD_IMAGE", 0, response );
                    } else {
                        onServerListener.onServerInteraction("SERVER_DOWNLOAD_IMAGE", -1 );
                    }
                }
            };
            // Uses its own error listener so that every failure keeps the "SERVER_DOWNLOAD_IMAGE"
            // id with -1 instead of the generic error id.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onServerListener.onServerInteraction("SERVER_DOWNLOAD_IMAGE", -1 );
                }
            };
            RestUserDownloadImage request = new RestUserDownloadImage( strUrl, listener, errorListener );
            mRequestQueue.add(request);
        }
    }
    /**
     * Decodes user pictures to at most 400x600 in RGB_565, two bytes per pixel, matching the size
     * assumed by the cache comment above.
     */
    private class RestUserDownloadImage extends ImageCookieRequest {
        static final int MAX_WIDTH = 400;
        static final int MAX_HEIGHT = 600;
        RestUserDownloadImage(String url, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
            super(url, listener, MAX_WIDTH, MAX_HEIGHT, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565, errorListener);
        }
    }

    private class RestPostDownloadProfileRequest extends ByteArrayCookieRequest {
        private RestPostDownloadProfileRequest( String strUrl, Response.Listener<byte[]> listener, Response.ErrorListener errorListener ) {
            super( strUrl, listener, errorListener );
        }
    }
    /**
     * Downloads a post's profile file as raw bytes (downloadType 1, against 2 for images). The
     * bytes are passed without a status; the Object cast selects the listener overload that takes
     * a payload.
     */
    public void ApiPostDownloadProfile(int postId, final OnServerListener onServerListener) {
        final String COMMAND = mServerUrl + "post/download";
        Response.Listener<byte[]> listener = new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                if (onServerListener != null) {
                    onServerListener.onServerInteraction("SERVER_DOWNLOAD_PROFILE", (Object)response );
                }
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("postId", postId);
            params.put("downloadType", 1);
        } catch (JSONException e) {
        }
        String strUrl = COMMAND + "?postInfo=" + params.toString();
        RestPostDownloadProfileRequest request = new RestPostDownloadProfileRequest( strUrl, listener, errorListener );
        mRequestQueue.add(request);
    }

    private class RestPostReplyAddRequest extends JsonObjectCookieMultiPartRequest {
        private RestPostReplyAddRequest(String strUrl, MultipartHelper helper, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(strUrl, helper, listener, errorListener);
        }
    }
    /**
     * Shared sender for replies: same multipart handling as ApiPostAdd but to post/reply/add; only
     * the status comes back.
     */
    private void ApiPostReplyAdd(MultipartHelper helper, final OnServerListener onServerListener ) {
        final String COMMAND = mServerUrl + "post/reply/add";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                onServerListener.onServerInteraction("SERVER_RESPONSE_STATUS", status );
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        String strUrl = COMMAND;
        RestPostReplyAddRequest request = new RestPostReplyAddRequest( strUrl, helper, listener, errorListener);
        mRequestQueue.add(request);
    }
    /**
     * Text reply: the thread id is sent as postId together with the content inside the
     * postReplyInfo part.
     */
    public void ApiPostReplyAddText(int threadId, String content, final OnServerListener onServerListener) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("postId", threadId);
            params.put("content", content);
        } catch (JSONException e) {
        }
        MultipartHelper helper = new MultipartHelper();
        helper.add("postReplyInfo", params.toString());
        ApiPostReplyAdd( helper, onServerListener);
    }
    /**
     * Profile reply, built like ApiPostAddProfile but with the JSON in a part named postReplyInfo.
     */
    public void ApiPostReplyAddProfile( JSONObject params, String profileName, byte[] fileData, byte[] pictureData, final OnServerListener onServerListener ) {
        try {
            params.put("userId", mMyId);
        } catch (JSONException e) {
        }
        MultipartHelper helper = new MultipartHelper();
        helper.add("postReplyInfo", params.toString());
        String confName = encodeProfileName(profileName);
        // Non-standard MIME type
        helper.add("profile", confName, "application/vnd.aten.gemu.unknown", fileData);
        if( pictureData != null ) {
            String picName = confName.replace(".profile", ".jpg");
            helper.add("profilePic", picName, "image/jpeg", pictureData);
        }
        ApiPostReplyAdd( helper, onServerListener);
    }

    private class RestPostReplyLikeRequest extends JsonObjectCookiePostRequest {
        private RestPostReplyLikeRequest( String strUrl, byte[] body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener ) {
            super( strUrl, body, listener, errorListener );
        }
    }
    /**
     * Likes a reply with a form POST whose body is postReplyInfo= and raw JSON.
     */
    public void ApiPostReplyLike(int postReplyId, final OnServerListener onServerListener) {
        final String COMMAND = mServerUrl + "post/reply/like";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                onServerListener.onServerInteraction("SERVER_RESPONSE_STATUS", status );
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("postReplyId", postReplyId);
        } catch (JSONException e) {
        }
        String strUrl = COMMAND;
        String s = "postReplyInfo=" + params.toString();
        byte[] body = null;
        try {
            body = s.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        RestPostReplyLikeRequest request = new RestPostReplyLikeRequest( strUrl, body, listener, errorListener );
        mRequestQueue.add(request);
    }

    private class RestPostReplyUnlikeRequest extends JsonObjectCookieRequest {
        private RestPostReplyUnlikeRequest( String strUrl, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener ) {
            super( Method.DELETE, strUrl, null, listener, errorListener );
        }
    }
    /**
     * Undoes a reply like with a DELETE and the ids in the query string.
     */
    public void ApiPostReplyUnlike(int postReplyId, final OnServerListener onServerListener) {
        final String COMMAND = mServerUrl + "post/reply/unlike";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                onServerListener.onServerInteraction("SERVER_RESPONSE_STATUS", status );
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("postReplyId", postReplyId);
        } catch (JSONException e) {
        }
        String strUrl = COMMAND + "?postReplyInfo=" + params.toString();
        RestPostReplyUnlikeRequest request = new RestPostReplyUnlikeRequest( strUrl, listener, errorListener );
        mRequestQueue.add(request);
    }
    /**
     * Prepares free text for a message: backslash-escapes double quotes and backslashes, then
     * URL-encodes the result as UTF-8. Example: He said "hi" becomes He said \"hi\" and then
     * He+said+%5C%22hi%5C%22. The output has no quotes or backslashes left, so JSON serialization
     * does not escape it again. On an encoding failure it returns "".
     */
    private String EscapeString( String src ) {
        char ch;
        StringBuilder buf = new StringBuilder();
        int i, len = src.length();
        char[] cbuf = src.toCharArray();
        for (i = 0; i < len; i++) {
            ch = cbuf[i];
            if (ch == '"') {
                buf.append('\\');
                buf.append(ch);
            } else if (ch == '\\') {
                buf.append('\\');
                buf.append(ch);
            } else {
                buf.append(ch);
            }
        }
        String result = "";
        try {
            result = URLEncoder.encode(buf.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }
    private class RestPostReplyMessageAddRequest extends JsonObjectCookiePostRequest {
        private RestPostReplyMessageAddRequest(String strUrl, byte[] body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(strUrl, body, listener, errorListener);
        }
    }
    /**
     * Adds a message to a reply. Only the message text is escaped and encoded by EscapeString; the
     * surrounding JSON goes into the form body raw, as with the like calls.
     */
    public void ApiPostReplyMessageAdd(int postReplyId, String message, final OnServerListener onServerListener) {
        final String COMMAND = mServerUrl + "post/reply/message/add";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                onServerListener.onServerInteraction("SERVER_RESPONSE_STATUS", status );
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        JSONObject params = new JSONObject();
        try {
            params.put("userId",mMyId);
            params.put("postReplyId", postReplyId);
            params.put("message", EscapeString(message));
        } catch (JSONException e) {
        }
        String strUrl = COMMAND;
        String s = "postReplyMessageInfo=" + params.toString();
        byte[] body = null;
        try {
            body = s.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        RestPostReplyMessageAddRequest request = new RestPostReplyMessageAddRequest( strUrl, body, listener, errorListener );
        mRequestQueue.add(request);
    }

    private class RestUserProfileSearchRequest extends JsonObjectCookieGetRequest {
        private RestUserProfileSearchRequest(String strUrl, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(strUrl, listener, errorListener);
        }
    }
    /**
     * Searches shared cloud profiles with a URL-encoded searchInfo query, as ApiPostSearch does.
     * Each profileList entry becomes a Post.PostCloudProfile, and the callback receives only the
     * list, not profileTotalCount.
     */
    public void ApiCloudProfileSearch(String keywords, int sortType, int startIndex, int nextIndex,
                                      final OnServerListener onServerListener) {
        final String COMMAND = mServerUrl + "user/profile/search";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                int resultCount = response.optInt("profileTotalCount", -1);
                int postCount = response.optInt("profileGetCount", -1);
                ArrayList<Post> listPost = new ArrayList<Post>();
                if (status == 0) {
                    if (postCount > 0) {
                        JSONArray postList = response.optJSONArray("profileList");
                        if (postList != null) {
                            try {
                                for (int j = 0; j < postList.length(); j++) {
                                    JSONObject jsonObjectPost = (JSONObject) postList.get(j);
                                    Post post = new Post.PostCloudProfile(jsonObjectPost);
                                    listPost.add(post);
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }
                }
                onServerListener.onServerInteraction("SERVER_POST_LIST", listPost );
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("keyWords", keywords);
            params.put("sortType", sortType);
            params.put("startIndex", startIndex);
            params.put("nextIndex", nextIndex);
        } catch (JSONException e) {
        }
        String strUrl = COMMAND + "?searchInfo=";
        try {
            strUrl += URLEncoder.encode( params.toString(), "utf-8");
        } catch (UnsupportedEncodingException e1) {
        }
        RestUserProfileSearchRequest request = new RestUserProfileSearchRequest( strUrl, listener, errorListener);
        mRequestQueue.add(request);
    }
    private class RestDownloadedListRequest extends JsonObjectCookieGetRequest {
        private RestDownloadedListRequest(String strUrl, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(strUrl, listener, errorListener);
        }
    }
    /**
     * Pages the user's download list; each downloadList entry becomes a Post.PostDownloadProfile,
     * delivered with the same list-only callback as the post queries.
     */
    public void ApiDownloadedProfileList(int startIndex, int nextIndex, final OnServerListener onServerListener) {
        final String COMMAND = mServerUrl + "downloadlist/get";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                int postCount = response.optInt("downloadCount", -1);
                ArrayList<Post> listPost = new ArrayList<Post>();
                if (status == 0) {
                    if (postCount > 0) {
                        JSONArray postList = response.optJSONArray("downloadList");
                        if (postList != null) {
                            try {
                                for (int j = 0; j < postList.length(); j++) {
                                    JSONObject jsonObjectPost = (JSONObject) postList.get(j);
                                    Post post = new Post.PostDownloadProfile(jsonObjectPost);
                                    listPost.add(post);
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }
                }
                onServerListener.onServerInteraction("SERVER_POST_LIST", listPost );
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("startIndex", startIndex);
            params.put("nextIndex", nextIndex);
        } catch (JSONException e) {
        }
        String strUrl = COMMAND + "?downloadListInfo=" + params.toString();
        RestDownloadedListRequest request = new RestDownloadedListRequest( strUrl, listener, errorListener);
        mRequestQueue.add(request);
    }


    private class RestFollowerListRequest extends JsonObjectCookieGetRequest {
        private RestFollowerListRequest( String strUrl, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super( strUrl, listener, errorListener);
        }
    }
    /**
     * Pages the users following the logged-in user from user/follower/get, parsing fellowList into
     * FollowerMember objects; failure yields an empty list.
     */
    public void ApiFollowerList(int startIndex, int nextIndex,
                                final OnServerListener onServerListener) {
        final String COMMAND = mServerUrl + "user/follower/get";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                int fellowCount = response.optInt("fellowCount", -1);
                ArrayList<Member.FollowerMember> listMember = new ArrayList<Member.FollowerMember>();
                if (status == 0) {
                    if (fellowCount > 0) {
                        JSONArray postList = response.optJSONArray("fellowList");
                        if (postList != null) {
                            try {
                                for (int j = 0; j < postList.length(); j++) {
                                    JSONObject jsonObjectPost = (JSONObject) postList.get(j);
                                    Member.FollowerMember member = new Member.FollowerMember(jsonObjectPost);
                                    listMember.add(member);
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }
                }
                onServerListener.onServerInteraction("SERVER_MEMBER_LIST", listMember );
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("startIndex", startIndex);
            params.put("nextIndex", nextIndex);
        } catch (JSONException e) {
        }
        String strUrl = COMMAND + "?userInfo=" + params.toString();
        RestFollowerListRequest request = new RestFollowerListRequest( strUrl, listener, errorListener);
        mRequestQueue.add(request);
    }
    private class RestFollowingListRequest extends JsonObjectCookieGetRequest {
        private RestFollowingListRequest( String strUrl, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(strUrl, listener, errorListener);
        }
    }
    /**
     * Pages the users the logged-in user follows from fellow/get. The reply keys match
     * ApiFollowerList, but entries become FollowingMember objects.
     */
    public void ApiFollowingList(int startIndex, int nextIndex,
                                 final OnServerListener onServerListener) {
        final String COMMAND = mServerUrl + "fellow/get";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                int fellowCount = response.optInt("fellowCount", -1);
                ArrayList<Member.FollowingMember> listMember = new ArrayList<Member.FollowingMember>();
                if (status == 0) {
                    if (fellowCount > 0) {
                        JSONArray postList = response.optJSONArray("fellowList");
                        if (postList != null) {
                            try {
                                for (int j = 0; j < postList.length(); j++) {
                                    JSONObject jsonObjectPost = (JSONObject) postList.get(j);
                                    Member.FollowingMember member = new Member.FollowingMember(jsonObjectPost);
                                    listMember.add(member);
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }
                }
                onServerListener.onServerInteraction("SERVER_MEMBER_LIST", listMember );
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("startIndex", startIndex);
            params.put("nextIndex", nextIndex);
        } catch (JSONException e) {
        }
        String strUrl = COMMAND + "?fellowInfo=" + params.toString();
        RestFollowingListRequest request = new RestFollowingListRequest( strUrl, listener, errorListener);
        mRequestQueue.add(request);
    }
    private class RestFollowAddRequest extends JsonObjectCookiePostRequest {
        private RestFollowAddRequest(String strUrl, byte[] body, Response.Listener< JSONObject> listener, Response.ErrorListener errorListener) {
            super(strUrl, body, listener, errorListener);
        }
    }
    /**
     * Follows followId with a form POST body fellowInfo= and raw JSON.
     */
    public void ApiFollowAdd(int followId, final OnServerListener onServerListener) {
        final String COMMAND = mServerUrl + "fellow/add";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                onServerListener.onServerInteraction("SERVER_RESPONSE_STATUS", status );
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("followId", followId);
        } catch (JSONException e) {
        }
        String strUrl = COMMAND;
        String s = "fellowInfo=" + params.toString();
        byte[] body = null;
        try {
            body = s.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        RestFollowAddRequest request = new RestFollowAddRequest( strUrl, body, listener, errorListener);
        mRequestQueue.add(request);
    }
    private class RestFollowDeleteRequest extends JsonObjectCookieRequest {
        private RestFollowDeleteRequest( String strUrl, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener ) {
            super( Method.DELETE, strUrl, null, listener, errorListener);
        }
    }
    /**
     * Unfollows with a DELETE to fellow/delete carrying the same fellowInfo JSON in the query.
     */
    public void ApiFollowDelete(int followId, final OnServerListener onServerListener) {
        final String COMMAND = mServerUrl + "fellow/delete";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                onServerListener.onServerInteraction("SERVER_RESPONSE_STATUS", status );
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("followId", followId);
        } catch (JSONException e) {
        }
        String strUrl = COMMAND + "?fellowInfo=" + params.toString();
        RestFollowDeleteRequest request = new RestFollowDeleteRequest( strUrl, listener, errorListener);
        mRequestQueue.add(request);
    }
    private class RestFollowCheckRequest extends JsonObjectCookieGetRequest {
        private RestFollowCheckRequest(String strUrl, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(strUrl, listener, errorListener);
        }
    }
    /**
     * Reports the server's status for whether mMyId follows followId; the caller reads the answer
     * from the status alone.
     */
    public void ApiFollowCheck(int followId, final OnServerListener onServerListener) {
        final String COMMAND = mServerUrl + "fellow/check";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                onServerListener.onServerInteraction("SERVER_RESPONSE_STATUS", status );
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("followId", followId);
        } catch (JSONException e) {
        }
        String strUrl = COMMAND + "?fellowInfo=" + params.toString();
        RestFollowCheckRequest request = new RestFollowCheckRequest( strUrl, listener, errorListener);
        mRequestQueue.add(request);
    }
    private class RestNotificationListRequest extends JsonObjectCookieGetRequest {
        private RestNotificationListRequest( String strUrl, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super( strUrl, listener, errorListener );
        }
    }
    /**
     * Unread-style count query on the message endpoint with getType 1 and no paging. It passes
     * both the status and messageTotalCount, which is -1 when absent.
     */
    public void ApiNotificationCount(final OnServerListener onServerListener) {
        final String COMMAND = mServerUrl + "fellow/message/get";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                int messageTotalCount = response.optInt("messageTotalCount", -1);
                // As in ApiUserGet, status -2 drops the local login, both in memory and in
                // preferences.
                if (status == -2) {
                    mMyId = -1;
                    backupCookie();
                }
                onServerListener.onServerInteraction("SERVER_RESPONSE_STATUS", status, messageTotalCount );
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("getType", 1);
        } catch (JSONException e) {
        }
        String strUrl = COMMAND + "?fellowMsgInfo=" + params.toString();
        RestNotificationListRequest request = new RestNotificationListRequest( strUrl, listener, errorListener);
        mRequestQueue.add(request);
    }
    /**
     * Same endpoint as ApiNotificationCount, but parses messageList into Notification objects. The
     * int passed back is messageTotalCount, not the status, so a failure shows up as an empty list
     * together with whatever total the reply held.
     */
    public void ApiNotificationList(int startIndex, int nextIndex,
                                    final OnServerListener onServerListener) {
        final String COMMAND = mServerUrl + "fellow/message/get";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                int messageTotalCount = response.optInt("messageTotalCount", -1);
                int messageCount = response.optInt("messageGetCount", -1);
                ArrayList<Notification> listMessage = new ArrayList<Notification>();
                if (status == 0) {
                    if (messageCount > 0) {
                        JSONArray postList = response.optJSONArray("messageList");
                        if (postList != null) {
                            try {
                                for (int j = 0; j < postList.length(); j++) {
                                    JSONObject jsonObjectPost = (JSONObject) postList.get(j);
                                    Notification notification = new Notification(jsonObjectPost);
                                    listMessage.add(notification);
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }
                }
                onServerListener.onServerInteraction("SERVER_NOTIFICATION_LIST", messageTotalCount, listMessage );
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("getType", 1);
            // Paging is sent only when nextIndex is positive: (0, 0) asks with just userId and
            // getType 1, the same query as ApiNotificationCount.
            if( nextIndex > 0 ) {
                params.put("startIndex", startIndex);
                params.put("nextIndex", nextIndex);
            }
        } catch (JSONException e) {
        }
        String strUrl = COMMAND + "?fellowMsgInfo=" + params.toString();
        RestNotificationListRequest request = new RestNotificationListRequest( strUrl, listener, errorListener);
        mRequestQueue.add(request);
    }
    private class RestNotificationDeleteRequest extends JsonObjectCookieRequest {
        private RestNotificationDeleteRequest( String strUrl, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super( Method.DELETE, strUrl, null, listener, errorListener);
        }
    }
    /**
     * Deletes one message, selected by fellowMessageId.
     */
    public void ApiNotificationDeleteItem(int messageId, final OnServerListener onServerListener) {
        final String COMMAND = mServerUrl + "fellow/message/delete";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                onServerListener.onServerInteraction("SERVER_RESPONSE_STATUS", status );
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("fellowMessageId", messageId );
        } catch (JSONException e) {
        }
        String strUrl = COMMAND + "?fellowMsgInfo=" + params.toString();
        RestNotificationDeleteRequest request = new RestNotificationDeleteRequest( strUrl, listener, errorListener);
        mRequestQueue.add(request);
    }
    /**
     * Same DELETE as ApiNotificationDeleteItem but without fellowMessageId, so the server receives
     * only the user id.
     */
    public void ApiNotificationDeleteAll(final OnServerListener onServerListener) {
        final String COMMAND = mServerUrl + "fellow/message/delete";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                onServerListener.onServerInteraction("SERVER_RESPONSE_STATUS", status );
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
        } catch (JSONException e) {
        }
        String strUrl = COMMAND + "?fellowMsgInfo=" + params.toString();
        RestNotificationDeleteRequest request = new RestNotificationDeleteRequest( strUrl, listener, errorListener);
        mRequestQueue.add(request);
    }

    /**
     * Reply counterpart of ApiPostDownloadProfile: downloadType 1 bytes from post/reply/download,
     * delivered without a status.
     */
    public void ApiPostReplyDownloadProfile(int postReplyId, final OnServerListener onServerListener) {
        final String COMMAND = mServerUrl + "post/reply/download";
        Response.Listener<byte[]> listener = new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                if (onServerListener != null) {
                    onServerListener.onServerInteraction("SERVER_DOWNLOAD_PROFILE", (Object) response);
                }
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("postReplyId", postReplyId);
            params.put("downloadType", 1);
        } catch (JSONException e) {
        }
        String strUrl = COMMAND + "?postReplyInfo=" + params.toString();
        ByteArrayCookieRequest request = new ByteArrayCookieRequest(strUrl, listener, errorListener);
        mRequestQueue.add(request);
    }
    /**
     * Downloads a stored cloud profile's file bytes (downloadType 1), delivered like the post and
     * reply downloads.
     */
    public void ApiUserProfileDownloadProfile(int userProfileId, final OnServerListener onServerListener) {
        final String COMMAND = mServerUrl + "user/profile/download";
        Response.Listener<byte[]> listener = new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                if (onServerListener != null) {
                    onServerListener.onServerInteraction("SERVER_DOWNLOAD_PROFILE", (Object) response);
                }
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("userProfileId", userProfileId);
            params.put("downloadType", 1);
        } catch (JSONException e) {
        }
        String strUrl = COMMAND + "?userProfileInfo=" + params.toString();
        ByteArrayCookieRequest request = new ByteArrayCookieRequest(strUrl, listener, errorListener);
        mRequestQueue.add(request);
    }

    private class RestUserProfileUploadRequest extends JsonObjectCookieMultiPartRequest {
        private RestUserProfileUploadRequest( String strUrl, MultipartHelper helper, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener ) {
            super( strUrl, helper, listener, errorListener );
        }
    }
    /**
     * Shared sender for cloud profile uploads to user/profile/upload; only the status comes back.
     */
    private void ApiUserProfileUpload( MultipartHelper helper, final OnServerListener onServerListener ) {
        final String COMMAND = mServerUrl + "user/profile/upload";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                onServerListener.onServerInteraction("SERVER_RESPONSE_STATUS", status );
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        String strUrl = COMMAND;
        RestUserProfileUploadRequest request = new RestUserProfileUploadRequest( strUrl, helper, listener, errorListener);
        mRequestQueue.add(request);
    }
    /**
     * Uploads a profile to the user's cloud storage with the same parts as ApiPostAddProfile, the
     * JSON part being named userProfileInfo.
     */
    public void ApiUserProfileUpload( JSONObject params, String profileName, byte[] fileData, byte[] pictureData, final OnServerListener onServerListener ) {
        try {
            params.put("userId", mMyId);
        } catch (JSONException e) {
        }
        MultipartHelper helper = new MultipartHelper();
        helper.add("userProfileInfo", params.toString());
        String confName = encodeProfileName(profileName);
        // Non-standard MIME type
        helper.add("profile", confName, "application/vnd.aten.gemu.unknown", fileData);
        if( pictureData != null ) {
            String picName = confName.replace(".profile", ".jpg");
            helper.add("profilePic", picName, "image/jpeg", pictureData);
        }
        ApiUserProfileUpload( helper, onServerListener);
    }
    private class RestUserProfileDeleteRequest extends JsonObjectCookieRequest {
        private RestUserProfileDeleteRequest( String strUrl, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super( Method.DELETE, strUrl, null, listener, errorListener);
        }
    }
    /**
     * Deletes one cloud profile by id with a DELETE and the JSON in the query.
     */
    public void ApiUserProfileDelete(int userProfileId, final OnServerListener onServerListener) {
        final String COMMAND = mServerUrl + "user/profile/delete";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status", -2001);
                onServerListener.onServerInteraction("SERVER_RESPONSE_STATUS", status );
            }
        };
        Response.ErrorListener errorListener = new DefaultErrorListener(onServerListener);
        JSONObject params = new JSONObject();
        try {
            params.put("userId", mMyId);
            params.put("userProfileId", userProfileId);
        } catch (JSONException e) {
        }
        String strUrl = COMMAND + "?userProfileInfo=" + params.toString();
        RestUserProfileDeleteRequest request = new RestUserProfileDeleteRequest( strUrl, listener, errorListener);
        mRequestQueue.add(request);
    }

    // ----------------------------------------------------------------------------------
    // Helper
    // ----------------------------------------------------------------------------------
    public ImageLoader getImageLoader() {
        // Plain loader for public images; it sends no cookie. It and the cookie loader are both
        // null until initialize has run.
        return mImageLoader;
    }
    public ImageLoader getCookieImageLoader() {
        // Loader whose requests carry mCookieText, for images the server serves only to a
        // logged-in session, such as the URLs built by the get...ImageUrl methods.
        return mCookieImageLoader;
    }
    public int getMyId() {
        return mMyId;
    }

    /**
     * PackageManager throws NameNotFoundException for a package that is not installed, so reaching
     * the return without that exception means the package exists.
     */
    private boolean appInstalledOrNot( Context context, String uri ) {
        boolean app_installed = true;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

    /**
     * Bundled server certificate, set by getSSLSocketFactory on each new connection; it stays null
     * until the first connection has been created.
     */
    private Certificate mServerCertificate = null;
    /**
     * A host passes if the platform verifier accepts its name for the presented certificate;
     * otherwise it passes only when the leaf certificate equals the bundled one.
     * Certificate.equals compares encoded forms, so an identical certificate matches whatever host
     * name is used.
     */
    private HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                if (HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
                    return true;
                }
                try {
                    Certificate[] peer = session.getPeerCertificates();
                    return mServerCertificate != null && peer != null && peer.length > 0
                            && peer[0].equals(mServerCertificate);
                } catch (SSLPeerUnverifiedException e) {
                    return false;
                }
            }
        };
    }
    /**
     * A TrustManagerFactory initialised with a null KeyStore uses the system's trusted
     * certificates. The first X509TrustManager it offers is returned, and null when none is found
     * or setup fails.
     */
    private X509TrustManager getDefaultTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            Log.w("getDefaultTrustManager", e.toString());
        } catch (KeyStoreException e) {
            Log.w("getDefaultTrustManager", e.toString());
        }
        return null;
    }
    /**
     * Wraps the first manager, built from the bundled certificate alone, so a chain is checked
     * against that certificate first and only then against the system store. When no system
     * manager could be made the first failure is rethrown; otherwise the system manager's own
     * exception, if any, is what reaches the caller.
     */
    private TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
        final X509TrustManager originalTrustManager = (X509TrustManager)trustManagers[0];
        final X509TrustManager defaultTrustManager = getDefaultTrustManager();
        return new TrustManager[] {
                new X509TrustManager() {
                    // Advertises only the issuers of the bundled-certificate manager, not the
                    // system ones.
                    public X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }
                    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        try {
                            originalTrustManager.checkClientTrusted(certs, authType);
                        } catch (CertificateException e) {
                            if (defaultTrustManager == null) {
                                throw e;
                            }
                            defaultTrustManager.checkClientTrusted(certs, authType);
                        }
                    }
                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        try {
                            originalTrustManager.checkServerTrusted(certs, authType);
                        } catch (CertificateException e) {
                            if (defaultTrustManager == null) {
                                throw e;
                            }
                            defaultTrustManager.checkServerTrusted(certs, authType);
                        }
                    }
                }
        };
    }
    /**
     * Builds a TLS socket factory from the certificate stored as raw resource gamepademulator:
     * parse it as X.509, put it into an empty in-memory BKS keystore under alias "ca", derive
     * trust managers from that store, wrap them with the system fallback, and initialise a TLS
     * context with no client keys.
     */
    private SSLSocketFactory getSSLSocketFactory(Context context) throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = context.getResources().openRawResource(R.raw.gamepademulator);
        Certificate ca = cf.generateCertificate(caInput);
        caInput.close();
        // Stored before the trust setup so that the hostname verifier can compare peer
        // certificates against the same certificate the trust manager uses.
        mServerCertificate = ca;
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with a null stream creates an empty keystore; a KeyStore must be loaded before
        // setCertificateEntry accepts an entry.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        TrustManager[] trustManagers = tmf.getTrustManagers();
        trustManagers = getWrappedTrustManagers(trustManagers);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagers, null);
        return sslContext.getSocketFactory();
    }

    /**
     * Form POST with cookie: the request is built with a null JSON body, so getBody is overridden
     * to send the prepared bytes and the content type is set to URL-encoded form with UTF-8.
     */
    private class JsonObjectCookiePostRequest extends JsonObjectCookieRequest {
        byte[] mBody;

        private JsonObjectCookiePostRequest( String strUrl, byte[] body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener ) {
            super( Method.POST, strUrl, null, listener, errorListener );
            mBody = body;
        }
        @Override
        public String getBodyContentType() {
            return "application/x-www-form-urlencoded; charset=utf-8";
        }
        @Override
        public byte[] getBody() {
            return mBody;
        }

    }
    /**
     * Base JSON request that carries the session cookie. getHeaders runs when the request is sent,
     * not when it is built, so it uses the cookie current at that moment.
     */
    class JsonObjectCookieRequest extends JsonObjectRequest {
        JsonObjectCookieRequest( int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener ) {
            super( method, url, jsonRequest, listener, errorListener );
        }
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = super.getHeaders();
            String newCookie = mCookieText;
            // Volley's default headers are an empty, immutable map, so a new HashMap is needed
            // before anything can be put into it.
            if( headers == null
                    || headers.equals(Collections.emptyMap())) {
                headers = new HashMap<String, String>();
            }
            // Any existing cookie is kept after ours: with mCookieText "JSESSIONID=ABCDEF12" and a
            // header "lang=en" the result is "JSESSIONID=ABCDEF12; lang=en".
            if( headers.containsKey("Cookie")) {
                newCookie += "; " + headers.get("Cookie");
            }
            headers.put("Cookie", newCookie);
            return headers;
        }
    }
    /**
     * GET request that carries the session cookie and delivers the raw response body as bytes,
     * used for profile file downloads.
     */
    class ByteArrayCookieRequest extends Request<byte[]> {
        private final Response.Listener<byte[]> mListener;
        private ByteArrayCookieRequest( String strUrl, Response.Listener<byte[]> listener, Response.ErrorListener errorListener ) {
            super(Method.GET, strUrl, errorListener );
            mListener = listener;
        }
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = super.getHeaders();
            String newCookie = mCookieText;
            if( headers == null
                    || headers.equals(Collections.emptyMap())) {
                headers = new HashMap<String, String>();
            }
            if( headers.containsKey("Cookie")) {
                newCookie += "; " + headers.get("Cookie");
            }
            headers.put("Cookie", newCookie);
            return headers;
        }
        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            // No parsing is done; the cache entry built from the response headers lets Volley's
            // HTTP cache follow the server's caching headers.
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(byte[] response) {
            // Volley calls this on its delivery thread, the main thread by default, so the
            // listener may touch UI directly.
            mListener.onResponse(response);
        }
    }
    /**
     * Cookie POST whose body and content type both come from the MultipartHelper, so the type the
     * helper reports always matches the body it writes.
     */
    private class JsonObjectCookieMultiPartRequest extends JsonObjectCookieRequest {
        MultipartHelper mMultipartHelper;
        private JsonObjectCookieMultiPartRequest( String strUrl, MultipartHelper helper, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener ) {
            super( Method.POST, strUrl, null, listener, errorListener );
            mMultipartHelper = helper;
        }
        @Override
        public String getBodyContentType() {
            return mMultipartHelper.getContentType();
        }
        @Override
        public byte[] getBody() {
            return mMultipartHelper.getBody();
        }
    }
    /**
     * Cookie-carrying GET with no body; all its parameters travel in the URL.
     */
    private class JsonObjectCookieGetRequest extends JsonObjectCookieRequest {
        private JsonObjectCookieGetRequest( String strUrl, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener ) {
            super( Method.GET, strUrl, null, listener, errorListener );
        }
    }
    /**
     * Image request that carries the session cookie, with the same header merge as
     * JsonObjectCookieRequest.
     */
    private class ImageCookieRequest extends ImageRequest {
        ImageCookieRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
            super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
        }
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = super.getHeaders();
            String newCookie = mCookieText;
            if( headers == null
                    || headers.equals(Collections.emptyMap())) {
                headers = new HashMap<String, String>();
            }
            if( headers.containsKey("Cookie")) {
                String oldCookie = headers.get("Cookie");
                newCookie += "; " + oldCookie;
            }
            headers.put("Cookie", newCookie);
            return headers;
        }
    }

    /**
     * ImageLoader whose network fetches go through ImageCookieRequest. Everything else, including
     * lookups in the shared cache, stays with the base loader.
     */
    private class CookieImageLoader extends ImageLoader {
        CookieImageLoader(RequestQueue queue, ImageCache imageCache) {
            super(queue, imageCache);
        }
        @Override
        protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, final String cacheKey) {
            return new ImageCookieRequest(requestUrl, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    onGetImageSuccess(cacheKey, response);
                }
            }, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onGetImageError(cacheKey, error);
                }
            });
        }
    }

    /**
     * With LruCache's default size of 1 per entry, the limit is 2048 stored replies rather than
     * bytes; the least recently used entry is evicted first.
     */
    private final LruCache<String, String> mTextCache = new LruCache<String, String>(2048);
    /**
     * Reads and writes both lock the cache object itself, so these two methods never run at the
     * same time.
     */
    private String getCachedString(String key) {
        synchronized(mTextCache) {
            return mTextCache.get(key);
        }
    }
    private void putCacheString(String key, String value ) {
        synchronized(mTextCache) {
            mTextCache.put(key, value);
        }
    }

}
