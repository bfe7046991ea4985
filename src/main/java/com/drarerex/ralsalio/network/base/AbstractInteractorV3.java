/*
 * Runs one repository request per execute call on RxJava schedulers and turns the server's status
 * envelope into a typed value or a VPanelThrowable. A successful response is either cast directly
 * to T or handed to the subclass's parseResult. A failed status records the error code, clears the
 * login token for authentication failures, and emits an error. Transport exceptions are mapped to
 * negative code strings before reaching the VPanelObserver. Live subscriptions are tracked in a
 * composite so that dispose() can cancel them together.
 */
package com.drarerex.ralsalio.network.base;

import com.google.gson.stream.MalformedJsonException;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.exception.ErrorCode;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;

import retrofit2.adapter.rxjava2.HttpException;

public abstract class AbstractInteractorV3<R, T, Params> implements Interactor<T, Params> {
    protected RxExecutor subscribeExecutor;
    protected RxExecutor observeExecutor;
    protected RepositoryV3<R, Params> repository;
    /**
     * Holds in-flight subscriptions. Once dispose() runs, the composite stays disposed and RxJava
     * disposes anything later added to it, so an instance cannot run new requests after that.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Set only when a response reports a failed status, so it keeps the last failure's code even
     * after later successes.
     */
    private String errorCode;
    /**
     * Overwritten by each execute call, so with overlapping calls it reflects the most recent one.
     */
    private Params params;

    public AbstractInteractorV3(RxExecutor subscribeExecutor, RxExecutor observeExecutor, RepositoryV3<R, Params> repository) {
        this.repository = repository;
        this.subscribeExecutor = subscribeExecutor;
        this.observeExecutor = observeExecutor;
    }

    private Observable<VPanelResponse<R>> request(Params params) {
        return repository.request(params);
    }

    @Override
    public void execute(final Params params, final VPanelObserver<T> observer) {
        // A one-element array lets the doOnSubscribe and doAfterTerminate callbacks share the
        // disposable, since anonymous classes can only capture effectively final locals.
        this.params = params;
        final Disposable[] holder = new Disposable[1];
        request(params)
                .subscribeOn(subscribeExecutor.getScheduler())
                .flatMap(new Function<VPanelResponse<R>, ObservableSource<? extends T>>() {
                    @Override
                    public ObservableSource<? extends T> apply(@NonNull VPanelResponse<R> response) throws Exception {
                        if (response.isStatus()) {
                            // A null result is also cast to String (a null cast never throws), so
                            // parseResult must accept null.
                            if (response.getResult() != null) {
                                if (response.getResult() instanceof String) {
                                    return parseResult((String) response.getResult());
                                } else {
                                    // This cast is unchecked because of erasure; a mismatched type
                                    // only fails where the observer uses the value.
                                    return Observable.just((T) response.getResult());
                                }
                            } else {
                                return parseResult((String) response.getResult());
                            }

                        } else {
                            errorCode = response.getErrorCode();
                            // Runs before the throwable is built, so an authentication failure has
                            // already cleared the token when the observer receives the error.
                            handleAuthError(errorCode);
                            VPanelThrowable throwable = buildThrowable(errorCode);
                            throwable.setWebErrorMsg(response.getError());
                            return Observable.error(throwable);
                        }
                    }
                })
                .observeOn(observeExecutor.getScheduler())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable d) throws Exception {
                        holder[0] = d;
                        disposables.add(d);
                    }
                })
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Removing the finished subscription keeps the composite from growing with
                        // every completed request.
                        disposables.delete(holder[0]);
                    }
                })
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T result) throws Exception {
                        observer.onNext(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any HTTP status other than 503 is reported under -404 with the real
                        // status as the message, so a 500 becomes ("-404", "500").
                        if (throwable instanceof HttpException) {
                            int statusCode = ((HttpException) throwable).code();
                            if (statusCode == 503) {
                                observer.onError(new VPanelThrowable("-503", statusCode + ""));
                            } else {
                                observer.onError(new VPanelThrowable("-404", statusCode + ""));
                            }
                        } else if (throwable instanceof SocketTimeoutException) {
                            observer.onError(new VPanelThrowable("-5"));
                        } else if (throwable instanceof MalformedJsonException || throwable.getCause() instanceof MalformedJsonException) {
                            observer.onError(new VPanelThrowable("-6", "-6"));
                        } else if (throwable instanceof IOException) {
                            observer.onError(new VPanelThrowable("-7"));
                        } else if (throwable instanceof GeneralSecurityException) {
                            observer.onError(new VPanelThrowable("-8"));
                        } else if (throwable instanceof VPanelThrowable) {
                            observer.onError((VPanelThrowable) throwable);
                        } else {
                            observer.onError(new VPanelThrowable(throwable));
                        }
                    }
                });
    }

    public void dispose() {
        if (!disposables.isDisposed()) {
            disposables.dispose();
            disposables.clear();
        }

    }

    protected String getErrorCode() {
        return errorCode;
    }

    public Params getParams()
    {
        return  params;
    }

    protected abstract Observable<T> parseResult(String result);

    /**
     * By default the code serves as both of the throwable's values; subclasses override this to
     * attach another message.
     */
    protected VPanelThrowable buildThrowable(String errorCode) {
        return new VPanelThrowable(errorCode, errorCode);
    }


    /**
     * Only these four codes clear the access token, which is reset to an empty string.
     */
    protected void handleAuthError(String errorCode) {
        ErrorCode code = ErrorCode.parseErrorCode(errorCode);
        if (code == ErrorCode.ACCESS_TOKEN_INVALID
                || code == ErrorCode.ACCESS_TOKEN_TIMEOUT
                || code == ErrorCode.ACCOUNT_EXPIRED
                || code == ErrorCode.ACCOUNT_STATE_DISABLE) {
            VPanelLoginSession.setAccessToken("");
        }
    }
}
