/*
 * Lets an implementer report its total page count through one accessor.
 */
package com.bilibili.norraria.videoliveplayer.net;

public interface TotalPageProvider {
    int getTotalPage();
}
