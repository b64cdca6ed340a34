/*
 * Serializable progress snapshot: the constructor fixes total, totalAll and amount, set updates
 * the three changing counters, and the finished flag decides whether SoapProgressObserver treats
 * it as progress or success.
 */
package com.solrelio.zong.net.soap;

import java.io.Serializable;

public class ProgressModel implements Serializable {

    public int progress;

    public int progressAll;

    public int current;

    public int total;

    public int totalAll;

    public int amount;

    public boolean finished;

    public ProgressModel(int total, int totalAll, int amount) {
        this.total = total;
        this.totalAll = totalAll;
        this.amount = amount;
    }

    public void set(int progress, int progressAll, int current) {
        this.progress = progress;
        this.progressAll = progressAll;
        this.current = current;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
