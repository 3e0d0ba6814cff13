/* Stand-in for the Facebook SDK's callback (com.facebook), not the real library. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
