/*
 * Inherits all behaviour; EventDispatcher starts it after a remote start fails.
 */
package com.bilibili.lib.infoeyes;

public final class InfoEyesLocalService extends InfoEyesService {

}
