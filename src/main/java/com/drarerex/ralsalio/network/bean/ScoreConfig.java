package com.drarerex.ralsalio.network.bean;

public class ScoreConfig {

    @Override
    public String toString() {
        return "ScoreConfig{" +
            '}';
    }
}
