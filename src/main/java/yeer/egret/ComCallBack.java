/*
 * A single-method callback that hands back a result of type T.
 */
package yeer.egret;

public interface ComCallBack<T> {
    void CallBack(T t);
}
