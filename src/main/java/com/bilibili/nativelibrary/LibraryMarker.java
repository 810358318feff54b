/*
 * An empty final class with no fields or methods; only its type exists.
 */
package com.bilibili.nativelibrary;

public final class LibraryMarker {
}
