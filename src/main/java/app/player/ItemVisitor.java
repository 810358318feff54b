/*
 * Declares a visitor callback that receives a ListIterator over Lottie Content items.
 */
package app.player;

import com.airbnb.lottie.animation.content.Content;

import java.util.ListIterator;

interface ItemVisitor {

    void visit(ListIterator<Content> items);

}
