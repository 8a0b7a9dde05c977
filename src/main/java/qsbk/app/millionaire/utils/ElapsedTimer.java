/*
 * Measures wall-clock milliseconds since construction or the last renew call, using
 * System.currentTimeMillis.
 */
package qsbk.app.millionaire.utils;

/**
 * 计时器，结束时返回距离初始化时间的毫秒数
 */
public class ElapsedTimer {
    public long start;

    public ElapsedTimer() {
        renew();
    }

    public long getDelta() {
        return System.currentTimeMillis() - start;
    }

    public void renew() {
        start = System.currentTimeMillis();
    }
}
