/*
 * Base for a string-event receiver that hands each event to a listener created by reflection from
 * the concrete subclass's nested Events class. The constructor builds that listener, eventNames
 * reports its events, and handle passes it the params, event name and this channel. callback wraps
 * a result in a Response with this receiver's id and notifies the target, while parseParams
 * decodes JSON through JsonHelper.
 */
package com.quarador.android.jssdk.channel;

import com.quarador.android.jssdk.Response;
import com.quarador.android.jssdk.json.JsonHelper;
import com.quarador.android.jssdk.receiver.base.ReceiverBase;

import java.lang.reflect.Type;

public abstract class JSEventChannel<T extends JSEventChannel<T>> extends ReceiverBase<String> {

    private JSEventListener<T> eventListener;

    protected JSEventChannel() {
        try {
            //noinspection unchecked
            eventListener = (JSEventListener<T>) Class.forName(getClass().getName() + "$Events").newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        // Each of the three caught failures leaves the field null, so construction always fails
        // here instead.
        if (eventListener == null) {
            throw new NullPointerException("Cannot load to \"" + JSEventChannel.class.getName() + "$Events\" class.");
        }
    }

    @Override
    protected final void handle(String eventName, String... args) {
        // Only args[0] is used as the params string, so an empty args array throws
        // ArrayIndexOutOfBoundsException.
        this.eventListener.invoke(args[0], eventName, (T) this);
    }

    @Override
    protected final String[] eventNames() {
        return eventListener.getEvents();
    }

    public final <R> void callback(int state, String desc, R result) {
        Response.create(getId())
                .state(state)
                .desc(desc)
                .result(result)
                .notify(getTarget());
    }

    public final <R> void callback(R result) {
        // State 1 and "ok" match the defaults in Result.
        this.callback(1, "ok", result);
    }

    public final <P> P parseParams(String params, Class<P> clazz) {
        return JsonHelper.fromJson(params, clazz);
    }

    public final <P> P parseParams(String params, Type type) {
        return JsonHelper.fromJson(params, type);
    }
}
