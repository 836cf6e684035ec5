// Stand-in for com.r0adkll:slidr (2.x, served only by JCenter): handle returned by Slidr.attach.
package com.r0adkll.slidr.model;

public interface SlidrInterface {
    void lock();

    void unlock();
}
