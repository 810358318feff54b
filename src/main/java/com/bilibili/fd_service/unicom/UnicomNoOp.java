/*
 * Declares an empty interface with one shared anonymous instance, INSTANCE2.
 */
package com.bilibili.fd_service.unicom;

public interface UnicomNoOp {

    UnicomNoOp INSTANCE2 = new UnicomNoOp() {
    };

}
