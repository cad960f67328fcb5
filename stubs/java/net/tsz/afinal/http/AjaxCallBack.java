// Stands in for afinal's AjaxCallBack (net.tsz.afinal, the fork this app used): the answer to
// one FinalHttp request. FinalHttp calls it on the main thread, exactly one of onSuccess(T) or
// onFailure(...) per request.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** Returns this callback; FinalHttp reports no progress through onLoading. */
    public AjaxCallBack<T> progress(boolean progress, int rate) {
        return this;
    }

    public void onLoading(long count, long current) {
    }

    /** The response body (a String), or the downloaded File. */
    public void onSuccess(T t) {
    }

    /** Left for callers to override; FinalHttp only calls onSuccess(T). */
    public void onSuccess(T t, int errorNo, String strMsg) {
    }

    /** errorNo is the HTTP status (0 when no response came), strMsg says what went wrong. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
