package info.zalbebex.pro.util.network;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

/**
 * For retryWhen: resubscribes after each error, waiting delay first, up to maxRetries times per
 * subscription; the error after that goes downstream. The two-argument form counts milliseconds.
 */
public class MyRetryWithDelay implements Function<Observable<Throwable>, ObservableSource<?>> {

    private final int maxRetries;
    private final long delay;
    private final TimeUnit unit;

    public MyRetryWithDelay(int maxRetries, long delayMillis) {
        this(maxRetries, delayMillis, TimeUnit.MILLISECONDS);
    }

    public MyRetryWithDelay(int maxRetries, long delay, TimeUnit unit) {
        this.maxRetries = maxRetries;
        this.delay = delay;
        this.unit = unit;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> errors) {
        int[] retries = {0};
        return errors.flatMap(error -> ++retries[0] <= maxRetries
                ? Observable.timer(delay, unit)
                : Observable.error(error));
    }
}
