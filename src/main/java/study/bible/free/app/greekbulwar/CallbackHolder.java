/*
 * Enum singleton offering addListener, which takes a Callback.
 */
package study.bible.free.app.greekbulwar;

import java.lang.ref.WeakReference;

import callback.Callback;

public enum CallbackHolder {

    instance;

    public void addListener(Callback callback) {
        new WeakReference<>(callback);
    }
}
