// Stand-in for RxBinding's appcompat-v7 RxToolbar (built for the old support Toolbar, not androidx):
// the navigation clicks of an androidx Toolbar, while subscribed.
package com.jakewharton.rxbinding2.support.v7.widget;

import androidx.appcompat.widget.Toolbar;

import io.reactivex.Observable;

public final class RxToolbar {
    private RxToolbar() {
    }

    public static Observable<Object> navigationClicks(Toolbar view) {
        return Observable.create(emitter -> {
            view.setNavigationOnClickListener(v -> emitter.onNext(v));
            emitter.setCancellable(() -> view.setNavigationOnClickListener(null));
        });
    }
}
