package com.mall.ui.buyer.edit;

import com.mall.base.BasePresenter;
import com.mall.base.SafeCallback;
import com.mall.domain.buyer.BuyerItemBean;
import com.mall.domain.buyer.edit.BuyerEditResultBean;
import com.mall.domain.buyer.edit.BuyerItemInfoDataBean;
import com.mall.domain.buyer.edit.BuyerRepository;
import com.mall.domain.create.submit.customer.UploadPhotoBean;
import com.mall.domain.create.submit.customer.UploadPhotoEvent;

import java.io.ByteArrayOutputStream;

/**
 * The buyer form's presenter: loads the buyer being edited, and creates (action 1), updates
 * (action 2) or deletes (action 3) it through the repository; an answer of codeType 1 closes the
 * page with its result, any other shows the server's message.
 */
public class BuyerEditPresenterImpl extends BasePresenter implements BuyerEditContract.BuyerEditPresenter {
    private final BuyerEditContract.BuyerEditView view;
    private final BuyerRepository repository;
    private final boolean isNewBuyer;

    public BuyerEditPresenterImpl(BuyerEditContract.BuyerEditView view, BuyerRepository repository, boolean isNewBuyer) {
        super(view);
        this.view = view;
        this.repository = repository;
        this.isNewBuyer = isNewBuyer;
        view.showData(this);
    }

    /** A buyer that exists is loaded into the form; a new one starts empty. */
    @Override
    public void subscribe() {
        if (isNewBuyer) {
            return;
        }
        view.showLoading();
        repository.loadBuyerInfo(new SafeCallback<BuyerItemInfoDataBean>(this) {
            @Override
            public void onSuccess2(BuyerItemInfoDataBean data) {
                view.hideLoading();
            }

            @Override
            public void onError(Throwable error) {
                view.showRetry();
            }
        });
    }

    @Override
    public void retry() {
        subscribe();
    }

    @Override
    public BuyerItemInfoDataBean getBuyerInfo() {
        return repository.getBuyerItemInfo();
    }

    @Override
    public void createBuyer(BuyerItemBean item) {
        view.setLoading(true);
        repository.addBuyerInfo(resultCallback(1), item);
    }

    @Override
    public void updateBuyer(BuyerItemBean item) {
        view.setLoading(true);
        repository.updateBuyerInfo(resultCallback(2), item);
    }

    @Override
    public void deleteBuyer(long buyerId) {
        view.setLoading(true);
        repository.editBuyer(resultCallback(3), buyerId);
    }

    @Override
    public void uploadPhoto(ByteArrayOutputStream out, final int type) {
        repository.uploadPhoto(new SafeCallback<UploadPhotoBean>(this) {
            @Override
            public void onSuccess2(UploadPhotoBean data) {
                view.onPhotoUploaded((UploadPhotoEvent) new UploadPhotoEvent(type).success(data));
            }

            @Override
            public void onError(Throwable error) {
                view.onPhotoUploaded((UploadPhotoEvent) new UploadPhotoEvent(type).failed(error));
            }
        }, out);
    }

    private SafeCallback<BuyerEditResultBean> resultCallback(final int action) {
        return new SafeCallback<BuyerEditResultBean>(this) {
            @Override
            public void onSuccess2(BuyerEditResultBean data) {
                view.setLoading(false);
                if (data.codeType == 1) {
                    view.finishWithResult(action, data);
                } else {
                    view.showResultMessage(action, data);
                }
            }

            @Override
            public void onError(Throwable error) {
                view.setLoading(false);
                view.showToast(error.getMessage());
            }
        };
    }
}
