package info.zalbebex.pro.init;

import android.util.Log;

import com.google.gson.Gson;

import java.util.concurrent.atomic.AtomicReference;

import info.zalbebex.pro.mvp.model.entity.ErrorResponse;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.excep.LoginException;
import info.zalbebex.pro.util.excep.NotVipException;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import retrofit2.HttpException;

/**
 * Observer for the app's requests that can also be disposed. onError sorts the error and passes a
 * code to doError: 0 is a plain failure (network, timeout, server fault) that the caller reports
 * itself; any other code was already shown here (1 server message, 2 login needed, 3 membership
 * needed).
 */
public abstract class BaseObserve<T> implements Observer<T>, Disposable {

    private final AtomicReference<Disposable> upstream = new AtomicReference<>();

    @Override
    public void onSubscribe(Disposable d) {
        DisposableHelper.setOnce(upstream, d);
    }

    @Override
    public void onError(Throwable e) {
        doError(e, handleError(e));
    }

    @Override
    public void onComplete() {
    }

    /** Code 0 ends in failRemind. */
    public void doError(Throwable e, int code) {
        if (code == 0) {
            failRemind();
        }
    }

    /** Hook for a plain failure. */
    public void failRemind() {
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(upstream);
    }

    @Override
    public boolean isDisposed() {
        return upstream.get() == DisposableHelper.DISPOSED;
    }

    /**
     * Shows what the error says where the app knows it (HTTP 406 carries {"msg": ...}) and returns
     * the code for doError.
     */
    public static int handleError(Throwable e) {
        Log.w("BaseObserve", "request failed", e);
        if (e instanceof HttpException && ((HttpException) e).code() == 406) {
            String msg = null;
            try {
                retrofit2.Response<?> response = ((HttpException) e).response();
                if (response != null && response.errorBody() != null) {
                    ErrorResponse error = new Gson().fromJson(response.errorBody().string(), ErrorResponse.class);
                    msg = error == null ? null : error.getMsg();
                }
            } catch (Exception parseError) {
                Log.w("BaseObserve", "unreadable error body", parseError);
            }
            if (msg != null && !msg.isEmpty()) {
                ToastComponent.showError(msg);
                return 1;
            }
            return 0;
        }
        if (e instanceof LoginException) {
            ToastComponent.showError("请先登录");
            return 2;
        }
        if (e instanceof NotVipException) {
            ToastComponent.showError(e.getMessage());
            return 3;
        }
        // Network errors (IOException), timeouts and other HTTP codes are left to the caller.
        return 0;
    }
}
