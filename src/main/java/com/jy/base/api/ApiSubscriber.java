/*
 * Base RxJava observer that unwraps an ApiRspResult. An ok result goes to the subclass's
 * onSuccess; a failed one shows the server message as a toast and goes to handleError. Stream
 * errors are converted through ExceptionConverter before reaching handleError. Each disposable
 * received in onSubscribe is collected, so onError and onComplete can dispose them together.
 */
package com.jy.base.api;

import android.text.TextUtils;
import android.widget.Toast;

import com.jy.base.BaseApp;
import com.jy.base.exception.ApiException;
import com.jy.base.exception.ExceptionConverter;
import com.jy.base.util.LogUtils.Logger;
import com.jy.base.util.ToastUtils;
import com.yysec.shell.StartException;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class ApiSubscriber<T extends ApiRspResult>  implements Observer {

    protected CompositeDisposable compositeDisposable;

    public abstract void onSuccess(T result)  throws StartException;

    @Override
    public void onNext(Object value) {
        // The cast checks only against ApiRspResult, the erasure of T, and it happens before
        // handleResult's try block.
        handleResult((T) value);
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        Logger.debug("onSubscribe");
        addDisposable(disposable);
    }

    public  void handleResult(T result){
        // Exceptions thrown from onSuccess, the toast or handleError are printed and swallowed
        // here, so they never reach onError.
        try {
            if(result.isOk()){
                onSuccess(result);
            }else{
                if(!TextUtils.isEmpty(result.getMessage())){
                    ToastUtils.show(BaseApp.getInstance(),result.getMessage(),Toast.LENGTH_SHORT);
                }
                handleError(result.getCode(), result.getMessage());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Throwable e) {
        ApiException exception = ExceptionConverter.toApiException(e);
        Logger.error(e.toString());
        handleError(exception.getCode(), exception.getMessage());
        dispose();
    }

    @Override
    public void onComplete() {
        Logger.debug("onComplete");
        dispose();
    }

    /**
     * Subclasses override this to react to failures; the default only logs. Both failed server
     * results and converted stream errors arrive here.
     */
    public void handleError(int code, String message){
        Logger.error("onError , code = " + code + " msg = " + message);
    }



    /**
     * A disposed CompositeDisposable also disposes anything added to it afterwards, so later
     * subscriptions through this instance are cut at once.
     */
    protected void dispose(){
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }
    protected void addDisposable(Disposable disposable){
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }
}
