/*
 * Runs an event bus on one serialized PublishSubject. post() pushes an RxEvent from any thread.
 * Each register() subscribes a stream filtered to one ID, cast, and observed on the main thread,
 * and keeps its Subscription in a map keyed by the returned Observable, which unregister() uses to
 * cancel it. A PublishSubject does not replay, so events posted before register are not delivered.
 */
package com.dranodor.base.utils;

import com.dranodor.base.domain.RxEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 事件总线：post 的事件按 ID 分发给 register 的监听，在主线程回调 RxEvent.getObject()
 */
public class RxUtils {
    private static final RxUtils INSTANCE = new RxUtils();

    /**
     * SerializedSubject serializes onNext calls arriving from different threads, which a bare
     * PublishSubject needs.
     */
    private final Subject<RxEvent, RxEvent> bus = new SerializedSubject<>(PublishSubject.<RxEvent>create());
    private final Map<Observable<?>, Subscription> subscriptions = new ConcurrentHashMap<>();

    public static RxUtils get() {
        return INSTANCE;
    }

    public void post(RxEvent event) {
        bus.onNext(event);
    }

    /**
     * 订阅 id 的事件，action 立即生效，一阵事件也一个不丢；返回值留给 unregister 取消订阅
     */
    public <T> Observable<T> register(final RxEvent.ID id, Action1<T> action) {
        // The cast is unchecked, so a wrong object type fails only when the action uses it. An
        // error that reaches onError is logged and ends that subscription. The buffer holds bursts
        // that outpace the main thread, since observeOn has a bounded queue and a PublishSubject
        // does not support backpressure.
        @SuppressWarnings("unchecked")
        Observable<T> observable = bus.filter(event -> event.getId() == id)
                .map(event -> (T) event.getObject())
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread());
        subscriptions.put(observable, observable.subscribe(action, LogUtils::e));
        return observable;
    }

    public void unregister(RxEvent.ID id, Observable<?> observable) {
        if (observable == null) return;
        // Lookup is by the Observable returned from register; an unknown one does nothing.
        Subscription subscription = subscriptions.remove(observable);
        if (subscription != null) subscription.unsubscribe();
    }
}
