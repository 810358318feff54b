/*
 * Inherits all behaviour; EventDispatcher tries it first until a start fails.
 */
package com.bilibili.lib.infoeyes;

public class InfoEyesRemoteService extends InfoEyesService {

}
