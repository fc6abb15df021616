package com.quarador.mobile;

import android.content.Context;

import com.quarador.android.LFView;

/**
 * A view that accepts data and reports results through a QuaradorResultListener.
 */
public abstract class LFView2 extends LFView{

    public LFView2(Context context) {
        super(context);
    }

    public abstract void setData(Object data);

    public abstract void setQuaradorResultListener(QuaradorResultListener listener);

}
