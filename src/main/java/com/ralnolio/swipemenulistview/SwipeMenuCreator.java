/*
 * Callback contract: an implementer fills the given SwipeMenu in create.
 */
package com.ralnolio.swipemenulistview;

public interface SwipeMenuCreator {

    public void create(SwipeMenu menu);

}
