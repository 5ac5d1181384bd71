/*
 * Sends app usage events as HTTP GET requests to an analytics collector, using one URL path for
 * each kind of event. Each public send method starts its own thread. That thread gets a URL
 * builder from getDefaultHttpBuilder, which adds the guid, app version, language, OS and model
 * parameters taken from defaultParams. The method then appends its own event parameters, runs the
 * request synchronously on that thread and closes the response without reading it. All callers
 * share one lazily created instance and its single OkHttpClient, and an event is dropped without
 * any request when no guid is stored.
 */
package com.cyrono.gommix.splunk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.daasuu.FilterType;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Preferences;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

public class SplunkClient {
    private static final String TAG = "SplunkClient";

    // The system property "gommix.analytics.url" points the events at another collector (tests).
    private static final String SERVER_URL = System.getProperty("gommix.analytics.url", "http://analytics.example");

    /**
     * Each path constant is appended directly to SERVER_URL, so it must begin with a slash. The
     * result must also form a URL that HttpUrl.parse accepts, or getDefaultHttpBuilder fails on
     * the worker thread.
     */
    private static final String PLAYING = "/mixmobile/playing";
    private static final String PLAYING_CUT4 = "/mixmobile/playing/cut4";
    private static final String PLAYING_EDITOR = "/mixmobile/playing/editor";

    /**
     * Paths for the cut4 flow. Some of its events carry the same parameters as the general editor
     * events further down, but they are posted under a separate cut4 prefix.
     */
    private static final String CUT4_CAMERA_MODE = "/mixmobile/cut4/camera_mode";
    private static final String CUT4_EDITOR_BACKGROUND = "/mixmobile/cut4/editor_bg";
    private static final String CUT4_EDITOR_FILTER = "/mixmobile/cut4/editor_filter";
    private static final String CUT4_EDITOR_TEXT_ADD = "/mixmobile/cut4/editor_text/add";
    private static final String CUT4_EDITOR_TEXT_EDIT = "/mixmobile/cut4/editor_text/edit";
    private static final String CUT4_EDITOR_STICKER_ADD = "/mixmobile/cut4/editor_sticker/add";
    private static final String CUT4_ENCODING_INFO = "/mixmobile/cut4/encoding/info";
    private static final String CUT4_ENCODING_SUCCESS = "/mixmobile/cut4/encoding/success";
    private static final String CUT4_ENCODING_FAIL = "/mixmobile/cut4/encoding/fail";
    private static final String CUT4_ENCODING_CANCEL = "/mixmobile/cut4/encoding/cancel";

    /**
     * EDITOR_VIDEO_EDIT is shared by eight send methods (cutter, speed, volume, rotate, flip,
     * transition, filter and ratio). The collector can tell these actions apart only by the "func"
     * query parameter they add, not by the path.
     */
    private static final String EDITOR_VIDEO_ADD = "/mixmobile/editor_video/add";
    private static final String EDITOR_VIDEO_COPY = "/mixmobile/editor_video/copy";
    private static final String EDITOR_VIDEO_EDIT = "/mixmobile/editor_video/edit";

    private static final String EDITOR_PIP_ADD = "/mixmobile/editor_pip/add";
    private static final String EDITOR_PIP_COPY = "/mixmobile/editor_pip/copy";

    /**
     * EDITOR_AUDIO_EDIT gets its "func" value straight from the caller of sendEditAudio, so the
     * set of audio actions is not fixed here.
     */
    private static final String EDITOR_AUDIO_ADD = "/mixmobile/editor_audio/add";
    private static final String EDITOR_AUDIO_EDIT = "/mixmobile/editor_audio/edit";
    private static final String EDITOR_AUDIO_COPY = "/mixmobile/editor_audio/copy";

    private static final String EDITOR_TEXT_ADD = "/mixmobile/editor_text/add";
    private static final String EDITOR_TEXT_EDIT = "/mixmobile/editor_text/edit";
    private static final String EDITOR_TEXT_COPY = "/mixmobile/editor_text/copy";

    private static final String EDITOR_STICKER_ADD = "/mixmobile/editor_sticker/add";
    private static final String EDITOR_STICKER_COPY = "/mixmobile/editor_sticker/copy";

    /**
     * These encoding outcome paths are the general ones, used by sendEncodingSuccess,
     * sendEncodingFail and sendEncodingCancel. The cut4 flow reports through its own
     * CUT4_ENCODING_* paths.
     */
    private static final String ENCODING_SUCCESS = "/mixmobile/encoding/success";
    private static final String ENCODING_FAIL = "/mixmobile/encoding/fail";
    private static final String ENCODING_CANCEL = "/mixmobile/encoding/cancel";

    /**
     * Posted by sendActionGOMFront with only the default parameters.
     */
    private static final String ACTION_GOMFRONT = "/mixmobile/action/gomfront";

    /**
     * One client is shared by every event thread, so all requests reuse the same connection pool
     * and interceptor chain. It is assigned once in the private constructor.
     */
    private final OkHttpClient mOkHttpClient;

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static SplunkClient mInstance;

    /**
     * Creates the instance on first use with a check, then a lock, then a second check. Calls
     * after the first skip the lock and return the existing instance.
     */
    public static SplunkClient getInstance() {
        if (mInstance == null) {
            synchronized (SplunkClient.class) {
                // The second check stops a thread that waited on the lock from replacing an
                // instance that another thread has just created.
                if (mInstance == null) {
                    mInstance = new SplunkClient();
                }
            }
        }
        return mInstance;
    }

    /**
     * Builds the shared client with a logging interceptor added as an application interceptor, so
     * each event request and its response pass through it once.
     */
    private SplunkClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // At BODY level the interceptor logs request and response lines, headers and bodies. Every
        // event URL, including the guid and any free-text parameters, therefore appears in the log
        // output.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        mOkHttpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();
    }

    /**
     * Collects the query parameters common to every event, or returns null when the stored guid is
     * null or empty. That null travels up through getDefaultHttpBuilder and causes each send
     * method to skip its request.
     */
    private Map<String, String> defaultParams(Context ctx) {
        Map<String, String> map = new HashMap<>();

        // The guid is read again on every event, so a value stored later is picked up by the next
        // send without any reset here.
        String guid = Preferences.getUUID(ctx);
        if (!TextUtils.isEmpty(guid)) {
            map.put("guid", guid);
        } else {
            LOG.e(TAG, "error uuid:" + guid);
            // Returning null here, rather than a map without the guid, ensures no event is ever
            // sent without an identifier.
            return null;
        }

        // The version string is a fixed literal rather than being read from the package info, so
        // it must be kept in step with the app's version by hand.
        map.put("appver", "1.1.6.5");
        // getLanguage gives only the language code of the default locale, for example "en" for an
        // English locale, without the country part.
        map.put("lang", Locale.getDefault().getLanguage());
        map.put("os", "android");
        // The API level is sent as a decimal string, for example "30" on a device reporting
        // SDK_INT 30.
        map.put("osver", String.valueOf(Build.VERSION.SDK_INT));
        // Build.MODEL is free text from the device and may contain spaces. addQueryParameter
        // percent-encodes it when it is added to the URL.
        map.put("model", Build.MODEL);

        return map;
    }

    // Builds the URL with the common device/app parameters, or null when no guid is available
    private HttpUrl.Builder getDefaultHttpBuilder(Context ctx, String url) {
        // Both this map and the base URL are built on the calling worker thread, because each send
        // method calls this helper from inside its own thread.
        Map<String, String> map = defaultParams(ctx);
        if (map != null) {
            // HttpUrl.parse returns null when the string is not a well-formed http or https URL. A
            // SERVER_URL overridden through the system property must therefore include the scheme,
            // or newBuilder is called on null.
            HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();

            // The parameters come from a HashMap, so their order in the query string follows hash
            // iteration order, not the order in which defaultParams put them.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // addQueryParameter percent-encodes both key and value, so values such as the
                // device model go into the URL verbatim after encoding.
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }

            return builder;
        }

        // Reached only when defaultParams found no guid. Callers test for null and send nothing.
        return null;
    }

    /**
     * Reports a playback event with only the default parameters. The call returns at once, and the
     * request runs on a new thread.
     */
    public void sendPlaying(Context ctx) {
        // A fresh Thread is started for every event, with no pool or queue. Events fired close
        // together may therefore reach the collector in any order.
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + PLAYING);
            if (builder != null) {
                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        // execute blocks this worker thread until the response arrives. Closing it
                        // straight away frees the connection for reuse, and neither the status
                        // code nor the body is examined.
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    // A network failure only prints the stack trace on the worker thread. The
                    // event is lost, with no retry and nothing reported back to the caller.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same flow as sendPlaying but posted to the editor playback path, still with only the default
     * parameters.
     */
    public void sendPlayingEditor(Context ctx) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + PLAYING_EDITOR);
            if (builder != null) {
                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same flow as sendPlaying but posted to the cut4 playback path.
     */
    public void sendPlayingCut4(Context ctx) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + PLAYING_CUT4);
            if (builder != null) {
                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Adds the camera mode as a "mode" parameter holding its decimal string, for example mode 2 is
     * sent as "2".
     */
    public void sendCut4CameraMode(Context ctx, int mode) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + CUT4_CAMERA_MODE);
            if (builder != null) {
                // The parameter is added after the defaults, so it appears after them in the query
                // string.
                builder.addQueryParameter("mode", String.valueOf(mode));

                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends the caller's background value as the "value" parameter on the cut4 editor background
     * path.
     */
    public void sendCut4EditorBackground(Context ctx, String value) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + CUT4_EDITOR_BACKGROUND);
            if (builder != null) {
                // addQueryParameter percent-encodes this value, so reserved characters such as '&'
                // or '=' in it cannot split the query.
                builder.addQueryParameter("value", value);

                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Turns a filter index into the filter's display text and sends that, rather than the raw
     * index.
     */
    public void sendCut4EditorFilter(Context ctx, int position) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + CUT4_EDITOR_FILTER);
            if (builder != null) {
                // position indexes FilterType.values() with no range check in this method. An
                // index outside the enum throws on the worker thread, and the catch below does not
                // handle it since it only covers IOException. display(ctx) runs on the worker
                // thread and is passed the caller's context.
                builder.addQueryParameter("value", FilterType.values()[position].display(ctx));

                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reports adding text in cut4, with font, color and alignment parameters.
     */
    public void sendCut4AddText(Context ctx, String fontName, String textColor, int align) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + CUT4_EDITOR_TEXT_ADD);
            if (builder != null) {
                // The encoded variant takes the value as already percent-encoded: existing %XX
                // sequences pass through unchanged, and only characters not allowed in a query are
                // escaped. A font name that contains '%' is therefore not encoded again.
                builder.addEncodedQueryParameter("font", fontName);
                builder.addEncodedQueryParameter("color", textColor);
                // align is sent as its decimal string, for example 1 becomes "1".
                builder.addEncodedQueryParameter("align", String.valueOf(align));

                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Carries the same three parameters as sendCut4AddText, with the same encoded handling, but
     * reports an edit of existing text.
     */
    public void sendCut4EditText(Context ctx, String fontName, String textColor, int align) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + CUT4_EDITOR_TEXT_EDIT);
            if (builder != null) {
                builder.addEncodedQueryParameter("font", fontName);
                builder.addEncodedQueryParameter("color", textColor);
                builder.addEncodedQueryParameter("align", String.valueOf(align));

                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Identifies the sticker by folder and file name in the "folder" and "fname" parameters, both
     * added as already-encoded values.
     */
    public void sendCut4AddSticker(Context ctx, String folderName, String fileName) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + CUT4_EDITOR_STICKER_ADD);
            if (builder != null) {
                builder.addEncodedQueryParameter("folder", folderName);
                builder.addEncodedQueryParameter("fname", fileName);

                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Every value is sent as its decimal string. Some keys differ from the argument names: out is
     * sent as content_type, count_sticker as sticker_count, back as used_bg and filter as
     * used_filter.
     */
    public void sendCut4EncodingInfo(Context ctx, int layout, int out, int count_text, int count_sticker, int back, int filter, long duration) {
        // The seven counts and flags are added in a fixed order after the defaults, so their
        // relative order in the URL matches the order of these lines.
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + CUT4_ENCODING_INFO);
            if (builder != null) {
                builder.addEncodedQueryParameter("layout", String.valueOf(layout));
                builder.addEncodedQueryParameter("content_type", String.valueOf(out));
                builder.addEncodedQueryParameter("text_count", String.valueOf(count_text));
                builder.addEncodedQueryParameter("sticker_count", String.valueOf(count_sticker));
                builder.addEncodedQueryParameter("used_bg", String.valueOf(back));
                builder.addEncodedQueryParameter("used_filter", String.valueOf(filter));
                // duration is a long, so it is sent in full as a decimal string, for example
                // 15000L becomes "15000".
                builder.addEncodedQueryParameter("duration", String.valueOf(duration));

                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reports a finished cut4 encoding. Unlike the info event, this one passes duration through
     * addQueryParameter, which gives the same result for a plain number.
     */
    public void sendCut4EncodingSuccess(Context ctx, long duration) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + CUT4_ENCODING_SUCCESS);
            if (builder != null) {
                builder.addQueryParameter("duration", String.valueOf(duration));

                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * A null or empty error sends the fail event with no "error" parameter at all.
     */
    public void sendCut4EncodingFail(Context ctx, String error) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + CUT4_ENCODING_FAIL);
            if (builder != null) {
                if (!TextUtils.isEmpty(error)) {
                    // The cut4 variant adds the message as already encoded, while sendEncodingFail
                    // uses addQueryParameter. The same message text may therefore appear
                    // differently in the two URLs when it contains '%' sequences.
                    builder.addEncodedQueryParameter("error", error);
                }

                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reports a cancelled cut4 encoding with only the default parameters.
     */
    public void sendCut4EncodingCancel(Context ctx) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + CUT4_ENCODING_CANCEL);
            if (builder != null) {
                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reports adding a video clip in the editor, with only the default parameters.
     */
    public void sendAddVideo(Context ctx) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + EDITOR_VIDEO_ADD);
            if (builder != null) {
                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reports copying a video clip, with only the default parameters.
     */
    public void sendCopyVideo(Context ctx) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + EDITOR_VIDEO_COPY);
            if (builder != null) {
                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Maps the cutter function code to a name: 0 to "trim", 1 to "cut" and 2 to "division".
     */
    public void sendEditVideoCutter(Context ctx, int func) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + EDITOR_VIDEO_EDIT);
            if (builder != null) {
                // Any other code, for example 3 or -1, adds no "func" parameter but still sends
                // the request, which then carries only the defaults.
                if (func == 0) {
                    builder.addQueryParameter("func", "trim");
                } else if (func == 1) {
                    builder.addQueryParameter("func", "cut");
                } else if (func == 2) {
                    builder.addQueryParameter("func", "division");
                }

                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends "func=speed" with the float speed formatted by String.valueOf, for example 1.5f
     * becomes "1.5" and 2f becomes "2.0".
     */
    public void sendEditVideoSpeed(Context ctx, float value) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + EDITOR_VIDEO_EDIT);
            if (builder != null) {
                builder.addQueryParameter("func", "speed");
                builder.addQueryParameter("value", String.valueOf(value));

                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends "func=volume" with the float value formatted the same way as speed, for example 0.5f
     * becomes "0.5".
     */
    public void sendEditVideoVolume(Context ctx, float value) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + EDITOR_VIDEO_EDIT);
            if (builder != null) {
                builder.addQueryParameter("func", "volume");
                builder.addQueryParameter("value", String.valueOf(value));

                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Rotation carries no amount, only "func=rotate", so the event records that a rotation
     * happened but not by how much.
     */
    public void sendEditVideoRotate(Context ctx) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + EDITOR_VIDEO_EDIT);
            if (builder != null) {
                builder.addQueryParameter("func", "rotate");

                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends only "func=flip", with no direction or axis.
     */
    public void sendEditVideoFlip(Context ctx) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + EDITOR_VIDEO_EDIT);
            if (builder != null) {
                builder.addQueryParameter("func", "flip");

                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Negative positions are dropped before any thread is created, so nothing is sent for them.
     */
    public void sendEditVideoTransition(Context ctx, int position) {
        if(position >= 0) {
            new Thread(() -> {
                HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + EDITOR_VIDEO_EDIT);
                if (builder != null) {
                    builder.addQueryParameter("func", "transition");
                    // 110 is the zoom transition, 100 the fade transition
                    builder.addEncodedQueryParameter("value", position == 110 ?
                            "zoom" : position == 100 ?
                            "fade" : "none");

                    Request request = new Request.Builder()
                            .url(builder.build())
                            .build();

                    try {
                        if (mOkHttpClient != null) {
                            mOkHttpClient.newCall(request).execute().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * A negative position is dropped before a thread starts. A non-negative position is still
     * turned into a filter display name through FilterType.values().
     */
    public void sendEditVideoFilter(Context ctx, int position) {
        if(position >= 0) {
            new Thread(() -> {
                HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + EDITOR_VIDEO_EDIT);
                if (builder != null) {
                    builder.addQueryParameter("func", "filter");
                    // A position at or above the number of FilterType constants throws on the
                    // worker thread, so callers must pass a valid enum index.
                    builder.addQueryParameter("value", FilterType.values()[position].display(ctx));

                    Request request = new Request.Builder()
                            .url(builder.build())
                            .build();

                    try {
                        if (mOkHttpClient != null) {
                            mOkHttpClient.newCall(request).execute().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * The caller's ratio text goes in unchanged as an already-encoded "value", for example "16:9"
     * is sent as it is, since ':' is allowed in a query.
     */
    public void sendEditVideoRatio(Context ctx, String value) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + EDITOR_VIDEO_EDIT);
            if (builder != null) {
                builder.addQueryParameter("func", "ratio");
                builder.addEncodedQueryParameter("value", value);

                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reports adding a picture-in-picture layer, with only the default parameters.
     */
    public void sendAddPIP(Context ctx) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + EDITOR_PIP_ADD);
            if (builder != null) {
                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reports copying a picture-in-picture layer, with only the default parameters.
     */
    public void sendCopyPIP(Context ctx) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + EDITOR_PIP_COPY);
            if (builder != null) {
                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reports adding an audio track, with only the default parameters.
     */
    public void sendAddAudio(Context ctx) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + EDITOR_AUDIO_ADD);
            if (builder != null) {
                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * func comes from the caller and is fully percent-encoded by addQueryParameter. Unlike the
     * video edit methods, no fixed set of names applies here.
     */
    public void sendEditAudio(Context ctx, String func) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + EDITOR_AUDIO_EDIT);
            if (builder != null) {
                builder.addQueryParameter("func", func);

                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reports copying an audio track, with only the default parameters.
     */
    public void sendCopyAudio(Context ctx) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + EDITOR_AUDIO_COPY);
            if (builder != null) {
                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Editor counterpart of sendCut4AddText: same parameters, same encoded handling, but posted
     * under the editor text path.
     */
    public void sendAddText(Context ctx, String fontName, String textColor, int align) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + EDITOR_TEXT_ADD);
            if (builder != null) {
                builder.addEncodedQueryParameter("font", fontName);
                builder.addEncodedQueryParameter("color", textColor);
                builder.addEncodedQueryParameter("align", String.valueOf(align));

                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Editor counterpart of sendCut4EditText, posted to the editor text edit path.
     */
    public void sendEditText(Context ctx, String fontName, String textColor, int align) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + EDITOR_TEXT_EDIT);
            if (builder != null) {
                builder.addEncodedQueryParameter("font", fontName);
                builder.addEncodedQueryParameter("color", textColor);
                builder.addEncodedQueryParameter("align", String.valueOf(align));

                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Also sends the copied text's font, color and alignment, so a copy event carries the same
     * detail as an add or edit event.
     */
    public void sendCopyText(Context ctx, String fontName, String textColor, int align) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + EDITOR_TEXT_COPY);
            if (builder != null) {
                builder.addEncodedQueryParameter("font", fontName);
                builder.addEncodedQueryParameter("color", textColor);
                builder.addEncodedQueryParameter("align", String.valueOf(align));

                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Editor counterpart of sendCut4AddSticker, with folder and file name added as already-encoded
     * values.
     */
    public void sendAddSticker(Context ctx, String folderName, String fileName) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + EDITOR_STICKER_ADD);
            if (builder != null) {
                builder.addEncodedQueryParameter("folder", folderName);
                builder.addEncodedQueryParameter("fname", fileName);

                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reports copying a sticker, identified by the same folder and file name parameters as when it
     * was added.
     */
    public void sendCopySticker(Context ctx, String folderName, String fileName) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + EDITOR_STICKER_COPY);
            if (builder != null) {
                builder.addEncodedQueryParameter("folder", folderName);
                builder.addEncodedQueryParameter("fname", fileName);

                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reports a finished editor encoding, with the long duration sent as its decimal string.
     */
    public void sendEncodingSuccess(Context ctx, long duration) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + ENCODING_SUCCESS);
            if (builder != null) {
                builder.addQueryParameter("duration", String.valueOf(duration));

                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * A null or empty error sends the fail event without an "error" parameter.
     */
    public void sendEncodingFail(Context ctx, String error) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + ENCODING_FAIL);
            if (builder != null) {
                if (!TextUtils.isEmpty(error)) {
                    // The message is fully percent-encoded here, so text that contains spaces, '&'
                    // or '%' arrives in the query as literal text.
                    builder.addQueryParameter("error", error);
                }

                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reports a cancelled editor encoding with only the default parameters.
     */
    public void sendEncodingCancel(Context ctx) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + ENCODING_CANCEL);
            if (builder != null) {
                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends the action event with only the default parameters, using the same thread and request
     * flow as every other event.
     */
    public void sendActionGOMFront(Context ctx) {
        new Thread(() -> {
            HttpUrl.Builder builder = getDefaultHttpBuilder(ctx, SERVER_URL + ACTION_GOMFRONT);
            if (builder != null) {
                Request request = new Request.Builder()
                        .url(builder.build())
                        .build();

                try {
                    if (mOkHttpClient != null) {
                        mOkHttpClient.newCall(request).execute().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
