/*
 * Forwards the AdContext built at module startup to AdReporter.init.
 */
package app.player;

import com.bilibili.adcommon.commercial.AdReporter;

class CommercialHelper {

    static void init(AdContext context) {
        AdReporter.init(context);
    }
}
