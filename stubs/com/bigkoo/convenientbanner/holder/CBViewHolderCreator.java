// Stand-in for ConvenientBanner (com.bigkoo:convenientbanner): makes a Holder for each page.
package com.bigkoo.convenientbanner.holder;

/**
 * H is the Holder type; it is unbounded so a raw creator may return Object.
 */
public interface CBViewHolderCreator<H> {
    H createHolder();
}
