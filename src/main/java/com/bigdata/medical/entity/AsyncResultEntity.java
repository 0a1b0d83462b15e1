/*
 * Delivers success and failure results to onSuccess and onFail through an Android Handler built at
 * construction, so the callbacks run on the constructing thread's Looper. processSuccessed and
 * processFailed wrap their arguments in a holder, tag a Message with a private what code, and
 * queue it. If the Handler could not be created, onHandleMessage runs directly on the caller's
 * thread instead.
 */
package com.bigdata.medical.entity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.bigdata.medical.i.AsyncResult;
import com.bigdata.medical.utils.Utils;

/**
 * 显示UI 回调
 *
 * @param <T> 业务返回数据类型
 */
@Deprecated
public abstract class AsyncResultEntity<T> implements AsyncResult<T> {
    /**
     * Private what codes; onHandleMessage ignores any other value.
     */
    private static final int WHAT_SUCCESSED = 2321;
    private static final int WHAT_FAILED = WHAT_SUCCESSED + 1;

    private Handler handler = null;

    public AsyncResultEntity() {
        initHandler();
    }

    /**
     * A Handler built with no Looper argument binds to the current thread's Looper. On a thread
     * without one the constructor throws, the catch calls Utils.onHandMsg, and handler stays null.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        try {
            handler = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    onHandleMessage(msg);
                }
            };
        } catch (Exception e) {
            Utils.onHandMsg("handler初始化失败");
        }
    }

    /**
     * Throws before anything is queued when t is null, so onSuccess never receives null from this
     * path.
     */
    public void processSuccessed(T t, int flag) {
        if (t == null)
            throw new RuntimeException("成功 返回结果为空");
        Message msg = obtainSuccessedMessage(t, flag);
        sendMessage(msg);
    }

    public void processFailed(Throwable e, String desc, int flag) {
        Message msg = obtainFailedMessage(e, desc, flag);
        sendMessage(msg);
    }

    private Message obtainSuccessedMessage(T t, int flag) {
        Message msg = null;
        if (null != handler)
            msg = handler.obtainMessage();
        else
            msg = Message.obtain();
        msg.what = WHAT_SUCCESSED;
        msg.obj = new SuccMsg(t, flag);
        return msg;
    }

    private Message obtainFailedMessage(Throwable e, String s, int flag) {
        Message msg = null;
        if (null != handler)
            msg = handler.obtainMessage();
        else
            msg = Message.obtain();
        msg.what = WHAT_FAILED;
        msg.obj = new FailMsg(e, s, flag);
        return msg;
    }

    /**
     * With a handler, delivery is asynchronous; without one, the callback runs synchronously
     * before this returns.
     */
    private void sendMessage(Message msg) {
        if (null != handler)
            handler.sendMessage(msg);
        else
            onHandleMessage(msg);
    }

    private void onHandleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_SUCCESSED:
                SuccMsg sm = (SuccMsg) msg.obj;
                if (sm != null)
                    onSuccess(sm.t, sm.flag);
                break;
            case WHAT_FAILED:
                FailMsg fm = (FailMsg) msg.obj;
                if (fm != null)
                    onFail(fm.desc, fm.e, fm.flag);
                break;
        }
    }

    /**
     * Holders are needed because a Message carries a single obj.
     */
    private class SuccMsg {
        public SuccMsg(T t, int flag) {
            this.t = t;
            this.flag = flag;
        }

        T t;
        int flag;
    }

    private class FailMsg {
        public FailMsg(Throwable e, String desc, int flag) {
            this.e = e;
            this.desc = desc;
            this.flag = flag;
        }

        Throwable e;
        String desc;
        int flag;
    }
}
