/*
 * Holds one page of list results: its items, page number and whether it is the last page.
 */
package cn.telvenia.zdstob.base;

import java.util.List;

public class PageResult<T> {
    public boolean lastPage = false;
    public List<T> data;
    public int page;
}
