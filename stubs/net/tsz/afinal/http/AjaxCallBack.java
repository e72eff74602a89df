package net.tsz.afinal.http;

/**
 * Stand-in for afinal's request callback (see FinalHttp): every step is an overridable no-op.
 */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
