/*
 * Shows the price of one chapter with the user's balance and buys that chapter on request. Call
 * initData with the comic and chapter ids before the buy button can work, because both requests
 * read their ids from the fields it sets. After a purchase, the bought id is posted on EventBus
 * and handed to BuySuccess. The dialog does not dismiss itself after a purchase; the caller
 * decides. The back and list buttons report to an optional click listener, and the list button
 * dismisses first.
 */
package com.cylatro.ddreader.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.eventbus.BuyLoginSuccess;
import com.cylatro.ddreader.model.ComicinfoMuluBuy;
import com.cylatro.ddreader.net.HttpUtils;
import com.cylatro.ddreader.net.ReaderParams;
import com.cylatro.ddreader.ui.utils.LoginUtils;
import com.cylatro.ddreader.ui.utils.MyToash;
import com.cylatro.ddreader.ui.view.MyTextView;
import com.cylatro.ddreader.utils.LanguageUtil;
import com.cylatro.ddreader.utils.UserUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Sells one comic chapter: shows its price and the user's balance from "/chapter/buy-index" and
 * buys it through "/chapter/buy". A refused purchase shows the server's message and the dialog
 * stays, so the chapter stays locked; it cannot be closed by a touch outside.
 */
public class PurchaseDialog extends Dialog {

    /**
     * Receives the bought chapter ids and a vip flag. This dialog always passes a single id and 0.
     */
    public interface BuySuccess {
        void buySuccess(long[] ids, int isvip);
    }

    /**
     * Optional: while it is unset, the back and list buttons call nothing, though the list button
     * still dismisses.
     */
    public interface OnPurchaseClickListener {
        void onBack();

        void onGotoList();
    }

    /** The reply of /chapter/buy-index. */
    private static class BuyIndex {
        String price;
        String remain;
        String unit;
    }

    private Activity activity;
    private BuySuccess buySuccess;
    private OnPurchaseClickListener onPurchaseClickListener;
    /**
     * Set by initData and read by params(); both are 0 until initData runs.
     */
    private long comicId, chapterId;
    private MyTextView dialog_purchase_price;
    private TextView dialog_purchase_remain;

    /**
     * The two flags are false from the comic reader, the only caller: the dialog sells a comic
     * chapter to read, nothing else.
     */
    public PurchaseDialog(Activity activity, boolean isBook, BuySuccess buySuccess, boolean isDown) {
        super(activity);
        this.activity = activity;
        this.buySuccess = buySuccess;
        // The title feature must be requested before setContentView; a later request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_purchase);
        // Only outside touches are blocked. Cancelable stays at its default, so the back key still
        // closes the dialog.
        setCanceledOnTouchOutside(false);
        dialog_purchase_price = findViewById(R.id.dialog_purchase_price);
        dialog_purchase_remain = findViewById(R.id.dialog_purchase_remain);
        findViewById(R.id.dialog_purchase_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });
        // Back does not dismiss; the listener decides what happens.
        findViewById(R.id.dialog_purchase_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPurchaseClickListener != null) {
                    onPurchaseClickListener.onBack();
                }
            }
        });
        // Dismisses before notifying, so the listener opens the catalog with the dialog already
        // closed.
        findViewById(R.id.dialog_purchase_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onPurchaseClickListener != null) {
                    onPurchaseClickListener.onGotoList();
                }
            }
        });
    }

    public void setOnPurchaseClickListener(OnPurchaseClickListener onPurchaseClickListener) {
        this.onPurchaseClickListener = onPurchaseClickListener;
    }

    /**
     * Loads the chapter's price and the balance.
     */
    public void initData(long comicId, long chapterId) {
        // Stored before the request, so a later buy() sends the same chapter even if the price
        // never loads.
        this.comicId = comicId;
        this.chapterId = chapterId;
        HttpUtils.getInstance(activity).sendRequestRequestParams("/chapter/buy-index", params(), false, new HttpUtils.ResponseListener() {
            @Override
            public void onResponse(String info) {
                BuyIndex index = HttpUtils.getGson().fromJson(info, BuyIndex.class);
                // "###" marks the amount that style 1 highlights.
                dialog_purchase_price.setMyText(String.format(LanguageUtil.getString(activity, R.string.PurchaseDialog_price), index.price, index.unit), 1);
                dialog_purchase_remain.setText(String.format(LanguageUtil.getString(activity, R.string.PurchaseDialog_remain), index.remain, index.unit));
            }

            @Override
            public void onErrorResponse(String error) {
                // An error only shows a toast; the price and balance views keep their earlier
                // text.
                MyToash.ToashError(activity, error);
            }
        });
    }

    /**
     * Rebuilt from the current fields on every call, so both requests send the ids from the last
     * initData.
     */
    private String params() {
        ReaderParams params = new ReaderParams(activity);
        params.putExtraParams("comic_id", comicId);
        params.putExtraParams("chapter_id", chapterId);
        return params.generateParamsJson();
    }

    /**
     * A user not logged in logs in first; BuyLoginSuccess then lets the reader load the chapter
     * again for that user.
     */
    private void buy() {
        // After a login this method buys nothing: it has already returned, and only the event
        // follows the login.
        if (!UserUtils.isLogin(activity)) {
            new LoginUtils(activity).deviceUserLogin(false, new LoginUtils.SignSuccess() {
                @Override
                public void success(String info) {
                    EventBus.getDefault().post(new BuyLoginSuccess());
                }
            });
            return;
        }
        HttpUtils.getInstance(activity).sendRequestRequestParams("/chapter/buy", params(), false, new HttpUtils.ResponseListener() {
            @Override
            public void onResponse(String info) {
                // -1 tells catalog subscribers that the listed ids are now bought, so they drop
                // the lock on those chapters.
                long[] ids = {chapterId};
                EventBus.getDefault().post(new ComicinfoMuluBuy(-1, ids));
                if (buySuccess != null) {
                    buySuccess.buySuccess(ids, 0);
                }
            }

            @Override
            public void onErrorResponse(String error) {
                // A refused or failed purchase posts no event and leaves BuySuccess uncalled.
                MyToash.ToashError(activity, error);
            }
        });
    }
}
