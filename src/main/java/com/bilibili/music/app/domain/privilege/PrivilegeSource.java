/*
 * Declares a reactive rights check for a batch of song ids.
 */
package com.bilibili.music.app.domain.privilege;

import rx.Observable;

public interface PrivilegeSource {

    Observable<ValidationResult> validate(long[] sids, int deviceType, int limitBehavior);

}
