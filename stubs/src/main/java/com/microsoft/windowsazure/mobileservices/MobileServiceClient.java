package com.microsoft.windowsazure.mobileservices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.authentication.MobileServiceUser;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stands in for the Azure Mobile Services SDK's MobileServiceClient (the SDK is not served by
 * Maven Central). Only the members the app calls, doing real HTTP with JSON (Gson) against the
 * service address it is given: custom APIs at {service}/api/{name}, tables at
 * {service}/tables/{name}, login at {service}/login/{provider}. The user's token goes in the
 * X-ZUMO-AUTH header. Requests run on a worker thread; the futures complete on the main thread,
 * as the SDK's do.
 */
public class MobileServiceClient {
    private static final ExecutorService worker = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "mobile-service-client");
            t.setDaemon(true);
            return t;
        }
    });

    private final String appUrl;
    private final GsonBuilder gsonBuilder = new GsonBuilder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile MobileServiceUser currentUser;

    public MobileServiceClient(String appUrl, Context context) {
        this.appUrl = appUrl.endsWith("/") ? appUrl : appUrl + "/";
    }

    /** the SDK shows its sign-in page on this context; the stand-in shows none */
    public void setContext(Context context) {
    }

    public void setCurrentUser(MobileServiceUser user) {
        this.currentUser = user;
    }

    public <T> void registerDeserializer(Type type, JsonDeserializer<T> deserializer) {
        gsonBuilder.registerTypeAdapter(type, deserializer);
    }

    /** signs in with the provider; on success the user becomes the current user */
    public ListenableFuture<MobileServiceUser> login(String provider) {
        final SettableFuture<MobileServiceUser> future = SettableFuture.create();
        final String path = "login/" + provider.toLowerCase(Locale.ROOT);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject answer = new Gson().fromJson(send("POST", path, null), JsonObject.class);
                    MobileServiceUser user = new MobileServiceUser(answer.getAsJsonObject("user").get("userId").getAsString());
                    user.setAuthenticationToken(answer.get("authenticationToken").getAsString());
                    currentUser = user;
                    complete(future, user, null);
                } catch (Exception e) {
                    complete(future, null, e);
                }
            }
        });
        return future;
    }

    /** the app passes no query parameters (always null) */
    public <E> ListenableFuture<E> invokeApi(String apiName, Object body, String httpMethod,
                                             List<Pair<String, String>> parameters, Class<E> clazz) {
        return request(httpMethod, "api/" + apiName, body, clazz);
    }

    public <E> MobileServiceTable<E> getTable(Class<E> clazz) {
        return new MobileServiceTable<E>(this, clazz);
    }

    /** one JSON request on the worker thread; the answer is parsed into the type (used by this
     * stand-in's MobileServiceTable; not an SDK member) */
    public <E> ListenableFuture<E> request(final String method, final String path, final Object body, final Class<E> clazz) {
        final SettableFuture<E> future = SettableFuture.create();
        final Gson gson = gsonBuilder.create();
        final String json = body != null ? gson.toJson(body) : null;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    complete(future, gson.fromJson(send(method, path, json), clazz), null);
                } catch (Exception e) {
                    complete(future, null, e);
                }
            }
        });
        return future;
    }

    private <E> void complete(final SettableFuture<E> future, final E value, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    future.setException(error);
                } else {
                    future.set(value);
                }
            }
        });
    }

    private String send(String method, String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(appUrl + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            MobileServiceUser user = currentUser;
            if (user != null && user.getAuthenticationToken() != null) {
                connection.setRequestProperty("X-ZUMO-AUTH", user.getAuthenticationToken());
            }
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("The service answered " + status + " to " + method + " " + path);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }
}
