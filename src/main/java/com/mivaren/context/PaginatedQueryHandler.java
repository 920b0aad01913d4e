package com.mivaren.context;

/**
 * Receives one page of an engine query: the page number, the number of pages, the total number
 * of items, and the items of this page. More pages follow while page < pageCount.
 */
public interface PaginatedQueryHandler<T> {
    void Result(int page, int pageCount, int total, T result);

    void OnFail(int code, String message);
}
