package cn.uc.gamesdk.update.util;

/** Told of each file that an operation writes. */
public interface FileCallback<T> {
    void onFile(T file);
}
