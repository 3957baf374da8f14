/*
 * Bridges the identifier library's IIdentifierListener callback to one OaidCallback. OnSupport
 * reads the OAID, shuts the supplier down, then forwards the value. A null supplier ends the call
 * without any callback. The isSupport flag is not checked, so whatever getOAID returns is
 * forwarded.
 */
package cn.com.ad4.quad.base;

import androidx.annotation.NonNull;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.supplier.IdSupplier;

public final class OaidIdentifierListener implements IIdentifierListener {
    private OaidCallback listener;
    /**
     * Oaid回调
     */
    public interface OaidCallback {
        void OnIdsAvalid(@NonNull String oaid);
    }


    public OaidIdentifierListener(OaidCallback listener) {
        this.listener = listener;
    }

    /**
     * 回调
     *
     * @param isSupport 是否支持
     * @param idSupplier 信息
     */
    @Override
    public final void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        if (idSupplier == null) {
            return;
        }

        String oaid = idSupplier.getOAID();

        // The id is read before shutDown, so the supplier must not be used after this line.
        idSupplier.shutDown();
        //回调
        if (null != listener) {
            listener.OnIdsAvalid(oaid);
        }
    }
}
