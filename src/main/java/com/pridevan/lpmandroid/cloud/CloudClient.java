package com.pridevan.lpmandroid.cloud;

import android.app.Activity;

import com.google.common.base.Function;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.authentication.MobileServiceUser;
import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.models.AppSettings;
import com.pridevan.lpmandroid.models.GameData;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's link to its cloud service (sign-in, the user's public name, shared data sets), at
 * the address AppSettings.getCloudServiceUrl() gives. The signed-in user is kept in AppSettings.
 */
public class CloudClient {
    private static CloudClient instance;

    private final String serviceUrl;
    public final MobileServiceClient mobileClient;
    /** set by the screens while a sign-in they started runs */
    public boolean isAuthenticating;
    private ListenableFuture<MobileServiceUser> pendingLogin;

    private CloudClient(String serviceUrl) {
        this.serviceUrl = serviceUrl;
        this.mobileClient = new MobileServiceClient(serviceUrl, BaseActivity.getAppContext()) {
            /** the user and token are stored, and the user's profile fetched, before the login completes */
            @Override
            public ListenableFuture<MobileServiceUser> login(String provider) {
                ListenableFuture<MobileServiceUser> login = Futures.transformAsync(super.login(provider),
                        new AsyncFunction<MobileServiceUser, MobileServiceUser>() {
                            @Override
                            public ListenableFuture<MobileServiceUser> apply(final MobileServiceUser user) {
                                AppSettings.setCloudUserId(user.getUserId());
                                AppSettings.setCloudUserToken(user.getAuthenticationToken());
                                return Futures.transform(fetchUser(), new Function<User, MobileServiceUser>() {
                                    @Override
                                    public MobileServiceUser apply(User u) {
                                        return user;
                                    }
                                }, MoreExecutors.directExecutor());
                            }
                        }, MoreExecutors.directExecutor());
                pendingLogin = login;
                return login;
            }
        };
        mobileClient.registerDeserializer(User.NameChangeStatus.class, new ChangeNameStatusSerializer());
    }

    /** null when no cloud service address is set (the cloud is off) */
    public static synchronized CloudClient getInstance() {
        String url = AppSettings.getCloudServiceUrl();
        if (url == null || url.isEmpty()) {
            return null;
        }
        if (instance == null || !instance.serviceUrl.equals(url)) {
            instance = new CloudClient(url);
        }
        return instance;
    }

    /**
     * True when a user id and token are stored; they are then the client's current user. Both
     * values of the flag answer the same.
     */
    public boolean tryCachedLogin(boolean installUser) {
        String userId = AppSettings.getCloudUserId();
        String token = AppSettings.getCloudUserToken();
        if (userId == null || token == null) {
            return false;
        }
        MobileServiceUser user = new MobileServiceUser(userId);
        user.setAuthenticationToken(token);
        mobileClient.setCurrentUser(user);
        return true;
    }

    public void logout() {
        AppSettings.setCloudUserId(null);
        AppSettings.setCloudUserToken(null);
        AppSettings.setCloudUser(null);
        mobileClient.setCurrentUser(null);
    }

    /** false while a sign-in is already running */
    public boolean beginAuthentication(FutureCallback<User> callback) {
        return pendingLogin == null || pendingLogin.isDone();
    }

    /**
     * Blocking, off the main thread only: true when the stored sign-in is accepted by the service
     * (the user's profile is refreshed on the way).
     */
    public boolean ensureLoggedIn(Activity activity) {
        if (!tryCachedLogin(true)) {
            return false;
        }
        try {
            return fetchUser().get() != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** how many shared data sets this device does not have yet */
    public void getNewDataSetsCount(FutureCallback<Integer> callback) {
        List<String> localDataSetNames = new ArrayList<String>();
        try {
            for (GameData data : GameData.getDataSets()) {
                localDataSetNames.add(data.fileNameCore);
            }
        } catch (Exception e) {
            // count against the names collected so far
        }
        Futures.addCallback(mobileClient.invokeApi("get-new-data-sets-count", localDataSetNames.toArray(new String[0]), "POST", null, Integer.class),
                callback, MoreExecutors.directExecutor());
    }

    /** the answer is a User.NameChangeStatus; on Ok the stored user is refreshed first */
    public void changePublicUserName(String publicName, FutureCallback<User.NameChangeStatus> callback) {
        ListenableFuture<User.NameChangeStatus> change = Futures.transformAsync(
                mobileClient.invokeApi("change-public-name", publicName, "POST", null, User.NameChangeStatus.class),
                new AsyncFunction<User.NameChangeStatus, User.NameChangeStatus>() {
                    @Override
                    public ListenableFuture<User.NameChangeStatus> apply(final User.NameChangeStatus status) {
                        return status == User.NameChangeStatus.Ok
                                ? Futures.transform(fetchUser(), new Function<User, User.NameChangeStatus>() {
                                    @Override
                                    public User.NameChangeStatus apply(User u) {
                                        return status;
                                    }
                                }, MoreExecutors.directExecutor())
                                : Futures.immediateFuture(status);
                    }
                },
                MoreExecutors.directExecutor());
        Futures.addCallback(change, callback, MoreExecutors.directExecutor());
    }

    /** the signed-in user's profile, stored in AppSettings */
    private ListenableFuture<User> fetchUser() {
        return Futures.transform(mobileClient.invokeApi("user", null, "GET", null, User.class), new Function<User, User>() {
            @Override
            public User apply(User user) {
                AppSettings.setCloudUser(user);
                return user;
            }
        }, MoreExecutors.directExecutor());
    }
}
