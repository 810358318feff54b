/*
 * Declares an empty public class with no fields or methods.
 */
package com.bilibili.pegasus.router;

public class RouterStub {

}
