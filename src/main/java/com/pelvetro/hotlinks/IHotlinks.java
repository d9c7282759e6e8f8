package com.pelvetro.hotlinks;

/**
* Hotlinks listener.
*/
public interface IHotlinks {

    /**
    * Called when we've gotten updated hotlinks.
    */
    void gotHotlinks(HotlinksLoader loader);
}
