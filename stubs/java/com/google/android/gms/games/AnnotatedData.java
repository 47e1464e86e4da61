// Stand-in for data loaded from the games server.
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T mData;

    public AnnotatedData(T data) { mData = data; }

    public T get() { return mData; }
}
