/*
 * Keeps the object handed to the constructor and builds three locks, all in fair mode so waiting
 * threads get them in about arrival order: two read-write locks and one exclusive lock.
 */
package com.microsoft.windowsazure.mobileservices.table.a;

import com.microsoft.windowsazure.mobileservices.b_2;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class a_2 {

    public a_2(b_2 a) {
        this.a = a;

        d = new ReentrantReadWriteLock(true);

        b = new ReentrantReadWriteLock(true);

        c = new ReentrantLock(true);
    }
    
    private Lock c;
    private b_2 a;
    private ReadWriteLock d;
    private ReadWriteLock b;
}
