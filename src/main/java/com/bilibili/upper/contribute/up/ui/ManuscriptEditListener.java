/*
 * Exit listener for the upload fragment that keeps the manuscript edit activity it was built with.
 */
package com.bilibili.upper.contribute.up.ui;

import app.player.UploadFragment;

final class ManuscriptEditListener implements UploadFragment.ExitListener {
    private final ManuscriptEditActivity activity;

    ManuscriptEditListener(ManuscriptEditActivity activity) {
        this.activity = activity;
    }

}
