// Stand-in for the Truecaller SDK's TruecallerSdkScope: the callback and consent-screen options.
package com.truecaller.android.sdk;

import android.content.Context;

public class TruecallerSdkScope {

    final Context context;
    final ITrueCallback callback;
    /**
     * This stub shows no consent screen for these options to shape, while the Truecaller SDK uses
     * them to choose how its consent screen looks.
     */
    final int consentMode, consentTitleOption, footerType, sdkOptions;

    TruecallerSdkScope(Builder b) {
        context = b.context;
        callback = b.callback;
        consentMode = b.consentMode;
        consentTitleOption = b.consentTitleOption;
        footerType = b.footerType;
        sdkOptions = b.sdkOptions;
    }

    public static class Builder {
        final Context context;
        final ITrueCallback callback;
        int consentMode, consentTitleOption, footerType, sdkOptions;

        public Builder(Context context, ITrueCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        public Builder consentMode(int mode) {
            consentMode = mode;
            return this;
        }

        public Builder consentTitleOption(int option) {
            consentTitleOption = option;
            return this;
        }

        public Builder footerType(int type) {
            footerType = type;
            return this;
        }

        public Builder sdkOptions(int options) {
            sdkOptions = options;
            return this;
        }

        public TruecallerSdkScope build() {
            return new TruecallerSdkScope(this);
        }
    }
}
