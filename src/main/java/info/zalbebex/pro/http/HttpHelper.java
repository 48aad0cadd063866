package info.zalbebex.pro.http;

import androidx.lifecycle.Lifecycle;

import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Transformers for requests: work on the IO scheduler, results on the main thread, and the stream
 * ends with the given lifecycle event of the provider (no end when the provider is null).
 */
public class HttpHelper {

    public static <T> ObservableTransformer<T, T> bindLifecycle(LifecycleProvider<Lifecycle.Event> provider) {
        return bindUntilEvent(provider, Lifecycle.Event.ON_DESTROY);
    }

    public static <T> ObservableTransformer<T, T> bindUntilEvent(LifecycleProvider<Lifecycle.Event> provider, Lifecycle.Event event) {
        return upstream -> {
            Observable<T> observable = upstream.subscribeOn(Schedulers.io());
            if (provider != null) {
                observable = observable.compose(provider.bindUntilEvent(event));
            }
            return observable.observeOn(AndroidSchedulers.mainThread());
        };
    }
}
