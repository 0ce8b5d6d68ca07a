package com.microsoft.windowsazure.mobileservices.table;

import com.google.common.util.concurrent.ListenableFuture;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;

/**
 * Stands in for the Azure Mobile Services SDK's MobileServiceTable (the SDK is not served by
 * Maven Central): inserts a record with POST {service}/tables/{class name} and gives back the
 * record the service stored.
 */
public class MobileServiceTable<E> {
    private final MobileServiceClient client;
    private final Class<E> clazz;

    public MobileServiceTable(MobileServiceClient client, Class<E> clazz) {
        this.client = client;
        this.clazz = clazz;
    }

    public ListenableFuture<E> insert(E element) {
        return client.request("POST", "tables/" + clazz.getSimpleName(), element, clazz);
    }
}
