package com.ralrerex.digiduka.controller;

/**
 * Hands out client ids for GoogleApiClient.enableAutoManage, which refuses an id already used in
 * the same activity, so a repeated phone-number hint request never reuses one.
 */
public class GoogleApiHelpers {

    private static int nextAutoManageId = 0;

    public static synchronized int getSafeAutoManageId() {
        return nextAutoManageId++;
    }
}
