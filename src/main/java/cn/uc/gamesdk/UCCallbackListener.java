package cn.uc.gamesdk;

/**
 * Callback that the game app hands to the SDK; code 0 is success, negative codes are failures.
 */
public interface UCCallbackListener<T> {
    void callback(int code, T data);
}
