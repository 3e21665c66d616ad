/*
 * Serves string-keyed requests that arrive through onMethodCall, which branches on call.a to pick
 * media, read media metadata and bundled assets, manage Firebase topics and analytics, log
 * AppsFlyer events, run Facebook login, query and buy Google Play products, toggle screenshot
 * blocking and start or stop a foreground service. setup must run first: it creates both channels,
 * stores the context and builds and connects the BillingClient that the billing branches and the
 * context-using helpers read. Replies that come later go through pendingResults, a static map from
 * random five-character keys to result objects, where replySuccess or replyError answers an entry
 * once and removes it. Purchases come in through purchasesUpdatedListener and go to
 * handlePurchase, which answers the result saved by the latest revenuecatReceipt call. When the
 * billing service disconnects, handler retries the connection one second later, up to ten times.
 */
package com.lanlelix.app.lanlelix;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.icu.util.Currency;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import k3.c;
import k3.d;
import k3.k_2;

import q0.j_2;

class MethodChannelHandler implements k_2.c {

    /**
     * Created eagerly when the class loads, and the constructor is private, so getInstance always
     * returns this one object and every caller shares its fields.
     */
    private static MethodChannelHandler instance = new MethodChannelHandler();
    /**
     * Assigned in setup; the "event" branch uses it for logEvent, setUserId and setUserProperty.
     */
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Null until setup runs; buildMediaInfo, getFilePath, logAppsFlyerEvent and the
     * callForegroundService branch all read it.
     */
    public Context context;

    public k_2 methodChannel;
    public d eventChannel;
    /**
     * Holds the d.b_2 passed to the b callback that setup registers on eventChannel; it stays null
     * until that callback runs, and this class writes it nowhere else.
     */
    public d.b_2 eventSink;

    /**
     * Holds only the key of the most recent pick call, so a second pick before the first is
     * answered leaves the earlier result in pendingResults where onPickedMedia no longer reaches
     * it.
     */
    private String pendingResultKey = "";

    /**
     * Built in setup and replaced if setup runs again; any billing branch that runs before setup
     * finds it null.
     */
    private BillingClient billingClient;

    /**
     * Set by revenuecatReceipt without replying; handlePurchase answers it with the first
     * purchased purchase and then clears it. A new revenuecatReceipt call replaces a result that
     * is still waiting.
     */
    private k_2.d revenueCatResult;
    /**
     * Holds the q0.e_2 that facebookLogin registered its login callback with; it stays null until
     * a login runs without a current access token.
     */
    public q0.e_2 callbackManager;

    /**
     * The instance is built during class initialization, so this is the looper of the thread that
     * first loads the class, or the main looper when that thread has none.
     */
    private Handler handler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());

    /**
     * Posted by onBillingServiceDisconnected with a one-second delay.
     */
    private Runnable retryConnectRunnable = new Runnable() {
        @Override
        public void run() {
            // A retry that fires while a connection is in progress or up does nothing, so queued
            // retries never start a second connection.
            if (billingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
                Log.d("JMMethodChannel", "Billing retryConnectRunnable:" + billingClient.getConnectionState());
                billingClient.startConnection(billingStateListener);
            }
        }
    };

    /**
     * Reconnect attempts left. For example, after setup ten disconnects in a row schedule ten
     * retries, and an eleventh schedules nothing until startBillingConnection resets the count.
     */
    private int retryCount = 10;

    /**
     * The same listener is passed to every startConnection call, both the first and the retries.
     */
    BillingClientStateListener billingStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingServiceDisconnected() {
            Log.d("JMMethodChannel", "onBillingServiceDisconnected");
            // Each disconnect uses up one attempt; at zero the client stays disconnected.
            if (retryCount > 0) {
                retryCount--;
                handler.postDelayed(retryConnectRunnable, 1000);
            }
        }

        @Override
        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            // A successful setup is only logged and does not reset retryCount, so attempts are
            // counted across successive disconnects until startBillingConnection runs again.
            Log.d("JMMethodChannel", "onBillingSetupFinished:" + billingResult.getResponseCode());
        }
    };

    /**
     * Resets the retry budget before connecting; setup calls it, and so does payClicked when the
     * client is disconnected.
     */
    private void startBillingConnection() {
        retryCount = 10;
        billingClient.startConnection(billingStateListener);
    }

    /**
     * Installed on the BillingClient in setup, so every purchase update from the billing library
     * passes through here.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
            Log.d("JMMethodChannel", "onPurchasesUpdated:" + billingResult.getResponseCode());
            // Non-OK responses and a null list are only logged, so a waiting revenueCatResult
            // stays unanswered until an OK update with a purchased item arrives.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        }
    };

    public static MethodChannelHandler getInstance() {
        return instance;
    }

    private MethodChannelHandler() {
    }

    // Method to build media info
    private Map<String, Object> buildMediaInfo(Uri uri) {
        // Each key is added only when its value is known: mimeType, size, duration, width and
        // height for videos, and path. For an image the map can hold just mimeType, size and path.
        Map<String, Object> mediaInfo = new HashMap<>();
        ContentResolver contentResolver = context.getContentResolver();

        // Get the MIME type
        String mimeType = contentResolver.getType(uri);
        if (mimeType != null) {
            mediaInfo.put("mimeType", mimeType);
        }

        // Query the media store for file details
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        // Only the first row is read; a cursor without a size column leaves the size key out.
        if (cursor != null && cursor.moveToFirst()) {
            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            if (sizeIndex != -1) {
                long size = cursor.getLong(sizeIndex);
                mediaInfo.put("size", size);
            }
        }
        // The cursor is closed even when it had no rows.
        if (cursor != null) {
            cursor.close();
        }

        // Use MediaMetadataRetriever to get video duration, width, and height
        if (mimeType != null && mimeType.startsWith("video/")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(context, uri);

            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            mediaInfo.put("duration", Long.parseLong(duration));
            mediaInfo.put("width", Integer.parseInt(width));
            mediaInfo.put("height", Integer.parseInt(height));

            // release is declared to throw IOException; it is rethrown unchecked so the caller
            // need not declare it.
            try {
                retriever.release();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        // Get the file path from the _data column
        String filePath = getFilePath(uri);
        if (filePath != null) {
            mediaInfo.put("path", filePath);
        }

        return mediaInfo;
    }

    // Helper method to get the file path from URI
    private String getFilePath(Uri uri) {
        // Asks the provider for only the _data column; a null cursor also yields null.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            // Without a _data column or a row the path is null.
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String path = columnIndex != -1 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
            cursor.close();
            return path;
        }

        return null;
    }

    /**
     * Only PURCHASED purchases are mapped and sent; pending or other states are logged and
     * dropped.
     */
    private void handlePurchase(Purchase purchase) {
        Log.d("JMMethodChannel", "handlePurchase:" + purchase.toString());
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Log.d("JMMethodChannel", purchase.toString());
            Map<String, Object> purchaseMap = new HashMap<>();
            purchaseMap.put("orderId", purchase.getOrderId());
            purchaseMap.put("packageName", purchase.getPackageName());
            // Only the first product id of the purchase is reported.
            purchaseMap.put("productId", purchase.getProducts().get(0));
            purchaseMap.put("purchaseTime", purchase.getPurchaseTime());
            purchaseMap.put("purchaseState", purchase.getPurchaseState());
            purchaseMap.put("purchaseToken", purchase.getPurchaseToken());
            purchaseMap.put("quantity", purchase.getQuantity());
            purchaseMap.put("autoRenewing", purchase.isAutoRenewing());
            purchaseMap.put("acknowledged", purchase.isAcknowledged());
            // The googlePlay branch sets this to the caller's uuid when it starts the billing
            // flow, so it lets the receiver match the purchase to that user.
            if (purchase.getAccountIdentifiers().getObfuscatedAccountId() != null) {
                purchaseMap.put("obfuscatedAccountId", purchase.getAccountIdentifiers().getObfuscatedAccountId());
            }
            // Cleared after replying, so later purchases in the same list or in later updates are
            // only logged until revenuecatReceipt stores a new result.
            if (revenueCatResult != null) {
                revenueCatResult.success(purchaseMap);
                revenueCatResult = null;
            }
        }
    }

    // Returns a random alphanumeric string of the given length.
    public static String randomString(int length) {
        // SYMBOLS is 63 characters long, so nextInt returns an index from 0 to 62; a length of 0
        // returns an empty string, and registerResult asks for 5.
        StringBuilder buffer = new StringBuilder();
        String SYMBOLS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ01234567890";
        final Random random = new SecureRandom();

        for (int i = 0; i < length; i++) {
            buffer.append(SYMBOLS.charAt(random.nextInt(SYMBOLS.length())));
        }
        return buffer.toString();
    }

    /**
     * Static and shared by every caller; entries are removed only when replySuccess or replyError
     * answers them.
     */
    public static HashMap<String, k_2.d> pendingResults = new HashMap<>();

    /**
     * Keys are not checked against existing ones: put replaces any entry that has the same key.
     */
    public static String registerResult(k_2.d result) {
        String key = randomString(5);
        pendingResults.put(key, result);
        return key;
    }

    /**
     * An unknown or already answered key does nothing, and removing the entry after the reply
     * means each key is answered at most once.
     */
    public static void replyError(String key, String code, String message, Object details) {
        if (pendingResults.containsKey(key)) {
            pendingResults.get(key).error(code, message, details);
            pendingResults.remove(key);
        }
    }

    /**
     * Same rule as replyError: a missing key does nothing, and the entry is removed after one
     * success.
     */
    public static void replySuccess(String key, Object result) {
        if (pendingResults.containsKey(key)) {
            pendingResults.get(key).success(result);
            pendingResults.remove(key);
        }
    }

    /**
     * eventName must be a String; if it is absent, startsWith throws NullPointerException. The two
     * prefix checks run before the exact matches, so a name such as "af_subscribe_month" takes the
     * first branch. Every branch except af_pay and af_complete_registration sends an empty value
     * map.
     */
    void logAppsFlyerEvent(Map<String, Object> data) {
        String eventName = (String) data.get("eventName");
        if (eventName.startsWith("af_subscribe")) {
            AppsFlyerLib.getInstance().logEvent(context, eventName, new HashMap<String, Object>(), new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d("JMMethodChannel", "Event sent successfully");
                }

                @Override
                public void onError(int errorCode, @NonNull String errorDesc) {
                    Log.d("JMMethodChannel", "Event failed to be sent:\n" +
                            "Error code: " + errorCode + "\n"
                            + "Error description: " + errorDesc);
                }
            });
        } else if (eventName.startsWith("af_packet")) {
            AppsFlyerLib.getInstance().logEvent(context, eventName, new HashMap<String, Object>(), new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d("JMMethodChannel", "Event sent successfully");
                }

                @Override
                public void onError(int errorCode, @NonNull String errorDesc) {
                    Log.d("JMMethodChannel", "Event failed to be sent:\n" +
                            "Error code: " + errorCode + "\n"
                            + "Error description: " + errorDesc);
                }
            });
        } else if (eventName.equals("af_coin")) {
            AppsFlyerLib.getInstance().logEvent(context, eventName, new HashMap<String, Object>(), new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d("JMMethodChannel", "Event sent successfully");
                }

                @Override
                public void onError(int errorCode, @NonNull String errorDesc) {
                    Log.d("JMMethodChannel", "Event failed to be sent:\n" +
                            "Error code: " + errorCode + "\n"
                            + "Error description: " + errorDesc);
                }
            });
        } else if (eventName.equals("af_ticket")) {
            AppsFlyerLib.getInstance().logEvent(context, eventName, new HashMap<String, Object>(), new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d("JMMethodChannel", "Event sent successfully");
                }

                @Override
                public void onError(int errorCode, @NonNull String errorDesc) {
                    Log.d("JMMethodChannel", "Event failed to be sent:\n" +
                            "Error code: " + errorCode + "\n"
                            + "Error description: " + errorDesc);
                }
            });
        } else if (eventName.equals("af_pay")) {
            // revenue must arrive as a String that parses as a double, for example "4.99" becomes
            // 4.99; a numeric value fails the String cast with ClassCastException.
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_content_id", (String) data.get("sku"));
            eventValue.put("af_content_type", (String) data.get("type"));
            eventValue.put("af_revenue", Double.parseDouble((String) data.get("revenue")));
            AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d("JMMethodChannel", "Event sent successfully：" + eventName + data.toString());
                }

                @Override
                public void onError(int errorCode, @NonNull String errorDesc) {
                    Log.d("JMMethodChannel", "Event failed to be sent:\n" +
                            "Error code: " + errorCode + "\n"
                            + "Error description: " + errorDesc);
                }
            });
        } else if (eventName.equals("af_complete_registration")) {
            // gender must be a String holding an integer, for example "1" is sent as af_param_1 =
            // 1.
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_param_1", Integer.parseInt((String) data.get("gender")));
            AppsFlyerLib.getInstance().logEvent(context, "af_complete_registration", eventValue, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d("JMMethodChannel", "Event sent successfully");
                }

                @Override
                public void onError(int errorCode, @NonNull String errorDesc) {
                    Log.d("JMMethodChannel", "Event failed to be sent:\n" +
                            "Error code: " + errorCode + "\n"
                            + "Error description: " + errorDesc);
                }
            });
        } else {
            // Any other name is sent unchanged with no values.
            AppsFlyerLib.getInstance().logEvent(context, eventName, new HashMap<String, Object>(), new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d("JMMethodChannel", "Event sent successfully");
                }

                @Override
                public void onError(int errorCode, @NonNull String errorDesc) {
                    Log.d("JMMethodChannel", "Event failed to be sent:\n" +
                            "Error code: " + errorCode + "\n"
                            + "Error description: " + errorDesc);
                }
            });
        }
    }

    void facebookLogin(@NonNull k_2.d result) {
        // Registering first lets every path below, immediate or callback, reply by key through
        // replySuccess or replyError.
        final String key = registerResult(result);
        // Check if user is already logged in
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // With a current token the reply comes at once as {"accessToken": token}, and no login
        // screen is shown.
        if (accessToken != null) {
            Log.d("JMMethodChannel", "facebook onSuccess:" + accessToken);
            Map<String, String> data = new HashMap<>();
            data.put("accessToken", accessToken.getToken());
            replySuccess(key, data);
        } else {
            // Set the login callback
            q0.e_2 callbackManager = q0.e_2.b_2.a();
            // Register the callback
            LoginManager.getInstance().registerCallback(callbackManager, new q0.g_2<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.d("JMMethodChannel", "facebook onSuccess:" + loginResult.getAccessToken());
                    Map<String, String> data = new HashMap<>();
                    data.put("accessToken", loginResult.getAccessToken().getToken());
                    replySuccess(key, data);
                }

                @Override
                public void onCancel() {
                    Log.d("JMMethodChannel", "facebook onCancel:");
                    replyError(key, "0", "facebook login cancel", "facebook login cancel");
                }

                @Override
                public void a(j_2 exception) {
                    Log.d("JMMethodChannel", "facebook onError:" + exception.getLocalizedMessage());
                    replyError(key, "-1", exception.getLocalizedMessage(), exception.getMessage());
                }
            });
            this.callbackManager = callbackManager;
            // Starts login on MainActivity.instance; the outcome arrives later in one of the three
            // callbacks above.
            LoginManager.getInstance().o(MainActivity.instance, Arrays.asList("public_profile, email, user_hometown, user_birthday, user_age_range, user_gender, user_link, user_friends, user_location, user_likes, user_photos, user_videos, user_posts"));
        }
    }

    /**
     * Steps run in this order: channels, analytics, context, then billing. A freshly built client
     * is not ready, so the connection starts here with a full retry budget. Calling setup again
     * replaces the channels and the BillingClient.
     */
    public void setup(c messenger, Context context) {
        methodChannel = new k_2(messenger, "JMAndroidNativeMethodChannel");
        methodChannel.e(this);
        eventChannel = new d(messenger, "JMAndroidNativeEventChannel");
        // The b callback only stores the d.b_2 it receives, and the a callback does nothing.
        eventChannel.d(new d.d_2() {
            public void b(Object arguments, d.b_2 events) {
                eventSink = events;
            }

            public void a(Object arguments) {
            }
        });
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        this.context = context;
        this.billingClient =
                BillingClient.newBuilder(context)
                        .setListener(purchasesUpdatedListener)
                        .enablePendingPurchases()
                        .build();
        Log.d("JMMethodChannel", "billingClient.isReady: " + billingClient.isReady());
        if (!billingClient.isReady()) {
            startBillingConnection();
        }
    }

    /**
     * Replies {"uri": file path or null, "info": buildMediaInfo map} to the latest pick key; if
     * that key was already answered, nothing is sent.
     */
    public void onPickedMedia(Uri uri) {
        String filePath = getFilePath(uri);
        HashMap<String, Object> pickedMedia = new HashMap<>();
        pickedMedia.put("uri", filePath);
        pickedMedia.put("info", buildMediaInfo(uri));
        replySuccess(pendingResultKey, pickedMedia);
    }


    @Override
    public void onMethodCall(@NonNull k3.j_2 call, @NonNull k_2.d result) {
        Log.d("JMMethodChannel", call.a);
        Log.d("JMMethodChannel", String.valueOf(call.b));
        // The branches are tested in order against call.a, and a value that matches none gets
        // notImplemented at the end.
        if (call.a.equals("pickVideo")) {
            // Launch the photo picker and let the user choose only videos.
            MainActivity.instance.pickMediaLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE)
                    .build());
            // launch does not wait for the user, so the key is stored here and answered later by
            // onPickedMedia.
            pendingResultKey = registerResult(result);
        } else if (call.a.equals("pickImage")) {
            // Launch the photo picker and let the user choose only images.
            MainActivity.instance.pickMediaLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
            pendingResultKey = registerResult(result);
        } else if (call.a.equals("pickMedia")) {
            // Launch the photo picker and let the user choose images and videos.
            MainActivity.instance.pickMediaLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE)
                    .build());
            pendingResultKey = registerResult(result);
        } else if (call.a.equals("mediaMetadataRetriever")) {
            // call.b is taken as a file path. The reply holds the first frame's size as strings,
            // for example {"width":"1920","height":"1080"}; the mime type is only logged. If
            // getFrameAtTime returns null, cover.getWidth throws NullPointerException.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(new File(call.b.toString()).getAbsolutePath());
            String mimeType = retriever.extractMetadata
                    (MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            Log.d("JMMethodChannel", "mimetype:" + mimeType);

            Bitmap cover = retriever.getFrameAtTime();
            try {
                retriever.release();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            HashMap<String, String> information = new HashMap<>();
            information.put("width", String.valueOf(cover.getWidth()));
            information.put("height", String.valueOf(cover.getHeight()));
            result.success(information);
        } else if (call.a.equals("reviewAccountLogin")) {
            String userPhone = call.b.toString();
        } else if (call.a.equals("loadBundleResource")) {
            // Errors use code "0" for arguments that are not a map and "1" for a failed read.
            if (!(call.b instanceof Map)) {
                result.error("0", "loadBundleResource error", "");
                return;
            }
            Map<String, Object> fileInfo = (Map<String, Object>) call.b;
            // Missing keys become the string "null" through String.valueOf; for example
            // {"fileName":"config","type":"json"} opens the asset "config.json".
            String fileName = String.valueOf(fileInfo.get("fileName"));
            String fileExt = String.valueOf(fileInfo.get("type"));
            try {
                InputStream inputStream = MainActivity.instance.getAssets().open(fileName + "." + fileExt);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                int character;
                // Reads one character at a time with the platform default charset until read
                // returns -1.
                while ((character = bufferedReader.read()) != -1) {
                    stringBuilder.append((char) character);
                }
                bufferedReader.close();
                result.success(stringBuilder.toString());
            } catch (IOException e) {
                e.printStackTrace();
                result.error("1", "loadBundleResource error", "");
            }
        } else if (call.a.equals("getAppInfo")) {
            // Replies with the manifest meta-data string for key call.b, or null when the key is
            // absent.
            String key = call.b.toString();
            String value = getMetaData(key);
            result.success(value);
        } else if (call.a.equals("subscribeToTopic")) {
            // Both outcomes are sent as success: "2" when subscribed and "1" when the task failed,
            // never as an error.
            String topic = String.valueOf(call.b);
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (!task.isSuccessful()) {
                                Log.d("MainActivity", "FCM subscribeToTopic failed", task.getException());
                                result.success("1");
                                return;
                            }
                            result.success("2");
                            Log.d("MainActivity", topic + ":subscribeToTopic success" );
                        }
                    });
        } else if (call.a.equals("unsubscribeFromTopic")) {
            // result is not passed on, so the outcome is only logged inside unsubscribeFromTopic.
            unsubscribeFromTopic(String.valueOf(call.b));
        } else if (call.a.equals("appsFlyerLogEvent")) {
            // Arguments that are not a map are ignored.
            if (call.b instanceof Map) {
                Map<String, Object> m = (Map<String, Object>) call.b;
                logAppsFlyerEvent(m);
            }
        } else if (call.a.equals("event")) {
            // call.b must be a map with "name" and an optional "params". Only String and Integer
            // values go into the bundle: for example params {"level":3,"mode":"x","score":1.5}
            // logs level and mode and drops score.
            Map m = (Map) call.b;
            String name = String.valueOf(m.get("name"));
            HashMap<String, Object> params = new HashMap<>();
            if (m.containsKey("params")) {
                // params must be a HashMap; any other map type fails this cast with
                // ClassCastException.
                params = (HashMap) m.get("params");
            }
            Bundle bundle = new Bundle();
            for (String key : params.keySet()) {
                if (params.get(key) instanceof String) {
                    bundle.putString(key, String.valueOf(params.get(key)));
                } else if (params.get(key) instanceof Integer) {
                    bundle.putInt(key, (Integer) params.get(key));
                }
            }
            // An empty name skips logging and user properties alike.
            if (name.length() > 0) {
                Log.d("JMMethodChannel", name + params.toString());
                // 发送打点数据
                if (name.equals("setUserProperty")) {
                    // A missing uuid becomes the user id "null". Every param, uuid included, is
                    // then stored as a user property in string form, whatever its type.
                    String uuid = String.valueOf(params.get("uuid"));
                    firebaseAnalytics.setUserId(uuid);
                    for (String key : params.keySet()) {
                        firebaseAnalytics.setUserProperty(key, String.valueOf(params.get(key)));
                    }
                } else {
                    firebaseAnalytics.logEvent(name, bundle);
                }
            }
        } else if (call.a.equals("facebookLogin")) {
            facebookLogin(result);
        } else if (call.a.equals("googlePlay")) {
            // isSubscribe must be a Boolean; a missing value fails to unbox with
            // NullPointerException.
            Map m = (Map) call.b;
            String sku = String.valueOf(m.get("productId"));
            String uuid = String.valueOf(m.get("uuid"));
            boolean isSubscribe = (boolean) m.get("isSubscribe");
            // The product is looked up first; its details and the uuid, as the obfuscated account
            // id, start the billing flow. The purchase reaches revenuecatReceipt's result.
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(Arrays.asList(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(isSubscribe ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP)
                            .build()))
                    .build();
            billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                    // A failed query or an unknown product is only logged, and no purchase flow
                    // starts.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList.isEmpty()) {
                        Log.d("JMMethodChannel", "googlePlay queryProduct error:" + billingResult.getResponseCode() + " " + sku);
                        return;
                    }
                    ProductDetails productDetails = productDetailsList.get(0);
                    BillingFlowParams.ProductDetailsParams.Builder detailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails);
                    if (isSubscribe) {
                        // Subscriptions use the token of the first offer the product lists.
                        detailsParams.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
                    }
                    billingClient.launchBillingFlow(MainActivity.instance, BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(Arrays.asList(detailsParams.build()))
                            .setObfuscatedAccountId(uuid)
                            .build());
                }
            });
        } else if (call.a.equals("querySku")) {
            // Arguments that are not a map, or without a "data" list, return with no reply.
            if (!(call.b instanceof Map)) {
                return;
            }
            Map m = (Map) call.b;
            if (!(m.get("data") instanceof List)) {
                return;
            }
            ArrayList<String> skuIds = (ArrayList<String>) m.get("data");
            // A type of "inapp" makes every id an in-app product; any other value makes all of
            // them subscriptions.
            String productType = String.valueOf(m.get("type"));
            List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
            for (int index = 0; index < skuIds.size(); index++) {
                String skuId = skuIds.get(index);
                if (productType.equals("inapp")) {
                    skuList.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(skuId)
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build());
                } else {
                    skuList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(skuId)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());
                }
            }
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(skuList)
                    .build();
            billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                    // The reply is {"data": [...]} with string values. In-app prices come from the
                    // one-time offer, and subscription prices from the first pricing phase of the
                    // first offer; priceAmountMicros is the price times one million, for example
                    // "4990000" for 4.99.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        ArrayList<HashMap<String, String>> skuInfos = new ArrayList<>();
                        for (int index = 0; index < productDetailsList.size(); index++) {
                            ProductDetails skuDetail = productDetailsList.get(index);
                            // Entries with an empty product id are left out of the reply.
                            if (skuDetail != null && !skuDetail.getProductId().isEmpty()) {
                                String productId = skuDetail.getProductId();
                                String name = skuDetail.getName();
                                String productType = skuDetail.getProductType();
                                String priceAmountMicros = "";
                                String formattedPrice = "";
                                String priceCurrencyCode = "";
                                if (skuDetail.getProductType().equals("inapp")) {
                                    formattedPrice = skuDetail.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                    priceAmountMicros = skuDetail.getOneTimePurchaseOfferDetails().getPriceAmountMicros() + "";
                                    priceCurrencyCode = skuDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                } else {
                                    ProductDetails.SubscriptionOfferDetails offer = skuDetail.getSubscriptionOfferDetails().get(0);
                                    formattedPrice = offer.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                    priceAmountMicros = offer.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() + "";
                                    priceCurrencyCode = offer.getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
                                }
                                HashMap<String, String> skuInfo = new HashMap<>();
                                skuInfo.put("productId", productId);
                                skuInfo.put("name", name);
                                skuInfo.put("productType", productType);
                                skuInfo.put("priceAmountMicros", priceAmountMicros);
                                skuInfo.put("formattedPrice", formattedPrice);
                                skuInfo.put("priceCurrencyCode", priceCurrencyCode);
                                // The symbol comes from ICU for the currency code and depends on
                                // the default locale, so "USD" may show as "$" or "US$".
                                String currencySymbol = Currency.getInstance(priceCurrencyCode).getSymbol();
                                skuInfo.put("currencySymbol", currencySymbol);
                                skuInfos.add(skuInfo);
                            }
                        }
                        HashMap<String, Object> reply = new HashMap<>();
                        reply.put("data", skuInfos);
                        result.success(reply);
                    } else {
                        // The error code is the billing response code as a string, and the details
                        // carry the debug message.
                        result.error(String.valueOf(billingResult.getResponseCode()), "queryProduct error:" + billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }
            });
        } else if (call.a.equals("payClicked")) {
            // Reconnects only when fully disconnected, which also resets retryCount to ten.
            if (billingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
                startBillingConnection();
            }
        } else if (call.a.equals("snapshot")) {
            Map m = (Map) call.b;
            // "1" clears FLAG_SECURE so screenshots are allowed; any other value, including the
            // "null" from a missing key, sets it.
            String enableSnapshot = String.valueOf(m.get("enable"));
            if (enableSnapshot.equals("1")) {
                MainActivity.instance.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                MainActivity.instance.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE);
            }
        } else if (call.a.equals("revenuecatReceipt")) {
            // No reply is sent here; handlePurchase answers this result when a purchased item
            // arrives.
            revenueCatResult = result;
        } else if (call.a.equals("checkLocationSettings")) {
            // The empty-map reply is sent as soon as MainActivity.instance.checkLocationSettings
            // returns.
            final String key = registerResult(result);
            MainActivity.instance.checkLocationSettings();
            replySuccess(key, new HashMap<>());
        } else if (call.a.equals("callForegroundService")) {
            // Missing extras become the string "null". The branch acts only on API 26 and above,
            // where "1" starts the service with these extras and any other value stops it.
            Map m = (Map) call.b;
            String enable = String.valueOf(m.get("enable"));
            String description = String.valueOf(m.get("description"));
            String contentTitle = String.valueOf(m.get("contentTitle"));
            String contentText = String.valueOf(m.get("contentText"));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Intent serviceIntent = new Intent(context, CallForegroundService.class);
                serviceIntent.putExtra("description", description);
                serviceIntent.putExtra("contentTitle", contentTitle);
                serviceIntent.putExtra("contentText", contentText);
                if (enable.equals("1")) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.stopService(serviceIntent);
                }
            }
        } else {
            result.notImplemented();
        }
    }


    /**
     * Reads the app's own manifest meta-data through MainActivity.instance rather than context,
     * and returns null for a key that is not present.
     */
    public String getMetaData(String key) {
        ApplicationInfo ai = null;
        try {
            ai = MainActivity.instance.getPackageManager().getApplicationInfo(MainActivity.instance.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ai.metaData.getString(key);
    }

    /**
     * The outcome is only logged, in both the failure and the success path.
     */
    void unsubscribeFromTopic(final String topic) {
        Log.d("MainActivity", topic + ":" + "unsubscribeFromTopic");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) {
                            Log.d("MainActivity", "FCM unsubscribeFromTopic failed", task.getException());
                            return;
                        }
                        Log.d("MainActivity", topic + ":unsubscribeFromTopic success");
                    }
                });
    }
}
