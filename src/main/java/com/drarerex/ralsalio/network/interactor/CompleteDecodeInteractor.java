/*
 * Sends a request whose response the repository has already decoded into a
 * CompleteDecodeVPanelResponse, unwraps it on the io scheduler and hands the result to a
 * VPanelObserver on the ui scheduler. A failed status becomes a VPanelThrowable built from the
 * server's error code. Transport failures are mapped to fixed codes: an HTTP error gives "-404"
 * with the status as raw code, a timeout "-5", malformed JSON "-6" and a refused connection "-7".
 * Each subscription goes into a CompositeDisposable that disposeAll cancels.
 */
package com.drarerex.ralsalio.network.interactor;

import com.google.gson.stream.MalformedJsonException;
import com.drarerex.ralsalio.network.base.CompleteDecodeRepository;
import com.drarerex.ralsalio.network.base.Interactor;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.CompleteDecodeVPanelResponse;
import com.drarerex.ralsalio.network.bean.NullableBean;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio_phone.utils.LogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.adapter.rxjava2.HttpException;

public class CompleteDecodeInteractor<T, P> implements Interactor<T, P> {

    private RxExecutor ioExecutor;
    private RxExecutor uiExecutor;
    private CompleteDecodeRepository<P, T> repository;

    /**
     * Holds the subscription of every execute call. Once disposeAll has disposed it, RxJava
     * disposes anything added afterwards at once, so later execute calls deliver nothing.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public CompleteDecodeInteractor(RxExecutor ioExecutor, RxExecutor uiExecutor,
            CompleteDecodeRepository<P, T> repository) {
        this.repository = repository;
        this.ioExecutor = ioExecutor;
        this.uiExecutor = uiExecutor;
    }

    private Observable<CompleteDecodeVPanelResponse<T>> fetchResponse(P param) {
        return repository.request(param);
    }

    /**
     * The server code is passed as both the parsed code and the raw code, so the user message
     * always ends with "(code)".
     */
    private VPanelThrowable toThrowable(String errorCode) {
        return new VPanelThrowable(errorCode, errorCode);
    }

    @Override
    public void execute(P param, VPanelObserver<T> observer) {
        // subscribeOn puts the request and the flatMap below on the io scheduler; observeOn then
        // moves delivery to the ui scheduler.
        Disposable disposable = fetchResponse(param).subscribeOn(ioExecutor.getScheduler())
                .flatMap(new Function<CompleteDecodeVPanelResponse<T>, ObservableSource<T>>() {
                    @Override
                    public ObservableSource<T> apply(
                            @NonNull CompleteDecodeVPanelResponse<T> tVPanelResponse)
                            throws Exception {
                        LogUtil.printVerbose("wj", "apply: " + tVPanelResponse.toString());
                        // On success a null result is replaced by a NullableBean. The cast is
                        // unchecked, so an observer whose T is not NullableBean can receive an
                        // object of the wrong type for null results.
                        if (tVPanelResponse.isStatus()) {
                            /*
                             * 针对不同的返回值，有的 {"result":null}
                             * 有的 {"result":"结果"}
                             * result 为 null 时用空类对象 NullableBean 代替
                             * */
                            return Observable.just((T) (
                                    tVPanelResponse.getResult() == null ? new NullableBean()
                                            : tVPanelResponse.getResult()));
                        }
                        // A failed status becomes an error that reaches the error consumer below,
                        // which passes a VPanelThrowable on unchanged.
                        return Observable.error(toThrowable(tVPanelResponse.getErrorCode()));
                    }
                }).observeOn(uiExecutor.getScheduler()).subscribe(new Consumer<T>() {
                    // Only onNext and onError are called on the observer; completion of the stream
                    // is not forwarded.
                    @Override public void accept(T t) throws Exception {
                        if (t != null) {
                            observer.onNext(t);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException) {
                            // For example, a 500 response becomes VPanelThrowable("-404", "500"),
                            // whose message then ends with "(500)".
                            int httpCode = ((HttpException) throwable).code();
                            observer.onError(
                                    new VPanelThrowable("-404",
                                            httpCode + ""));
                        } else if (throwable instanceof SocketTimeoutException) {
                            // Only one argument is given here, so the timeout message carries no
                            // bracketed raw code.
                            observer.onError(new VPanelThrowable("-5"));
                        } else if (throwable instanceof MalformedJsonException || throwable.getCause() instanceof MalformedJsonException) {
                            observer.onError(new VPanelThrowable("-6",
                                    "-6"));
                        } else if (throwable instanceof ConnectException) {
                            observer.onError(
                                    new VPanelThrowable("-7"));
                        } else if (throwable instanceof VPanelThrowable) {
                            observer.onError((VPanelThrowable) throwable);
                        } else {
                            // Any other failure is wrapped, and the user sees that throwable's own
                            // message.
                            observer.onError(new VPanelThrowable(throwable));
                        }
                    }
                });

        compositeDisposable.add(disposable);
    }

    public void disposeAll() {
        // The guard makes a second call a no-op, since the composite stays disposed after the
        // first.
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
            compositeDisposable.clear();
        }
    }
}
