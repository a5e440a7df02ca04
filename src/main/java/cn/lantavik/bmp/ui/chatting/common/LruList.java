/*
 * An ArrayList with a size limit: add(E) drops the oldest element at index 0 before it appends
 * once the list is full.
 */
package cn.lantavik.bmp.ui.chatting.common;

import java.util.ArrayList;

/**
 * lru思想的list实现类.
 *  个数超出则清除最老的项目
 *
 * @param <E> the element type
 */
public class LruList<E> extends ArrayList<E> {

    private int maxlen;

    public LruList(int maxlen) {
        super();
        // The limit is never below 30: LruList(10) keeps 30 items, while LruList(50) keeps 50.
        this.maxlen = maxlen <= LRULIST_DEFAULT_MAXSIZE ? LRULIST_DEFAULT_MAXSIZE : maxlen;
    }

    private static final long serialVersionUID = 1L;
    public final int LRULIST_DEFAULT_MAXSIZE = 30;

    @Override
    public boolean add(E object) {
        // Only add(E) enforces the limit; other ways of inserting can grow the list past it.
        if(super.size() >= maxlen){
            super.remove(0);
        }
        return super.add(object);
    }
}
