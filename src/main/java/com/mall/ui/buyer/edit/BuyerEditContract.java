/*
 * Defines the view and presenter pair for the buyer edit screen. The view shows loading states,
 * photo upload results and server messages, and can close with a result. The presenter creates,
 * updates and deletes buyers, uploads ID photos and exposes the loaded buyer info.
 */
package com.mall.ui.buyer.edit;

import com.mall.base.BaseView;
import com.mall.base.VisibilityState;
import com.mall.domain.buyer.BuyerItemBean;
import com.mall.domain.buyer.edit.BuyerEditResultBean;
import com.mall.domain.buyer.edit.BuyerItemInfoDataBean;
import com.mall.domain.create.submit.customer.UploadPhotoEvent;

import java.io.ByteArrayOutputStream;

public class BuyerEditContract {

    interface BuyerEditView extends BaseView<BuyerEditPresenter> {

        void showLoading(String s);

        void setLoading(boolean isLoading);

        void onPhotoUploaded(UploadPhotoEvent uploadPhotoEvent);

        /**
         * The fragment treats actions 1 and 2 alike and uses action 3 for a plain message.
         */
        void showResultMessage(int codeType, BuyerEditResultBean item);

        void finishWithResult(int action,BuyerEditResultBean item);
    }


    public interface BuyerEditPresenter extends VisibilityState {

        void subscribe();

        void updateBuyer(BuyerItemBean item);

        void createBuyer(BuyerItemBean item);

        /**
         * The fragment passes type 0 for the front photo picker and 1 for the back photo picker.
         */
        void uploadPhoto(ByteArrayOutputStream out, int type);

        void deleteBuyer(long buyerId);

        BuyerItemInfoDataBean getBuyerInfo();

        void retry();
    }
}
