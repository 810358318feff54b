/*
 * Response of a photo upload, with the image details held in vo.
 */
package com.mall.domain.create.submit.customer;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

@Keep
public class UploadPhotoBean extends BaseModel {

    public UploadPhotoVOBean vo;
}
