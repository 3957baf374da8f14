/*
 * Relays ad lifecycle events to one AdEventCallback held in a static field. setEventListener
 * replaces that listener, and null clears it; it returns the lazily created singleton. Each notify
 * method forwards to the current listener and does nothing when none is set. Because the listener
 * is static, setting a new one replaces it for every caller, and the instance itself holds no
 * state.
 */
package cn.com.ad4.quad.base;

import cn.com.ad4.quad.listener.AdEventCallback;

public class QuadEventDispatcher {
    private static AdEventCallback eventListener;
    private static QuadEventDispatcher instance;

    /**
     * Creates the instance on first use under a class lock. The second null check stops two
     * threads that both passed the first check from each creating one.
     */
    public static QuadEventDispatcher getInstance() {
        if(instance == null) {
            synchronized(QuadEventDispatcher.class) {
                if(instance == null) {
                    instance = new QuadEventDispatcher();
                }
            }
        }
        return instance;
    }

    public static void notifyStart() {
        if(eventListener != null) {
            eventListener.onStart();
        }
    }

    public static void notifyReward() {
        if(eventListener != null) {
            eventListener.onReward();
        }
    }

    public static void notifyVideoComplete() {
        if(eventListener != null) {
            eventListener.onVideoComplete();
        }
    }

    public static void notifyClick() {
        if(eventListener != null) {
            eventListener.onClick();
        }
    }

    public static void notifyClose() {
        if(eventListener != null) {
            eventListener.onClose();
        }
    }

    public static void notifyError(int errcode, String errmsg) {
        if(eventListener != null) {
            eventListener.onFailed(errcode,errmsg);
        }
    }

    /**
     * Stores the listener before ensuring the instance exists, so notify calls made afterward
     * reach it even if the return value is ignored.
     */
    public static QuadEventDispatcher setEventListener(AdEventCallback listener){
        eventListener = listener;

        if(instance == null) {
            synchronized(QuadEventDispatcher.class) {
                if(instance == null) {
                    instance = new QuadEventDispatcher();
                }
            }
        }
        return instance;
    }

}
