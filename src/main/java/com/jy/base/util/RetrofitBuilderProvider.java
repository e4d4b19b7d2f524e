/*
 * Starts Retrofit builders that parse bodies through BaseConverterFactory and hand results back as
 * RxJava 2 types; callers still add a base URL, which build() requires.
 */
package com.jy.base.util;

import com.jy.base.util.converter.BaseConverterFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitBuilderProvider {

    public static Retrofit.Builder newBuilder() {
        return new Retrofit.Builder()
                .addConverterFactory(BaseConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    }
}
